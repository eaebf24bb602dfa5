/*
 * Four swipe directions passed to the engine's move method.
 */
package net.mirorel.matrix.calculator;

public enum Direction {
    TOP,
    RIGHT,
    BOTTOM,
    LEFT
}
