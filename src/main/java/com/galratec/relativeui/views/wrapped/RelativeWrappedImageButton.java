package com.galratec.relativeui.views.wrapped;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.galratec.relativeui.drawables.DrawablesCreator;
import com.galratec.relativeui.views.RelativeViewHelper;

/**
 * Extension of the android.widget.ImageButton with dynamic background creation,
 * and relative padding. Relies on RelativeViewHelper.
 *
 * */
public class RelativeWrappedImageButton extends ImageButton {
    /**
     * Helper class used for relative padding and the size-dependent background drawable.
     * */
    private final RelativeViewHelper relativeViewhelper         = new RelativeViewHelper(this, 
                                                                            new RelativeViewHelper.PropertiesChanger () {
                                                                            @Override
                                                                            public void setPadding(int left, int top, int right, int bottom) {
                                                                                // Calls the ImageButton version directly, bypassing
                                                                                // the override below, so the helper's forwarded
                                                                                // padding does not loop back into the helper.
                                                                                RelativeWrappedImageButton.super.setPadding(left, top, right, bottom);
                                                                            }});

    public RelativeWrappedImageButton(Context context) { super(context); }
    /**
     * Attributes are parsed only after the superclass constructor, when the helper field has been
     * initialized.
     */
    public RelativeWrappedImageButton(Context context, AttributeSet attrs) { super(context, attrs); parseAttributeSet(attrs); }
    public RelativeWrappedImageButton(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); parseAttributeSet(attrs); }


    /**
     * Sets the DrawablesCreator used to create the background of the View
     * whenever the View size changes.
     * @param DrawableCreator
     * */
    public void setOnSizeChangedBackgroundDrawableCreator (DrawablesCreator DrawableCreator) { 
        relativeViewhelper.setOnSizeChangedBackgroundDrawableCreator(DrawableCreator); 
    }

    /**
     * Exposes the shared helper so callers can adjust relative padding or the background creator.
     */
    public RelativeViewHelper getRelativeViewHelper () { return relativeViewhelper; }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass runs first, then the helper rebuilds the background from the new width
        // and height.
        super.onSizeChanged(w, h, oldw, oldh);
        relativeViewhelper.sizeChanged(w, h); // Process the new size. Used to set the Background to the Drawable received by Creator
    }

    private void parseAttributeSet (AttributeSet attrs) {
        relativeViewhelper.parseAttributeSet(attrs);
    }

    /**
     * All padding changes pass through the helper; calls made during superclass construction are
     * dropped because the helper does not exist yet.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The helper is still null while the superclass constructor runs
        if (relativeViewhelper != null)
           relativeViewhelper.setPadding(left, top, right, bottom);
    }

}
