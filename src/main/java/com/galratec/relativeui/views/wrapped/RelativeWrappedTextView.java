package com.galratec.relativeui.views.wrapped;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galratec.relativeui.drawables.DrawablesCreator;
import com.galratec.relativeui.views.RelativeViewHelper;
import com.galratec.relativeui.views.TextViewRelativeTextSizeHelper;

/**
 * Extension of the android.widget.TextView with dynamic background creation,
 * relative padding, and text sizing. Relies on RelativeViewHelper and
 * TextViewRelativeTextSizeHelper.
 *
 * */
public class RelativeWrappedTextView extends TextView {
    /**
     * Helper class used to calculate the best text size to fit within the TextView` bounds. 
     * */
    private final TextViewRelativeTextSizeHelper textAdjuster   = new TextViewRelativeTextSizeHelper();

    /**
     * Helper class used for relative padding and the size-dependent background drawable.
     * */
    private final RelativeViewHelper relativeViewhelper         = new RelativeViewHelper(this, 
                                                                              new RelativeViewHelper.PropertiesChanger() {
                                                                                @Override
                                                                                public void setPadding(int left, int top, int right, int bottom) {
                                                                                    // Calls the TextView version directly so padding
                                                                                    // forwarded by the helper does not pass back through
                                                                                    // the override below.
                                                                                    RelativeWrappedTextView.super.setPadding(left, top, right, bottom);
                                                                                }});

    public RelativeWrappedTextView(Context context) { super(context); }
    /**
     * Only the XML constructors parse attributes; instances made in code keep the helpers'
     * defaults.
     */
    public RelativeWrappedTextView(Context context, AttributeSet attrs) { super(context, attrs); parseAttributeSet(attrs); }
    public RelativeWrappedTextView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); parseAttributeSet(attrs); }


    /**
     * Sets the DrawablesCreator used to create the background of the View
     * whenever the View size changes.
     * @param DrawableCreator
     * */
    public void setOnSizeChangedBackgroundDrawableCreator (DrawablesCreator DrawableCreator) { 
        relativeViewhelper.setOnSizeChangedBackgroundDrawableCreator(DrawableCreator); 
    }

    /**
     * Exposes the shared helper for runtime changes to padding or the background creator.
     */
    public RelativeViewHelper getRelativeViewHelper () { return relativeViewhelper; }

    public void setTextWithAdjustedSize (CharSequence text) { 
        setText(text); 
        // Width and height may still be zero before the first layout; onSizeChanged runs the
        // adjustment again once real sizes are known.
        textAdjuster.adjustTextSize(this, getWidth(), getHeight());
    }

    /**
     * The helper keeps the text and applies it, so this method does not call setText directly.
     */
    public void setTextForAdjustment (CharSequence text) { 
        textAdjuster.setTextForAdjustment(text);
        textAdjuster.adjustTextSize(this, getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Lets the superclass finish its own resize handling before the helpers react.
        super.onSizeChanged(w, h, oldw, oldh);
        // The background is rebuilt before the text is resized, and both use the same new size.
        relativeViewhelper.sizeChanged(w, h); // Process the new size. Used to set the Background to the Drawable received by Creator
        textAdjuster.adjustTextSize(this, w, h);
    }

    private void parseAttributeSet (AttributeSet attrs) {
        relativeViewhelper.parseAttributeSet(attrs);
        textAdjuster.parseAttributeSet(this, attrs);
    }

    /**
     * Padding is always routed through the helper, which forwards the final values to the
     * superclass.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The helper is still null while the superclass constructor runs
        if (relativeViewhelper != null)
            relativeViewhelper.setPadding(left, top, right, bottom);
    }

}
