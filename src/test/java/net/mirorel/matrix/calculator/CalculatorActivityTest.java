/*
 * Drives CalculatorActivity under Robolectric as a user would, by clicking and long-pressing its
 * keys and sending swipes, then checks labels, the clipboard, the vibrator and the calculator
 * state. That state is read from the activity's private _engine field by reflection, so the tests
 * see the matrices, the expression list of operand indices and operators, and the active matrix
 * and cell. Each test starts from a fresh activity built in start, and some call start again to
 * begin a second scenario. Matrices are entered cell by cell: digits fill the current cell, and
 * add_column and add_row step to or open the neighbouring cell.
 */
package net.mirorel.matrix.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The calculator's jobs, driven through CalculatorActivity's keys, swipes and long presses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorActivityTest {

    /**
     * Every key id the layout must contain, checked in both the day and night layouts.
     */
    private static final int[] KEYS = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5,
            R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9, R.id.div, R.id.sign, R.id.add, R.id.sub, R.id.multiply,
            R.id.divide, R.id.trans, R.id.clear, R.id.equals, R.id.lu, R.id.inv, R.id.det, R.id.add_column, R.id.add_row};
    /**
     * Keys that enter {{1,2},{3,4}}: 1, a new column for 2, a new row for 3, a new column for 4.
     */
    private static final int[] MATRIX_1234 = {R.id.num_1, R.id.add_column, R.id.num_2, R.id.add_row, R.id.num_3,
            R.id.add_column, R.id.num_4};

    private ActivityController<CalculatorActivity> controller;
    private CalculatorActivity activity;

    @Before
    public void start() {
        // setup takes the activity through creation to the resumed state; the controller is kept
        // for saving state and for configuration changes.
        controller = Robolectric.buildActivity(CalculatorActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Clicks each key in the given order through performClick, so the activity's own click
     * handlers do the work.
     */
    private void press(int... ids) {
        for (int id : ids) activity.findViewById(id).performClick();
    }

    private void longPress(int id) {
        activity.findViewById(id).performLongClick();
    }

    /**
     * A swipe of dx, dy from (160,150) as down, a move halfway and up, 10 ms apart, sent through
     * the activity's dispatchTouchEvent.
     */
    private void fling(float dx, float dy) {
        float x = 160, y = 150;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True while the shadow vibrator reports vibration, which is how the calculator's beep shows
     * up.
     */
    private boolean beeped() {
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private void assertBeeps(int... ids) {
        // Lets one second of main-looper time pass and requires no vibration running, so any
        // vibration found after the presses comes from them.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(beeped());
        press(ids);
        assertTrue(beeped());
    }

    /**
     * Reads the private _engine field by reflection; renaming it or changing its type breaks every
     * test that goes through here.
     */
    private Engine2 engine() throws Exception {
        Field field = CalculatorActivity.class.getDeclaredField("_engine");
        field.setAccessible(true);
        return (Engine2) field.get(activity);
    }

    private String active() throws Exception {
        Engine2 engine = engine();
        // Raw text of the matrix at activeMatrixIdx, in the {{row},{row}} form the tests compare
        // against.
        return engine.getMatrix(engine.activeMatrixIdx).toRaw();
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void assertLayout(int keyTextColor) {
        assertTrue(activity.findViewById(R.id.display) instanceof Display);
        assertNotNull(activity.findViewById(R.id.rank));
        assertNotNull(activity.findViewById(R.id.current));
        for (int id : KEYS) assertNotNull(activity.findViewById(id));
        // The clear key's text colour tells the layouts apart: 0xff2c3e50 by day and 0xffb0b6ba at
        // night.
        assertEquals(keyTextColor, ((TextView) activity.findViewById(R.id.clear)).getCurrentTextColor());
    }

    @Test
    public void startsOnTheMainLayoutWithAllKeys() {
        assertLayout(0xff2c3e50);
    }

    @Test
    @Config(qualifiers = "night")
    public void startsOnTheDarkLayoutInNightMode() {
        assertLayout(0xffb0b6ba);
    }

    @Test
    public void typesNumbersSignsAndTheDecimalSeparator() throws Exception {
        // The div key types the decimal separator and sign negates, so 1, separator, 5, sign shows
        // -1.5 and is stored exactly as -3/2.
        press(R.id.num_1, R.id.div, R.id.num_5, R.id.sign);
        assertEquals("-1.5", label(R.id.current));
        assertEquals("-3/2", engine().getMatrix(0).get(0).toText());

        // 9876543210 is above Integer.MAX_VALUE 2147483647, so the cell must keep all ten digits
        // without overflow.
        press(R.id.add_column, R.id.num_9, R.id.num_8, R.id.num_7, R.id.num_6, R.id.num_5, R.id.num_4, R.id.num_3,
                R.id.num_2, R.id.num_1, R.id.num_0);
        assertEquals("9876543210", label(R.id.current));
        assertEquals("{{-3/2,9876543210}}", active());
    }

    @Test
    public void shapesTheMatrixWithKeysAndSwipes() throws Exception {
        press(R.id.num_1);
        // A right swipe from the only column opens a second one; a down swipe then opens a row and
        // lands on its first cell, index 2, as cells count row by row: row*columns+column.
        fling(150, 0);
        press(R.id.num_2);
        fling(0, 150);
        press(R.id.num_3);
        assertEquals("{{1,2},{3,0}}", active());
        assertEquals(2, engine().activeCellIdx);

        fling(0, -150);
        assertEquals(0, engine().activeCellIdx);
        // Here add_column only moves to the existing cell 1 and add_row to cell 2, as the
        // unchanged {{1,2},{3,0}} shows.
        press(R.id.add_column);
        assertEquals(1, engine().activeCellIdx);
        fling(-150, 0);
        assertEquals(0, engine().activeCellIdx);
        press(R.id.add_row);
        assertEquals(2, engine().activeCellIdx);
        assertEquals("{{1,2},{3,0}}", active());
    }

    @Test
    public void multipliesTwoMatricesEnteredOnTheKeys() throws Exception {
        press(MATRIX_1234);
        press(R.id.multiply, R.id.num_5, R.id.add_column, R.id.num_6, R.id.add_row, R.id.num_7, R.id.add_column,
                R.id.num_8, R.id.equals);

        // 1*5+2*7=19, 1*6+2*8=22, 3*5+4*7=43, 3*6+4*8=50; the current label shows the result's
        // last cell.
        assertEquals("{{19,22},{43,50}}", active());
        assertEquals("50", label(R.id.current));
    }

    @Test
    public void evaluatesTimesAndDivideBeforePlusAndMinusAndBeepsAtWhatItCannotDo() throws Exception {
        // Equals with a single operand and no operator has nothing to evaluate, which beeps.
        assertBeeps(R.id.num_1, R.id.equals);

        // On 1 by 1 matrices, 1+2×3-8÷4 is 5 only if × and ÷ go first, 1+6-2; the expression
        // records operand indices 0 to 4, the operators, '=' and the result's index 5.
        press(R.id.add, R.id.num_2, R.id.multiply, R.id.num_3, R.id.sub, R.id.num_8, R.id.divide, R.id.num_4,
                R.id.equals);
        assertEquals("{{5}}", active());
        assertEquals(Arrays.asList("0", "+", "1", "×", "2", "-", "3", "÷", "4", "=", "5"), engine().expression);

        start();
        // On a fresh activity, {{1,2}} plus the 2 by 1 {{3},{4}} does not fit, so equals beeps and
        // adds no '='.
        assertBeeps(R.id.num_1, R.id.add_column, R.id.num_2, R.id.add, R.id.num_3, R.id.add_row, R.id.num_4, R.id.equals);
        assertEquals(-1, engine().expression.indexOf("="));
    }

    @Test
    public void transposesTheActiveMatrixInPlace() throws Exception {
        press(R.id.num_1, R.id.add_column, R.id.num_2, R.id.add_column, R.id.num_3, R.id.trans);
        // The 1 by 3 row becomes a 3 by 1 column in matrix 0, and the expression still holds only
        // that operand.
        assertEquals("{{1},{2},{3}}", active());
        assertEquals(Arrays.asList("0"), engine().expression);
    }

    @Test
    public void showsTheDeterminantAsResultAndCurrentValue() throws Exception {
        press(MATRIX_1234);
        press(R.id.det);
        // 1*4-2*3=-2 becomes the 1 by 1 active matrix and the current value.
        assertEquals("{{-2}}", active());
        assertEquals("-2", label(R.id.current));
    }

    @Test
    public void invertsTheActiveMatrixInItsOwnSlot() throws Exception {
        press(MATRIX_1234);
        press(R.id.add, R.id.num_5, R.id.add_column, R.id.num_6, R.id.add_row, R.id.num_7, R.id.add_column,
                R.id.num_8);
        // Four left swipes from the last cell of matrix 1 bring the active position back to matrix
        // 0.
        for (int i = 0; i < 4; i++) fling(-150, 0);
        assertEquals(0, engine().activeMatrixIdx);

        press(R.id.inv);
        Engine2 engine = engine();
        // The inverse of {{1,2},{3,4}}, 1/(-2)*{{4,-2},{-3,1}}, replaces matrix 0, while matrix 1
        // and the expression stay as they were.
        assertEquals("{{-2,1},{3/2,-1/2}}", engine.getMatrix(0).toRaw());
        assertEquals("{{5,6},{7,8}}", engine.getMatrix(1).toRaw());
        assertEquals(Arrays.asList("0", "+", "1"), engine.expression);
    }

    @Test
    public void decomposesASquareMatrixIntoLAndU() throws Exception {
        press(R.id.num_4, R.id.add_column, R.id.num_3, R.id.add_row, R.id.num_6, R.id.add_column, R.id.num_3,
                R.id.lu);
        Engine2 engine = engine();
        // L holds the multiplier 6/4=3/2 under a unit diagonal, U the rows after elimination with
        // 3-3/2*3=-3/2, and the original moves to slot 2, so the expression reads L×U=original.
        assertEquals("{{1,0},{3/2,1}}", engine.getMatrix(0).toRaw());
        assertEquals("{{4,3},{0,-3/2}}", engine.getMatrix(1).toRaw());
        assertEquals("{{4,3},{6,3}}", engine.getMatrix(2).toRaw());
        assertEquals(Arrays.asList("0", "×", "1", "=", "2"), engine.expression);
    }

    @Test
    public void showsTheRankOfTheActiveMatrix() {
        // The second row {2,4} is twice the first, so the rank is 1.
        press(R.id.num_1, R.id.add_column, R.id.num_2, R.id.add_row, R.id.num_2, R.id.add_column, R.id.num_4);
        assertEquals("rank: 1", label(R.id.rank));
    }

    @Test
    public void clearsCharacterByCharacterAndWhileHeld() throws Exception {
        // Clear first deletes the last typed character, then resets the cell to 0, then removes
        // the matrix altogether.
        press(R.id.num_1, R.id.num_2, R.id.clear);
        assertEquals("1", label(R.id.current));
        press(R.id.clear);
        assertEquals("{{0}}", active());
        press(R.id.clear);
        assertTrue(engine().matrices.isEmpty());

        press(MATRIX_1234);
        press(R.id.add, R.id.num_5, R.id.equals);
        // After an evaluation, clear takes it back, leaving no '=' in the expression.
        press(R.id.clear);
        assertEquals(-1, engine().expression.indexOf("="));
        // Ten seconds of idle main-looper time let the held clear run until both the matrices and
        // the expression are empty.
        longPress(R.id.clear);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(engine().matrices.isEmpty());
        assertTrue(engine().expression.isEmpty());
    }

    @Test
    public void switchesBetweenDecimalsAndFractionsOnALongPress() {
        // A long press on the separator key switches to fraction entry and changes its label;
        // switching back restores that label and reprints the typed 1 over 4 as 0.25.
        String decimalLabel = label(R.id.div);
        longPress(R.id.div);
        assertEquals("\u215F", label(R.id.div));
        press(R.id.num_1, R.id.div, R.id.num_4);
        assertEquals("1\u20444", label(R.id.current));

        longPress(R.id.div);
        assertEquals(decimalLabel, label(R.id.div));
        assertEquals("0.25", label(R.id.current));
    }

    @Test
    public void copiesTheActiveMatrixAndPastesMatrixText() throws Exception {
        press(MATRIX_1234);
        // Long-pressing the display copies the active matrix as raw text.
        longPress(R.id.display);
        assertEquals("{{1,2},{3,4}}", clipboard().getPrimaryClip().getItemAt(0).getText().toString());

        start();
        // Text that is not a matrix is ignored on paste, leaving the fresh engine empty; valid raw
        // text becomes the active matrix, with its last cell, 5, as current value.
        clipboard().setPrimaryClip(ClipData.newPlainText("M", "hello"));
        longPress(R.id.display);
        assertTrue(engine().matrices.isEmpty());
        clipboard().setPrimaryClip(ClipData.newPlainText("M", "{{1/2,-3},{4,5}}"));
        longPress(R.id.display);
        assertEquals("{{1/2,-3},{4,5}}", active());
        assertEquals("5", engine().currentValue);
    }

    @Test
    public void keepsTheCalculationAcrossANightModeSwitch() throws Exception {
        press(MATRIX_1234);
        // Switches to night qualifiers and lets the controller recreate the activity as for a
        // configuration change.
        RuntimeEnvironment.setQualifiers("+night");
        controller.configurationChange();

        assertLayout(0xffb0b6ba);
        Field listeners = Engine2.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        // The kept engine must hold exactly one listener after the switch and still hold
        // {{1,2},{3,4}}, which multiplying by 2 confirms.
        assertEquals(1, ((List<?>) listeners.get(engine())).size());
        press(R.id.multiply, R.id.num_2, R.id.equals);
        assertEquals("{{2,4},{6,8}}", active());
    }

    @Test
    public void restoresTheCalculationWhenAndroidRecreatesTheActivity() throws Exception {
        press(MATRIX_1234);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The bundle goes through a Parcel so that only what survives marshalling reaches the new
        // activity; reading it back with the activity's class loader lets the bundle's own classes
        // load.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(CalculatorActivity.class.getClassLoader());

        // A new activity restores from that bundle; controller still refers to the first one.
        activity = Robolectric.buildActivity(CalculatorActivity.class).setup(restored).get();
        Engine2 engine = engine();
        assertEquals("{{1,2},{3,4}}", engine.getMatrix(0).toRaw());
        assertEquals(Arrays.asList("0"), engine.expression);
        assertEquals("4", engine.currentValue);
        press(R.id.multiply, R.id.num_2, R.id.equals);
        assertEquals("{{2,4},{6,8}}", active());
    }
}
