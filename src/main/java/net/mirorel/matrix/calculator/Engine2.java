/*
 * Keeps a keypad-driven matrix calculation as a list of matrices plus a token expression in which
 * each operand is the decimal index of a matrix and the operators are +, -, ÷, × and =. Key
 * presses and arrow moves edit the focused cell through currentValue. operation() appends an
 * operator and points the focus one past the last matrix, so the next input() creates a new
 * operand. equals() evaluates the expression in reverse Polish order and appends the result as a
 * new matrix after "=". Later edits either adopt that result as the sole operand
 * (keepCalculations) or drop it. Most mutators end by notifying the registered listeners, and the
 * state round-trips through a Parcel.
 */
package net.mirorel.matrix.calculator;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Matrix calculator engine holding the entered matrices and the expression built from them.
 */
public class Engine2 implements Parcelable {

    /**
     * The Unicode fraction slash; input() treats it, '.' and ',' as separators, and each may
     * appear at most once in the typed value.
     */
    public static final Character FRACTION_SLASH = '\u2044';
    /**
     * Repeat count passed to clear() from which a backspace cuts the typed value to its first
     * character, and a nonzero last cell is removed without first being reset to "0".
     */
    private final int FAST_CLEAR_THRESHOLD = 5;

    /**
     * Not written to the Parcel, so an engine rebuilt by CREATOR starts with no listeners.
     */
    private ArrayList<EngineListener> listeners = new ArrayList<>();

    /**
     * Text typed for the active cell; each edit reparses it with Fraction.fractionFromString and
     * stores the result in that cell.
     */
    public String currentValue;
    /**
     * Index into matrices of the focused operand; operation() sets it to matrices.size(), meaning
     * the next input() creates a new matrix.
     */
    public int activeMatrixIdx;
    /**
     * Index of the focused cell in the active matrix's row-major list; it is -1 after operation()
     * until input() clamps it.
     */
    public int activeCellIdx;
    /**
     * Tokens such as "0", "×", "1", "=", "2"; digit strings are indices into matrices, so removing
     * a matrix means renumbering the later tokens.
     */
    public List<String> expression;
    /**
     * Whenever expression contains "=", the last entry is the result.
     */
    public List<Matrix> matrices;
    

    /**
     * Reads the state in the order writeToParcel writes it.
     */
    public  Engine2(Parcel in){
        currentValue = in.readString();
        activeMatrixIdx = in.readInt();
        activeCellIdx = in.readInt();
        // A LinkedList is created first because readStringList fills an existing list.
        expression = new LinkedList<>();
        in.readStringList(expression);
        matrices = new ArrayList<>();
        in.readList(matrices, Matrix.class.getClassLoader());
    }

    public Engine2(){
        currentValue = "";
        activeMatrixIdx = 0;
        activeCellIdx = 0;
        expression = new LinkedList<>();
        matrices = new ArrayList<>();
    }

    public Matrix getMatrix(int idx) {
        // Returns null for any out-of-range index, including the pending-operand slot one past the
        // end.
        return matrices.size() > idx && idx >= 0 ? matrices.get(idx) : null;
    }

