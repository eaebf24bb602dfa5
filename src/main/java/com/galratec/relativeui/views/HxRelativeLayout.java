/*
 * Positions each child as fractions of this view's size, read from its LayoutParams. A child can
 * optionally be shrunk to a fixed width/height ratio and anchored by gravity flags, or placed
 * right after the previous child. Size and padding work goes through a RelativeViewHelper, and
 * setPadding is routed through it. LayoutParams values come from hxr_layout XML attributes,
 * including a whitespace-separated relativeBounds string that overrides the separate x, y, width
 * and height.
 */
package com.galratec.relativeui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galratec.relativeui.drawables.DrawablesCreator;
import com.mawges.relativeui.R;

import java.text.NumberFormat;
import java.util.Locale;

public class HxRelativeLayout extends ViewGroup {


    /**
     * This constructor has no attributes, so parseAttributeSet is not called.
     */
    public HxRelativeLayout(Context context) {
        super(context);
    }

    public HxRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributeSet(attrs);
    }

    public HxRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributeSet(attrs);
    }

    // Note: this method doesn't take into account padding
    protected static void getRectFromLayoutParams(View v, RectF rf, int parentW, int parentH) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        float l = lp.relativeX * parentW;
        float t = lp.relativeY * parentH;
        float w = lp.relativeWidth * parentW;
        float h = lp.relativeHeight * parentH;
        if (lp.scaleType == LayoutParams.SCALE_TYPE_FIT_RATIO) {
            float ratio = lp.fitRatio;
            float wh = w;
            float hh = h;
            // A zero ratio or zero height gives the child zero width.
            if (ratio == 0 || h == 0) {
                w = 0;
            }
            else {
                float cur = w / h;
                if (cur > ratio) {
                    w = h * ratio;
                    if ((lp.scaleGravity & LayoutParams.SCALE_GRAVITY_RIGHT) != 0) {
                        l += (wh - w);
                    }
                    else if ((lp.scaleGravity & LayoutParams.SCALE_GRAVITY_LEFT) == 0) {
                        l += (wh - w) / 2;
                    }
                    // with left gravity, left not changed
                }
                else if (cur < ratio) {
                    h = w / ratio;
                    if ((lp.scaleGravity & LayoutParams.SCALE_GRAVITY_BOTTOM) != 0) {
                        t += (hh - h);
                    }
                    else if ((lp.scaleGravity & LayoutParams.SCALE_GRAVITY_TOP) == 0) {
                        t += (hh - h) / 2;
                    }
                    // with top gravity, top not changed
                }
                // if ratios are equal no need to modify anything
            }
        }
        rf.set(l, t, l + w, t + h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        // Parent size comes from the layout bounds, so fractions are multiplied by this view's
        // full width and height.
        final int parentW = r - l;
        final int parentH = b - t;
        int prevW = 0;
        int prevH = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // With placeAsNextHorizontal, x is offset by the previous child's right edge;
            // otherwise the offset resets to zero. For example, if the previous child ends at 50
            // and relativeX is 0.1 of 200, x is 70.
            if (!lp.placeAsNextHorizontal)
                prevW = 0;
            float x = prevW + lp.relativeX * parentW;
            if (!lp.placeAsNextVertical)
                prevH = 0;
            float y = prevH +  lp.relativeY * parentH;
            float w = lp.relativeWidth * parentW;
            float h = lp.relativeHeight * parentH;
            if (lp.scaleType == LayoutParams.SCALE_TYPE_FIT_RATIO) {
                float ratio = lp.fitRatio;
                float wh = w;
                float hh = h;
                if (ratio == 0 || h == 0) {
                    w = 0;
                }
                else {
                    float cur = w / h;
                    if (cur > ratio) {
                        w = h * ratio;
                        if ((lp.scaleGravity & LayoutParams.SCALE_GRAVITY_RIGHT) != 0) {
                            x += (wh - w);
                        }
                        else if ((lp.scaleGravity & LayoutParams.SCALE_GRAVITY_LEFT) == 0) {
                            x += (wh - w) / 2;
                        }
                        // with left gravity, left not changed
                    }
                    else if (cur < ratio) {
                        h = w / ratio;
                        if ((lp.scaleGravity & LayoutParams.SCALE_GRAVITY_BOTTOM) != 0) {
                            y += (hh - h);
                        }
                        else if ((lp.scaleGravity & LayoutParams.SCALE_GRAVITY_TOP) == 0) {
                            y += (hh - h) / 2;
                        }
                        // with top gravity, top not changed
                    }
                    // if ratios are equal no need to modify anything
                }
            }
            // Children are measured with EXACTLY specs at their computed size just before layout,
            // so they are not measured separately in a measure pass here.
            child.measure(MeasureSpec.makeMeasureSpec((int)w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int)h, MeasureSpec.EXACTLY));
            // Right and bottom edges are stored after every child, whatever its own flags, so the
            // next child with placeAsNext continues from this one.
            prevW = (int)x + (int)w;
            prevH = (int)y + (int)h;
            child.layout((int) x, (int) y, prevW, prevH);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams are accepted, so other params are replaced through
        // generateLayoutParams(ViewGroup.LayoutParams).
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Default params place the child at the origin filling the whole parent.
        return new LayoutParams(0, 0, 1, 1);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
        // The given params are not copied; the child gets the full-size defaults.
        return new LayoutParams(0, 0, 1, 1);
    }

    /**
     * All positions and sizes are fractions of the parent, and fitRatio is width divided by
     * height.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public static final int SCALE_TYPE_NONE = 1;
        public static final int SCALE_TYPE_FIT_RATIO = 2;

        public static final int SCALE_GRAVITY_LEFT = 1;
        public static final int SCALE_GRAVITY_RIGHT = 1 << 1;
        public static final int SCALE_GRAVITY_TOP = 1 << 2;
        public static final int SCALE_GRAVITY_BOTTOM = 1 << 3;

        float relativeX = 0;
        float relativeY = 0;
        float relativeWidth = 1;
        float relativeHeight = 1;
        int scaleType = SCALE_TYPE_NONE;
        int scaleGravity = 0; // should be combination of one of horizontal and one of vertical gravities from above
        float fitRatio = 1;
        boolean placeAsNextVertical;
        boolean placeAsNextHorizontal;


        public LayoutParams(float x, float y, float w, float h) {
            // The pixel width and height passed up are not used by this layout, which reads only
            // the relative fields.
            super(0, 0);
            relativeX = x;
            relativeY = y;
            relativeWidth = w;
            relativeHeight = h;
        }

        /**
         * Reads the hxr_layout attributes, each with the same default as its field.
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.HxRelativeLayout_LayoutParams);
            try {
                scaleType = a.getInt(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_scaleType, SCALE_TYPE_NONE);
                scaleGravity = a.getInt(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_scaleGravity, 0);
                fitRatio = a.getFloat(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_fitRatio, 1);
                relativeX = a.getFloat(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_relativeX, 0);
                relativeY = a.getFloat(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_relativeY, 0);
                relativeWidth = a.getFloat(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_relativeWidth, 1);
                relativeHeight = a.getFloat(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_relativeHeight, 1);
                placeAsNextVertical = a.getBoolean(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_placeAsNextVertical, false);
                placeAsNextHorizontal = a.getBoolean(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_placeAsNextHorizontal, false);
                // relativeBounds is read as left top right bottom, so width and height are
                // differences. For example, "0.1 0.2 0.6 0.8" gives x 0.1, y 0.2, width 0.5 and
                // height 0.6. A single value gives zero width and height.
                if (a.hasValue(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_relativeBounds))  {
                    String relativeBounds = a.getString(R.styleable.HxRelativeLayout_LayoutParams_hxr_layout_relativeBounds);
                    try {
                        RectF rf = fromString(relativeBounds);
                        relativeX = rf.left;
                        relativeY = rf.top;
                        relativeWidth = rf.right - rf.left;
                        relativeHeight = rf.bottom - rf.top;
                    }
                    catch (Throwable thr) {
                        Log.w(RelativeViewHelper.class.getSimpleName(), thr);
                    }
                }
            }
            finally {
                // The TypedArray is recycled in finally, so it is released even if reading throws.
                a.recycle();
            }
        }

        public void setFitRatio(float fitRatio) {
            this.fitRatio = fitRatio;
        }

        public void setScaleType(int scaleType) {
            this.scaleType = scaleType;
        }

    }

    /**
     * The helper sets padding through super.setPadding, which bypasses this class's override so
     * the call does not loop back into the helper.
     */
    private final RelativeViewHelper relativeViewhelper = new RelativeViewHelper(this, new RelativeViewHelper.PropertiesChanger() {
        @Override
        public void setPadding(int l, int t, int r, int b) {
            HxRelativeLayout.super.setPadding(l, t, r, b);
        }
    });


    public void setOnSizeChangedBackgroundDrawableCreator(DrawablesCreator drawableCreator) {
        relativeViewhelper.setOnSizeChangedBackgroundDrawableCreator(drawableCreator);
    }

    public RelativeViewHelper getRelativeViewHelper() {
        return relativeViewhelper;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Forwards every size change to the helper, which holds any background drawable creator
        // set through setOnSizeChangedBackgroundDrawableCreator.
        relativeViewhelper.sizeChanged(w, h);
    }

    private void parseAttributeSet(AttributeSet attrs) {
        relativeViewhelper.parseAttributeSet(attrs);
    }

    @Override
    public void setPadding(int l, int t, int r, int b) {
        // Field initializers run after the superclass constructor, so any setPadding call made
        // during that constructor sees a null helper and is skipped.
        if (relativeViewhelper != null) {
            relativeViewhelper.setPadding(l, t, r, b);
        }
    }

    private static RectF fromString(String s) throws Throwable {
        // Tokens are split on runs of whitespace after trimming, and US number format fixes '.' as
        // the decimal separator.
        String[] arr = s.trim().split("\\s+");
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        if (arr.length == 1) {
            float f = format.parse(arr[0]).floatValue();
            return new RectF(f, f, f, f);
        }
        else if(arr.length == 4) {
            float ll = format.parse(arr[0]).floatValue();
            float lt = format.parse(arr[1]).floatValue();
            float rl = format.parse(arr[2]).floatValue();
            float rt = format.parse(arr[3]).floatValue();
            return new RectF(ll, lt, rl, rt);
        }
        // Token counts other than one or four give null.
        return null;
    }

}
