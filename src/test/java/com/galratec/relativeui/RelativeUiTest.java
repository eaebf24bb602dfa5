/*
 * Checks, under Robolectric with native graphics, that the relative layouts, wrapped views,
 * drawable creators and slider size and place things as fractions of their own size. Every view is
 * built from an AttributeSet made by attrs, laid out at an exact size with layOut, and then read
 * back through its bounds, padding, background, paint or drawn pixels. The expected numbers in
 * each test are those fractions applied to the laid-out size, so changing a size passed to layOut
 * means working them out again.
 */
package com.galratec.relativeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galratec.relativeui.drawables.DrawablesCreator;
import com.galratec.relativeui.drawables.DrawablesCreatorsFactory;
import com.galratec.relativeui.drawables.hxrtextdrawables.HxrTextDrawablesCreatorsFactory;
import com.galratec.relativeui.views.HxRelativeLayout;
import com.galratec.relativeui.views.HxRelativeLinearLayout;
import com.galratec.relativeui.views.RelativeSlider;
import com.galratec.relativeui.views.wrapped.RelativeWrappedButton;
import com.galratec.relativeui.views.wrapped.RelativeWrappedImageButton;
import com.galratec.relativeui.views.wrapped.RelativeWrappedImageView;
import com.galratec.relativeui.views.wrapped.RelativeWrappedTextView;
import com.galratec.relativeui.views.wrapped.RelativeWrappedView;
import com.mawges.relativeui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.AttributeSetBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The bundled view library's jobs, through views built from XML attributes as a layout builds
 * them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RelativeUiTest {

    /**
     * The Robolectric application, used to build every view and drawable creator in this class.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Attributes from pairs of attribute id and value, with match_parent layout sizes. */
    private static AttributeSet attrs(Object... pairs) {
        // Both layout sizes go in first so the same set can also build layout params, which in
        // Android need both sizes; the caller's pairs follow.
        AttributeSetBuilder builder = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "match_parent")
                .addAttribute(android.R.attr.layout_height, "match_parent");
        // Steps over the pairs two at a time, so they must alternate an Integer attribute id and a
        // String value; an odd count runs past the end and a wrong type fails the cast.
        for (int i = 0; i < pairs.length; i += 2) builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        return builder.build();
    }

    /**
     * Adds a plain View with params that the parent builds from the given attributes, so the
     * hxr_layout_* values land in the parent's own params type; HxRelativeLinearLayout is passed
     * here too, so it is accepted as an HxRelativeLayout.
     */
    private View child(HxRelativeLayout parent, Object... pairs) {
        View child = new View(context);
        parent.addView(child, parent.generateLayoutParams(attrs(pairs)));
        return child;
    }

    /**
     * EXACTLY specs force the view to width by height, and placing it at the origin makes each
     * child's bounds equal to its offsets inside the view.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Compares all four edges as one Rect so that a failure prints the whole expected and actual
     * box.
     */
    private static void assertBounds(View view, int left, int top, int right, int bottom) {
        assertEquals(new Rect(left, top, right, bottom), new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
    }

    /**
     * Reads a fill colour; only a ShapeDrawable is accepted, anything else throws
     * ClassCastException.
     */
    private static int color(Drawable drawable) {
        return ((ShapeDrawable) drawable).getPaint().getColor();
    }

    @Test
    public void placesChildrenAtFractionsOfItsSize() {
        HxRelativeLayout layout = new HxRelativeLayout(context, attrs());
        // relativeBounds gives left, top, right and bottom as fractions: on 200 by 100 that is
        // 0.1*200=20, 0.2*100=20, 0.6*200=120 and 0.7*100=70.
        View bounds = child(layout, R.attr.hxr_layout_relativeBounds, "0.1 0.2 0.6 0.7");
        // With no position the child sits at the origin and takes 0.25*200=50 by 0.5*100=50.
        View first = child(layout, R.attr.hxr_layout_relativeWidth, "0.25", R.attr.hxr_layout_relativeHeight, "0.5");
        // Placed as next in both directions, it starts after the child added just before it: x is
        // that child's right edge 50 plus relativeX 0.05*200=10, giving 60 to 110, and y starts at
        // its bottom 50, giving 50 to 100.
        View next = child(layout, R.attr.hxr_layout_relativeX, "0.05", R.attr.hxr_layout_relativeWidth, "0.25",
                R.attr.hxr_layout_relativeHeight, "0.5", R.attr.hxr_layout_placeAsNextHorizontal, "true",
                R.attr.hxr_layout_placeAsNextVertical, "true");
        layOut(layout, 200, 100);

        assertBounds(bounds, 20, 20, 120, 70);
        assertBounds(first, 0, 0, 50, 50);
        assertBounds(next, 60, 50, 110, 100);
    }

    @Test
    public void keepsAChildsRatioWithItsGravity() {
        HxRelativeLayout layout = new HxRelativeLayout(context, attrs());
        // fitRatio with no ratio keeps the child square here: the largest square in 200 by 100 is
        // 100 by 100, and right gravity puts it at 100 to 200.
        View right = child(layout, R.attr.hxr_layout_scaleType, "fitRatio", R.attr.hxr_layout_scaleGravity, "right");
        // Without a gravity the square is centred, (200-100)/2=50, so it spans 50 to 150.
        View centred = child(layout, R.attr.hxr_layout_scaleType, "fitRatio");
        // A ratio of 4 makes width four times height; the largest such box in 200 by 100 is 200 by
        // 50, and bottom gravity moves it down to 50 to 100.
        View bottom = child(layout, R.attr.hxr_layout_scaleType, "fitRatio", R.attr.hxr_layout_fitRatio, "4",
                R.attr.hxr_layout_scaleGravity, "left|bottom");
        layOut(layout, 200, 100);

        assertBounds(right, 100, 0, 200, 100);
        assertBounds(centred, 50, 0, 150, 100);
        assertBounds(bottom, 0, 50, 200, 100);
    }

    @Test
    public void spreadsVisibleChildrenEvenlyAlongEachOrientation() {
        HxRelativeLinearLayout row = new HxRelativeLinearLayout(context, attrs());
        // In a row each visible child is centred in an equal share of the width: two visible
        // children get 100 px each, so 50 px children sit at 25 to 75 and 125 to 175.
        View left = child(row, R.attr.hxr_layout_relativeWidth, "0.25");
        // The GONE child takes no share, which is why only two shares of 100 are counted.
        child(row, R.attr.hxr_layout_relativeWidth, "0.25").setVisibility(View.GONE);
        View right = child(row, R.attr.hxr_layout_relativeWidth, "0.25");
        layOut(row, 200, 100);
        assertBounds(left, 25, 0, 75, 100);
        assertBounds(right, 125, 0, 175, 100);

        // Vertical orientation spreads along the height instead: two 25 px children in 50 px
        // shares come out at 12 to 37 and 62 to 87.
        HxRelativeLinearLayout column = new HxRelativeLinearLayout(context, attrs(R.attr.hxr_orientation, "vertical"));
        // Across the column, relativeX 0.5 and relativeWidth 0.5 of 200 put this child at 100 to
        // 200; the next child, with neither set, spans the whole 200.
        View top = child(column, R.attr.hxr_layout_relativeHeight, "0.25", R.attr.hxr_layout_relativeX, "0.5",
                R.attr.hxr_layout_relativeWidth, "0.5");
        View under = child(column, R.attr.hxr_layout_relativeHeight, "0.25");
        layOut(column, 200, 100);
        assertBounds(top, 100, 12, 200, 37);
        assertBounds(under, 0, 62, 200, 87);
    }

    @Test
    public void padsRelativelyAndMakesABackgroundForTheSizeOfEachWrappedView() throws Exception {
        // Padding 0.1 is taken of each side's own dimension, 0.1*200=20 left and right and
        // 0.1*100=10 top and bottom; the background insets use 0.1 of the lower dimension, 100, so
        // 10 on every side.
        AttributeSet attrs = attrs(R.attr.hxr_relativePadding, "0.1",
                R.attr.hxr_backgroundDrawablesCreator, "type RoundedRectangle, color #ff0000",
                R.attr.hxr_backgroundDrawablesCreatorRelativeInsets, "lower 0.1");
        // All five wrapped kinds must behave the same, so each assertion carries the class name to
        // show which one failed.
        Class<?>[] kinds = {RelativeWrappedButton.class, RelativeWrappedTextView.class,
                RelativeWrappedImageButton.class, RelativeWrappedImageView.class, RelativeWrappedView.class};
        for (Class<?> kind : kinds) {
            // Each kind is built through its (Context, AttributeSet) constructor, the one a layout
            // inflater calls.
            View view = (View) kind.getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
            layOut(view, 200, 100);

            assertEquals(kind.getSimpleName(), new Rect(20, 10, 20, 10),
                    new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()));
            // The creator's drawable comes wrapped in an InsetDrawable and is made for the inset
            // size, 200-2*10=180 by 100-2*10=80.
            Drawable inner = ((InsetDrawable) view.getBackground()).getDrawable();
            assertEquals(kind.getSimpleName(), 180, inner.getIntrinsicWidth());
            assertEquals(kind.getSimpleName(), 80, inner.getIntrinsicHeight());
            assertEquals(0xffff0000, color(inner));
        }
    }

    @Test
    public void sizesButtonAndTextViewTextToTheView() {
        // Text size follows the view's height: at height 100 the font spacing is about 0.5*100=50,
        // and at height 200 about 100, with the width held at 1000 both times.
        AttributeSet attrs = attrs(R.attr.hxr_textRelativeSize, "0.5");
        for (TextView view : new TextView[]{new RelativeWrappedButton(context, attrs), new RelativeWrappedTextView(context, attrs)}) {
            view.setText("8");
            layOut(view, 1000, 100);
            assertEquals(50, view.getPaint().getFontSpacing(), 2);
            // This second layout must resize the text rather than keep the size from the first
            // pass.
            layOut(view, 1000, 200);
            assertEquals(100, view.getPaint().getFontSpacing(), 3);
        }
    }

    @Test
    public void makesDrawablesFromCreatorStrings() {
        // relativePadding 0.05 becomes 0.05*200=10 left and right and 0.05*100=5 top and bottom,
        // and the drawable reports the width it was made for, 200, as its intrinsic width.
        ShapeDrawable rectangle = (ShapeDrawable) DrawablesCreatorsFactory
                .create(context, "type RoundedRectangle, color #ff0000, relativeCornerRadius 0.1, relativePadding 0.05")
                .createDrawablesCreator().createDrawable(200, 100);
        Rect padding = new Rect();
        rectangle.getPadding(padding);
        assertEquals(new Rect(10, 5, 10, 5), padding);
        assertEquals(200, rectangle.getIntrinsicWidth());
        assertEquals(0xffff0000, color(rectangle));

        // ofLower takes a fraction of the lower dimension, 100, so the inner margin is 0.03*100=3
        // per side; with swapColorsWhilePressed the result is a StateListDrawable.
        Drawable key = DrawablesCreatorsFactory.create(context, "type OuterInnerRoundedRectangle, colors #b0b6ba #ffffff, "
                        + "swapColorsWhilePressed, relativeCornerRadius 0.2 ofLower, relativeInnerMargin 0.03 ofLower")
                .createDrawablesCreator().createDrawable(200, 100);
        assertTrue(key instanceof StateListDrawable);
        key.setState(new int[]{android.R.attr.state_enabled});
        // In the released state, layer 0 is the outer rectangle in the first colour and layer 1
        // insets the inner one in the second colour.
        LayerDrawable released = (LayerDrawable) key.getCurrent();
        assertEquals(0xffb0b6ba, color(released.getDrawable(0)));
        assertEquals(0xffffffff, color(((InsetDrawable) released.getDrawable(1)).getDrawable()));
        Rect inset = new Rect();
        released.getDrawable(1).getPadding(inset);
        assertEquals(new Rect(3, 3, 3, 3), inset);
        // Pressed swaps the colours, so layer 0 turns to the second colour.
        key.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
        assertEquals(0xffffffff, color(((LayerDrawable) key.getCurrent()).getDrawable(0)));
        // An empty state set also selects the released look.
        key.setState(new int[0]);
        assertEquals(0xffb0b6ba, color(((LayerDrawable) key.getCurrent()).getDrawable(0)));

        // A #resolverClass: prefix names the class that reads the rest of the string; when that
        // class cannot be found, create returns null instead of throwing.
        Drawable byClass = DrawablesCreatorsFactory.create(context, "#resolverClass:"
                        + "com.galratec.relativeui.drawables.hxrtextdrawables.HxrTextDrawablesCreatorsFactoryResolver "
                        + "type RoundedRectangle, color #00ff00")
                .createDrawablesCreator().createDrawable(20, 10);
        assertEquals(0xff00ff00, color(byClass));
        assertNull(DrawablesCreatorsFactory.create(context, "#resolverClass:no.such.Resolver type RoundedRectangle"));

        HxrTextDrawablesCreatorsFactory scaled = new HxrTextDrawablesCreatorsFactory() {
            @Override
            public DrawablesCreator createDrawablesCreator(HashMap<String, String> params) {
                float scale = getFloatParam("scale", 0.5f);
                return (width, height) -> {
                    ShapeDrawable drawable = new ShapeDrawable();
                    drawable.setIntrinsicWidth((int) (width * scale));
                    return drawable;
                };
            }
        };
        // setParams comes before the no-argument createDrawablesCreator; with an empty map
        // getFloatParam returns its default 0.5, so the width is 200*0.5=100.
        scaled.setParams(new HashMap<>());
        assertEquals(100, scaled.createDrawablesCreator().createDrawable(200, 100).getIntrinsicWidth());
    }

    @Test
    public void roundsCornersByWidthAcrossAndByHeightDown() {
        // A single radius and four equal radii must draw the same shape.
        for (String radius : new String[]{"0.5", "0.5 0.5 0.5 0.5"}) {
            // Radius 0.5 is taken of the width across and of the height down, 100 and 50 px on 200
            // by 100, so the corners meet in an ellipse filling the bounds.
            Drawable oval = DrawablesCreatorsFactory.create(context, "type RoundedRectangle, color #ff0000, relativeCornerRadius " + radius)
                    .createDrawablesCreator().createDrawable(200, 100);
            Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
            oval.setBounds(0, 0, 200, 100);
            oval.draw(new Canvas(bitmap));
            // (20,10) is outside that ellipse, since ((20-100)/100)^2+((10-50)/50)^2=1.28>1, so it
            // stays transparent, while the centre is painted red.
            assertEquals(radius, 0, bitmap.getPixel(20, 10));
            assertEquals(radius, 0xffff0000, bitmap.getPixel(100, 50));
        }
    }

    /**
     * Puts a blue progress creator and a red thumb creator ahead of the caller's pairs, lays the
     * slider out and draws it once into a throwaway bitmap before any touch arrives.
     */
    private RelativeSlider slider(int width, int height, Object... pairs) {
        Object[] all = new Object[pairs.length + 4];
        all[0] = R.attr.hxr_progressDrawablesCreator;
        all[1] = "type RoundedRectangle, color #0000ff";
        all[2] = R.attr.hxr_thumbDrawablesCreator;
        all[3] = "type RoundedRectangle, color #ff0000";
        System.arraycopy(pairs, 0, all, 4, pairs.length);
        RelativeSlider slider = new RelativeSlider(context, attrs(all));
        layOut(slider, width, height);
        slider.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        return slider;
    }

    /**
     * Sends one event whose down time equals its event time, at the given point with no meta
     * state.
     */
    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void slidesToWhereItIsTouchedAndTellsItsListeners() {
        RelativeSlider slider = slider(200, 40, R.attr.hxr_thumbDrawableRelativeSizeStrategy, "ratioByHeight");
        List<String> heard = new ArrayList<>();
        slider.setOnSliderProgressStartedChangingListner(p -> heard.add("started " + p));
        slider.setOnSliderProgressChangedListener((p, fromUser) -> heard.add("changed " + p + " " + fromUser));
        slider.setOnSliderProgressEndedChangingListner(p -> heard.add("ended " + p));

        // the thumb (40 wide) travels over 160 px starting at 20
        touch(slider, MotionEvent.ACTION_DOWN, 140, 20);
        // A tap at x=140 gives (140-20)/160=0.75, and the listeners fire in the order started,
        // changed with fromUser true, ended.
        touch(slider, MotionEvent.ACTION_UP, 140, 20);
        assertEquals(List.of("started 0.75", "changed 0.75 true", "ended 0.75"), heard);

        Bitmap screen = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        slider.draw(new Canvas(screen));
        // The thumb is drawn red around 20+0.75*160=140, and left of it, at 60, the progress
        // drawable shows blue.
        assertEquals(0xffff0000, screen.getPixel(140, 20));
        assertEquals(0xff0000ff, screen.getPixel(60, 20));

        // Once steps are set to 5, a touch at 0.6 of the travel yields 0.5, so progress is snapped
        // rather than taken as touched.
        slider.setSteps(5);
        touch(slider, MotionEvent.ACTION_DOWN, 20 + 0.6f * 160, 20);
        assertEquals(0.5f, slider.getProgress(), 0);
    }

    @Test
    public void verticalSliderGrowsUpwards() {
        // Vertical with ratioByWidth makes a 40 px thumb, so the travel is again 160 px, from 20
        // to 180, counted from the bottom.
        RelativeSlider slider = slider(40, 200, R.attr.hxr_sliderOrientation, "vertical",
                R.attr.hxr_sliderProgress, "0.5", R.attr.hxr_thumbDrawableRelativeSizeStrategy, "ratioByWidth");
        assertEquals(0.5f, slider.getProgress(), 0);
        // y=140 is 180-140=40 px up from the bottom end, and 40/160=0.25, down from the starting
        // 0.5.
        touch(slider, MotionEvent.ACTION_DOWN, 20, 140);
        assertEquals(0.25f, slider.getProgress(), 0.001);
    }
}