    /*
    receiving keypad input  and the kind of event and process it
     */
    public void input(char key) {
        if (key == '-') {
            // "-" toggles the sign: "12" becomes "-12" and "-12" becomes "12".
            currentValue = (currentValue.indexOf("-") > -1 ? currentValue.replace("-", "") : key + currentValue);

        } else if (Stream.of(FRACTION_SLASH, '.', ',').allMatch(d -> d != key)
                && (currentValue.equals("0")
                || currentValue.equals("-0"))) {
            // A lone zero is replaced rather than extended, so "0" then '7' gives "7", and "-0"
            // then '7' gives "-7".
            currentValue = currentValue.replace('0',key);
        } else if (Stream.of(FRACTION_SLASH, '.', ',').anyMatch(d -> d == key)) {
            // A separator that is already present is ignored, so "1.5" then '.' stays "1.5".
            if (currentValue.indexOf(key) == -1) {
                currentValue += key;
            }
        } else {
            currentValue += key;
        }
        // After an operator the focus points past the last matrix, so the first key of a new
        // operand creates a 1×1 matrix and appends its index to the expression.
        if (matrices.size() <= activeMatrixIdx) {
            Matrix m = new Matrix(1, 1);
            m.addObject(Fraction.fractionFromString(currentValue));
            activeCellIdx = m.size() - 1;
            addMatrixToExpression(m);
        } else {
            Matrix m = getMatrix(activeMatrixIdx);
            // An out-of-range cell index, or -1, falls back to the last cell before the typed
            // value is stored.
            activeCellIdx = (m.size() <= activeCellIdx || activeCellIdx < 0 ? m.size() - 1 : activeCellIdx);
            m.matrix.set(activeCellIdx, Fraction.fractionFromString(currentValue));
        }

        // When the expression already has "=", editing the result itself makes it the sole operand
        // of a new calculation, while editing an earlier operand drops "=" and the result so
        // equals() can run again. For "0 + 1 = 2", lastRes is "2" at position 4, and the list is
        // cut to "0 + 1".
        if (expression.indexOf("=") >= 0) {
            if (activeMatrixIdx ==  matrices.size()-1) {
                keepCalculations();
            } else {
                String lastRes = "" + (matrices.size() - 1);
                int ir = expression.indexOf(lastRes);
                expression = expression.subList(0, ir - 1);
                matrices.remove(matrices.size()-1);
            }
        }

        updateDisplayEvent();
    }

    /*
    holding resize operation on matrix
     */
    public void sizeChange(Resize resize, boolean force) {

        Matrix m = getMatrix(activeMatrixIdx);
        if (m == null) return;
        boolean append = false;
        if (resize == Resize.COLUMN) {
            // A column is only added to a single-row matrix that is the last one, unless force is
            // set, and only when the focus is on the last cell of a complete matrix.
            if ((m.rows < 2 && activeMatrixIdx == (matrices.size() - 1)) || force) {
                if (activeCellIdx == m.size() - 1 && m.isComplete()) {
                    m.cols++;
                    // Inserts one cell at the end of each row. For a forced 2×2 [a,b,c,d] with the
                    // focus on d, cols becomes 3, and inserts at 2 and 5 give [a,b,n,c,d,n].
                    IntStream.range(0, m.cols * m.rows - activeCellIdx - 1)
                            .forEach(i -> m.matrix.add((i + 1) * m.cols - 1, new Fraction()));

                    // Set one before the first new cell so the step below lands on it: 3 columns
                    // gives 1, then 2.
                    activeCellIdx = m.cols - 2;
                    append = true;
                }
            }

            // Inside the matrix the focus moves one cell right, first appending a cell if the
            // matrix holds fewer cells than rows×cols.
            if (activeCellIdx < m.cols * m.rows - 1) {
                if (!m.isComplete()) {
                    m.addObject(new Fraction());
                    append = true;
                }
                currentValue = m.get(++activeCellIdx).completePrint();
            } else if (activeMatrixIdx == 0 && matrices.size() > 1) {
                activeMatrixIdx = 1;
                activeCellIdx = 0;
                currentValue = m.get(0).completePrint();
            } else if (activeMatrixIdx < matrices.size()-1) {
                activeMatrixIdx += 1;
                activeCellIdx = 0;
                currentValue = m.get(0).completePrint();
            }
        } else if  (resize == Resize.ROW) {
            // Unforced, a row is added only from the last cell; forced, it is added from any cell
            // in the last row.
            if ((!force && (activeCellIdx == m.size() - 1)) || (force && activeCellIdx >= matrices.get(activeMatrixIdx).size()-matrices.get(activeMatrixIdx).cols)) {
                // A full row plus the cells still missing from the current one: 1 row, 3 columns
                // and 2 cells give 3 + 1 = 4 new cells, bringing the matrix to 6.
                int nz = m.cols+ ((m.rows*m.cols) - m.size());
                m.rows++;
                IntStream.range(0, nz)
                        .forEach(i -> m.addObject(new Fraction()));

                // Moves to the first cell of the new row; cell 1 with 3 columns becomes 1 + 3 - 1
                // = 3.
                activeCellIdx += m.cols - activeCellIdx % m.cols;
                currentValue = "0";
                append = true;
            } else if (activeCellIdx < m.size() - m.cols) {
                activeCellIdx += m.cols;
                currentValue = m.get(activeCellIdx).completePrint();
            }
        }

        // Only a change of shape invalidates an existing result, and it is handled as in input().
        if (append && expression.indexOf("=") >= 0) {
            if (activeMatrixIdx == (matrices.size() -1)) {
                keepCalculations();
            } else {
                String lastRes = "" + (matrices.size() - 1);
                int ir = expression.indexOf(lastRes);
                expression = expression.subList(0, ir - 1);
                matrices.remove(matrices.size() - 1);
            }
        }

        updateDisplayEvent();
    }

