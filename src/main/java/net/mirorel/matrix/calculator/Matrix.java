/*
 * Keeps a matrix of Fractions as one row-major list plus row and column counts, and provides sum,
 * product, scalar scaling, transpose, determinant, cofactors, rank and LU factorisation. While
 * cells are being filled, the list may hold fewer than rows*cols cells: isComplete reports that,
 * get(i) reads missing cells as zero, and get(row, col) does not. Most operations build a new
 * Matrix and combine cells through Fraction's static helpers. On mismatched shapes sum, multiply
 * and lu return null, and rank returns -1 for an incomplete list. As a Parcelable it writes the
 * cell list before the two counts.
 */
package net.mirorel.matrix.calculator;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"Java8ListReplaceAll", "Java8ListSort", "ResultOfMethodCallIgnored", "ForLoopReplaceableByForEach"})
public class Matrix implements Parcelable
{
    // Cell (r, c) sits at index r * cols + c, so a 2x3 matrix keeps row 1 at indexes 3 to 5; the
    // list can be shorter than rows*cols while filling.
    public List<Fraction> matrix;
    public int rows;
    public int cols;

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
        // Order is cells, rows, cols; the Parcel constructor reads them in that order and passes
        // Fraction's class loader so the Parcelable cells can be rebuilt.
        dest.writeList(this.matrix);
        dest.writeInt(this.rows);
        dest.writeInt(this.cols);
    }

    public static final Creator<Matrix> CREATOR = new Creator<Matrix>()
    {
        @Override
        public Matrix createFromParcel(Parcel source)
        {
            return new Matrix(source);
        }

        @Override
        public Matrix[] newArray(int size)
        {
            return new Matrix[size];
        }
    };


    public Matrix(Parcel in)
    {
        matrix = new ArrayList<>();
        in.readList(this.matrix, Fraction.class.getClassLoader());
        this.rows = in.readInt();
        this.cols = in.readInt();
    }
    // Starts with no cells; callers append rows*cols cells in row-major order with addObject.
    public Matrix(int r, int c)
    {
        this.matrix = new ArrayList<>();
        this.rows = r;
        this.cols = c;
    }
    public void addObject(Fraction o)
    {
        this.matrix.add(o);
    }

    // Builds the matrix of signed minors, not transposed, so transposing it gives the adjugate; a
    // 1x1 matrix yields [[1]].
    public Matrix getCofactor()
    {
        if(this.size() == 1)
        {
            Matrix m = new Matrix(1,1);
            m.addObject(Fraction.fractionWithNumerator(BigInteger.ONE, BigInteger.ONE));
            return m;
        }
        else
        {
            Matrix m = new Matrix(this.rows, this.cols);
            for(int x = 0; x < this.size(); x++)
            {
                Matrix temp = new Matrix(this.rows - 1, this.cols - 1);
                for(int i = 0; i < this.size(); i++)
                {
                    // Keeps cells outside x's column and outside x's row: x / cols * cols is the
                    // first index of x's row and (x / cols + 1) * cols the first of the next. For
                    // a 3x3 and x = 4 this keeps indexes 0, 2, 6 and 8.
                    if ((i % this.cols != x % this.cols) && ((x / this.cols * this.cols > i) || (i >= (x / this.cols + 1) * this.cols)))
                    {
                        temp.addObject(this.get(i));
                    }
                }
                // m.size() equals x here, so for a square matrix the parity is row plus column; x
                // = 5 in a 3x3 is row 1, column 2, which is odd, so that minor is negated.
                if((m.size() / this.rows + m.size() % this.rows) % 2 == 0)
                    m.addObject(temp.getDeterminant());
                else
                    m.addObject(Fraction.fractionByMultiplying(Fraction.fractionWithNumerator(BigInteger.valueOf(-1), BigInteger.ONE), temp.getDeterminant()));
            }
            return m;
        }
    }
    // Walks each source column i from index i in steps of the row length (m.rows equals
    // this.cols), so columns become rows: 2x3 [a b c; d e f] yields a, d, b, e, c, f, the 3x2 [a
    // d; b e; c f].
    public Matrix transpose()
    {
        Matrix m = new Matrix(this.cols, this.rows);
        for(int i = 0; i < this.cols; i++)
        {
            for(int j = i; j < this.size(); j += m.rows)
            {
                m.addObject(this.get(j));
            }
        }
        return m;
    }
    // A cell is one where its column i % cols equals its row i / cols, and zero elsewhere; for a
    // non-square shape the ones run along the leading diagonal.
    public Matrix identity()
    {
        Matrix m = new Matrix(this.rows, this.cols);
        for(int i = 0; i < this.rows * this.cols; i++)
        {
            if(i % (m.cols) == i / (m.cols))
            {
                m.matrix.add(Fraction.fractionWithNumerator(BigInteger.ONE, BigInteger.ONE));
            }
            else
            {
                m.matrix.add(Fraction.fractionWithNumerator(BigInteger.ZERO,BigInteger.ONE));
            }
        }
        return m;
    }

    // Counts pivots by Gauss-Jordan elimination on a copy of the cell list. set swaps in new
    // Fractions, so this matrix's list and cells are left unchanged. Returns -1 when cells are
    // missing.
    public int rank()
    {
        Matrix B = new Matrix(this.rows, this.cols);
        B.matrix.addAll(this.matrix);
        if(!B.isComplete())
            return -1;
        int rank = 0;
        // Marks rows already used as pivots, so each row supplies at most one.
        boolean[] row_selected = new boolean[this.rows];
        for(int i = 0; i < this.cols; ++i)
        {
            int j;
            // Finds the first unused row with a non-zero entry in column i; if there is none, the
            // column adds nothing to the rank.
            for(j = 0; j < this.rows; ++j)
            {
                if(!row_selected[j] && B.get(j,i).numerator.abs().compareTo(BigInteger.ZERO) != 0)
                    break;
            }

            if(j != this.rows)
            {
                ++rank;
                row_selected[j] = true;
                // Divides the pivot row's later columns by the pivot; column i itself is left as
                // is, since only columns after i are read again.
                for(int p = i + 1; p < this.cols; ++p)
                {
                    B.matrix.set(j * this.cols + p % this.cols,B.get(j,p).divide(B.get(j,i)));
                }

                // Subtracts a multiple of the pivot row from every other row with a non-zero in
                // column i, only in later columns. For [[1,2],[2,4]], the pivot 1 sets row 1,
                // column 1 to 4 - 2*2 = 0, so column 1 finds no pivot and the rank is 1.
                for(int k = 0; k < this.rows; ++k)
                {
                    if ( k != j && B.get(k, i).numerator.abs().compareTo(BigInteger.ZERO) != 0 )
                    {
                        for(int p = i + 1; p < this.cols; ++p)
                        {
                            Fraction a = B.get(j,p).multiply(B.get(k,i));
                            B.matrix.set(k * this.cols + p % this.cols, B.get(k,p).subtract(a));
                        }
                    }
                }
            }
        }
        return rank;
    }
    // Doolittle-style LU without row swaps: L starts as the identity and U as a copy of the cells.
    // Each cell below the diagonal, in row-major order, is cleared by subtracting a multiple of
    // its pivot row, and the factor is stored in L at the same index. Returns null when not
    // square.
    public Matrix[] lu()
    {
        Matrix L = this.identity();
        Matrix U = new Matrix(this.rows, this.cols);
        U.matrix.addAll(this.matrix);
        Matrix[] combinedLU = new Matrix[2];
        combinedLU[0] = L;
        combinedLU[1] = U;
        if(this.cols != this.rows)
        {
            return null;
        }
        else
        {
            for(int i = 0; i < this.size(); i++)
            {
                if((i % this.cols < i/this.cols))
                {
                    // A zero pivot stops the factorisation and returns the identity with a U that
                    // shares this matrix's own cell list rather than a copy.
                    if(U.get((i % this.cols) * (this.cols + 1)).numerator.equals(BigInteger.ZERO))
                    {
                        L = this.identity();
                        U = new Matrix(this.rows, this.cols);
                        U.matrix = this.matrix;
                        Matrix[] combined = new Matrix[2];
                        combined[0] = L;
                        combined[1] = U;
                        return combined;
                    }

                    // Row-major order ensures the pivot row and this row's earlier columns are
                    // already final. For [[4,3],[6,3]], cell 2 gives mu = 6/4 = 3/2, so L =
                    // [[1,0],[3/2,1]] and U = [[4,3],[0,-3/2]].
                    Fraction mu = Fraction.fractionByDividing(U.get(i),U.get((i % this.cols) * (this.cols + 1)));
                    // L gets a fresh copy because mu's numerator is negated in place next, and L
                    // must keep the positive factor.
                    L.matrix.set(i,Fraction.fractionWithNumerator(mu.numerator, mu.denominator));
                    mu.numerator = mu.numerator.multiply(BigInteger.valueOf(-1));
                    // Updates this row from the pivot column rightward as U[i + x] = -mu * U[pivot
                    // row][c + x] + U[i + x]; the first of these becomes zero.
                    for(int x = 0; x < this.cols - i % this.cols; x++)
                    {
                        Fraction sum = Fraction.fractionByAdding(Fraction.fractionByMultiplying(mu,U.get((i % this.cols) * (this.cols + 1) + x)), U.get(i + x));
                        if(U.matrix.size() > this.cols * (i/this.cols) + i % this.cols + x)//if cell exists
                            U.matrix.set(this.cols * (i/this.cols) + i % this.cols + x, sum);
                    }
                }
            }
        }
        return combinedLU;
    }

    // Cell-by-cell sum of same-shaped matrices, else null; get(i) reads missing cells on either
    // side as zero.
    public Matrix sum(Matrix b)
    {
        Matrix c = null;
        if(this.rows == b.rows && this.cols == b.cols)
        {
            c = new Matrix(this.rows, this.cols);
            for(int i = 0; i < this.size(); ++i)
            {
                c.matrix.add(Fraction.fractionByAdding(this.get(i), b.get(i)));
            }
        }
        return c;
    }
    // Row-by-column product when this.cols equals b.rows. Otherwise a 1x1 operand on either side
    // scales the other, and any other shapes give null.
    public Matrix multiply(Matrix b)
    {
        if(this.cols == b.rows)
        {
            List<Fraction> products = new ArrayList<>(this.rows * b.cols);
            Fraction total = new Fraction();
            for(int i = 0; i < this.rows; ++i)
            {
                // k runs over the this.cols * b.cols terms of row i: k / cols is the output column
                // and k % cols the shared index, so each run of cols values of k sums one output
                // cell.
                for(int k = 0; k < b.rows * b.cols; ++k)
                {
                    // Pushes the finished cell at each boundary. For later rows the k == 0 case
                    // pushes the previous row's last cell, and the push after the last row adds
                    // the final cell. For two 2x2 matrices, c00 is pushed at k = 2 and c01 at row
                    // 1's k = 0.
                    if((k == 0 && i > 0) || (k != 0 && k % this.cols == 0))
                    {
                        products.add(total);
                        total = Fraction.fractionWithNumerator(BigInteger.ZERO,BigInteger.ONE);
                    }
                    // get(i, k) wraps k by cols, so this reads this[i][k % cols].
                    Fraction a1 = this.get(i,k);
                    // cell = k%cols*row_length + k/cols
                    Fraction b1 = b.get(k % this.cols * b.cols + k / this.cols);
                    Fraction product = Fraction.fractionByMultiplying(a1, b1);
                    total = Fraction.fractionByAdding(total, product);
                }
                if(i == this.rows - 1)
                    products.add(total);
            }
            // The accumulated list becomes the new matrix's cells directly, rows * b.cols long.
            Matrix c = new Matrix(this.rows, b.cols);
            c.matrix = products;

            return c;
        }
        else if(this.cols * this.rows == 1)
        {
            return b.multiplyByANumber(this.get(0));
        }
        else if(b.rows * b.cols == 1)
        {
            return this.multiplyByANumber(b.get(0));
        }
        return null;
    }
    // Scales every stored cell and keeps the shape; divideByANumber works the same way but divides
    // each cell.
    public Matrix multiplyByANumber(Fraction num)
    {
        Matrix c = new Matrix(this.rows, this.cols);
        for(int i = 0; i < this.size(); ++i)
        {
            c.addObject(Fraction.fractionByMultiplying(this.get(i), num));
        }
        return c;
    }
    public Matrix divideByANumber(Fraction num)
    {
        Matrix c = new Matrix(this.rows, this.cols);
        for(int i = 0; i < this.size(); ++i)
        {
            c.addObject(this.get(i).divide(num));
        }
        return c;
    }

    // Non-square matrices give 0. Sizes 1 to 3 use direct formulas, and the 1x1 case returns the
    // cell object itself. Larger sizes expand along the first row and recurse down to 3x3, so an n
    // x n matrix costs n!/6 3x3 determinants, for example 20 for 5x5.
    public Fraction getDeterminant()
    {
        if(this.rows != this.cols)
        {
            return Fraction.fractionWithNumerator(BigInteger.ZERO, BigInteger.ONE);
        }
        Fraction sum = new Fraction();

        if(this.rows == 1 && this.cols == 1)
        {
            return this.get(0);
        }
        else if(this.rows == 2 && this.cols == 2)
        {
            return Fraction.fractionBySubtracting(Fraction.fractionByMultiplying(this.get(0), this.get(3)),
                    Fraction.fractionByMultiplying(this.get(1), this.get(2)));
        }
        else if(this.rows == 3 && this.cols == 3)
        {
            // Rule of Sarrus on row-major indexes 0 to 8: the three down-right diagonal products
            // are added and the three down-left ones subtracted.
            Fraction a1 = Fraction.fractionByMultiplying(Fraction.fractionByMultiplying(this.get(0), this.get(4)), this.get(8));
            Fraction a2 = Fraction.fractionByMultiplying(Fraction.fractionByMultiplying(this.get(3), this.get(7)), this.get(2));
            Fraction a3 = Fraction.fractionByMultiplying(Fraction.fractionByMultiplying(this.get(6), this.get(1)), this.get(5));

            Fraction b1 = Fraction.fractionByMultiplying(Fraction.fractionByMultiplying(this.get(2), this.get(4)), this.get(6));
            Fraction b2 = Fraction.fractionByMultiplying(Fraction.fractionByMultiplying(this.get(5), this.get(7)), this.get(0));
            Fraction b3 = Fraction.fractionByMultiplying(Fraction.fractionByMultiplying(this.get(8), this.get(1)), this.get(3));

            sum = Fraction.fractionByAdding(sum,a1);
            sum = Fraction.fractionByAdding(sum,a2);
            sum = Fraction.fractionByAdding(sum,a3);
            sum = Fraction.fractionBySubtracting(sum,b1);
            sum = Fraction.fractionBySubtracting(sum,b2);
            sum = Fraction.fractionBySubtracting(sum,b3);

            return sum;
        }
        for(int i = 0 ; i < this.cols ; i++)
        {
            Matrix m = new Matrix(this.rows - 1, this.cols - 1);
            for(int k = 0; k < this.rows * this.cols; k++)
            {
                // The minor for column i drops the first row (k < cols) and column i; the sign of
                // the term is (-1)^i.
                if(!(k % this.cols == i || k < this.cols))
                    m.matrix.add(this.get(k));
            }
            Fraction p = Fraction.fractionWithNumerator(BigInteger.valueOf(-1).pow(i), BigInteger.ONE);
            Fraction c = m.getDeterminant();
            sum = Fraction.fractionByAdding(sum,Fraction.fractionByMultiplying(Fraction.fractionByMultiplying(this.get(i),p), c));
        }
        return sum;
    }
    // Puts each row in braces, as {{1/2,3},{0,1}} for a 2x2, using toText for cells; get(row, col)
    // throws if cells are missing.
    public String toRaw()
    {
        String raw = "";
        for(int i = 0; i < this.rows; i++)
        {
            raw += ((i > 0) ? ",{" : "{");
            for(int j = 0; j < this.cols; j++)
            {
                Fraction fraction = this.get(i,j);
                raw += ((j > 0) ? ("," + fraction.toText()) : fraction.toText());
            }
            raw += "}";
        }
        return "{"+raw+"}";
    }
    public int size()
    {
        return this.matrix.size();
    }
    public boolean isSquare()
    {
        return this.rows == this.cols;
    }
    public boolean isComplete()
    {
        return (this.size() == this.rows * this.cols);
    }
    // Reads a missing index as a fresh 0/1, so a partly filled matrix acts as if padded with
    // zeros.
    public Fraction get(int i)
    {
        return this.matrix.size() > i ? this.matrix.get(i) : new Fraction();
    }
    // No padding: row * cols + col % cols must exist in the list, or List.get throws
    // IndexOutOfBoundsException.
    public Fraction get(int row,int col)
    {
        return this.matrix.get(row * this.cols + col % this.cols);
    }
}
