package net.mirorel.matrix.calculator;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorActivityTest {

    private CalculatorActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
    }

    private void press(int... ids) {
        for (int id : ids) activity.findViewById(id).performClick();
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Engine2 engine(CalculatorActivity activity) throws Exception {
        Field field = CalculatorActivity.class.getDeclaredField("_engine");
        field.setAccessible(true);
        return (Engine2) field.get(activity);
    }

    @Test
    public void multipliesTwoMatricesEnteredOnTheKeys() throws Exception {
        press(R.id.num_1, R.id.add_column, R.id.num_2, R.id.add_row, R.id.num_3, R.id.add_column, R.id.num_4,
                R.id.multiply,
                R.id.num_5, R.id.add_column, R.id.num_6, R.id.add_row, R.id.num_7, R.id.add_column, R.id.num_8,
                R.id.equals);

        Engine2 engine = engine(activity);
        assertEquals("{{19,22},{43,50}}", engine.getMatrix(engine.activeMatrixIdx).toRaw());
        assertEquals("50", label(R.id.current));
    }
}