    /*
    Generate determinant of a square matrix if present
     */
    public void determinant() {
        if (matrices.size() == 0) return;
        // Drops a trailing operator so the expression can be evaluated.
        abortOperation();
        // Forced evaluation works even with a single operand, giving "0 = 1" with the operand
        // itself as the result.
        equals(true);
        // If the focus landed on the result, that result becomes the only matrix, at index 0.
        if (activeMatrixIdx == matrices.size() - 1) {
            keepCalculations();
        }
        Matrix m = getMatrix(activeMatrixIdx);
        // Only square matrices get a determinant; otherwise nothing changes.
        if (m == null || m.rows != m.cols) return;
        // keepCalculations() dropped the "=", so this makes the single operand the result again.
        equals(true);
        if (expression.indexOf("=") >= 0) {

            Fraction det = m.getDeterminant();
            Matrix detM = new Matrix(1,1);
            detM.addObject(det);
            // The result slot is replaced by a 1×1 matrix holding the determinant.
            matrices.remove(matrices.size()-1);
            matrices.add(detM);
            activeCellIdx = 0;
            currentValue = matrices.get(activeMatrixIdx).get(activeCellIdx).completePrint();
            updateDisplayEvent();
        }
    }

    /*
    Generate inverse of a square matrix if present.
     */
    public int inverse() {
        // Returns -1 when there are no matrices or the determinant is zero, and 0 after replacing
        // the active matrix.
        if (matrices.size() == 0) return -1;
        // A pending result is either adopted or discarded before the active matrix is changed in
        // place.
        if (expression.indexOf("=") >= 0) {
            if (activeMatrixIdx == matrices.size() - 1) {
                keepCalculations();
            } else {
                String lastRes = "" + (matrices.size() - 1);
                int ir = expression.indexOf(lastRes);
                expression = expression.subList(0, ir - 1);
                matrices.remove(matrices.size() - 1);
            }
        }
        abortOperation();
        Matrix m = matrices.get(activeMatrixIdx);
        Fraction det = m.getDeterminant();
        if (Fraction.fractionWithNumerator(BigInteger.ZERO, BigInteger.ONE).equals(det)) {
            return -1;
        }

        // The adjugate (the transposed cofactor matrix) divided by the determinant.
        Matrix invertMatrix = m.getCofactor().transpose().divideByANumber(det);

        matrices.set(activeMatrixIdx, invertMatrix);
        // activeCellIdx is kept, so the same cell position is shown in the inverse.
        currentValue = matrices.get(activeMatrixIdx).get(activeCellIdx).completePrint();
        updateDisplayEvent();
        return 0;
    }

    /*
    Generate transpose of a matrix.
     */
    public void transpose() {
        if (matrices.size() == 0) return;
        if (expression.indexOf("=") >= 0) {
            if (activeMatrixIdx == matrices.size() - 1) {
                keepCalculations();
            } else {
                String lastRes = "" + (matrices.size() - 1);
                int ir = expression.indexOf(lastRes);
                expression = expression.subList(0, ir - 1);
                matrices.remove(matrices.size() - 1);
            }
        }
        abortOperation();

        Matrix m = getMatrix(activeMatrixIdx);
        // The transposed matrix takes the same list position, so the expression tokens need no
        // renumbering.
        matrices.remove(activeMatrixIdx);
        matrices.add(activeMatrixIdx, m.transpose());
        currentValue = matrices.get(activeMatrixIdx).get(activeCellIdx).completePrint();
        updateDisplayEvent();
    }

