/*
 * Drives the matrix calculator screen. It picks a light or dark layout from the night-mode setting
 * and keeps one Engine2 that survives recreation through the saved-instance bundle. Button clicks,
 * long presses and swipes are routed into engine calls. Whenever the engine reports a cell change,
 * the registered listener redraws the Display view and refreshes the rank and current-value
 * labels. init must run after a layout is set, because it looks up the views and rebinds every
 * handler to them; onStart and onConfigurationChanged both call it. Banner and interstitial ads
 * load alongside, and an interstitial is shown only after three minutes have passed since the last
 * one closed.
 */
package net.mirorel.matrix.calculator;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Main Activity class for the Matrix Calculator.
 */
public class CalculatorActivity extends Activity {

    //Handlers for long click
    private Handler handler;
    /**
     * Repeats clearing while the clear button stays held; it is rebuilt in each init call and
     * cancelled by the clear case in onClick.
     */
    private Runnable clearRunnable;
    //Class members

    public static char DECIMAL_SEPARATOR;
    /**
     * Time of the last interstitial close in milliseconds. It is static, so it is shared by all
     * instances and starts at 0, which lets the first loaded interstitial show at once.
     */
    private static long _lastTime;
    private Engine2 _engine;
    private EngineListener _engineListener;
    private GestureDetector _detector;
    /**
     * Minimum gap between interstitials, converted to milliseconds in showInterstitial: 3 * 60 *
     * 1000 = 180000.
     */
    private int SHOW_AD_AFTER_MINUTES = 3;
    private InterstitialAd _mInterstitialAd;
    /**
     * Selects the colour scheme passed to Display.prepare and also turns vibration feedback off in
     * beep.
     */
    private boolean _isDarkTheme;
    /**
     * Base text size for the display, read from the clear button so matrix digits match the
     * keypad.
     */
    private static float FONT_SIZE;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the explicit yes and no night modes swap the layout; any other value keeps the
        // current content view.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                setContentView(R.layout.dark);
                _isDarkTheme = true;
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                setContentView(R.layout.main);
                _isDarkTheme = false;
                break;
        }

        // Recomputed so that an undefined night mode counts as light.
        _isDarkTheme = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;


        // The new layout holds fresh views, so the handlers and listeners must be bound again.
        init();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Engine2 is parcelable, so the whole calculation state survives recreation. The separator
        // is saved too, because it may be the fraction slash chosen by the user rather than the
        // locale default.
        outState.putParcelable("engine", _engine);
        outState.putChar("separator", DECIMAL_SEPARATOR);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Keeps the screen on while this activity's window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MobileAds.initialize(this, initializationStatus -> {
        });

        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                setContentView(R.layout.dark);
                _isDarkTheme = true;
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                setContentView(R.layout.main);
                _isDarkTheme = false;
                break;
        }


        // A failed restore falls back to an empty engine and the locale's decimal separator, the
        // same as a fresh start.
        try {
            if (savedInstanceState != null) {
                _engine = savedInstanceState.getParcelable("engine");
                DECIMAL_SEPARATOR = savedInstanceState.getChar("separator");
            } else {
                _engine = new Engine2();
                DECIMAL_SEPARATOR = new DecimalFormatSymbols().getDecimalSeparator();
            }
        } catch (Exception e) {
            _engine = new Engine2();
            DECIMAL_SEPARATOR = new DecimalFormatSymbols().getDecimalSeparator();
        }

    }

    @Override
    protected void onStart() {

        super.onStart();

        // onStart runs after onCreate has set the layout, so the views that init looks up already
        // exist.
        init();

    }

    private void init() {


        Button divButton = findViewById(R.id.div);
        // The decimal key shows one label while numbers are entered as decimals (separator ',' or
        // '.') and another while the fraction slash is active.
        divButton.setText(Stream.of(new Character[]{',', '.'}).anyMatch(x -> x == DECIMAL_SEPARATOR) ? "\uFF0C" : "\u215F");
        final Button clearButton = findViewById(R.id.clear);
        FONT_SIZE = clearButton.getTextSize();

        final Display display = findViewById(R.id.display);

        final AdView banner = findViewById(R.id.adView);
        // The banner is shown only after an ad loads, hidden on failure, and detached from its
        // parent once closed.
        banner.loadAd(new AdRequest.Builder().build());
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                banner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                banner.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                ((LinearLayout) (banner.getParent())).removeView(banner);
            }
        });
        // A new interstitial is created on every init call.
        this.loadAds();

        // init() runs again on every start and night-mode switch, so the listener bound to the
        // previous views is replaced.
        _engine.removeListener(_engineListener);
        _engine.addListener(_engineListener = new EngineListener() {
            @Override
            public void cellUpdated(Engine2 engine) {

                // Every cell change redraws the display and then refreshes the rank and
                // current-value labels.
                display.prepare(engine, _isDarkTheme, FONT_SIZE);

                updateRank();
                updateCurrent();

            }

            @Override
            public void stateChanged(Resize state) {
            }
        });

        // Gesture detection
        _detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            // Shortest travel in pixels that counts as a swipe.
            private static final int SWIPE_MIN_DISTANCE = 100;

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // Swipes move nothing until at least one matrix exists; the fling is reported as
                // handled either way.
                if (_engine.matrices.size() > 0) {
                    // The threshold is the larger of 100 px and the longest axis travel, so only
                    // the dominant axis can pass, and a tie goes to the vertical checks first.
                    // Example: a drag from y=500 to y=300 with 40 px sideways gives minSwipe =
                    // max(100, 200) = 200, and 500 - 300 = 200 selects TOP.
                    float minSwipe = Math.max(SWIPE_MIN_DISTANCE, Math.max(Math.abs(e1.getY() - e2.getY()), Math.abs(e1.getX() - e2.getX())));

                    if (e1.getY() - e2.getY() >= minSwipe) {
                        _engine.move(Direction.TOP);
                    } else if (e2.getY() - e1.getY() >= minSwipe) {
                        _engine.move(Direction.BOTTOM);
                    } else if (e1.getX() - e2.getX() >= minSwipe) {
                        _engine.move(Direction.LEFT);
                    } else if (e2.getX() - e1.getX() >= minSwipe) {
                        _engine.move(Direction.RIGHT);
                    }

                    // The move may change the active cell, so the current-value label is
                    // refreshed.
                    updateCurrent();
                }

                return true;
            }

        });

        //Handlers to handle long click
        handler = new Handler();

        clearRunnable = new Runnable() {
            // Grows by one on each run, so successive clear calls receive 0, 1, 2 and so on. The
            // counter lives as long as this runnable, which init replaces.
            AtomicInteger clearIndex = new AtomicInteger(0);

            @Override
            public void run() {
                // A positive result from clear triggers a short vibration.
                if (_engine.clear(clearIndex.getAndIncrement()) > 0) {
                    beep(50);
                }
                // Reschedules itself every 200 ms until the engine holds no matrices.
                if (_engine.matrices.size() > 0)
                    handler.postDelayed(this, 200);
                else
                    handler.removeCallbacks(clearRunnable);
            }
        };

        clearButton.setOnLongClickListener(v -> {
            // Clearing starts 250 ms after the long press. Returning false leaves the press
            // unconsumed, so Android still performs the click on release. When that click reaches
            // onClick, the clear case cancels this runnable.
            handler.postDelayed(clearRunnable, 250);
            return false;
        });


        divButton.setOnLongClickListener(v -> {
            beep(50);
            // A long press on the decimal key toggles between decimal and fraction entry.
            changeNumberRepresentation(display, divButton);
            return true;
        });

        display.setOnLongClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            // Pastes only when no matrix is active (the index is past the last one) and the
            // expression is empty or ends in a non-numeric token. Otherwise the long press copies
            // the active matrix.
            if (_engine.activeMatrixIdx >= _engine.matrices.size() && (_engine.expression.size() == 0 || (_engine.expression.size() > 0 && !_engine.expression.get(_engine.expression.size() - 1).matches("[0-9]+")))) {

                if (clipboard != null && clipboard.getPrimaryClip() != null && clipboard.getPrimaryClip().getItemCount() > 0) {
                    String content = clipboard.getPrimaryClip().getItemAt(0).coerceToText(getApplicationContext()).toString();

                    // Accepts a brace-wrapped list of brace-wrapped rows holding optionally
                    // negative integers or fractions, for example {{1,-2},{3/4,5}}.
                    if (content.matches("\\{(?:\\{(?:-?\\d*\\/?\\d+,?)+\\},?\\s?)+\\}")) {
                        Matrix mat = new Matrix(0, 0);

                        // With comma-separated rows, each find matches one row, and group 1 holds
                        // that row's numbers without braces.
                        Pattern p = Pattern.compile("(?:\\{((?:-?\\d*\\/?\\d+,?)+)\\})+");

                        Matcher m = p.matcher(content);

                        while (m.find()) {
                            if (m.groupCount() >= 1) {
                                // For the row 3/4,5 the slash becomes Engine2.FRACTION_SLASH
                                // before parsing, giving two entries. cols is set from each row's
                                // count and rows grows by one, so {{1,-2},{3/4,5}} yields a 2 by 2
                                // matrix of four values.
                                String[] nums = m.group(1).replace('/', Engine2.FRACTION_SLASH).split(",");
                                mat.cols = nums.length;
                                mat.rows++;
                                Arrays.stream(nums).forEach((number) -> {
                                    mat.addObject(Fraction.fractionFromString(number));
                                });
                            } else {
                                return true;
                            }
                        }

                        // The matrix is added only when it holds values and isComplete reports
                        // true. Its last cell then becomes active, and that cell's full text
                        // becomes the current value.
                        if (mat.size() > 0 && mat.isComplete()) {
                            _engine.addMatrixToExpression(mat);
                            _engine.activeCellIdx = mat.size() - 1;
                            _engine.currentValue = mat.get(_engine.activeCellIdx).completePrint();
                            beep(100);
                            display.prepare(_engine, _isDarkTheme, FONT_SIZE);
                        }


                    }
                }


            } else {
                // Copies the active matrix to the clipboard as plain text in its raw form,
                // provided it is complete.
                Matrix matrix = _engine.getMatrix(_engine.activeMatrixIdx);

                if (matrix != null && matrix.isComplete()) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("M", matrix.toRaw()));
                    beep(50);
                }

            }

            return true;

        });

        // Draws the restored or current engine state immediately, before any cell update arrives.
        display.prepare(_engine, _isDarkTheme, FONT_SIZE);

    }

    /**
     * Click handler for the keypad. Digit and sign keys feed characters to the engine, the decimal
     * key feeds the current separator, and the other keys call the matching engine operation.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            // Numbers
            case R.id.num_0:
                _engine.input('0');
                break;
            case R.id.num_1:
                _engine.input('1');
                break;
            case R.id.num_2:
                _engine.input('2');
                break;
            case R.id.num_3:
                _engine.input('3');
                break;
            case R.id.num_4:
                _engine.input('4');
                break;
            case R.id.num_5:
                _engine.input('5');
                break;
            case R.id.num_6:
                _engine.input('6');
                break;
            case R.id.num_7:
                _engine.input('7');
                break;
            case R.id.num_8:
                _engine.input('8');
                break;
            case R.id.num_9:
                _engine.input('9');
                break;
            case R.id.div:
                _engine.input(DECIMAL_SEPARATOR);
                break;
            case R.id.sign:
                _engine.input('-');
                break;

            // Operations
            case R.id.add:
                _engine.sum();
                break;
            case R.id.sub:
                _engine.sub();
                break;
            case R.id.multiply:
                _engine.multiply();
                break;
            case R.id.divide:
                _engine.divide();
                break;
            case R.id.trans:
                _engine.transpose();
                break;
            case R.id.clear:
                // Cancels any repeating clear started by a long press, then clears once.
                handler.removeCallbacks(clearRunnable);
                _engine.clear(0);
                break;
            case R.id.equals:
                // A negative result from equals, lu or inverse is signalled with a vibration.
                if (_engine.equals(false) < 0)
                    beep(50);
                break;
            case R.id.lu:
                if (_engine.lu() < 0)
                    beep(50);
                break;
            case R.id.inv:
                if (_engine.inverse() < 0)
                    beep(50);
                break;
            case R.id.det:
                _engine.determinant();
                break;
            case R.id.add_column:
                _engine.sizeChange(Resize.COLUMN, true);
                break;
            case R.id.add_row:
                _engine.sizeChange(Resize.ROW, true);
                break;
        }

    }

    private void updateRank() {

        TextView rankView = findViewById(R.id.rank);
        Matrix activeMatrix = _engine.getMatrix(_engine.activeMatrixIdx);

        // The rank label is filled only for a complete active matrix and is emptied otherwise.
        rankView.setText((activeMatrix != null && activeMatrix.isComplete()) ? "rank: " + ((activeMatrix != null) ? activeMatrix.rank() : "1") : "");

    }

    private void updateCurrent() {
        TextView currentView = findViewById(R.id.current);
        currentView.setText(_engine.currentValue);
    }

    /**
     * Toggles entry between fractions and decimals, updates the key label and the current value,
     * may show an interstitial, and redraws.
     */
    private void changeNumberRepresentation(Display display, Button divButton) {

        final DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        // Switches to the fraction slash unless it is already active, in which case the locale's
        // decimal separator returns.
        DECIMAL_SEPARATOR = (DECIMAL_SEPARATOR != Engine2.FRACTION_SLASH) ? Engine2.FRACTION_SLASH : dfs.getDecimalSeparator();

        divButton.setText(Stream.of(new Character[]{',', '.'}).anyMatch(x -> x == DECIMAL_SEPARATOR) ? "\uFF0C" : "\u215F");

        // If the value being typed ends in a separator, the text before the first separator is
        // kept and the new separator appended. For example, "12," becomes "12" plus
        // FRACTION_SLASH, and a lone "," splits to an empty array and becomes just the new
        // separator. Otherwise the active cell's full text is reloaded, or the value is emptied
        // when there is no active matrix.
        _engine.currentValue = (Stream.of(new Character[]{Engine2.FRACTION_SLASH, ',', '.'}).anyMatch(c -> _engine.currentValue.endsWith(c + ""))) ? _engine.currentValue.split(Engine2.FRACTION_SLASH + "|,|\\.").length > 0 ? _engine.currentValue.split(Engine2.FRACTION_SLASH + "|,|\\.")[0] + DECIMAL_SEPARATOR : DECIMAL_SEPARATOR + "" : _engine.getMatrix(_engine.activeMatrixIdx) != null ? _engine.getMatrix(_engine.activeMatrixIdx).get(_engine.activeCellIdx).completePrint() : "";

        updateCurrent();

        // In this class, interstitials are offered only from this toggle.
        showInterstitial();

        display.prepare(_engine, _isDarkTheme, FONT_SIZE);


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector first, so swipes are recognised even when they
        // start on a button; normal dispatch still follows.
        _detector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private void loadAds() {
        // A fresh interstitial replaces any earlier one each time this runs.
        _mInterstitialAd = new InterstitialAd(this);
        _mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        _mInterstitialAd.loadAd(new AdRequest.Builder().build());
        _mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failed load is retried immediately with a new request.
                _mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdClosed() {
                // After a close the next ad is requested, and the close time starts the waiting
                // period checked by showInterstitial.
                _mInterstitialAd.loadAd(new AdRequest.Builder().build());
                _lastTime = System.currentTimeMillis();
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    private void showInterstitial() {

        // Shows an ad only once SHOW_AD_AFTER_MINUTES have passed since the last close and an ad
        // is loaded; otherwise nothing happens.
        if (System.currentTimeMillis() > _lastTime + (SHOW_AD_AFTER_MINUTES * 60 * 1000)) {
            if (_mInterstitialAd != null && _mInterstitialAd.isLoaded()) {
                _mInterstitialAd.show();
            }
        }
    }

    private void beep(final int length) {

        // No vibration is produced while the dark theme is active.
        if (_isDarkTheme)
            return;

        // API 26 and later take a VibrationEffect with amplitude 1; older versions use the plain
        // duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(length, 1));
        } else ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(length);


    }

}
