package com.galratec.relativeui.views.wrapped;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.galratec.relativeui.drawables.DrawablesCreator;
import com.galratec.relativeui.views.RelativeViewHelper;
import com.galratec.relativeui.views.TextViewRelativeTextSizeHelper;

/**
 * Extension of the android.widget.Button with dynamic background creation,
 * relative padding, and text sizing. Relies on RelativeViewHelper and
 * TextViewRelativeTextSizeHelper.
 *
 * */
public class RelativeWrappedButton extends Button {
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
                                                                                    // Goes straight to the superclass, skipping this
                                                                                    // class's own setPadding override, so the helper can
                                                                                    // apply its computed padding without calling back
                                                                                    // into itself.
                                                                                    RelativeWrappedButton.super.setPadding(left, top, right, bottom);
                                                                                }});

    public RelativeWrappedButton(Context context) { super(context); }
    /**
     * Only the XML constructors parse attributes; a View built in code keeps the helpers' defaults
     * until they are set by hand.
     */
    public RelativeWrappedButton(Context context, AttributeSet attrs) { super(context, attrs); parseAttributeSet(attrs); }
    public RelativeWrappedButton(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); parseAttributeSet(attrs); }


    /**
     * Sets the DrawablesCreator used to create the background of the View
     * whenever the View size changes.
     * @param DrawablesCreator
     * */
    public void setOnSizeChangedBackgroundDrawableCreator (DrawablesCreator DrawablesCreator) { 
        relativeViewhelper.setOnSizeChangedBackgroundDrawableCreator(DrawablesCreator); 

    }

    /**
     * Exposes the shared helper so callers can change relative padding or the background creator
     * directly.
     */
    public RelativeViewHelper getRelativeViewHelper () { return relativeViewhelper; }

    public void setTextWithAdjustedSize (CharSequence text) { 
        setText(text); 
        // Uses the current width and height, so before the first layout these may be zero;
        // onSizeChanged runs the adjustment again with real sizes.
        textAdjuster.adjustTextSize(this, getWidth(), getHeight());
    }

    /**
     * Hands the text to the helper instead of calling setText here, so the helper decides what is
     * shown and at which size.
     */
    public void setTextForAdjustment (CharSequence text) { 
        textAdjuster.setTextForAdjustment(text);
        textAdjuster.adjustTextSize(this, getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass runs first so the View's own size handling is done before the helpers use
        // w and h.
        super.onSizeChanged(w, h, oldw, oldh);
        // The background is rebuilt before the text is resized, both from the same new width and
        // height.
        relativeViewhelper.sizeChanged(w, h); // Process the new size. Used to set the Background to the Drawable received by Creator
        textAdjuster.adjustTextSize(this, w, h);
    }

    private void parseAttributeSet (AttributeSet attrs) {
        relativeViewhelper.parseAttributeSet(attrs);
        textAdjuster.parseAttributeSet(this, attrs);
    }


    /**
     * Every padding request, including ones made by the platform, goes through the helper, which
     * forwards the result to the superclass through PropertiesChanger.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The helper is still null while the superclass constructor runs
        if (relativeViewhelper != null)
            relativeViewhelper.setPadding(left, top, right, bottom);
    }

}