    /*
    LU decomposition of a matrix.
     */
    public int lu() {
        if (matrices.size() == 0) return -1;
        // When the focus is on the pending slot, it falls back to the last matrix.
        if (getMatrix(activeMatrixIdx) == null) activeMatrixIdx = matrices.size() - 1;
        if (!matrices.get(activeMatrixIdx).isSquare()) return -1;

        // Evaluating and then calling keepCalculations leaves the result as the only matrix, at
        // index 0; if evaluation adds no "=", the method returns -1.
        equals(true);

        if (expression.indexOf("=") >= 0) {
            keepCalculations();
        } else {
            return -1;
        }

        if (matrices.size() == 1 && matrices.get(activeMatrixIdx).isSquare()) {

            // The matrices become the decomposition's entries followed by the original. The
            // appended "× 1 = 2" makes the expression "0 × 1 = 2", pairing the first two entries
            // with the original.
            Matrix m = matrices.get(activeMatrixIdx);
            matrices.removeAll(matrices);

            Matrix[] lu = m.lu();

            for (int i = 0; i < lu.length; i++) {
                matrices.add(lu[i]);
            }

            matrices.add(m);
            expression.add(MUL);
            expression.add("" + 1);
            expression.add("=");
            expression.add("" + 2);
            // The focus goes to the original matrix.
            activeMatrixIdx = matrices.size() - 1;
            currentValue = matrices.get(activeMatrixIdx).get(activeCellIdx).completePrint();
            updateDisplayEvent();

            return 0;
        }


        return -1;
    }

    /*
    Generate final result of a calculation process done
     */
    public int equals(boolean force) {
        if (matrices.size() == 0) return -1;
        // Unforced evaluation needs at least an operand, an operator and an operand.
        if (!force && expression.size() < 3) return -1;
        /*The final output is always a matrix*/
        if (expression.indexOf("=") < 0) {
            Stack<String> s = new Stack<>();
            Queue<String> res = new LinkedList<>();
            // Converts to reverse Polish order; for example, "0 + 1 × 2" gives 0 1 2 × +.
            parseToRPN(s, res);

            int ri = matrices.size() - 1;
            // If the RPN output lacks the last matrix index, the focus moves past the current
            // matrix.
            if (res.size() == 0 || !res.contains("" + ri)) goNextResult();

            Queue<String> q = new LinkedList<>();
            q.addAll(res);
            Stack<Matrix> out = new Stack<>();
            while (q.size() > 0) {

                String poll = q.poll();
                // Operators pop the right operand first, so "0 - 1" computes matrix 0 minus matrix
                // 1.
                if (Stream.of(OPERATORS).anyMatch(o-> poll.equals(o))) {
                    // Too few operands, as for "0 +" whose RPN is 0 +, makes the evaluation fail
                    // with -1.
                    if (out.size() < 2) return -1;
                    Matrix mA;
                    Matrix mB;

                    switch(poll) {
                        case MUL:
                            mB = out.pop();
                            mA = out.pop();
                            if (!isMultiplyPossible(mA, mB)) return -1;
                            out.add(mA.multiply(mB));
                            break;
                        case DIV:

                            // Division multiplies by the inverse of the right operand; a 1×1
                            // inverse is applied as a scalar.
                            mB = out.pop();
                            mA = out.pop();
                            if (!isDivisionPossible(mA, mB)) return -1;
                            final Fraction det = mB.getDeterminant();
                            final Matrix invM = mB.getCofactor().transpose().divideByANumber(det);
                            Matrix quotient = invM.size() == 1 ? mA.multiplyByANumber(invM.get(0)) : mA.multiply(invM);
                            if (quotient != null)out.add(quotient);
                            break;
                        case "+":

                            mB = out.pop();
                            mA = out.pop();
                            if (!isSumPossible(mA, mB)) return -1;
                            out.add(mA.sum(mB));
                            break;
                        case "-":

                            // Subtraction adds the right operand scaled by -1.
                            mB = out.pop();
                            mA = out.pop();
                            if (!isSumPossible(mA, mB)) return -1;
                            out.add(mA.sum(mB.multiplyByANumber(Fraction.fractionWithNumerator(BigInteger.valueOf(-1), BigInteger.ONE))));
                            break;
                    }
                } else {
                    // Digit tokens are indices into matrices.
                    out.add(matrices.get(Integer.valueOf(poll)));
                }
            }

            // The final value is appended as a new matrix after "=", and the focus moves to its
            // last cell.
            Matrix m = !out.empty() ? out.pop() : null;
            if (m != null) {
                expression.add("=");
                addMatrixToExpression(m);
            }

            activeMatrixIdx = matrices.size()-1;
            activeCellIdx = matrices.get(activeMatrixIdx).size()-1;
            currentValue = matrices.get(activeMatrixIdx).get(activeCellIdx).completePrint();
            updateDisplayEvent();
            return 0;
        } else {
            // Returns -1 when "=" is already present, so a result is not computed twice.
            return -1;
        }

    }

