/*
 * Turns fractional paddings and insets into pixel values for a hosted View. The owning view passes
 * itself and a PropertiesChanger. parseAttributeSet only stores the relative padding, a
 * DrawablesCreator and optional RelativeInsets from XML, and none of these reach the view until
 * refreshPadding or sizeChanged runs. sizeChanged is the main path: it pushes pixel padding
 * through the PropertiesChanger and asks the creator for a drawable sized to the view or to the
 * area left inside the insets. It wraps that drawable in an InsetDrawable when insets exist, sets
 * the result as the background and applies the padding again.
 */
package com.galratec.relativeui.views;

import android.annotation.TargetApi;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galratec.relativeui.drawables.DrawablesCreator;
import com.galratec.relativeui.drawables.DrawablesCreatorsFactory;
import com.mawges.relativeui.R;

import java.text.NumberFormat;
import java.util.Locale;

public final class RelativeViewHelper {

    /**
     * Insets for the background drawable, stored as fractions and resolved to pixels for each
     * size; the Rect it returns holds four inset amounts, not coordinates.
     */
    private static class RelativeInsets {
        private static final int SIZE = 1;
        private static final int LOWER = 2;
        private static final int GREATER = 3;
        private static final int SQUARE_INSIDE = 4;

        /**
         * One of SIZE, LOWER, GREATER or SQUARE_INSIDE; the single-value modes read only left,
         * which the first constructor fills with the same value as the other three sides.
         */
        private final int mode;
        private final float left;
        private final float top;
        private final float right;
        private final float bottom;

        private RelativeInsets(int mode, float relative) {
            this.mode = mode;
            this.top = this.left = this.right = this.bottom = relative;
        }

        private RelativeInsets(float left, float top, float right, float bottom) {
            this.mode = SIZE;
            this.left = left; this.top = top; this.right = right; this.bottom = bottom;
        }

        /** Measure real size of Rect - relative insets */
        public Rect measureSize(int totalWidth, int totalHeight) {

            // Worked for 200x100 and 0.1: LOWER gives 10 on every side, GREATER gives 20, and SIZE
            // with all four fractions at 0.1 gives 20,10,20,10.
            switch(mode) {
                case LOWER: {
                    int inset = (int) (left * Math.min(totalWidth, totalHeight));
                    return new Rect(inset, inset, inset, inset);
                }
                case GREATER: {
                    int inset = (int) (left * Math.max(totalWidth, totalHeight));
                    return new Rect(inset, inset, inset, inset);
                }
                // First centres a square of the shorter side, then insets it: for 200x100 and 0.1,
                // dx is 50 and inset is 10, giving 60,10,60,10 and an 80x80 area.
                case SQUARE_INSIDE: {
                    int dx = 0;
                    int dy = 0;
                    int inset;
                    if (totalWidth < totalHeight) {
                        dy = (totalHeight - totalWidth) / 2;
                        inset = (int) (totalWidth*left);
                    }
                    else {
                        dx = (totalWidth - totalHeight) / 2;
                        inset = (int) (totalHeight*left);
                    }

                    return new Rect(dx+inset, dy+inset, dx+inset, dy+inset);
                }
                // An unknown mode falls through to SIZE, where left and right are fractions of the
                // width and top and bottom are fractions of the height.
                default:

                case SIZE: {
                    return new Rect((int)(totalWidth*left), (int)(totalHeight*top),
                            (int)(totalWidth*right), (int)(totalHeight*bottom));
                }
            }

        }

        public InsetDrawable createInsetDrawable(Drawable pivot, Rect rect) {
            return new InsetDrawable(pivot, rect.left, rect.top, rect.right, rect.bottom);
        }

        /**
         * Accepts either a prefix (squareInside, lower or greater, in any case) followed by one
         * fraction, or four fractions in left top right bottom order; any other token count or an
         * unknown prefix returns null, and an unparsable number throws.
         */
        public static RelativeInsets fromString(String strVal) throws Throwable {
            strVal = strVal.trim();
            String vals[] = strVal.split("\\s+");
            // The US locale makes the decimal separator a dot whatever the device language is.
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            if (vals.length == 2) {

                String prefix = vals[0];
                float relative = numberFormat.parse(vals[1]).floatValue();

                if (prefix.equalsIgnoreCase("squareInside")) {
                    return new RelativeInsets(SQUARE_INSIDE, relative);
                }
                else if (prefix.equalsIgnoreCase("lower")) {
                    return new RelativeInsets(LOWER, relative);
                }
                else if (prefix.equalsIgnoreCase("greater")) {
                    return new RelativeInsets(GREATER, relative);
                }

            }
            else if (vals.length == 4) {

                float left = numberFormat.parse(vals[0]).floatValue();
                float top = numberFormat.parse(vals[1]).floatValue();
                float right = numberFormat.parse(vals[2]).floatValue();
                float bottom = numberFormat.parse(vals[3]).floatValue();

                return new RelativeInsets(left, top, right, bottom);
            }
            return null;
        }
    }



