package net.mirorel.matrix.calculator;

import java.util.List;

/**
 * Callback interface for engine changes; implementations receive either a resize kind or the
 * engine whose cell changed.
 */
public interface EngineListener
{
    void stateChanged(Resize resize);
    void cellUpdated(Engine2 engine);

    /** Fired by the older Engine, which nothing calls. */
    default void stateChanged(State state) {
    }

    default void cellUpdated(List<Matrix> matrices, String number, int cellPosition, int matrixPosition) {
    }
}
