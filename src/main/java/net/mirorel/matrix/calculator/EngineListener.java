package net.mirorel.matrix.calculator;

/**
 * Callback interface for engine changes; implementations receive either a resize kind or the
 * engine whose cell changed.
 */
public interface EngineListener
{
    void stateChanged(Resize resize);
    void cellUpdated(Engine2 engine);
}
