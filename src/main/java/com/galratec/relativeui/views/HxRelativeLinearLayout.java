/*
 * Arranges visible children in a single row or column and spreads the unused share of the main
 * axis as equal space around each child. A first pass sums the relative lengths of the visible
 * children and works out the spacing; a second pass places the children. Each child's cross-axis
 * position comes from its own relativeY or relativeX. Fit-ratio scaling and gravity work as in
 * HxRelativeLayout, while placeAsNext has no effect here.
 */
package com.galratec.relativeui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mawges.relativeui.R;

public class HxRelativeLinearLayout extends HxRelativeLayout {

    private static final int ORIENTATION_HORIZONTAL = 0;
    private static final int ORIENTATION_VERTICAL = 1;


    /**
     * Any value other than ORIENTATION_VERTICAL is treated as horizontal.
     */
    private int orientation = ORIENTATION_HORIZONTAL;

    public HxRelativeLinearLayout(Context context) {
        super(context);
    }

    /**
     * The superclass constructor already ran its own private attribute parsing; the
     * parseAttributeSet here is a separate private method that reads only the orientation.
     */
    public HxRelativeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributeSet(attrs);
    }

    public HxRelativeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributeSet(attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        final boolean isHorizontal = orientation != ORIENTATION_VERTICAL;
        final int parentW = r - l;
        final int parentH = b - t;
        int curCount = 0;
        float x = 0;
        float y = 0;
        // accumulated relative offset along the orientation
        float deltaXY = 0;
        // Holds the sum of relative widths. sumSpacing first holds the sum of relative heights and
        // is later reused for the per-child spacing.
        float sumLengths = 0;
        float sumSpacing = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() != View.GONE) {
                sumLengths += lp.relativeWidth;
                sumSpacing += lp.relativeHeight;
                curCount++;
            }
        }
        // Both sums are clamped to 1 so the spacing never goes negative, though children longer
        // than the parent still overflow it.
        if (sumLengths > 1) {
            sumLengths = 1;
        }
        if (sumSpacing > 1) {
            sumSpacing = 1;
        }
        // Free space is shared equally by the visible children. For example, horizontal widths 0.2
        // and 0.3 give a spacing of 0.25, so the children start at 0.125 and 0.575 of the width,
        // with half the spacing before and after each.
        if (curCount > 0) {
            if (isHorizontal)
                sumSpacing = (1 - sumLengths) / curCount;
            else
                sumSpacing = (1 - sumSpacing) / curCount;
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (isHorizontal) {
                x = parentW * (deltaXY + sumSpacing / 2);
                y = parentH * lp.relativeY;
                // The offset moves past this child's length plus one full spacing, which is the
                // half after this child and the half before the next.
                deltaXY += lp.relativeWidth + sumSpacing;
            } else {
                x = parentW * lp.relativeX;
                y = parentH * (sumSpacing / 2 + deltaXY);
                deltaXY += lp.relativeHeight + sumSpacing;
            }
            float w = lp.relativeWidth * parentW;
            float h = lp.relativeHeight * parentH;
            // Fit-ratio scaling happens after the position is set, so gravity shifts the child
            // within its allotted slot.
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
            // Measured with EXACTLY specs at the computed pixel size right before layout, as in
            // HxRelativeLayout.
            child.measure(MeasureSpec.makeMeasureSpec((int) w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) h, MeasureSpec.EXACTLY));
            child.layout((int) x, (int) y, (int) x + (int) w, (int) y + (int) h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0, 1, 1);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return new LayoutParams(0, 0, 1, 1);
    }

    private void parseAttributeSet(AttributeSet attrs) {
        // Only hxr_orientation is read, defaulting to horizontal, and the TypedArray is recycled
        // right after.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HxRelativeLinearLayout, 0, 0);
        orientation = a.getInt(R.styleable.HxRelativeLinearLayout_hxr_orientation, ORIENTATION_HORIZONTAL);
        a.recycle();
    }

}
