/*
 * Builds a solid ShapeDrawable with a RoundRectShape whose corner radii are resolved to pixels
 * against the requested size. The drawable also gets optional symmetric padding, and its intrinsic
 * size is set to that same size. Setters only store values, so they affect the next createDrawable
 * call and not drawables already created.
 */
package com.galratec.relativeui.drawables.predefinied;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import com.galratec.relativeui.drawables.DrawablesCreator;
import com.galratec.relativeui.drawables.RelativeSize;

public class RoundedRectangleRelativeDrawablesCreator implements DrawablesCreator {

    private RelativeSize[] cornerRadius = new RelativeSize[]{new RelativeSize(0, 0)};
    private int color = Color.BLACK;
    /**
     * When null, no padding is set on the drawable.
     */
    private RelativeSize padding = null;

    public void setCornerRadius(RelativeSize[] cornerRadius){
        this.cornerRadius = cornerRadius;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setPadding(RelativeSize padding) {
        this.padding = padding;
    }

    @Override
    public Drawable createDrawable(int w, int h) {
        RoundRectShape roundRectShape = new RoundRectShape(floatsFromCornerRadius(w, h), null, null);
        ShapeDrawable ret = new ShapeDrawable(roundRectShape);
        ret.getPaint().setColor(color);
        // The x padding is applied to both left and right, and the y padding to both top and
        // bottom, truncated to whole pixels.
        if (padding != null) {
            PointF padPoint = padding.getSize(w, h);
            ret.setPadding((int) padPoint.x, (int) padPoint.y, (int) padPoint.x, (int) padPoint.y);
        }
        // Setting the intrinsic size to the requested size makes the drawable report exactly the
        // dimensions it was built for.
        ret.setIntrinsicWidth(w);
        ret.setIntrinsicHeight(h);
        return ret;
    }

    /**
     * Produces RoundRectShape's eight-value outer radii array as x,y pairs, starting at the
     * top-left corner and going clockwise.
     */
    private float[] floatsFromCornerRadius(int w, int h) {
        float[] ret = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        // A null array, or a length other than 1 or 4, gives all zeros, which means square
        // corners.
        if (this.cornerRadius == null || this.cornerRadius.length != 1 && this.cornerRadius.length != 4) {
            return ret;
        }
        if (this.cornerRadius.length == 1) {
            PointF p = cornerRadius[0].getSize(w, h);
            // RoundRectShape takes x/y pairs per corner, so each RelativeSize supplies its x then
            // its y.
            ret = new float[]{p.x, p.y, p.x, p.y, p.x, p.y, p.x, p.y};
        }
        else {
            // Four entries are read in the order top-left, top-right, bottom-right, bottom-left,
            // which matches the corner order of the output array.
            PointF lt = cornerRadius[0].getSize(w, h);
            PointF rt = cornerRadius[1].getSize(w, h);
            PointF rb = cornerRadius[2].getSize(w, h);
            PointF lb = cornerRadius[3].getSize(w, h);
            ret = new float[]{lt.x, lt.y, rt.x, rt.y, rb.x, rb.y, lb.x, lb.y};
        }
        return ret;
    }
}
