/*
 * Exact rational numbers on BigInteger, used as matrix cells and carried through Android Parcels
 * as two decimal strings. Each arithmetic method returns a new Fraction passed through reduce,
 * which divides out the gcd and makes a negative denominator positive. The fields are public and
 * mutable, so callers can change a value in place. Text enters through fractionFromString, and
 * fractionWithNumerator is the factory that turns a zero denominator into one. Output goes through
 * toText for raw text, print for a short cell label and completePrint for a fuller decimal.
 */
package net.mirorel.matrix.calculator;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.text.DecimalFormatSymbols;
import java.util.regex.Pattern;

@SuppressWarnings("UnnecessaryLocalVariable")
public class Fraction implements Parcelable
{
    /**
     * Nothing normalises these on assignment, so a Fraction built directly can stay unreduced
     * until an arithmetic method or toText reduces a copy.
     */
    public BigInteger numerator;
    public BigInteger denominator;
    public static final char MINUS = '-';

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Numerator is written first; the Parcel constructor must read the two strings back in
        // this order.
        dest.writeString(this.numerator.toString());
        dest.writeString(this.denominator.toString());
    }

    public static final Creator<Fraction> CREATOR = new Creator<Fraction>()
    {
        @Override
        public Fraction createFromParcel(Parcel source)
        {
            return new Fraction(source);
        }

        @Override
        public Fraction[] newArray(int size)
        {
            return new Fraction[size];
        }
    };

    /**
     * Restores the pair written by writeToParcel; a string BigInteger can't parse throws
     * NumberFormatException.
     */
    public Fraction(Parcel in)
    {
        this.numerator = new BigInteger(in.readString());
        this.denominator = new BigInteger(in.readString());
    }
    /**
     * Zero as 0/1, the starting value the arithmetic methods overwrite.
     */
    public Fraction()
    {
        this.numerator = BigInteger.ZERO;
        this.denominator = BigInteger.ONE;
    }

    public Fraction add(Fraction f)
    {
        Fraction sum = new Fraction();
        // Common denominator: for 1/2 + 1/3, gcd(2,3) is 1, so lcm is 6, the scales are 3 and 2,
        // and the sum is (3+2)/6 = 5/6.
        BigInteger lcm = lcm(this.denominator, f.denominator);
        // lcm is 0 when gcd is not positive; the ternary then takes scale 1 for a zero denominator
        // instead of dividing by zero.
        BigInteger thisScale = (lcm.compareTo(BigInteger.ZERO) == 0 && this.denominator.compareTo(BigInteger.ZERO) == 0) ? BigInteger.ONE : lcm.divide(this.denominator);
        BigInteger fScale = (lcm.compareTo(BigInteger.ZERO) == 0 && f.denominator.compareTo(BigInteger.ZERO) == 0) ? BigInteger.ONE : lcm.divide(f.denominator);
        sum.numerator = (this.numerator.multiply(thisScale)).add(f.numerator.multiply(fScale));
        sum.denominator = lcm;
        sum = sum.reduce();
        return sum;
    }
    /**
     * Same common-denominator path as add, with the scaled numerators subtracted.
     */
    public Fraction subtract(Fraction f)
    {
        Fraction difference = new Fraction();
        BigInteger lcm = lcm(this.denominator, f.denominator);
        BigInteger thisScale = (lcm.compareTo(BigInteger.ZERO) == 0 && this.denominator.compareTo(BigInteger.ZERO) == 0) ? BigInteger.ONE : lcm.divide(this.denominator);
        BigInteger fScale = (lcm.compareTo(BigInteger.ZERO) == 0 && f.denominator.compareTo(BigInteger.ZERO) == 0) ? BigInteger.ONE : lcm.divide(f.denominator);
        difference.numerator = (this.numerator.multiply(thisScale)).subtract(f.numerator.multiply(fScale));
        difference.denominator = lcm;
        difference = difference.reduce();
        return difference;
    }
    public Fraction multiply(Fraction f)
    {
        Fraction product = new Fraction();
        // Cross-cancelling before multiplying keeps the BigIntegers small: 2/3 × 9/4 divides 2 and
        // 4 by 2, and 3 and 9 by 3, giving 1/1 × 3/2 = 3/2.
        BigInteger gcdNum = gcd(this.numerator, f.denominator);
        BigInteger gcdDen = gcd(this.denominator, f.numerator);
        product.numerator = (this.numerator.divide(gcdNum)).multiply(f.numerator.divide(gcdDen));
        product.denominator = (this.denominator.divide(gcdDen)).multiply(f.denominator.divide(gcdNum));
        product = product.reduce();
        return product;
    }
    public Fraction divide(Fraction f)
    {
        Fraction quotient = new Fraction();
        // Cancels common factors of the two numerators and of the two denominators, then
        // multiplies by the flipped divisor: 3/4 ÷ 9/8 gives 1·2 over 1·3 = 2/3. If both
        // numerators are 0, gcd1 is 0 and divide throws ArithmeticException.
        BigInteger gcd1 = gcd(this.numerator, f.numerator);
        BigInteger gcd2 = gcd(this.denominator, f.denominator);
        quotient.numerator = (this.numerator.divide(gcd1)).multiply(f.denominator.divide(gcd2));
        quotient.denominator = (this.denominator.divide(gcd2)).multiply(f.numerator.divide(gcd1));
        quotient = quotient.reduce();
        return quotient;
    }
    /**
     * Returns a new lowest-terms copy whose denominator is never negative, so -6/4 becomes -3/2.
     * gcd is 0 only for 0/0, which maps to 0/1.
     */
    private Fraction reduce()
    {
        Fraction reduced = new Fraction();
        BigInteger gcd = gcd(this.numerator, this.denominator);
        if(gcd.compareTo(BigInteger.ZERO) != 0)
        {
            reduced.numerator = this.numerator.divide(gcd);
            reduced.denominator = this.denominator.divide(gcd);
            if(reduced.denominator.compareTo(BigInteger.ZERO) == -1)
            {
                reduced.numerator = reduced.numerator.multiply(BigInteger.valueOf(-1));
                reduced.denominator = reduced.denominator.multiply(BigInteger.valueOf(-1));
            }
        }
        else
        {
            reduced.numerator = BigInteger.ZERO;
            reduced.denominator = BigInteger.ONE;
        }
        return reduced;
    }

    /**
     * Euclid's algorithm on a.mod(b), which needs a positive b. A zero b returns a unchanged, sign
     * included, and a negative b short-cuts to 1. gcd(-6, 4) goes to gcd(4, 2), then to gcd(2, 0)
     * = 2.
     */
    public BigInteger gcd(BigInteger a, BigInteger b)
    {
        if (b.compareTo(BigInteger.ZERO) == 0)
        {
            return a;
        }
        else if(b.compareTo(BigInteger.valueOf(-1)) == 1)
        {
            return gcd(b, a.mod(b));
        }
        else
        {
            return BigInteger.ONE;
        }
    }
    /**
     * Returns a / gcd * b, or 0 when gcd is zero or negative, a case add and subtract guard
     * against.
     */
    BigInteger lcm(BigInteger a, BigInteger b)
    {
        BigInteger gcd = gcd(a, b);
        if(gcd.compareTo(BigInteger.ZERO) == 1)
        {
            return (a.divide(gcd)).multiply(b);
        }
        return BigInteger.ZERO;
    }

    /**
     * An overload, not an override of Object.equals, so collections and equals(Object) calls don't
     * use it. It compares lowest-terms forms, so 2/4 equals 1/2.
     */
    public boolean equals(Fraction f)
    {
        Fraction a = this.reduce();
        Fraction b = f.reduce();
        return a.numerator.equals(b.numerator) && a.denominator.equals(b.denominator);
    }

    /**
     * Raw text used by toRaw: an integer, or reduced n/d with a plain slash, as 4/6 giving 2/3.
     */
    public String toText()
    {
        if(this.denominator.compareTo(BigInteger.ONE) != 0)
        {
            Fraction f = this.reduce();
            if(f.denominator.equals(BigInteger.ONE))
                return f.numerator.toString();
            return f.numerator.toString() + "/" + f.denominator.toString();
        }
        return this.numerator.toString();
    }
    /**
     * When the activity's decimal separator is the same character as Engine2's fraction slash, the
     * label is reduced n/d. Otherwise it is the quotient with '.' replaced by that separator.
     */
    public String print()
    {
        if(this.denominator.compareTo(BigInteger.ONE) != 0)
        {
            if(CalculatorActivity.DECIMAL_SEPARATOR == Engine2.FRACTION_SLASH)
            {
                Fraction f = this.reduce();
                if(f.denominator.equals(BigInteger.ONE))
                    return f.numerator.toString();
                return f.numerator.toString() + Engine2.FRACTION_SLASH + f.denominator.toString();
            }
            // Five significant digits, so 1/3 shows as 0.33333 and 200/3 as 66.667.
            MathContext mathContext = new MathContext(5);
            BigDecimal decimalNumerator = new BigDecimal(this.numerator);
            BigDecimal decimalDenominator = new BigDecimal(this.denominator);
            BigDecimal result = decimalNumerator.divide(decimalDenominator, mathContext);

            String text = result.toPlainString();
            text = text.replace('.', CalculatorActivity.DECIMAL_SEPARATOR);
            return text;
        }
        // Integers longer than five characters are cut, so 1234567 shows as 12345.. and -123456 as
        // -1234..
        if(this.numerator.toString().length() > 5)
        {
            return this.numerator.toString().substring(0, 5) + ".." ;
        }
        return this.numerator.toString();
    }

    /**
     * Full decimal form: with the slash separator it defers to print. Otherwise it gives an exact
     * quotient where one terminates, as 1/8 giving 0.125, and integers in full.
     */
    public String completePrint()
    {
        if(CalculatorActivity.DECIMAL_SEPARATOR == Engine2.FRACTION_SLASH)
            return print();

        if(this.denominator.compareTo(BigInteger.ONE) != 0)
        {
            BigDecimal decimalNumerator = new BigDecimal(this.numerator);
            BigDecimal decimalDenominator = new BigDecimal(this.denominator);
            BigDecimal result;
            // BigDecimal.divide without a scale throws ArithmeticException when the quotient
            // doesn't terminate, as for 1/3; the fallback rounds half up at 24 decimal places.
            try
            {
                result = decimalNumerator.divide(decimalDenominator);
            }
            catch(Exception e)
            {
                result = decimalNumerator.divide(decimalDenominator, 24, BigDecimal.ROUND_HALF_UP);
            }

            String text = result.toPlainString();
            text = text.replace('.', CalculatorActivity.DECIMAL_SEPARATOR);
            // Output is capped at 24 characters, or at the whole integer part where that is longer.
            return text.length() > 24 ? text.substring(0, Math.max(24, text.indexOf(CalculatorActivity.DECIMAL_SEPARATOR))) : text;
        }
        return this.numerator.toString();
    }

    /**
     * Parses cell text. With a slash, the pieces either side become numerator and denominator, so
     * /3 gives 0/3. Text ending in the slash, such as 3/, splits into one piece and falls through
     * to 0/1.
     */
    public static Fraction fractionFromString(String value)
    {
        if(value.indexOf(Engine2.FRACTION_SLASH) != -1)
        {
            String[] values = value.split(String.valueOf(Engine2.FRACTION_SLASH));
            if(values.length > 1)
            {
                String n = values[0].equals("") || values[0].equals(String.valueOf(MINUS)) ? "0" : values[0];
                // An empty side of the slash, or a lone minus before it, becomes 0, and
                // fractionWithNumerator turns a zero denominator into one.
                String d = values[1].equals("") ? "0" : values[1];
                return Fraction.fractionWithNumerator(new BigInteger(n), new BigInteger(d));
            }
            else if(value.endsWith("-") || value.endsWith(String.valueOf(Engine2.FRACTION_SLASH)))
            {
                // incomplete input falls through to zero
            }
            else
            {
                return Fraction.fractionWithNumerator(new BigInteger(value), BigInteger.ONE);
            }
        }
        else
        {
            // Without a slash, the default locale's decimal separator splits off the fractional
            // digits. Slashes, commas and dots are stripped, and the rest is the numerator over 10
            // to the count of fractional digits. With '.' as separator, 12.5 gives 125/10 and .5
            // gives 5/10.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            String[] values = value.split(Pattern.quote(String.valueOf(symbols.getDecimalSeparator())));
            String digits = value.replaceAll(Engine2.FRACTION_SLASH + "|,|\\.", "");
            BigInteger digitsValue;
            // Text left with no digits, such as a lone minus or an empty string, fails to parse
            // and counts as zero.
            try
            {
                digitsValue = new BigInteger(digits);
            }
            catch(Exception e)
            {
                digitsValue = BigInteger.ZERO;
            }
            if(values.length > 1)
            {
                return Fraction.fractionWithNumerator(digitsValue, BigInteger.TEN.pow(values[1].length()));
            }
            else if(value.length() > 0)
            {
                if(value.equals(String.valueOf(MINUS)))
                {
                    return Fraction.fractionWithNumerator(BigInteger.ZERO,BigInteger.ONE);
                }
                else
                {
                    return Fraction.fractionWithNumerator(digitsValue, BigInteger.ONE);
                }
            }
        }
        // Empty text and the incomplete slash cases end here as 0/1.
        return Fraction.fractionWithNumerator(BigInteger.ZERO, BigInteger.ONE);
    }
    /**
     * Keeps the given BigIntegers unreduced, so 2/4 stays 2/4 until an arithmetic method runs; a
     * zero denominator becomes 1, so 5/0 reads as 5.
     */
    public static Fraction fractionWithNumerator( BigInteger numerator,BigInteger denominator)
    {
        Fraction f = new Fraction();
        f.numerator = numerator;
        f.denominator = denominator.compareTo(BigInteger.ZERO) == 0 ? BigInteger.ONE : denominator;
        return f;
    }
    /**
     * Static forms of the four operations used by Matrix; each calls the instance method on f1.
     */
    public static Fraction fractionByAdding(Fraction f1,Fraction f2)
    {
        return f1.add(f2);
    }
    public static Fraction fractionBySubtracting(Fraction f1, Fraction f2)
    {
        return f1.subtract(f2);
    }
    public static Fraction fractionByMultiplying(Fraction f1, Fraction f2)
    {
        return f1.multiply(f2);
    }
    public static Fraction fractionByDividing(Fraction f1, Fraction f2)
    {
        return f1.divide(f2);
    }
}
