/*
 * Engine is the calculator's model. It holds a list of matrices, a cursor (active matrix and flat
 * cell index), the text being typed into that cell, and a State. Key input arrives through
 * passValue, addSymbol, updateCell and move. The text is parsed into a Fraction and written into
 * the cursor cell, and each change is reported to registered EngineListeners through stateChanged
 * and cellUpdated. multiply, divide, sum and sub append a second 1x1 operand; equals later
 * combines matrices 0 and 1 into one result. The whole model round-trips through a Parcel, and the
 * Parcel constructor must read fields in the order writeToParcel writes them.
 */
package net.mirorel.matrix.calculator;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigInteger;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Engine implements Parcelable {
    /**
     * Operands in order. Index 1 is the second operand, the determinant result, or a later entry
     * from lu(). Cells are indexed row-major, so moving down a row adds cols and index % cols == 0
     * marks the start of a row.
     */
    public List<Matrix> matrices;
    /**
     * Raw text of the cursor cell. It may be partial input such as "-" or "3/" that does not yet
     * form a full number; it is empty before any digit is typed.
     */
    public String currentNumber;
    public State state;
    /**
     * equals() dispatches on this against "MUL", "DIV", "SUM" and "SUB".
     */
    public String operation;

    /**
     * Flat row-major index into the active matrix; an index equal to the matrix size means
     * "append" in the insert helpers.
     */
    private int _currentCell;
    /**
     * Index of the active matrix in matrices; the navigation code only ever uses 0 or 1.
     */
    private int _currentMatrix;

    public int getCurrentCell() {
        return _currentCell;
    }

    public int getCurrentMatrix() {
        return _currentMatrix;
    }

    /**
     * Starts in WAITING with no matrices, so the first digit typed creates the first matrix in
     * updateCell.
     */
    public Engine() {
        this.state = State.WAITING;
        currentNumber = "";
        matrices = new ArrayList<>();
    }

    /**
     * Reads back exactly what writeToParcel wrote and in the same order: an array holding state
     * and currentNumber, then both cursor indices, operation, and the matrix list.
     */
    public Engine(Parcel in) {
        Object[] result = in.readArray(Engine.class.getClassLoader());
        state = (State)result[0];
        currentNumber = (String)result[1];

        _currentCell = in.readInt();
        _currentMatrix = in.readInt();
        operation = in.readString();
        matrices = new ArrayList<>();
        // The list is filled in place; Matrix's class loader is passed so its elements can be
        // recreated.
        in.readList(matrices, Matrix.class.getClassLoader());
    }

    /**
     * Parcelable requires this static CREATOR to rebuild an Engine and to allocate typed arrays.
     */
    public static final Creator<Engine> CREATOR = new Creator<Engine>() {
        @Override
        public Engine createFromParcel(Parcel in) {
            return new Engine(in);
        }

        @Override
        public Engine[] newArray(int size) {
            return new Engine[size];
        }
    };

    /**
     * Guarded by this object's lock in addListener and in both event methods.
     */
    private ArrayList<EngineListener> listenerList = new ArrayList<>();
    /**
     * A listener already present is not added again, so it is never notified twice per event.
     */
    public synchronized void addListener(EngineListener listener) {
        if(!listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    /**
     * Digits go to updateCell; '/' is the separator key and '-' toggles the sign. Any other
     * character is ignored.
     */
    public void passValue(char value) {
        switch (value) {
            case '0':
                updateCell(0);
                break;

            case '1':
                updateCell(1);
                break;

            case '2':
                updateCell(2);
                break;

            case '3':
                updateCell(3);
                break;

            case '4':
                updateCell(4);
                break;
            case '5':
                updateCell(5);
                break;

            case '6':
                updateCell(6);
                break;

            case '7':
                updateCell(7);
                break;

            case '8':
                updateCell(8);
                break;

            case '9':
                updateCell(9);
                break;

            case '/':
                // The character inserted is the configured separator, which may itself be '/' when
                // fraction input is active (see insertParsedFraction).
                addSymbol(CalculatorActivity.DECIMAL_SEPARATOR);
                break;

            case '-':
                addSymbol(value);
                break;
        }
    }

    /**
     * Only ADD_ROW changes the layout here; any other state is just set and the view refreshed. If
     * the cursor is in the last row, a row of zeros is appended and the cursor jumps to its first
     * cell; otherwise it moves down one row. Example: a 2x3 matrix with the cursor at 4 is in the
     * last row (4 >= 6 - 3), so rows becomes 3, three zeros are added and the cursor moves by 3 -
     * 4 % 3 = 2 to cell 6.
     */
    public void sizeChangeButton(State newState) {
        if(matrices.size() < 1) {
            return;
        }

        Matrix matrix = matrices.get(_currentMatrix);

        if(newState == State.ADD_ROW) {
            if(_currentCell >= matrices.get(_currentMatrix).size() - matrices.get(_currentMatrix).cols) {

                matrix.rows++;

                for (int i = 0; i < matrix.cols; i++) {
                    matrix.addObject(Fraction.fractionWithNumerator(BigInteger.ZERO, BigInteger.ONE));
                }

                _currentCell += matrix.cols - _currentCell % matrix.cols;
                currentNumber = "0";
            }
            else {
                this._currentCell += matrix.cols;
                currentNumber = matrix.get(_currentCell).print();
            }
        }

        stateChange(newState);
        cellUpdateEvent(matrices, currentNumber, _currentCell, _currentMatrix);
    }

    /**
     * Handles the right and down moves from move(). Moving right advances one cell, widening a
     * single-row matrix at its end, or passes from the end of matrix 0 to the start of matrix 1.
     * Moving down from the very last cell appends a zero row.
     */
    public void sizeChange(State newState) {
        if(matrices.size() < 1) {
            return;
        }

        Matrix matrix = matrices.get(_currentMatrix);

        if(newState == State.ADD_COLUMN) {

            // Only a single row grows sideways. Example: a 1x2 matrix with the cursor at 1 gets a
            // third zero and cols 3; the next test then sees 1 < 2 and moves the cursor to 2.
            if(matrix.rows < 2 && _currentCell == matrices.get(_currentMatrix).size() - 1) {
                matrix.addObject(Fraction.fractionWithNumerator(BigInteger.ZERO, BigInteger.ONE));
                matrix.cols++;
            }

            if(_currentCell < matrix.cols * matrix.rows - 1) {

                // A zero is appended first when isComplete reports false, so the cell the cursor
                // moves to exists.
                if(!matrix.isComplete()) {
                    matrix.addObject(Fraction.fractionWithNumerator(BigInteger.ZERO, BigInteger.ONE));
                }

                _currentCell++;
                currentNumber = matrix.get(_currentCell).completePrint();
            }

            else if(_currentMatrix == 0 && matrices.size() > 1) {
                // At the last cell of the first matrix, moving right continues into the second
                // matrix.
                _currentMatrix = 1;
                _currentCell = 0;
                currentNumber = matrices.get(_currentMatrix).get(_currentCell).completePrint();
            }
        }

        else if(newState == State.ADD_ROW) {
            // Example: a 2x2 matrix with the cursor at 3 gets rows 3 and two zeros, and the cursor
            // moves by 2 - 3 % 2 = 1 to cell 4. In the last row but not on its last cell, the
            // cursor stays put.
            if(_currentCell == matrices.get(_currentMatrix).size() - 1) {

                matrix.rows++;

                for (int i = 0; i < matrix.cols; i++) {
                    matrix.addObject(Fraction.fractionWithNumerator(BigInteger.ZERO, BigInteger.ONE));
                }

                _currentCell += matrix.cols - _currentCell % matrix.cols;
                currentNumber = "0";
            }
            else if(_currentCell < matrices.get(_currentMatrix).size() - matrices.get(_currentMatrix).cols) {
                this._currentCell += matrix.cols;
                currentNumber = matrix.get(_currentCell).completePrint();
            }
        }

        // State and listeners are updated even when the cursor did not move.
        stateChange(newState);
        cellUpdateEvent(matrices, currentNumber, _currentCell, _currentMatrix);
    }

    /**
     * Updates the view with the current engine model
     */
    public void refresh() {
        // Rebuilds the text from the stored cell, discarding any partial input; the text is empty
        // when there are no matrices.
        currentNumber = matrices.size() > 0 ? matrices.get(_currentMatrix).get(_currentCell).completePrint() : "";
        cellUpdateEvent(matrices, currentNumber, _currentCell, _currentMatrix);
    }

    /**
     * Ignored in WAITING because there is no cell yet. A separator is appended only if none of
     * '/', ',' or '.' is already present, so a number holds at most one. '-' toggles a leading
     * minus: "12" becomes "-12", then "12" again.
     */
    public void addSymbol(char c) {
        if(state != State.WAITING) {

            switch (c) {
                case '/':
                case ',':
                case '.':
                    if (currentNumber.indexOf("/") == -1 && currentNumber.indexOf(",") == -1 && currentNumber.indexOf(".") == -1) {
                        currentNumber += c;
                    }
                    break;
                case '-':
                    if(currentNumber.indexOf(c) == -1) {
                        currentNumber = "-" + currentNumber;
                    }
                    else {
                        currentNumber = currentNumber.replace("-", "");
                    }
                    break;
            }

            // Re-parsing after each symbol keeps the stored Fraction in step with the text. In
            // fraction mode "3/" ends with '/', so the cell keeps its previous value until a
            // denominator digit arrives.
            insertParsedFraction(matrices.get(_currentMatrix));
            cellUpdateEvent(matrices, currentNumber, _currentCell, _currentMatrix);
        }
    }

    /**
     * Backspace. A shown determinant result is dropped first. Otherwise the last character is
     * removed; a single character is reset to "0"; and only a last cell that is already "0" (or
     * empty) is itself deleted. Deleting a cell can shrink the matrix, remove it, or return the
     * engine to WAITING.
     */
    public void clear() {

        if(matrices.size() > 0) {

            if (state == State.DETERMINANT) {
                // The determinant result sits at index 1, so removing it leaves the original
                // matrix.
                matrices.remove(1);
                stateChange(State.START_FILLING);
                cellUpdateEvent(matrices, currentNumber, _currentCell, _currentMatrix);

                return;
            }

            Matrix matrix = matrices.get(_currentMatrix);

            if (currentNumber.length() > 1) {
                currentNumber = currentNumber.substring(0, currentNumber.length() - 1);
                insertParsedFraction(matrix);
            } else if(_currentCell != matrix.size() - 1) {
                currentNumber = "0";
                insertParsedFraction(matrix);
            } else if(currentNumber.length() == 1 && !currentNumber.equals("0")) {
                currentNumber = "0";
                insertParsedFraction(matrix);
            } else {
                // Deleting the first cell of a row drops that row count; in a single row it drops
                // a column. Example: a 3x2 matrix holding 5 cells with the cursor at 4 has 4 % 2
                // == 0, so rows becomes 2 and the 4 remaining cells fill a 2x2.
                if(matrix.rows > 1 && _currentCell % matrix.cols == 0) {
                    matrix.rows--;
                } else if(matrix.cols > 1 && matrix.rows == 1) {
                    matrix.cols--;
                }

                matrix.matrix.remove(_currentCell);

                if (matrix.size() > 0) {
                    // Pre-decrement moves the cursor onto the new last cell before reading it.
                    currentNumber = matrix.get(--_currentCell).print();
                } else {
                    matrices.remove(_currentMatrix);

                    if (matrices.size() == 0) {
                        stateChange(State.WAITING);
                    }
                    else if(_currentMatrix == 1) {
                        // Removing the second matrix returns the cursor to the last cell of the
                        // first.
                        _currentMatrix--;
                        _currentCell = matrices.get(_currentMatrix).size() - 1;
                        currentNumber = matrices.get(_currentMatrix).get(_currentCell).print();
                        stateChange(State.START_FILLING);
                    }
                }
            }

            cellUpdateEvent(matrices, currentNumber, _currentCell, _currentMatrix);
        }
    }

    /**
     * Only with exactly one matrix: appends a 1x1 zero as the second operand, moves the cursor
     * into it and enters MULTIPLY_MATRIX.
     */
    public void multiply() {
        if(matrices.size() == 1) {
            Matrix secondMatrix = new Matrix(1, 1);
            secondMatrix.addObject(Fraction.fractionWithNumerator(BigInteger.ZERO, BigInteger.ONE));
            matrices.add(secondMatrix);
            _currentMatrix = 1;
            _currentCell = 0;
            currentNumber = "0";
            stateChange(State.MULTIPLY_MATRIX);
            cellUpdateEvent(matrices, currentNumber, _currentCell, _currentMatrix);
        }
    }

    /**
     * Same setup as multiply(), but the state becomes DIVIDE_MATRIX.
     */
    public void divide() {
        if(matrices.size() == 1) {
            Matrix secondMatrix = new Matrix(1, 1);
            secondMatrix.addObject(Fraction.fractionWithNumerator(BigInteger.ZERO, BigInteger.ONE));
            matrices.add(secondMatrix);
            _currentMatrix = 1;
            _currentCell = 0;
            currentNumber = "0";
            stateChange(State.DIVIDE_MATRIX);
            cellUpdateEvent(matrices, currentNumber, _currentCell, _currentMatrix);
        }
    }

    /**
     * Same setup as multiply(), but the state becomes ADD_MATRIX.
     */
    public void sum() {
        if(matrices.size() == 1) {
            Matrix secondMatrix = new Matrix(1, 1);
            secondMatrix.addObject(Fraction.fractionWithNumerator(BigInteger.ZERO, BigInteger.ONE));
            matrices.add(secondMatrix);
            _currentMatrix = 1;
            _currentCell = 0;
            currentNumber = "0";
            stateChange(State.ADD_MATRIX);
            cellUpdateEvent(matrices, currentNumber, _currentCell, _currentMatrix);
        }
    }

    /**
     * Same setup as multiply(), but the state becomes SUBTRACT_MATRIX.
     */
    public void sub() {
        if(matrices.size() == 1) {
            Matrix secondMatrix = new Matrix(1, 1);
            secondMatrix.addObject(Fraction.fractionWithNumerator(BigInteger.ZERO, BigInteger.ONE));
            matrices.add(secondMatrix);
            _currentMatrix = 1;
            _currentCell = 0;
            currentNumber = "0";
            stateChange(State.SUBTRACT_MATRIX);
            cellUpdateEvent(matrices, currentNumber, _currentCell, _currentMatrix);
        }
    }

    /**
     * Only for a single square matrix. The 1x1 result is appended as entry 1 while the cursor
     * stays on the input. In DETERMINANT state, clear() drops the result and updateCell wipes all
     * matrices before taking the digit.
     */
    public void determinant() {
        if(matrices.size() == 1) {
            Matrix matrix = matrices.get(_currentMatrix);

            if(matrix.rows == matrix.cols) {

                Fraction det = matrix.getDeterminant();
                Matrix resultMatrix = new Matrix(1, 1);
                resultMatrix.addObject(det);

                matrices.add(resultMatrix);
                stateChange(State.DETERMINANT);
                cellUpdateEvent(matrices, currentNumber, _currentCell, _currentMatrix);
            }
        }
    }

    /**
     * Builds the inverse as the transposed cofactor matrix divided by the determinant; nothing
     * happens when the determinant equals the zero fraction. The result replaces the list and the
     * cursor indices are kept.
     */
    public void inverse() {
        if(this.matrices.size() == 1) {
            Matrix matrix = this.matrices.get(_currentMatrix);
            Fraction determinant = matrix.getDeterminant();

            if(!Fraction.fractionWithNumerator(BigInteger.ZERO, BigInteger.ONE).equals(determinant)) {
                Matrix result = matrix.getCofactor();
                result = result.transpose();
                result = result.divideByANumber(determinant);

                // removeAll with the list itself empties it.
                matrices.removeAll(matrices);
                matrices.add(result);

                currentNumber = this.matrices.get(_currentMatrix).get(_currentCell).print();
                cellUpdateEvent(this.matrices, currentNumber, _currentCell, _currentMatrix);
            }
        }
    }

    /**
     * Replaces the single matrix with its transpose, keeping the cursor indices.
     */
    public void transposition() {
        if(this.matrices.size() == 1) {
            Matrix matrix = this.matrices.get(_currentMatrix);
            Matrix transposed = matrix.transpose();

            matrices.removeAll(matrices);
            matrices.add(transposed);

            currentNumber = this.matrices.get(_currentMatrix).get(_currentCell).print();
            cellUpdateEvent(this.matrices, currentNumber, _currentCell, _currentMatrix);
        }
    }

    /**
     * Only for a single square matrix. The list is replaced by the array returned from Matrix.lu
     * and the cursor moves to entry 1, which therefore must exist. MULTIPLY_MATRIX is entered so
     * the entries show as a product.
     */
    public void lu() {
        if(this.matrices.size() == 1) {

            if(this.matrices.get(_currentMatrix).isSquare()) {
                // The reference is taken before the list is emptied; lu is called on it
                // afterwards.
                Matrix matrix = this.matrices.get(_currentMatrix);

                matrices.removeAll(matrices);

                Matrix[] result = matrix.lu();
                for(int i = 0; i < result.length; i++) {
                    matrices.add(result[i]);
                }

                stateChange(State.MULTIPLY_MATRIX);
                _currentMatrix = 1;
                currentNumber = this.matrices.get(_currentMatrix).get(_currentCell).print();
                cellUpdateEvent(this.matrices, currentNumber, _currentCell, _currentMatrix);
            }
        }
    }

    /**
     * When the matching check passes, matrices 0 and 1 are combined according to operation and
     * replaced by a single result, with the cursor on its last cell. When it fails, both stay.
     * START_FILLING is set in every case.
     */
    public void equals() {
        if(operation.equals("MUL")) {
            if(isMultiplyPossible()) {
                Matrix matrix1 = matrices.get(0);
                Matrix matrix2 = matrices.get(1);

                Matrix result = null;

                // A one-cell operand acts as a scalar: [2] times a 2x2 doubles every entry of the
                // 2x2.
                if(matrix1.size() == 1) {
                    result = matrix2.multiplyByANumber(matrix1.get(0));
                } else if(matrix2.size() == 1) {
                    result = matrix1.multiplyByANumber(matrix2.get(0));
                } else {
                    result = matrix1.multiply(matrix2);
                }

                matrices.removeAll(matrices);
                matrices.add(result);
                _currentMatrix = 0;
                _currentCell = matrices.get(_currentMatrix).size() - 1;
                currentNumber = this.matrices.get(_currentMatrix).get(_currentCell).print();
                cellUpdateEvent(this.matrices, currentNumber, _currentCell, _currentMatrix);
            }

        } else if(operation.equals("DIV")) {
            if(isDivisionPossible()) {

                Matrix result = null;

                Matrix matrix1 = matrices.get(0);
                Matrix matrix2 = matrices.get(1);
                // Division is multiplication by the inverse of matrix2, built with the same steps
                // as inverse(); isDivisionPossible has already rejected a zero determinant.
                Fraction determinant = matrix2.getDeterminant();
                result = matrix2.getCofactor();
                result = result.transpose();

                result = result.divideByANumber(determinant);

                if(result.size() == 1) {
                    matrix1 = matrix1.multiplyByANumber(result.get(0));
                } else {
                    matrix1 = matrix1.multiply(result);
                }

                matrices.removeAll(matrices);
                matrices.add(matrix1);
                _currentMatrix = 0;
                _currentCell = matrices.get(_currentMatrix).size() - 1;
                currentNumber = this.matrices.get(_currentMatrix).get(_currentCell).print();
                cellUpdateEvent(this.matrices, currentNumber, _currentCell, _currentMatrix);
            }

        } else if(operation.equals("SUM")) {
            if(isSumPossible()) {
                Matrix matrix1 = matrices.get(0);
                Matrix matrix2 = matrices.get(1);

                Matrix result = matrix1.sum(matrix2);

                matrices.removeAll(matrices);
                matrices.add(result);

                _currentMatrix = 0;
                _currentCell = matrices.get(_currentMatrix).size() - 1;
                currentNumber = this.matrices.get(_currentMatrix).get(_currentCell).print();
                cellUpdateEvent(this.matrices, currentNumber, _currentCell, _currentMatrix);
            }
        } else if(operation.equals("SUB")) {
            // Subtraction has the same shape rule as addition; matrix2 is negated by multiplying
            // by -1/1 and then added.
            if(isSumPossible()) {
                Matrix matrix1 = matrices.get(0);
                Matrix matrix2 = matrices.get(1);

                matrix2 = matrix2.multiplyByANumber(Fraction.fractionWithNumerator(BigInteger.valueOf(-1), BigInteger.ONE));
                Matrix result = matrix1.sum(matrix2);

                matrices.removeAll(matrices);
                matrices.add(result);

                _currentMatrix = 0;
                _currentCell = matrices.get(_currentMatrix).size() - 1;
                currentNumber = this.matrices.get(_currentMatrix).get(_currentCell).print();
                cellUpdateEvent(this.matrices, currentNumber, _currentCell, _currentMatrix);
            }
        }

        stateChange(State.START_FILLING);
    }

    /**
     * A lone "0" or "-0" is replaced, so no leading zero builds up: "-0" then 5 gives "-5". In
     * WAITING the text becomes a new 1x1 integer matrix; otherwise it is parsed into the cursor
     * cell.
     */
    public void updateCell(int number) {

        if(state == State.DETERMINANT) {
            matrices.removeAll(matrices);
            stateChange(State.WAITING);
        }

        if(currentNumber.equals("0") || currentNumber.equals("-0")) {
            if(!currentNumber.startsWith("-")) {
                currentNumber = Integer.toString(number);
            }
            else {
                currentNumber = "-" + number;
            }
        }
        else {
            currentNumber += Integer.toString(number);
        }

        if(state == State.WAITING) {
            // stateChangeEvent assigns state itself, so this also leaves WAITING.
            stateChangeEvent(State.START_FILLING);
            Matrix matrix = new Matrix(1, 1);
            matrix.addObject(Fraction.fractionWithNumerator(new BigInteger(currentNumber), BigInteger.ONE));
            this.matrices.add(matrix);
        }
        else {
            insertParsedFraction(this.matrices.get(_currentMatrix));
        }

        cellUpdateEvent(this.matrices, currentNumber, _currentCell, _currentMatrix);
    }

    /**
     * Sets the state and notifies listeners.
     */
    public void stateChange(State newState) {
        state = newState;
        stateChangeEvent(state);
    }

    /**
     * Resets only the cursor and text; matrices, state and operation are left untouched.
     */
    public void setDefault() {
        _currentCell = 0;
        _currentMatrix = 0;
        currentNumber = "";
    }

    /**
     * True with two matrices when either has exactly one cell (scalar case), or when the first's
     * cols equals the second's rows and both are complete. For example, 2x3 times 3x1 passes.
     */
    public boolean isMultiplyPossible() {

        if(matrices.size() > 1) {

            Matrix matrix1 = matrices.get(0);
            Matrix matrix2 = matrices.get(1);

            if(matrix1.size() == 1 || matrix2.size() == 1) {
                return true;
            } else if(matrix1.cols == matrix2.rows && matrix1.isComplete() && matrix2.isComplete()){
                return true;
            } else {
                return false;
            }

        } else{
            return false;
        }

    }

    /**
     * Rejects a zero determinant of the second matrix, then applies the multiply rule to the first
     * matrix and the inverse of the second. equals() recomputes that inverse.
     */
    public boolean isDivisionPossible() {

        if(matrices.size() > 1) {

            Matrix matrix1 = matrices.get(0);
            Matrix matrix2 = matrices.get(1);
            Fraction determinant = matrix2.getDeterminant();

            if(Fraction.fractionWithNumerator(BigInteger.ZERO, BigInteger.ONE).equals(determinant)) {
                return false;
            }

            Matrix result = matrix2.getCofactor();
            result = result.transpose();
            result = result.divideByANumber(determinant);

            if(matrix1.size() == 1 || result.size() == 1) {
                return true;
            }

            if(matrix1.cols == result.rows  && matrix1.isComplete() && result.isComplete()) {
                return true;
            }

        } else{
            return false;
        }

        return false;

    }

    /**
     * Needs equal rows and cols and both complete; there is no scalar case, so [5] plus a 2x2 is
     * rejected.
     */
    public boolean isSumPossible() {

        if(matrices.size() > 1) {

            Matrix matrix1 = matrices.get(0);
            Matrix matrix2 = matrices.get(1);

            if(matrix1.cols == matrix2.cols && matrix1.rows == matrix2.rows && matrix1.isComplete() && matrix2.isComplete()) {
                return true;
            }

        } else{
            return false;
        }

        return false;

    }

    /**
     * Ignored in WAITING. RIGHT and BOTTOM go through sizeChange and can grow the matrix. LEFT
     * steps back and crosses from cell 0 of matrix 1 to the last cell of matrix 0. TOP moves up
     * one row if there is one: with 3 cols, cell 4 goes to 1 while cell 2 stays.
     */
    public void move(Direction direction) {
        if(state != State.WAITING) {
            switch (direction) {
                case RIGHT:
                    sizeChange(State.ADD_COLUMN);
                    break;

                case LEFT:
                    if(_currentCell > 0) {
                        this._currentCell--;
                    }
                    else if(_currentMatrix == 1) {
                        _currentMatrix = 0;
                        _currentCell = matrices.get(_currentMatrix).size() - 1;
                    }
                    break;

                case TOP:
                    if(_currentCell - matrices.get(_currentMatrix).cols >= 0) {
                        this._currentCell -= matrices.get(_currentMatrix).cols;
                    }
                    break;

                case BOTTOM:
                    sizeChange(State.ADD_ROW);
                    break;
            }

            // The text is reloaded from the stored cell, so partial input is discarded on any
            // move.
            currentNumber = matrices.get(_currentMatrix).get(_currentCell).completePrint();
            cellUpdateEvent(matrices, currentNumber, _currentCell, _currentMatrix);
        }
    }

    /**
     * The state is assigned before the listener check, so it changes even with no listeners.
     * Listeners are copied under the lock and notified outside it, so a callback may call
     * addListener without altering the loop.
     */
    private void stateChangeEvent(State newState) {

        this.state = newState;

        ArrayList<EngineListener> observersLocal = null;
        synchronized (this) {
            if (listenerList.size() == 0) {
                return;
            }
            observersLocal = (ArrayList<EngineListener>) listenerList.clone();
        }
        for (EngineListener observer : observersLocal)
            observer.stateChanged(newState);
    }

    /**
     * Same copy-then-notify pattern. The live matrices list is passed, not a copy, so listeners
     * see later changes to it.
     */
    private void cellUpdateEvent(List<Matrix> m, String number, int cellPosition, int matrixPosition) {
        ArrayList<EngineListener> observersLocal = null;
        synchronized (this) {
            if (listenerList.size() == 0) {
                return;
            }
            observersLocal = (ArrayList<EngineListener>) listenerList.clone();
        }
        for (EngineListener observer : observersLocal)
            observer.cellUpdated(m, number, cellPosition, matrixPosition);
    }

    /**
     * Builds a Fraction from currentNumber. Slash text "a/b" becomes a over b. Decimal text drops
     * its separators over 10 to the number of fraction digits: "12.34" becomes 1234/100. A lone
     * "-" is zero; null is returned when no branch builds a value.
     */
    private Fraction parse(String raw) {
        if(currentNumber.indexOf("/") != -1) {
            String[] splitted = currentNumber.split("/");
            if(splitted.length > 1) {
                return Fraction.fractionWithNumerator(new BigInteger(splitted[0]), new BigInteger(splitted[1]));
            }
            else if(!currentNumber.endsWith("/") && !currentNumber.endsWith("-")) {
                Fraction.fractionWithNumerator(new BigInteger(currentNumber), BigInteger.ONE);
            }
        }
        else {
            DecimalFormatSymbols format = new DecimalFormatSymbols();
            // The separator comes from the default locale and is quoted because '.' is a regex
            // metacharacter.
            String[] splitted = currentNumber.split(Pattern.quote(String.valueOf(format.getDecimalSeparator())));
            if(splitted.length > 1) {
                return Fraction.fractionWithNumerator(new BigInteger(currentNumber.replaceAll("/|,|\\.", "")),
                        BigInteger.TEN.pow(splitted[1].length()));
            }
            else if(currentNumber.length() > 0){
                if(!currentNumber.equals("-")) {
                    return Fraction.fractionWithNumerator(new BigInteger(currentNumber.replaceAll("/|,|\\.", "")),
                            BigInteger.ONE);
                }
                else {
                    return Fraction.fractionWithNumerator(BigInteger.ZERO, BigInteger.ONE);
                }
            }
        }

        return null;
    }

    /**
     * In fraction mode "a/b" is stored as a over b and plain digits as an integer. Text ending in
     * '/' or '-' leaves the cell unchanged. Each store overwrites the cursor cell if it exists,
     * otherwise appends. Any other separator is handled by insertParsedDecimal.
     */
    private void insertParsedFraction(Matrix matrix) {

        if(CalculatorActivity.DECIMAL_SEPARATOR == '/') {
            String[] splitted = currentNumber.split("/");
            if(splitted.length > 1) {
                if(_currentCell < matrix.size()) {
                    matrix.matrix.set(_currentCell, Fraction.fractionWithNumerator(new BigInteger(splitted[0]), new BigInteger(splitted[1])));
                }
                else {
                    matrix.addObject(Fraction.fractionWithNumerator(new BigInteger(splitted[0]), new BigInteger(splitted[1])));
                }
            }
            else if(!currentNumber.endsWith("/") && !currentNumber.endsWith("-")) {
                if(_currentCell < matrix.size()) {
                    matrix.matrix.set(_currentCell, Fraction.fractionWithNumerator(new BigInteger(currentNumber), BigInteger.ONE));
                }
                else {
                    matrix.addObject(Fraction.fractionWithNumerator(new BigInteger(currentNumber), BigInteger.ONE));
                }
            }
        }

        else {
            insertParsedDecimal(matrix);
        }
    }

    /**
     * With a locale separator present, "-0.5" splits into "-0" and "5", giving numerator -5 over
     * 10^1. A lone "-" stores zero. "3." splits into one part (trailing empty strings are dropped)
     * and stores 3. As in insertParsedFraction, the cursor cell is overwritten or a new one
     * appended.
     */
    private void insertParsedDecimal(Matrix matrix) {
        DecimalFormatSymbols format = new DecimalFormatSymbols();
        String[] splitted = currentNumber.split(Pattern.quote(String.valueOf(format.getDecimalSeparator())));
        if(splitted.length > 1) {

            BigInteger numerator = new BigInteger(currentNumber.replaceAll("/|,|\\.", ""));
            BigInteger denominator = BigInteger.TEN.pow(splitted[1].length());

            if(_currentCell < matrix.size()) {
                matrix.matrix.set(_currentCell, Fraction.fractionWithNumerator(numerator, denominator));
            }
            else {
                matrix.addObject(Fraction.fractionWithNumerator(numerator, denominator));
            }
        }
        else {
            if(currentNumber.equals("-")) {
                if(_currentCell < matrix.size()) {
                    matrix.matrix.set(_currentCell, Fraction.fractionWithNumerator(BigInteger.ZERO, BigInteger.ONE));
                }
                else {
                    matrix.addObject(Fraction.fractionWithNumerator(BigInteger.ZERO, BigInteger.ONE));
                }
            }
            else {
                if(_currentCell < matrix.size()) {
                    matrix.matrix.set(_currentCell, Fraction.fractionWithNumerator(new BigInteger(currentNumber.replaceAll("[//|,|/.]", "")),
                            BigInteger.ONE));
                }
                else {
                    matrix.addObject(Fraction.fractionWithNumerator(new BigInteger(currentNumber.replaceAll("/|,|\\.", "")),
                            BigInteger.ONE));
                }
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly; state and currentNumber
        // travel together as one array.
        List<Object> list = new ArrayList<>();
        list.add(state);
        list.add(currentNumber);

        dest.writeArray(list.toArray());

        dest.writeInt(_currentCell);
        dest.writeInt(_currentMatrix);
        dest.writeString(operation);
        dest.writeList(this.matrices);
    }
}
