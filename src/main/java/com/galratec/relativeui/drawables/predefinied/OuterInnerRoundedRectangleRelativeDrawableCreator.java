/*
 * Draws a filled rounded rectangle with an inner rounded area of another color laid over it. Each
 * createDrawable call configures one shared RoundedRectangleRelativeDrawablesCreator and uses it
 * twice: first for the inner shape, then for the outer one. The inner shape is wrapped in an
 * InsetDrawable using the pixel margins. The inner corner radii come from the outer radii minus
 * the average margin, so the inner curve follows the outer one.
 */
package com.galratec.relativeui.drawables.predefinied;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;

import com.galratec.relativeui.drawables.DrawablesCreator;
import com.galratec.relativeui.drawables.RelativeRect;
import com.galratec.relativeui.drawables.RelativeSize;

public class OuterInnerRoundedRectangleRelativeDrawableCreator implements DrawablesCreator {

    /**
     * One entry applies to all corners and four entries apply to each corner separately; the inner
     * radius array is built with the same length.
     */
    private RelativeSize[] cornerRadius = new RelativeSize[]{new RelativeSize(0, 0)};
    private RelativeRect innerMargin = new RelativeRect(0, 0, 0, 0);
    private int outerColor = Color.BLACK;
    private int innerColor = Color.WHITE;
    private RoundedRectangleRelativeDrawablesCreator roundedRectangleCreator = new RoundedRectangleRelativeDrawablesCreator();

    public void setCornerRadius(RelativeSize[] cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setOuterColor(int outerColor) {
        this.outerColor = outerColor;
    }

    public void setInnerColor(int innerColor) {
        this.innerColor = innerColor;
    }

    public void setInnerMargin(RelativeRect innerMargin) {
        this.innerMargin = innerMargin;
    }

    @Override
    public Drawable createDrawable(int w, int h) {
        Drawable dr;
        RectF r = innerMargin.getRect(w, h);
        // Per-axis average of the left and right insets in pixels, which is subtracted from each
        // horizontal corner radius.
        float margin = (r.left + r.right) / 2;
        // The same average for the vertical axis, using the top and bottom insets.
        float innerMarginX2 = (r.top + r.bottom) / 2;
        RelativeSize[] innerRadius = new RelativeSize[cornerRadius.length];
        for (int i = 0; i < innerRadius.length; i++) {
            innerRadius[i] = new RelativeSize(1, 1);
            float ix = 0;
            float iy = 0;
            // With a zero width or height the inner radius stays 0,0, which avoids dividing by a
            // zero unit size below.
            if (w != 0 && h != 0) {
                innerRadius[i].set(cornerRadius[i]);
                innerRadius[i].set(1, 1);
                PointF s1 = innerRadius[i].getSize(w, h);
                PointF s2 = cornerRadius[i].getSize(w, h);
                // Turns the reduced pixel radius back into relative units by dividing by the pixel
                // size of a unit RelativeSize. For example, with s1.x 100, s2.x 20 and a margin of
                // 5, ix is 0.15. A margin larger than the radius gives a negative value, which is
                // clamped to a square corner.
                ix = (s2.x - margin) / s1.x;
                if (ix < 0) {
                    ix = 0;
                }
                iy = (s2.y - innerMarginX2) / s1.y;
                if (iy < 0) {
                    iy = 0;
                }
            }
            innerRadius[i].set(ix, iy);
        }
        // The inner drawable must be built before the creator is switched to the outer color and
        // radii, because both calls share its state.
        roundedRectangleCreator.setColor(innerColor);
        roundedRectangleCreator.setCornerRadius(innerRadius);
        dr = roundedRectangleCreator.createDrawable(w, h);
        InsetDrawable inset = new InsetDrawable(dr, (int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
        roundedRectangleCreator.setColor(outerColor);
        roundedRectangleCreator.setCornerRadius(cornerRadius);
        dr = roundedRectangleCreator.createDrawable(w, h);
        // Layers draw in array order, so the outer shape is painted first and the inset inner
        // shape covers it.
        LayerDrawable ret = new LayerDrawable(new Drawable[]{dr, inset});
        return ret;
    }
}