    /*
    gets called when user clear up last inputs
     */
    public int clear(int upCount) {
        // Returns the number of matrices removed, 0 or 1; upCount chooses between one-character
        // and fast clearing.
        int ri = matrices.size();
        if (ri == 0) return 0;
        int matCount = ri;
        // Removing a trailing operator counts as the whole step.
        if (!abortOperation()) {
            Matrix m = matrices.get(activeMatrixIdx);

            // Right after a result ("... = n"), clearing removes the active matrix in one step.
            if (expression.size() >= 2 && expression.get(expression.size() - 2).equals("=") && expression.get(expression.size() - 1).matches("[0-9]+")) {
                removeActiveMatrix();
                matCount = ri - 1;
            } else if (currentValue.length() > 1) {
                // Backspace: "123" gives "12", or "1" once upCount reaches FAST_CLEAR_THRESHOLD.
                currentValue = upCount < FAST_CLEAR_THRESHOLD ? currentValue.substring(0, currentValue.length() - 1): currentValue.substring(0, 1);
                m.matrix.set(activeCellIdx, Fraction.fractionFromString(currentValue));

            } else if (activeCellIdx >= 0 && (activeCellIdx < m.size() - 1
                            || (!m.get(activeCellIdx).numerator.equals(BigInteger.ZERO)
                                                      && upCount < FAST_CLEAR_THRESHOLD))) {
                // A one-character value in a cell other than the last, or a nonzero last cell
                // below the threshold, is reset to "0" rather than removed.
                currentValue = "0";
                m.matrix.set(activeCellIdx, Fraction.fractionFromString(currentValue));
            } else if (activeCellIdx > -1) {
                // Otherwise the cell is deleted. The row count drops when the focus is on a row's
                // first cell, and the column count drops for a single row, so a 1×3 with the focus
                // on cell 2 becomes 1×2.
                if (m.rows > 1 && activeCellIdx % m.cols == 0) {
                    m.rows--;
                } else if (m.cols > 1 && m.rows == 1) {
                    m.cols--;
                }
                if(m.matrix.size()>activeCellIdx){
                    m.matrix.remove(activeCellIdx);
                }

                // The focus moves to the previous cell; a matrix left with no cells is removed
                // entirely.
                if (m.size() > 0) {
                    currentValue = m.get(--activeCellIdx).completePrint();
                } else {
                    removeActiveMatrix();
                    matCount = ri - 1;
                }
            }
        } else {
            matCount = matrices.size();
        }

        updateDisplayEvent();
        return ri - matCount;
    }

    /*
    Move the active cell to the next cell
     */
    public void move(Direction dir) {
        if (matrices.size() == 0) return;
        // While the focus is on the pending slot, clear(0) backs out the operator so that a real
        // matrix is focused.
        while (matrices.size() <= activeMatrixIdx) {
            clear(0);
        }
        switch (dir) {
            case RIGHT:
                // Moving right can grow a single-row last matrix by one column, just as moving
                // down can add a row.
                sizeChange(Resize.COLUMN,false);
                break;
            case LEFT:
                // Moving left from the first cell wraps to the last cell of the previous matrix.
                if (activeCellIdx > 0) {
                    activeCellIdx -= 1;
                } else if (activeMatrixIdx > 0) {
                    activeMatrixIdx -= 1;
                    activeCellIdx = matrices.get(activeMatrixIdx).size()-1;
                }
                break;
            case BOTTOM:
                sizeChange(Resize.ROW,false);
                break;
            case TOP:
                // Moving up only happens when a row exists above.
                if (activeCellIdx - matrices.get(activeMatrixIdx).cols >= 0) {
                    activeCellIdx -= matrices.get(activeMatrixIdx).cols;
                }
                break;
        }
        currentValue = matrices.get(activeMatrixIdx).get(activeCellIdx).completePrint();
        updateDisplayEvent();
    }

    /*
    set a listener for UI to run the necessary operations needed
     */
    public synchronized void addListener(EngineListener listener) {
        // Duplicates are ignored, so each listener is notified once per event.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public synchronized void removeListener(EngineListener listener) {
        listeners.remove(listener);
    }

