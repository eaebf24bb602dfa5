package net.mirorel.matrix.calculator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, not a test: starts CalculatorActivity as Android would on a phone-sized screen and
 * writes its window to target/calculator.png. The default test run leaves it out; run it with
 * mvn -B test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    /**
     * 360×640 dp at xhdpi, twice mdpi, gives a 720×1280 px window.
     */
    @Test
    public void start() throws Exception {
        View window = Robolectric.buildActivity(CalculatorActivity.class).setup().get().getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist. PNG is lossless, so the quality of 100 has no effect.
        try (OutputStream out = new FileOutputStream("target/calculator.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
