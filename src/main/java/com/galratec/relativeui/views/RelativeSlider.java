/*
 * Draws a draggable slider whose value is a float from 0 to 1, keeping the thumb and track
 * drawables, the orientation and the stored value in a RelativeSliderHelper, which re-creates
 * those drawables whenever the content size changes. onDraw centres the track, shortens the usable
 * length so the thumb fits inside the view, places the thumb, and caches that length and its start
 * offset. onTouchEvent turns pointer positions into progress using those cached values, so touches
 * before the first draw yield 0. Progress writes pass through clamping, optional step snapping and
 * a change check before the change listener is told.
 */
package com.galratec.relativeui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galratec.relativeui.drawables.DrawablesCreator;
import com.galratec.relativeui.views.wrapped.RelativeWrappedView;

public class RelativeSlider extends RelativeWrappedView {

    /**
     * Fires only when the stored value really changes; fromUser is true for touch input and
     * performProgressChangedRoutineByUser, and false for the public setters.
     */
    public interface OnSliderProgressChangedListener {

        void onProgressChanged(float progress, boolean fromUser);

    }

    /**
     * Receives the raw value computed from the touch point or the passed argument, before clamping
     * or step snapping.
     */
    public interface OnSliderProgressStartedChangingListner {

        void onProgressStartedChanging(float calculatedProgress);

    }

    /**
     * On a touch release or cancel it receives the stored, snapped value; from
     * performProgressChangedRoutineByUser it receives the argument as passed.
     */
    public interface OnSliderProgressEndedChangingListner {

        void onProgressEndedChanging(float calculatedProgress);

    }

    private OnSliderProgressChangedListener onSliderProgressChangedListener;
    private OnSliderProgressStartedChangingListner onSliderProgressStartedChangingListner;
    private OnSliderProgressEndedChangingListner onSliderProgressEndedChangingListner;
    private final RelativeSliderHelper relativeSliderHelper = new RelativeSliderHelper(this);

    /**
     * Number of snap positions including both ends; any value of 1 or less, such as the default
     * -1, leaves progress continuous.
     */
    private int steps = -1;

    /**
     * Usable track length in pixels and its start coordinate along the slider axis, written by
     * onDraw and read by getComputedProgress.
     */
    private int computedProgressSize;
    private int computedProgressOffset;

    public RelativeSlider(Context context) {
        super(context);
    }

