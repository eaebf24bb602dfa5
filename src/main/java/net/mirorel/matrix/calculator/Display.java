/*
 * Draws the engine's matrices and operators on a custom view. prepare copies the engine's
 * matrices, expression, active indices and current value into fields, picks colours for the theme,
 * and requests a redraw. onDraw then lays the matrices out from the right edge leftwards, with the
 * last matrix rightmost. Each matrix gets brackets, its cells, and an underline under the active
 * cell, and the operator tokens are drawn in the gaps last. When the matrices from the active one
 * onward are wider than the view, the whole drawing shifts right so the active cell's column lands
 * near the left edge.
 */
package net.mirorel.matrix.calculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class Display extends View {

    private List<Matrix> _matrices;
    private String _currentValue;
    private int _currentMatrix;
    private int _currentCell;
    private Paint _paint;
    private Path path;
    private float _textSize;
    private int _numberTextColor;
    private int _borderColor;
    /**
     * Full expression token list from the engine. A trailing non-numeric token reserves one cell
     * of room at the right for an operator.
     */
    public List<String> operation;
    /**
     * Non-numeric tokens of the expression, drawn in order, with token i placed beside matrix i.
     */
    public List<String> operators;

    public Display(Context context, AttributeSet attrs) {
        super(context, attrs);

        operation = new LinkedList<>();
        operators = new LinkedList<>();
        _currentMatrix = 0;
        _currentCell = 0;
        _currentValue = "";
        _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _paint.setStrokeWidth(4);
        _paint.setTypeface(Typeface.create("Helvetica", Typeface.NORMAL));
        _paint.setTextAlign(Paint.Align.CENTER);
        _matrices = new ArrayList<>();

        invalidate();


    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        // Extra bracket height below the last row.
        int padding = 10;

        // Each cell is 2.4 text sizes wide; with a text size of 40 that is 96 px.
        float cellWidth = _textSize * 2.4f;
        float opWidth = (operation.size() > 0 && !operation.get(operation.size() - 1).matches("[0-9]+")) ? cellWidth : 0;
        // Width in cells of the active matrix and all matrices after it, counting one spacer cell
        // per matrix, minus the columns left of the active cell in its row. Example: matrices of 3
        // and 2 columns give (3+1)+(2+1) = 7, and active cell 4 of the 3-column matrix subtracts 4
        // % 3 = 1, leaving 6.
        float curMatrixWidth = (_matrices != null && _matrices.size() > _currentMatrix) ? _matrices.subList(_currentMatrix, _matrices.size()).stream().mapToInt(i -> i.cols + 1).sum() : 0;
        curMatrixWidth = (_currentMatrix < _matrices.size()) ? curMatrixWidth - (_currentCell % _matrices.get(_currentMatrix).cols) : curMatrixWidth;

        float hStart = (w - (curMatrixWidth * cellWidth) - opWidth - (_textSize * 0.8f));

        // Overflow becomes a positive shift added to every x position; when everything fits, the
        // shift is 0. Example: w=1000 with 12 cells of 96 px and a 32 px margin gives 1000-1152-32
        // = -184, so hStart = 184.
        hStart = (hStart < 0) ? Math.abs(hStart) : 0;

        path = new Path();

        // Operators are laid out from the same starting offset as the matrices
        final float firstOpWidth = opWidth;

        // Matrices are drawn from last to first, each placed left of the previous one by adding
        // its width plus a spacer cell to opWidth.
        for (int p = _matrices.size() - 1; p >= 0; p--) {
            //Draw matrix brackets here;
            _paint.setStyle(Paint.Style.STROKE);
            _paint.setStrokeWidth(6);
            _paint.setColor(_borderColor);

            Matrix mat = _matrices.get(p);

            //Vertical offset that centers the matrix
            int v = (int) ((h - mat.rows * _textSize) / 2);

            // Curved brackets are used while the expression has no '=' or holds more than two
            // matrices. Otherwise a matrix with more than one cell gets straight vertical bars.
            if (mat.size() > 1 && (operation.indexOf("=") == -1 || _matrices.size() > 2)) {
                float x1;
                float x2;

                x2 = (w + hStart) - cellWidth - opWidth + (_textSize * 1.1f);
                x1 = (w + hStart) - (mat.cols * cellWidth) - opWidth - (_textSize * 1.1f);

                //Left bracket
                path.moveTo(x1, v + _textSize * mat.rows + padding);
                path.cubicTo(x1 - (cellWidth * 0.25f), v + (_textSize * mat.rows * 0.5f), x1, v, x1, v);
                canvas.drawPath(path, _paint);

                //Right bracket
                path.moveTo(x2, v + _textSize * mat.rows + padding);
                path.cubicTo(x2 + (cellWidth * 0.25f), v + (_textSize * mat.rows * 0.5f), x2, v, x2, v);
                canvas.drawPath(path, _paint);
            } else if (mat.size() > 1 || (_matrices.size() == 2 && operation.indexOf(p + "") < operation.indexOf("="))) {

                //Left bracket
                canvas.drawLine((w + hStart) - (mat.cols * cellWidth) - opWidth - (_textSize * 1.5f), v, (w + hStart) - (mat.cols * cellWidth) - opWidth - (_textSize * 1.5f), v + _textSize * mat.rows + padding, _paint);

                //Right bracket
                canvas.drawLine((w + hStart) - cellWidth - opWidth + (_textSize * 1.5f), v, (w + hStart) - cellWidth - opWidth + (_textSize * 1.5f), v + _textSize * mat.rows + padding, _paint);
            }

            //Write digits
            _paint.setStrokeWidth(3);
            _paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < mat.rows; i++) {
                for (int j = 0; j < mat.cols; j++) {
                    String num = "";
                    // Cells are filled only up to the matrix's current size, so a partly entered
                    // matrix leaves the rest blank. Columns are mirrored because j counts from the
                    // right: in a 2 by 3 matrix, row 1 at j = 0 shows cell 3*1 + 2 = 5.
                    if (mat.size() > (mat.cols * i + (mat.cols - j - 1))) {
                        // The active cell shows at most the first six characters of the value
                        // being typed instead of the stored entry.
                        num = (_currentMatrix == p && _currentCell == (mat.cols * i + (mat.cols - j - 1))) ? _currentValue.substring(0, ((_currentValue.length() < 6) ? _currentValue.length() : 6)) : mat.get((mat.cols * i + (mat.cols - j - 1))).print();
                        // Each number is shrunk to fit within a width of two text sizes.
                        _paint.setTextSize(determineMaxTextSize(num, _textSize * 2));

                        // The active cell is underlined in the border colour.
                        if (_currentMatrix == p && _currentCell == (mat.cols * i + (mat.cols - j - 1))) {
                            _paint.setColor(_borderColor);
                            canvas.drawLine((w + hStart) - ((j + 1) * cellWidth) - opWidth - (_textSize * 0.8f), _textSize * (i + 1.15f) + v, (w + hStart) - ((j + 1) * cellWidth) - opWidth + (_textSize * 0.8f), _textSize * (i + 1.15f) + v, _paint);
                        }

                    }
                    _paint.setColor(_numberTextColor);
                    canvas.drawText(num, (w + hStart) - ((j + 1) * cellWidth) - opWidth, _textSize * (i + 1) + v, _paint);
                }
            }

            opWidth += mat.cols * cellWidth + cellWidth;
        }
        // Operators are drawn at the base text size, starting again from the same right-hand
        // offset as the matrices.
        _paint.setTextSize(_textSize);
        opWidth = firstOpWidth;
        for (int i = _matrices.size() - 1; i >= 0; i--) {
            if (i < operators.size()) {
                // Operator i sits one cell to the right of matrix i's last column, in the spacer
                // cell reserved for it.
                canvas.drawText(operators.get(i), (w + hStart) - opWidth, (h + _textSize) / 2, _paint);
            }
            opWidth += _matrices.get(i).cols * cellWidth + cellWidth;
        }


    }

    /**
     * Stores the engine's lists, indices and current value, picks text and border colours for the
     * theme, and requests a redraw.
     */
    public void prepare(Engine2 engine, boolean isDark, float textSize) {
        if (isDark) {
            _numberTextColor = Color.parseColor("#b0b6ba");
            _borderColor = Color.parseColor("#2e95d6");
        } else {
            _numberTextColor = Color.parseColor("#2c3e50");
            _borderColor = Color.parseColor("#b0b6ba");
        }

        _matrices = engine.matrices;
        _currentValue = engine.currentValue;
        _currentCell = engine.activeCellIdx;
        _currentMatrix = engine.activeMatrixIdx;
        _textSize = textSize;
        operation = engine.expression;
        operators = engine.expression.stream()
                .filter((u) -> !u.matches("[0-9]+"))
                .collect(Collectors.toList());

        invalidate();
    }

    /**
     * Grows a trial size from 1 until the text is at least maxWidth wide, then caps it at the base
     * text size; an empty string gives 0. Example: with base size 40 and maxWidth 80, a long
     * number that reaches 80 px at size 30 gets 30, while a single digit passes 40 and is capped
     * there.
     */
    private int determineMaxTextSize(String str, float maxWidth) {
        int size = 0, maxSize = (int) _textSize;
        Paint paint = new Paint();

        if (str.length() > 0) {
            do {
                paint.setTextSize(++size);
            } while (paint.measureText(str) < maxWidth);
        }

        return (size > maxSize) ? maxSize : size;
    }

}