    /**
     * Callback through which the computed pixel padding is applied; the view supplies it.
     */
    public interface PropertiesChanger {
        void setPadding(int left, int top, int right, int bottom);
    }

    private final View view;
    private final PropertiesChanger propertiesAccessor;

    /**
     * Paddings as fractions of the view's size; left and right scale by width, top and bottom by
     * height.
     */
    private float relativePaddingLeft;
    private float relativePaddingTop;
    private float relativePaddingRight;
    private float relativePaddingBottom;

    /**
     * Null means the background drawable fills the whole view.
     */
    private RelativeInsets backgroundCreatorInsets = null;

    private DrawablesCreator onSizeChangedBackgroundDrawableCreator;

    public RelativeViewHelper(View view, PropertiesChanger propertiesAccessor) {
        this.view = view;
        this.propertiesAccessor = propertiesAccessor;
    }

    public View getView() {
        return view;
    }

    /**
     * Uses the view's current laid-out width, so the result is 0 before the first layout; a width
     * of 300 and a fraction of 0.1 give 30.
     */
    public float getPaddingLeft() {
        return view.getWidth() * relativePaddingLeft;
    }

    public float getPaddingTop() {
        return view.getHeight() * relativePaddingTop;
    }

    public float getPaddingRight() {
        return view.getWidth() * relativePaddingRight;
    }

    public float getPaddingBottom() {
        return view.getHeight() * relativePaddingBottom;
    }

    public float getRelativePaddingLeft() {
        return relativePaddingLeft;
    }

    public float getRelativePaddingTop() {
        return relativePaddingTop;
    }

    public float getRelativePaddingRight() {
        return relativePaddingRight;
    }

    public float getRelativePaddingBottom() {
        return relativePaddingBottom;
    }

    public void setRelativePadding(float left, float top, float right, float bottom) {
        this.relativePaddingLeft = left;
        this.relativePaddingTop = top;
        this.relativePaddingRight = right;
        this.relativePaddingBottom = bottom;
    }

    /**
     * Content is what remains after the left and right fractions: left 0.1, right 0.2 and width
     * 300 give 0.7 * 300 = 210; fractions that sum to more than 1 give 0 instead of a negative
     * size.
     */
    public float getContentWidth(int totalWidth) {
        float relativeWidth = 1.0f - relativePaddingLeft - relativePaddingRight;
        if (relativeWidth < 0.0f) {
            return 0.0f;
        }
        return relativeWidth * totalWidth;
    }

    /**
     * Follows the same rule as getContentWidth, using the top and bottom fractions.
     */
    public float getContentHeight(int totalHeight) {
        float relativeHeight = 1.0f - relativePaddingTop - relativePaddingBottom;
        if (relativeHeight < 0.0f) {
            return 0.0f;
        }
        return relativeHeight * totalHeight;
    }

    public void setRelativePaddingLeft(float relativePaddingLeft) {
        this.relativePaddingLeft = relativePaddingLeft;
    }

    public void setRelativePaddingTop(float relativePaddingTop) {
        this.relativePaddingTop = relativePaddingTop;
    }

    public void setRelativePaddingRight(float relativePaddingRight) {
        this.relativePaddingRight = relativePaddingRight;
    }

    public void setRelativePaddingBottom(float relativePaddingBottom) {
        this.relativePaddingBottom = relativePaddingBottom;
    }

    /**
     * Takes effect at once: null clears the background, and any other creator rebuilds the
     * background for the view's current size.
     */
    public void setOnSizeChangedBackgroundDrawableCreator(DrawablesCreator onSizeChangedBackgroundDrawableCreator) {
        this.onSizeChangedBackgroundDrawableCreator = onSizeChangedBackgroundDrawableCreator;
        if (onSizeChangedBackgroundDrawableCreator == null ) {
            setBackgroundDrawableForView(null);
        }
        else {
            sizeChanged(view.getWidth(), view.getHeight());
        }
    }

