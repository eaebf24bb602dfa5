package com.galratec.relativeui.views.wrapped;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galratec.relativeui.drawables.DrawablesCreator;
import com.galratec.relativeui.views.RelativeViewHelper;

/**
 * Extension of the android.view.View with dynamic background creation,
 * and relative padding. Relies on RelativeViewHelper.
 *
 * */
public class RelativeWrappedView extends View {
    /**
     * Helper class used for relative padding and the size-dependent background drawable.
     * */
    private final RelativeViewHelper relativeViewhelper         = new RelativeViewHelper(this,
                                                                            new RelativeViewHelper.PropertiesChanger () {
                                                                            @Override
                                                                            public void setPadding(int left, int top, int right, int bottom) {
                                                                                // Skips this class's override so the helper's own
                                                                                // padding call reaches View directly instead of
                                                                                // recursing.
                                                                                RelativeWrappedView.super.setPadding(left, top, right, bottom);
                                                                            }});


    /**
     * Without setWillNotDraw(false), a plain View can skip drawing entirely, so the generated
     * background could fail to appear.
     */
    public RelativeWrappedView(Context context) { 
        super(context); 
        // Make sure the View gets drawn
        setWillNotDraw(false);
    }

    /**
     * setWillNotDraw(false) is called before attributes are parsed, matching the code-only
     * constructor.
     */
    public RelativeWrappedView(Context context, AttributeSet attrs) { super(context, attrs); setWillNotDraw(false); parseAttributeSet(attrs); }
    public RelativeWrappedView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); setWillNotDraw(false); parseAttributeSet(attrs); }

    /**
     * Sets the DrawablesCreator used to create the background of the View
     * whenever the View size changes.
     * @param DrawableCreator
     * */
    public void setOnSizeChangedBackgroundDrawableCreator (DrawablesCreator DrawableCreator) { 
        relativeViewhelper.setOnSizeChangedBackgroundDrawableCreator(DrawableCreator); 
    }

    /**
     * Gives callers access to the helper for padding and background changes.
     */
    public RelativeViewHelper getRelativeViewHelper () { return relativeViewhelper; }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Superclass resize handling runs first, then the helper recreates the background from w
        // and h.
        super.onSizeChanged(w, h, oldw, oldh);
        relativeViewhelper.sizeChanged(w, h); // Process the new size. Used to set the Background to the Drawable received by Creator
    }

    private void parseAttributeSet (AttributeSet attrs) 
    {
        relativeViewhelper.parseAttributeSet(attrs);
    }

    /**
     * Padding calls that arrive during superclass construction are dropped; all later ones go
     * through the helper.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
       // The helper is still null while the superclass constructor runs
       if ( relativeViewhelper != null )
          relativeViewhelper.setPadding(left, top, right, bottom);
    }

}
