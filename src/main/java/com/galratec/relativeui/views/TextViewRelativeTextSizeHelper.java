/*
 * Picks a pixel text size so that a TextView's text fills set fractions of its padded height and
 * width. adjustTextSize measures at a reference size of 20 and scales to fit the height, then
 * shrinks the size further if the widest line is too wide. parseAttributeSet reads the fractions
 * and an optional measuring text from XML.
 */
package com.galratec.relativeui.views;

import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.mawges.relativeui.R;

public class TextViewRelativeTextSizeHelper {

    /**
     * Fractions of the padded width and height that the text may take.
     */
    private float relativeTextWidth = 0.75f;
    private float relativeTextHeight = 0.75f;
    /**
     * When set, this text is measured instead of the view's own text.
     */
    private CharSequence textForAdjustment = null;

    public float getRelativeTextWidth() {
        return relativeTextWidth;
    }

    public void setRelativeTextWidth(float relativeTextWidth) {
        this.relativeTextWidth = relativeTextWidth;
    }

    public float getRelativeTextHeight() {
        return relativeTextHeight;
    }

    public void setRelativeTextHeight(float relativeTextHeight) {
        this.relativeTextHeight = relativeTextHeight;
    }

    public void setTextForAdjustment(CharSequence textForAdjustment) {
        this.textForAdjustment = textForAdjustment;
    }

    /**
     * Nothing happens when the view's text is empty, even if textForAdjustment is set.
     */
    public void adjustTextSize(TextView textView, int width, int height) {
        String text = textView.getText().toString();

        if (text != null && text.length() > 0) {

            if (textForAdjustment != null) {
                StringBuilder sb = new StringBuilder(textForAdjustment);
                text = sb.toString();
            }

            Paint p2 = new Paint(textView.getPaint());
            p2.setTextSize(20);
            Rect bounds = new Rect();
            p2.getTextBounds(text, 0, text.length(), bounds);
            final int textHeight = (int) p2.getFontSpacing();
            // Trailing newlines add no lines, because split drops trailing empty strings.
            String[] lines = text.split("\\r?\\n");
            final int textHeightMultiline = textHeight * lines.length;

            // Scales the reference size by the height ratio: a padded height of 200, a fraction of
            // 0.75 and a spacing of 25 over 2 lines give 150 / 50 * 20 = 60.
            float textSize = (height - textView.getPaddingBottom() - textView.getPaddingTop()) * relativeTextHeight / textHeightMultiline * 20;

            p2.setTextSize(textSize);

            int lineWidth = 0;

            for (String line : lines) {
                p2.getTextBounds(line, 0, line.length(), bounds);
                int _lineWidth = Math.abs(bounds.right-bounds.left);
                if (_lineWidth > lineWidth)
                    lineWidth = _lineWidth;
            }

            float relativeWidth = (width - textView.getPaddingLeft() - textView.getPaddingRight()) * relativeTextWidth;

            // Only ever shrinks: a widest line of 400 against 300 * 0.75 = 225 gives 225 / 400 *
            // 60 = 33.75.
            if (lineWidth > relativeWidth) {
                textSize = relativeWidth / lineWidth * textSize;
                p2.setTextSize(textSize);
            }

            // Applied in raw pixels, with no density scaling.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, p2.getTextSize());
        }
    }

    public void parseAttributeSet(TextView target, AttributeSet attrSet) {
        TypedArray ta = target.getContext().obtainStyledAttributes(attrSet, R.styleable.HxRelativeText, 0,0);
        // textRelativeSize sets both fractions; the width and height attributes are read after it,
        // so they override it.
        if (ta.hasValue(R.styleable.HxRelativeText_hxr_textRelativeSize)) {
            relativeTextHeight = relativeTextWidth = ta.getFloat(R.styleable.HxRelativeText_hxr_textRelativeSize, 0.8f);
        }
        if (ta.hasValue(R.styleable.HxRelativeText_hxr_textRelativeWidth)) {
            relativeTextWidth = ta.getFloat(R.styleable.HxRelativeText_hxr_textRelativeWidth, relativeTextWidth);
        }
        if (ta.hasValue(R.styleable.HxRelativeText_hxr_textRelativeHeight)) {
            relativeTextHeight = ta.getFloat(R.styleable.HxRelativeText_hxr_textRelativeHeight, relativeTextHeight);
        }

        if (ta.hasValue(R.styleable.HxRelativeText_hxr_textForAdjustment)) {
            textForAdjustment = ta.getString(R.styleable.HxRelativeText_hxr_textForAdjustment);
        }

        ta.recycle();
    }


}
