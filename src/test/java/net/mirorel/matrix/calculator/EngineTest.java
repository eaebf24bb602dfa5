/*
 * Checks two behaviours of the older Engine: its check that a sum is possible and its reading of
 * typed decimals.
 */
package net.mirorel.matrix.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The older engine, which nothing calls: its sums and its decimals.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    @Test
    public void addsOnlyMatricesOfTheSameShape() {
        Engine engine = new Engine();
        // Two matrices of different shapes must make a sum impossible.
        engine.matrices.add(MatrixTest.matrix(2, 1, 1, 2));
        engine.matrices.add(MatrixTest.matrix(1, 1, 3));
        assertFalse(engine.isSumPossible());
    }

    @Test
    public void typesDecimalsWithAPeriod() {
        CalculatorActivity.DECIMAL_SEPARATOR = '.';
        Engine engine = new Engine();
        // With '.' as separator, the '/' character is taken as the decimal point, so 1, '/', 5
        // reads as 1.5 and is stored as 3/2.
        engine.passValue('1');
        engine.passValue('/');
        engine.passValue('5');
        assertEquals("3/2", engine.matrices.get(0).get(0).toText());
    }
}
