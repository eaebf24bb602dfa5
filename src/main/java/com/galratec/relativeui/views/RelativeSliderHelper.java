/*
 * Holds the state behind a slider view: its orientation, its progress value and its thumb and
 * track drawables, plus two size resolvers that turn the view's content size into drawable sizes.
 * parseAttributeSet reads these settings from layout attributes, and contentSizeChanged rebuilds
 * both drawables from the current creators whenever the owning view reports a new size. Setting a
 * creator builds its drawable at once from the view's current width and height, so the resolvers
 * must be configured first. Each rebuild invalidates the view so the new drawables get drawn.
 */
package com.galratec.relativeui.views;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

import com.galratec.relativeui.drawables.DrawablesCreator;
import com.galratec.relativeui.drawables.DrawablesCreatorsFactory;
import com.mawges.relativeui.R;

public final class RelativeSliderHelper {

    /**
     * Values expected from the orientation attribute; the slider treats any value other than
     * ORIENTATION_VERTICAL as horizontal.
     */
    public static final int ORIENTATION_HORIZONTAL = 1;
    public static final int ORIENTATION_VERTICAL = 2;

    /**
     * SIZE scales width and height independently; the two RATIO strategies scale one side from the
     * content and derive the other side from it through ratio.
     */
    private static final int SIZE_STRATEGY_SIZE = 1;
    private static final int SIZE_STRATEGY_RATIO_BY_WIDTH = 2;
    private static final int SIZE_STRATEGY_RATIO_BY_HEIGHT = 3;

    /**
     * Fields start at strategy SIZE with factors of 1, so an unconfigured resolver returns the
     * full content size.
     */
    private static class RelativeSizeResolver {
        private int sizeStrategy = SIZE_STRATEGY_SIZE;
        private float relativeWidth = 1f;
        private float relativeHeight = 1f;
        private float ratio = 1f;

        /**
         * Only attributes present in the array overwrite the current values, so absent ones keep
         * their defaults.
         */
        public void setFromTypedArray(TypedArray array, int sizeStrategyAttr, int relativeWidthAttr, int relativeHeightAttr, int ratioAttr) {
            if (array.hasValue(sizeStrategyAttr))
                sizeStrategy = array.getInt(sizeStrategyAttr, SIZE_STRATEGY_SIZE);
            if (array.hasValue(relativeWidthAttr))
                relativeWidth = array.getFloat(relativeWidthAttr, 1f);
            if (array.hasValue(relativeHeightAttr))
                relativeHeight = array.getFloat(relativeHeightAttr, 1f);
            if (array.hasValue(ratioAttr)) {
                ratio = array.getFloat(ratioAttr, 1f);
            }
        }

        /**
         * Unknown strategy values land on the default label and behave as SIZE. Example for
         * RATIO_BY_HEIGHT: content 400 by 100, relative height 0.5 and ratio 2 give a height of 50
         * and a width of 50 * 2 = 100.
         */
        public float computeWidth(int parentWidth, int parentHeight) {
            switch (sizeStrategy) {
                default:
                case SIZE_STRATEGY_SIZE:
                    return parentWidth * relativeWidth;
                case SIZE_STRATEGY_RATIO_BY_HEIGHT:
                    return parentHeight * relativeHeight * ratio;
                case SIZE_STRATEGY_RATIO_BY_WIDTH:
                    return parentWidth * relativeWidth;
            }
        }

        /**
         * Mirror of computeWidth: under RATIO_BY_WIDTH the height is the scaled width times ratio.
         */
        public float computeHeight(int parentWidth, int parentHeight) {
            switch (sizeStrategy) {
                default:
                case SIZE_STRATEGY_SIZE:
                    return parentHeight * relativeHeight;
                case SIZE_STRATEGY_RATIO_BY_HEIGHT:
                    return parentHeight * relativeHeight;
                case SIZE_STRATEGY_RATIO_BY_WIDTH:
                    return parentWidth * relativeWidth * ratio;
            }
        }
    }

    /**
     * Default creator when no creator attribute is given: an opaque white rectangle whose
     * intrinsic size equals the requested bounds, which the slider then uses to position it.
     */
    private static DrawablesCreator mockDrawableCreator = new DrawablesCreator() {
        @Override
        public Drawable createDrawable(int boundsWidth, int boundsHeight) {
            RectShape shape = new RectShape();
            ShapeDrawable drawable = new ShapeDrawable(shape);
            drawable.getPaint().setColor(0xFFFFFFFF);
            drawable.setIntrinsicWidth(boundsWidth);
            drawable.setIntrinsicHeight(boundsHeight);
            return drawable;
        }
    };

    private final View view;
    private DrawablesCreator onSizeChangedThumbDrawableCreator = null;
    private DrawablesCreator onSizeChangedProgressDrawableCreator = null;
    private RelativeSizeResolver thumbSizeResolver = new RelativeSizeResolver();
    private RelativeSizeResolver progressSizeResolver = new RelativeSizeResolver();
    private Drawable thumbDrawable;
    private Drawable progressDrawable;
    private int sliderOrientation = ORIENTATION_HORIZONTAL;
    /**
     * Not range-checked here; the slider's setters clamp to 0..1 before writing.
     */
    private float sliderProgress = 0f;

