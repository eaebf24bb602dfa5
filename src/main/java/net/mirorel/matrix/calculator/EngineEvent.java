/*
 * A plain holder for a cell's text, kept in one public field.
 */
package net.mirorel.matrix.calculator;

public class EngineEvent {

    public String cellText;
    public EngineEvent() {
    }
}