    public void multiply() {
        operation(MUL);
    }

    public void divide() {
        operation(DIV);
    }

    public void sum() {
        operation("+");
    }

    public void sub() {
        operation("-");
    }

    private final String[] OPERATORS = new String[] {"+", "-", "÷", "×"};
    private final String DIV = "÷";
    private final String MUL = "×";

    private void operation(String op) {

        if (matrices.size() == 0) return;

        // Repeating the operator that is already last does nothing; a different trailing operator
        // is swapped for op below.
        if (expression.lastIndexOf(op) != expression.size() - 1) {
            if (expression.indexOf("=") >= 0) {
                if (activeMatrixIdx == matrices.size() - 1) {
                    keepCalculations();
                } else {
                    String lastRes = "" + (matrices.size() - 1);
                    int ir = expression.indexOf(lastRes);
                    expression = expression.subList(0, ir - 1);
                    matrices.remove(matrices.size() - 1);
                }
            }

            // An operator is only accepted after a complete last matrix.
            if (!getMatrix(matrices.size()-1).isComplete()) return;

            if (Stream.of(OPERATORS).anyMatch(n -> expression.get(expression.size()-1).equals(n))) {
                expression.remove(expression.size()-1);
            }
            expression.add(op);
            // Points at the next operand, which does not exist yet; input() then creates it.
            activeMatrixIdx = matrices.size();
            activeCellIdx = -1;
            currentValue = "";
            updateDisplayEvent();
        }
    }

    /*
     moves the focus to a new, empty result slot
     */
    private void goNextResult() {
        activeMatrixIdx += 1;
        activeCellIdx = 0;
        currentValue = "";
    }

    /*
     drops a trailing operator and moves the focus back to the previous matrix
     */
    private boolean abortOperation() {
        // Any non-digit last token counts as an operator to drop.
        boolean abort = expression.size() > 0 && !expression.get(expression.size()-1).matches("[0-9]+");
        if (abort) {
            expression.remove(expression.size()-1);
            // The focus returns to the matrix before the pending slot, falls back to the last
            // matrix, or is zeroed if no matrices remain.
            Matrix a = getMatrix(--activeMatrixIdx);
            if (a != null) {
                activeCellIdx = a.size()-1;
                currentValue = activeCellIdx >= 0 ? a.get(activeCellIdx).completePrint() : "";
            } else if(matrices.size() > 0) {
                activeMatrixIdx = matrices.size()-1;
                a = matrices.get(activeMatrixIdx);
                activeCellIdx = a.size()-1;
                currentValue = a.size() > activeCellIdx && activeCellIdx >= 0 ? a.get(activeCellIdx).completePrint() : "";
            } else {
                activeMatrixIdx = 0;
                activeCellIdx = 0;
                currentValue = "";
            }
        }
        return abort;
    }

    private void keepCalculations() {
        // Keeps only the last matrix, the result, as operand 0, and restarts the expression as
        // "0".
        matrices = matrices.subList(matrices.size()-1, matrices.size());
        expression.removeAll(expression);
        activeMatrixIdx = 0;
        expression.add("" + activeMatrixIdx);
    }

    /*
    Resets the active matrix by removing it
     */
    private void removeActiveMatrix() {
        matrices.remove(activeMatrixIdx);

        // If the active matrix is the last operand, its token and the operator before it are
        // removed, so "0 + 1" with matrix 1 active becomes "0" with the focus on 0.
        if (expression.get(expression.size()-1).equals(String.valueOf(activeMatrixIdx))) {
            expression.remove(String.valueOf(activeMatrixIdx));
            if (expression.size()>0) {
                expression.remove(expression.size()-1);
            }
            activeMatrixIdx = activeMatrixIdx > 0 ? activeMatrixIdx - 1 : activeMatrixIdx;

        } else {
            // For example, "0 + 1 × 2" with matrix 0 active becomes "0 × 1", which now means the
            // old matrices 1 × 2.
            int idx = expression.indexOf(String.valueOf(activeMatrixIdx));
            // Removes the index, the next operator and the next index, then puts this index back
            // and shifts the later operands down by one.
            expression.remove(idx);
            expression.remove(idx);
            expression.remove(idx);
            expression.add(idx, String.valueOf(activeMatrixIdx));
            for (int i = idx + 1; i < expression.size(); i++)
                if (expression.get(i).matches("[0-9]+")) expression.set(i, String.valueOf(Integer.parseInt(expression.get(i)) - 1));
        }
        currentValue = "";
        // The focus goes to the last cell of the matrix now at the active index, if there is one.
        if (matrices.size() > activeMatrixIdx) {
            activeCellIdx = matrices.get(activeMatrixIdx).size()-1;
            currentValue = matrices.get(activeMatrixIdx).get(activeCellIdx).completePrint();
        }

    }

