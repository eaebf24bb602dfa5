/*
 * Checks how Fraction reads typed strings and how it prints, as decimals or as fractions depending
 * on the static CalculatorActivity.DECIMAL_SEPARATOR.
 */
package net.mirorel.matrix.calculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reading typed values and printing them as decimals or fractions.
 */
@RunWith(RobolectricTestRunner.class)
public class FractionTest {

    @Test
    public void parsesDecimalsFractionsAndIncompleteInput() {
        assertEquals("5/4", Fraction.fractionFromString("1.25").toText());
        assertEquals("-3/4", Fraction.fractionFromString("-3\u20444").toText());
        assertEquals("0", Fraction.fractionFromString("-").toText());
        assertEquals("0", Fraction.fractionFromString("-\u20445").toText());
        assertEquals("0", Fraction.fractionFromString("").toText());
    }

    @Test
    public void printsAsDecimalsOrFractions() {
        Fraction third = Fraction.fractionFromString("1\u20443");
        CalculatorActivity.DECIMAL_SEPARATOR = '.';
        // print cuts to five decimals and shows a seven-digit number as its first five digits and
        // two dots; completePrint gives 22 decimals for a third and prints 1.25 without padding.
        assertEquals("0.33333", third.print());
        assertEquals("0.3333333333333333333333", third.completePrint());
        assertEquals("1.25", Fraction.fractionFromString("1.25").completePrint());
        assertEquals("12345..", Fraction.fractionFromString("1234567").print());

        // With Engine2.FRACTION_SLASH as separator, both prints show the fraction instead of
        // decimals.
        CalculatorActivity.DECIMAL_SEPARATOR = Engine2.FRACTION_SLASH;
        assertEquals("1\u20443", third.print());
        assertEquals("1\u20443", third.completePrint());
    }
}
