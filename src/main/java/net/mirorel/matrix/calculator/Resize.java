/*
 * Dimension, row or column, passed to EngineListener.stateChanged(Resize).
 */
package net.mirorel.matrix.calculator;

enum Resize
{
    ROW, COLUMN;
}