    public RelativeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributeSet(attrs);
    }

    public RelativeSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributeSet(attrs);
    }

    public void setOnSizeChangedThumbDrawableCreator(DrawablesCreator drawableCreator) {
        relativeSliderHelper.setOnSizeChangedThumbDrawableCreator(drawableCreator);
    }

    public void setOnSizeChangedProgressDrawableCreator(DrawablesCreator drawableCreator) {
        relativeSliderHelper.setOnSizeChangedProgressDrawableCreator(drawableCreator);
    }

    private void parseAttributeSet(AttributeSet attrs) {
        relativeSliderHelper.parseAttributeSet(attrs);
    }

    /**
     * Lets code reproduce a complete user gesture in order: the start listener, a snapped update
     * reported as from the user, then the end listener, with both start and end given the
     * unsnapped argument.
     */
    public void performProgressChangedRoutineByUser(float calculatedProgress) {
        if (onSliderProgressStartedChangingListner != null)
            onSliderProgressStartedChangingListner.onProgressStartedChanging(calculatedProgress);
        setProgress(calculatedProgress, true);
        if (onSliderProgressEndedChangingListner != null)
            onSliderProgressEndedChangingListner.onProgressEndedChanging(calculatedProgress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled slider still reports every event as handled but never changes progress.
        if (!isEnabled()) return true;
        float calculatedProgress = getComputedProgress(event);

        // DOWN starts the drag and jumps to the touch point, MOVE follows it, and UP or CANCEL
        // ends it; returning true keeps the later events of the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (onSliderProgressStartedChangingListner != null)
                    onSliderProgressStartedChangingListner.onProgressStartedChanging(calculatedProgress);
                setProgress(calculatedProgress, true);
                break;
            case MotionEvent.ACTION_MOVE:
                setProgress(calculatedProgress, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onSliderProgressEndedChangingListner != null)
                    onSliderProgressEndedChangingListner.onProgressEndedChanging(getProgress());
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Maps the touch coordinate to a fraction of the cached track length; for example, offset 10
     * and length 180 with x 100 give (100 - 10) / 180 = 0.5, and points off the track fall outside
     * 0..1 until setProgress clamps them.
     */
    private float getComputedProgress(MotionEvent event) {
        boolean vertical = relativeSliderHelper.getSliderOrientation() == RelativeSliderHelper.ORIENTATION_VERTICAL;
        // Zero before the first draw, or after a draw where the thumb fills the view; returning 0
        // avoids dividing by it.
        if (computedProgressSize == 0) return 0f;
        // vertical sliders grow from bottom to top
        return vertical
                ? 1 - (event.getY() - computedProgressOffset) / computedProgressSize
                : (event.getX() - computedProgressOffset) / computedProgressSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RelativeViewHelper relativeViewHelper = getRelativeViewHelper();
        // Passes the content area size, not the full view size, so the helper builds drawables
        // scaled to it.
        relativeSliderHelper.contentSizeChanged((int) relativeViewHelper.getContentWidth(w), (int) relativeViewHelper.getContentHeight(h));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        Drawable thumbDrawable = relativeSliderHelper.getThumbDrawable();
        Drawable progressDrawable = relativeSliderHelper.getProgressDrawable();
        // Nothing is drawn until both drawables exist; the helper clears one when its creator is
        // null.
        if (thumbDrawable == null || progressDrawable == null) return;

        int thumbWidth = thumbDrawable.getIntrinsicWidth();
        int thumbHeight = thumbDrawable.getIntrinsicHeight();
        int progressWidth = progressDrawable.getIntrinsicWidth();
        int progressHeight = progressDrawable.getIntrinsicHeight();

        // Centres the track at its intrinsic size within the full view.
        int progressLeft = (width - progressWidth) / 2;
        int progressTop = (height - progressHeight) / 2;
        progressDrawable.setBounds(progressLeft, progressTop, progressLeft + progressWidth,
                progressTop + progressHeight);
        progressDrawable.draw(canvas);


        boolean vertical = relativeSliderHelper.getSliderOrientation() == RelativeSliderHelper.ORIENTATION_VERTICAL;
        // Leaves half a thumb at each end so the thumb, centred on its position, stays inside the
        // view; the length used is the smaller of this and the track's own length, centred on the
        // track by progressOffset. Example: width 200, thumb 20 and track 200 give a length of 180
        // starting at 10.
        int maxProgressSize = vertical ? height - thumbHeight : width - thumbWidth;
        int progressLength = vertical ? progressHeight : progressWidth;
        int progressSize = maxProgressSize < progressLength ? maxProgressSize : progressLength;
        float sliderProgress = relativeSliderHelper.getSliderProgress();
        computedProgressSize = progressSize;

        int thumbX;
        int thumbY;
        int progressOffset = (progressLength - progressSize) / 2;
        if (vertical) {
            thumbX = (width - thumbWidth) / 2;
            computedProgressOffset = progressTop + progressOffset;
            // Progress 0 puts the thumb centre at the bottom of the track and 1 at the top.
            float thumbYf = (computedProgressOffset + progressSize - progressSize * sliderProgress);
            thumbY = (int) thumbYf - thumbHeight / 2;
        } else {
            thumbY = (height - thumbHeight) / 2;
            computedProgressOffset = progressLeft + progressOffset;
            // Continuing the example, progress 0.5 gives a centre at 10 + 90 = 100 and a thumb
            // left edge of 90.
            float thumbXf = computedProgressOffset + progressSize * sliderProgress;
            thumbX = (int) thumbXf - thumbWidth / 2;
        }
        thumbDrawable.setBounds(thumbX, thumbY, thumbX + thumbWidth, thumbY + thumbHeight);
        thumbDrawable.draw(canvas);
    }

    /**
     * Takes effect on the next setProgress call; the current value is not re-snapped.
     */
    public void setSteps(int steps) {
        this.steps = steps;
    }

    public float getProgress() {
        return relativeSliderHelper.getSliderProgress();
    }

    /**
     * Programmatic change: clamped and snapped like touch input but reported with fromUser false.
     */
    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    /**
     * Set the current progress value ignoring any steps set for this view.
     *
     * @param progress The progress value to set.
     */
    public void setProgressIgnoringSteps(float progress) {
        internal_setProgress(progress, false);
    }

    private void setProgress(float progress, boolean byUser) {
        progress = within(progress, 0f, 1f);
        int steps = this.steps;
        // Snaps to the nearest of steps evenly spaced values; with 5 steps, 0.3 gives round(1.2) =
        // 1, so 1 / 4 = 0.25.
        if (steps > 1) progress = Math.round(progress * (steps - 1)) / (float) (steps - 1);
        internal_setProgress(progress, byUser);
    }

    private void internal_setProgress(float progress, boolean byUser) {
        // Clamped again because setProgressIgnoringSteps reaches here without going through
        // setProgress.
        progress = within(progress, 0, 1f);
        // Setting the same value causes no redraw and no listener call.
        if (progress != relativeSliderHelper.getSliderProgress()) {
            relativeSliderHelper.setSliderProgress(progress);
            invalidate();
            if (onSliderProgressChangedListener != null)
                onSliderProgressChangedListener.onProgressChanged(relativeSliderHelper.getSliderProgress(), byUser);
        }
    }

    private static float within(float value, float min, float max) {
        if (value < min) value = min;
        if (value > max) value = max;
        return value;
    }

    public void setOnSliderProgressChangedListener(OnSliderProgressChangedListener onSliderProgressChangedListener) {
        this.onSliderProgressChangedListener = onSliderProgressChangedListener;
    }

    public void setOnSliderProgressStartedChangingListner(OnSliderProgressStartedChangingListner onSliderProgressStartedChangingListner) {
        this.onSliderProgressStartedChangingListner = onSliderProgressStartedChangingListner;
    }

    public void setOnSliderProgressEndedChangingListner(OnSliderProgressEndedChangingListner onSliderProgressEndedChangingListner) {
        this.onSliderProgressEndedChangingListner = onSliderProgressEndedChangingListner;
    }
}
