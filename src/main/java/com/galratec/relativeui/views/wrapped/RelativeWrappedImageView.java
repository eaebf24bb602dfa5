package com.galratec.relativeui.views.wrapped;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galratec.relativeui.drawables.DrawablesCreator;
import com.galratec.relativeui.views.RelativeViewHelper;

/**
 * Extension of the android.widget.ImageView with dynamic background creation,
 * and relative padding. Relies on RelativeViewHelper.
 *
 * */
public class RelativeWrappedImageView extends ImageView {
    /**
     * Helper class used for relative padding and the size-dependent background drawable.
     * */
    private final RelativeViewHelper relativeViewhelper         = new RelativeViewHelper(this, 
                                                                               new RelativeViewHelper.PropertiesChanger() {
                                                                              @Override
                                                                              public void setPadding(int left, int top, int right, int bottom) {
                                                                                  // Bypasses this class's setPadding override so the
                                                                                  // helper can apply padding without re-entering
                                                                                  // itself.
                                                                                  RelativeWrappedImageView.super.setPadding(left, top, right, bottom);
                                                                              }});

    public RelativeWrappedImageView(Context context) { super(context); }
    /**
     * Parsing waits until after super() because field initializers, including the helper, run only
     * after the superclass constructor returns.
     */
    public RelativeWrappedImageView(Context context, AttributeSet attrs) { super(context, attrs); parseAttributeSet(attrs); }
    public RelativeWrappedImageView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); parseAttributeSet(attrs); }

    /**
     * Sets the DrawablesCreator used to create the background of the View
     * whenever the View size changes.
     * @param DrawableCreator
     * */
    public void setOnSizeChangedBackgroundDrawableCreator (DrawablesCreator DrawableCreator) { 
        relativeViewhelper.setOnSizeChangedBackgroundDrawableCreator(DrawableCreator); 

    }

    /**
     * Gives callers access to the helper that owns relative padding and the background creator.
     */
    public RelativeViewHelper getRelativeViewHelper () { return relativeViewhelper; }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass handles the resize first; the helper then builds a background matching
        // the new width and height.
        super.onSizeChanged(w, h, oldw, oldh);
        relativeViewhelper.sizeChanged(w, h); // Process the new size. Used to set the Background to the Drawable received by Creator
    }

    private void parseAttributeSet (AttributeSet attrs) 
    {
        relativeViewhelper.parseAttributeSet(attrs);
    }

    /**
     * Padding is routed through the helper; calls that arrive while the superclass constructor is
     * still running are ignored.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The helper is still null while the superclass constructor runs
        if (relativeViewhelper != null)
            relativeViewhelper.setPadding(left, top, right, bottom);
    }

}
