/*
 * Calls Engine2 directly, without an activity, to check what it refuses, division of matrices and
 * clearing an operand. Matrices are typed through type, which calls sizeChange and input the way
 * the keys do; in these cases equals(false) returns -1 when it refuses and 0 when it evaluates.
 */
package net.mirorel.matrix.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * What the engine refuses, the division of matrices, and clearing an operand.
 */
@RunWith(RobolectricTestRunner.class)
public class Engine2Test {

    private Engine2 engine;

    @Before
    public void start() {
        // DECIMAL_SEPARATOR is static and other tests change it, so each test resets it before
        // building its engine.
        CalculatorActivity.DECIMAL_SEPARATOR = '.';
        engine = new Engine2();
    }

    /** Types a matrix row by row, the values of a row separated by spaces, as the keys do. */
    private void type(String... rows) {
        for (int i = 0; i < rows.length; i++) {
            // A new row before each row after the first and a new column before each value after
            // the first; then every character goes in one at a time.
            if (i > 0) engine.sizeChange(Resize.ROW, true);
            String[] values = rows[i].split(" ");
            for (int j = 0; j < values.length; j++) {
                if (j > 0) engine.sizeChange(Resize.COLUMN, true);
                for (char c : values[j].toCharArray()) engine.input(c);
            }
        }
    }

    private String result() {
        return engine.getMatrix(engine.matrices.size() - 1).toRaw();
    }

    @Test
    public void refusesOperatorsWithoutAMatrixAndShapesThatDoNotFit() throws Exception {
        // move on an empty engine runs in a daemon thread joined for 5 seconds, so if it never
        // returns the check fails instead of hanging the run.
        Thread swipe = new Thread(() -> engine.move(Direction.RIGHT));
        swipe.setDaemon(true);
        swipe.start();
        swipe.join(5000);
        assertFalse(swipe.isAlive());
        engine.sum();
        assertEquals(0, engine.expression.size());
        assertEquals(-1, engine.equals(false));

        type("1 2");
        // A 1 by 2 times a 1 by 2 has mismatched inner sizes, so equals refuses and adds no '='.
        engine.multiply();
        type("3 4");
        assertEquals(-1, engine.equals(false));
        assertEquals(-1, engine.expression.indexOf("="));
    }

    @Test
    public void refusesToInvertOrDivideBySingularMatrices() {
        // The determinant is 1*4-2*2=0, so there is no inverse and the matrix stays unchanged.
        type("1 2", "2 4");
        assertEquals(-1, engine.inverse());
        assertEquals("{{1,2},{2,4}}", result());

        engine.divide();
        type("1 2", "2 4");
        assertEquals(-1, engine.equals(false));
    }

    @Test
    public void dividesByMultiplyingWithTheInverse() {
        type("1 2", "3 4");
        // Dividing a matrix by itself multiplies it by its inverse and gives the identity.
        engine.divide();
        type("1 2", "3 4");
        assertEquals(0, engine.equals(false));
        assertEquals("{{1,0},{0,1}}", result());
    }

    @Test
    public void clearingTheFirstOfThreeOperandsRenumbersTheOthers() {
        type("1");
        engine.sum();
        type("2");
        engine.sum();
        type("3");
        engine.move(Direction.LEFT);
        engine.move(Direction.LEFT);
        // Two clears on the first operand, whose value is 1, remove it; the other two are
        // renumbered 0 and 1 and still add to 2+3=5.
        engine.clear(0);
        assertEquals(1, engine.clear(0));
        assertEquals(Arrays.asList("0", "+", "1"), engine.expression);
        assertEquals(0, engine.equals(false));
        assertEquals("{{5}}", result());
    }
}