    public RelativeSliderHelper(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public float getSliderProgress() {
        return sliderProgress;
    }

    public Drawable getThumbDrawable() {
        return thumbDrawable;
    }

    public Drawable getProgressDrawable() {
        return progressDrawable;
    }

    public int getSliderOrientation() {
        return sliderOrientation;
    }

    public void setSliderProgress(float sliderProgress) {
        this.sliderProgress = sliderProgress;
    }

    /**
     * Rebuilds at once from the view's full width and height, which are 0 before layout; a later
     * onSizeChanged rebuilds from the content size.
     */
    public void setOnSizeChangedThumbDrawableCreator(DrawablesCreator onSizeChangedThumbDrawableCreator) {
        this.onSizeChangedThumbDrawableCreator = onSizeChangedThumbDrawableCreator;
        refreshThumbDrawable(view.getWidth(), view.getHeight());
    }

    public void setOnSizeChangedProgressDrawableCreator(DrawablesCreator onSizeChangedProgressDrawableCreator) {
        this.onSizeChangedProgressDrawableCreator = onSizeChangedProgressDrawableCreator;
        refreshProgressDrawable(view.getWidth(), view.getHeight());
    }

    public void parseAttributeSet(AttributeSet attrs) {
        TypedArray array = view.getContext().obtainStyledAttributes(attrs, R.styleable.HxRelativeSlider, 0, 0);
        if (array.hasValue(R.styleable.HxRelativeSlider_hxr_sliderOrientation))
            sliderOrientation = array.getInt(R.styleable.HxRelativeSlider_hxr_sliderOrientation, ORIENTATION_HORIZONTAL);
        if (array.hasValue(R.styleable.HxRelativeSlider_hxr_sliderProgress))
            sliderProgress = array.getFloat(R.styleable.HxRelativeSlider_hxr_sliderProgress, 0f);

        // Resolvers are set before the creators below because setting a creator immediately builds
        // its drawable with that resolver's sizes.
        progressSizeResolver.setFromTypedArray(array, R.styleable.HxRelativeSlider_hxr_progressDrawableRelativeSizeStrategy, R.styleable.HxRelativeSlider_hxr_progressDrawableRelativeWidth, R.styleable.HxRelativeSlider_hxr_progressDrawableRelativeHeight, R.styleable.HxRelativeSlider_hxr_progressDrawableRelativeSizeRatio);
        thumbSizeResolver.setFromTypedArray(array, R.styleable.HxRelativeSlider_hxr_thumbDrawableRelativeSizeStrategy, R.styleable.HxRelativeSlider_hxr_thumbDrawableRelativeWidth, R.styleable.HxRelativeSlider_hxr_thumbDrawableRelativeHeight, R.styleable.HxRelativeSlider_hxr_thumbDrawableRelativeSizeRatio);
        // Without a creator attribute the default rectangle creator is used instead.
        if (array.hasValue(R.styleable.HxRelativeSlider_hxr_progressDrawablesCreator)) {
            setOnSizeChangedProgressDrawableCreator(DrawablesCreatorsFactory.fromTypedArray(view.getContext(), array, R.styleable.HxRelativeSlider_hxr_progressDrawablesCreator));
        } else {
            setOnSizeChangedProgressDrawableCreator(mockDrawableCreator);
        }
        if (array.hasValue(R.styleable.HxRelativeSlider_hxr_thumbDrawablesCreator)) {
            setOnSizeChangedThumbDrawableCreator(DrawablesCreatorsFactory.fromTypedArray(view.getContext(), array, R.styleable.HxRelativeSlider_hxr_thumbDrawablesCreator));
        } else {
            setOnSizeChangedThumbDrawableCreator(mockDrawableCreator);
        }
        // Recycled only after every read, since a TypedArray must not be used after recycle.
        array.recycle();
    }

    /**
     * Called from the slider's onSizeChanged with the content size.
     */
    public void contentSizeChanged(int contentWidth, int contentHeight) {
        refreshThumbDrawable(contentWidth, contentHeight);
        refreshProgressDrawable(contentWidth, contentHeight);
    }

    /**
     * Sizes are truncated to whole pixels; a null creator clears the drawable, which makes the
     * slider skip drawing. Invalidation follows either way so the change is shown.
     */
    private void refreshThumbDrawable(int contentWidth, int contentHeight) {
        if (onSizeChangedThumbDrawableCreator != null) {
            float targetWidth = thumbSizeResolver.computeWidth(contentWidth, contentHeight);
            float targetHeight = thumbSizeResolver.computeHeight(contentWidth, contentHeight);

            thumbDrawable = onSizeChangedThumbDrawableCreator.createDrawable((int) targetWidth, (int) targetHeight);
        } else {
            thumbDrawable = null;
        }
        view.invalidate();
    }

    /**
     * Same as refreshThumbDrawable but for the track, using the track's resolver and creator.
     */
    private void refreshProgressDrawable(int contentWidth, int contentHeight) {
        if (onSizeChangedProgressDrawableCreator != null) {
            float targetWidth = progressSizeResolver.computeWidth(contentWidth, contentHeight);
            float targetHeight = progressSizeResolver.computeHeight(contentWidth, contentHeight);

            progressDrawable = onSizeChangedProgressDrawableCreator.createDrawable((int) targetWidth, (int) targetHeight);
        } else {
            progressDrawable = null;
        }
        view.invalidate();
    }
}