    /**
     * reverse polish notation of current calculations
     */
    private void parseToRPN(Stack<String> ops, Queue<String> output) {

        // × and ÷ bind tighter than + and -.
        HashMap<String, Integer> priorities = new HashMap<String, Integer>(){{
            put("+", 0);
            put("-", 0);
            put("×", 1);
            put("÷", 1);

        }};

        // "=" tokens match neither branch and are skipped.
        for (String x: expression) {

            if (x.matches("[0-9]+")) {
                output.add(x);
            } else if (Stream.of(OPERATORS).anyMatch(p -> x.equals(p))){


                int topPriority = priorities.get(ops.empty() ? "+" : ops.peek());
                int priority = priorities.get(x);
                // Operators of equal or higher priority are popped first, giving left-to-right
                // order: "0 - 1 + 2" gives 0 1 - 2 +.
                if (topPriority >= priority) {
                    while ((!ops.empty() && priorities.get(ops.peek()) >= priority))
                        output.add(ops.pop());
                }
                ops.add(x);
            }


        }

        // The remaining operators are flushed in stack order.
        while (ops.size() > 0) {
            output.add(ops.pop());
        }
    }

    /*
    Checks if the sum operation is possible between two matrices
     */
    private boolean isSumPossible(Matrix mA, Matrix mB) {
        // Sum and difference need equal shapes and complete matrices.
        if (mA.cols != mB.cols || mA.rows != mB.rows) {
            return false;
        } else if (!mA.isComplete() || !mB.isComplete()) {
            return false;
        }
        return true;
    }

    /*
    Checks if the multiply operation is possible between two matrices
     */
    private boolean isMultiplyPossible(Matrix mA, Matrix mB) {
        // A single-cell operand on either side skips the shape check.
        if (mA.size() == 1 || mB.size() == 1) {
            return true;
        }else if (mA.cols != mB.rows) {
            return false;
        } else if (!mA.isComplete() || !mB.isComplete()) {
            return false;
        }
        return true;
    }

    private boolean isDivisionPossible(Matrix mA, Matrix mB) {
        // Computes the divisor's inverse the same way equals() does; a zero determinant rejects
        // the division.
        final Fraction det = mB.getDeterminant();
        if (!Fraction.fractionWithNumerator(BigInteger.ZERO, BigInteger.ONE).equals(det)) {
            Matrix m = mB.getCofactor().transpose().divideByANumber(det);
            return mA.size() == 1 || m.size() == 1 || (mA.cols == m.rows && mA.isComplete() && m.isComplete());
        } else {
            return false;
        }
    }

    public void addMatrixToExpression(Matrix m) {
        matrices.add(m);
        // The new matrix's token is its position in the list, matrices.size()-1.
        expression.add(String.valueOf(matrices.size()-1));
    }

    /*
    call listener callbacks to do the job as need to update UI
     */
    private void updateDisplayEvent() {
        synchronized(this) {
            if (listeners.size() == 0) return;
            // Callbacks run on a copy, so a listener may add or remove listeners during
            // notification.
            ArrayList<EngineListener> copy = (ArrayList<EngineListener>) listeners.clone();
            copy.stream().forEach(l -> l.cellUpdated(this));
        }
    }


    /**
     * Rebuilds an engine through the Parcel constructor.
     */
    public static final Creator<Engine2> CREATOR = new Creator<Engine2>() {
        @Override
        public Engine2 createFromParcel(Parcel in) {
            return new Engine2(in);
        }

        @Override
        public Engine2[] newArray(int size) {
            return new Engine2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor.
        dest.writeString(currentValue);
        dest.writeInt(activeMatrixIdx);
        dest.writeInt(activeCellIdx);
        dest.writeStringList(expression);
        dest.writeList(matrices);
    }
}