    /**
     * Only attributes actually set in XML are visited. The all-sides value and the per-side values
     * write the same fields, so whichever is visited later wins.
     */
    public void parseAttributeSet(AttributeSet attrs) {
        TypedArray ta = view.getContext().obtainStyledAttributes(attrs, R.styleable.HxRelativeView, 0,0);

        final int Nb = ta.getIndexCount();
        for (int i=0; i<Nb; i++) {
            final int attrIndex = ta.getIndex(i);
            if (attrIndex == R.styleable.HxRelativeView_hxr_relativePadding) {
                float padding = ta.getFloat(R.styleable.HxRelativeView_hxr_relativePadding, 0.0f);
                setRelativePadding(padding, padding, padding, padding);
            }
            else if (attrIndex == R.styleable.HxRelativeView_hxr_relativePaddingLeft) {
                relativePaddingLeft = ta.getFloat(R.styleable.HxRelativeView_hxr_relativePaddingLeft, 0.0f);
            }
            else if (attrIndex == R.styleable.HxRelativeView_hxr_relativePaddingTop) {
                relativePaddingTop = ta.getFloat(R.styleable.HxRelativeView_hxr_relativePaddingTop, 0.0f);
            }
            else if (attrIndex == R.styleable.HxRelativeView_hxr_relativePaddingRight) {
                relativePaddingRight = ta.getFloat(R.styleable.HxRelativeView_hxr_relativePaddingRight, 0.0f);
            }
            else if (attrIndex == R.styleable.HxRelativeView_hxr_relativePaddingBottom) {
                relativePaddingBottom = ta.getFloat(R.styleable.HxRelativeView_hxr_relativePaddingBottom, 0.0f);
            }
            else if (attrIndex == R.styleable.HxRelativeView_hxr_backgroundDrawablesCreatorRelativeInsets) {
                // backgroundCreatorInsets
                String backgroundRegionAttrString = ta.getString(attrIndex);
                // A bad insets string is logged and skipped, leaving the previous insets in place;
                // a format fromString does not recognise yields null, so the background then
                // covers the whole view.
                try {
                    backgroundCreatorInsets = RelativeInsets.fromString(backgroundRegionAttrString);
                } catch (Throwable e) {
                    Log.w(RelativeViewHelper.class.getSimpleName(), e);
                }
            }
            else if (attrIndex == R.styleable.HxRelativeView_hxr_backgroundDrawablesCreator) {
                onSizeChangedBackgroundDrawableCreator = DrawablesCreatorsFactory.fromTypedArray(view.getContext(), ta, attrIndex);
            }
        }

        // The TypedArray must be recycled once and must not be read afterwards.
        ta.recycle();

    }

    /**
     * The int casts truncate fractional pixel paddings toward zero.
     */
    public void refreshPadding() {
        propertiesAccessor.setPadding((int)getPaddingLeft(), (int)getPaddingTop(), (int)getPaddingRight(), (int)getPaddingBottom());
    }

    /**
     * Padding is computed from the view's getWidth and getHeight, while the background uses w and
     * h. Padding is set a second time after the background, because setting a background can
     * replace the view's padding with the drawable's own padding.
     */
    public void sizeChanged(int w, int h) {
        refreshPadding();
        if (onSizeChangedBackgroundDrawableCreator != null) {

            Drawable outDrawable;
            if (backgroundCreatorInsets==null) {
                outDrawable = onSizeChangedBackgroundDrawableCreator.createDrawable(w, h);
            }
            else {
                // The creator gets only the inner area: for 200x100 with squareInside 0.1 the
                // outsets are 60,10,60,10, so it draws 80x80 and the InsetDrawable positions it.
                // Insets wider than the view make these sizes negative, and they are passed on as
                // they are.
                Rect outsets = backgroundCreatorInsets.measureSize(w, h);
                int innerWidth = w - outsets.left - outsets.right;
                int innerHeight = h - outsets.top - outsets.bottom;
                Drawable insetDrawable = onSizeChangedBackgroundDrawableCreator.createDrawable(innerWidth, innerHeight);
                outDrawable = backgroundCreatorInsets.createInsetDrawable(insetDrawable, outsets);
            }
            setBackgroundDrawableForView(outDrawable);
            refreshPadding();
        }
    }

    /**
     * setBackground exists only from API 16 (Jelly Bean); older releases use
     * setBackgroundDrawable.
     */
    protected void setBackgroundDrawableForView(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            _setBackground(drawable);
        }
        else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Kept in its own method so the API-16 call is reached only after the version check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void _setBackground(Drawable drawable) {
        view.setBackground(drawable);
    }

    public void setPadding(int left, int top, int right, int bottom) {}

}
