/*
 * Checks Matrix arithmetic on small integer matrices, comparing toRaw and toText strings for
 * products, a 4×4 determinant, an inverse built from cofactors, LU decomposition and rank.
 */
package net.mirorel.matrix.calculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;

/**
 * The matrix rules that the calculator's operations rest on, beyond the 2×2 cases that the
 * activity's tests take.
 */
@RunWith(RobolectricTestRunner.class)
public class MatrixTest {

    /**
     * Cells fill row by row as whole-number fractions; the rank test passes fewer cells than
     * rows×cols.
     */
    static Matrix matrix(int rows, int cols, long... cells) {
        Matrix m = new Matrix(rows, cols);
        for (long cell : cells) m.addObject(Fraction.fractionWithNumerator(BigInteger.valueOf(cell), BigInteger.ONE));
        return m;
    }

    @Test
    public void multipliesNonSquareShapes() {
        Matrix product = matrix(2, 3, 1, 2, 3, 4, 5, 6).multiply(matrix(3, 2, 7, 8, 9, 10, 11, 12));
        assertEquals("{{58,64},{139,154}}", product.toRaw());
        // Inner sizes 3 and 2 differ, so multiply is expected to return null.
        assertEquals(null, matrix(2, 3, 1, 2, 3, 4, 5, 6).multiply(matrix(2, 2, 1, 2, 3, 4)));
    }

    @Test
    public void expandsDeterminantsAboveThreeByThree() {
        // Only row 3 is nonzero in column 2, so expansion gives -1 times the 3×3 minor -30, which
        // is 30.
        assertEquals("30", matrix(4, 4, 1, 0, 2, -1, 3, 0, 0, 5, 2, 1, 4, -3, 1, 0, 5, 0).getDeterminant().toText());
    }

    @Test
    public void invertsThroughTheCofactors() {
        Matrix m = matrix(3, 3, 2, 0, 1, 1, 1, 0, 0, 3, 1);
        // The determinant is 5, so each transposed cofactor is divided by 5, giving fifths.
        Matrix inverse = m.getCofactor().transpose().divideByANumber(m.getDeterminant());
        assertEquals("{{1/5,3/5,-1/5},{-1/5,2/5,1/5},{3/5,-6/5,2/5}}", inverse.toRaw());
    }

    @Test
    public void decomposesIntoLowerAndUpperOrGivesUpAtAZeroPivot() {
        // Multipliers 4/2=2 and 8/2=4 fill L's first column, then 3 sits below the second pivot.
        Matrix[] lu = matrix(3, 3, 2, 1, 1, 4, 3, 3, 8, 7, 9).lu();
        assertEquals("{{1,0,0},{2,1,0},{4,3,1}}", lu[0].toRaw());
        assertEquals("{{2,1,1},{0,1,1},{0,0,2}}", lu[1].toRaw());

        // With a zero top-left pivot, L is expected to stay the identity and U to equal the input.
        lu = matrix(2, 2, 0, 1, 1, 1).lu();
        assertEquals("{{1,0},{0,1}}", lu[0].toRaw());
        assertEquals("{{0,1},{1,1}}", lu[1].toRaw());
    }

    @Test
    public void ranksCompleteMatricesOnly() {
        // Row 3 is twice row 2 minus row 1, so the rank is 2.
        assertEquals(2, matrix(3, 3, 1, 2, 3, 4, 5, 6, 7, 8, 9).rank());
        // Three cells for a 2×2 shape is expected to give -1.
        assertEquals(-1, matrix(2, 2, 1, 2, 3).rank());
    }
}
