/*
 * Phases passed to EngineListener's stateChanged(State) overload, whose default body ignores them.
 */
package net.mirorel.matrix.calculator;

public enum State
{
    WAITING, START_FILLING, ADD_ROW, ADD_COLUMN, MULTIPLY_MATRIX, DIVIDE_MATRIX, ADD_MATRIX, SUBTRACT_MATRIX,DETERMINANT, EQUALS;
}
