/*
 * Moves an arrow ImageView up and down through its translationY. It can spring the arrow down to a
 * stored height, slide it back to zero, or move it to a spot computed from a ratio and clamped
 * between a floor near the handlebars and that height. The height is not measured here: callers
 * register a global layout listener through setExerciseArrowGlobalLayoutListener, store a value
 * with setExerciseArrowHeight, and unregister the listener with removeOnGlobalLayoutListener.
 */
package com.weltatia.mywheel.ui;

import android.support.animation.DynamicAnimation;
import android.support.animation.SpringAnimation;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.weltatia.mywheel.sharedui.common.UiUtils;

public class SpExerciseArrow {

    private static final float EXERCISE_BANDS_STIFFENING = 900f;
    private static final float EXERCISE_BANDS_DAMPENING = 0.8f;
    private static final float EXERCISE_BANDS_STARTING_VELOCITY = 0f;
    private static final long EXERCISE_ANIMATION_DURATION = 1250;
    private static final int MIN_DP_SHOWN_EXERCISE_BANDS = 16;

    private ImageView mExerciseArrow;

    private ViewTreeObserver.OnGlobalLayoutListener mExerciseArrowGlobalLayoutListener;

    /**
     * Starts at 0, so any animation run before a height is set targets a translationY of 0.
     */
    private int mExerciseArrowHeight;

    public SpExerciseArrow(ImageView exerciseArrow) {
        mExerciseArrow = exerciseArrow;
        mExerciseArrowHeight = 0;
    }

    public ImageView getExerciseArrow() {
        return mExerciseArrow;
    }

    /**
     * The listener is kept so that removeOnGlobalLayoutListener can later unregister that same
     * object.
     */
    public void setExerciseArrowGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        mExerciseArrowGlobalLayoutListener = listener;

        mExerciseArrow.getViewTreeObserver().addOnGlobalLayoutListener(mExerciseArrowGlobalLayoutListener);
    }

    public int getExerciseArrowHeight() {
        return mExerciseArrowHeight;
    }

    public void setExerciseArrowHeight(int height) {

        mExerciseArrowHeight = height;
    }

    public void animateArrowIn(DynamicAnimation.OnAnimationEndListener listener) {
        SpringAnimation springAnimation = new SpringAnimation(mExerciseArrow, DynamicAnimation.TRANSLATION_Y, mExerciseArrowHeight);
        springAnimation.addEndListener(listener);
        springAnimation.getSpring().setDampingRatio(EXERCISE_BANDS_DAMPENING);
        springAnimation.getSpring().setStiffness(EXERCISE_BANDS_STIFFENING);
        springAnimation.setStartVelocity(EXERCISE_BANDS_STARTING_VELOCITY);
        springAnimation.start();
    }

    /**
     * Any running view animation is cancelled first, so the slide to zero starts at once; the
     * runnable is attached as the end action of this 200 ms animation.
     */
    public void animateArrowOut(java.lang.Runnable runnable) {
        mExerciseArrow.animate().cancel();

        // set animation
        mExerciseArrow.animate()
                .translationY(0)
                .setDuration(200)
                .setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator())
                .withEndAction(runnable)
                .start();
    }

    public void removeOnGlobalLayoutListener() {
        mExerciseArrow.getViewTreeObserver().
                removeOnGlobalLayoutListener(mExerciseArrowGlobalLayoutListener);
    }
    /**
     * Maps ratio onto the span between the band height and the full height, truncating the product
     * to int before subtracting. With height 500, bands 100 and ratio 0.5, curY is 400, adjustedY
     * 200 and the target 300; ratio 0 gives 500 and ratio 1 gives 100.
     */
    public float performExerciseAnimation(double ratio, float heightOfExerciseBands, float handlebarUpperY) {

        float curY = mExerciseArrowHeight - heightOfExerciseBands;
       
        float fullArrowHeight = mExerciseArrowHeight;
        
        int adjustedY = (int)(curY * ratio);
        float desiredY = fullArrowHeight - adjustedY;

        float exerciseArrowYRelative = desiredY;

        // keep the arrow at least a little below the handlebars
        float actualMinYToShow = handlebarUpperY + UiUtils.dpToPx(MIN_DP_SHOWN_EXERCISE_BANDS);

        // The upper bound is checked first. Values below handlebarUpperY plus 16dp are raised to
        // that floor, so with a floor of 248 a target of 100 becomes 248; the clamped value is
        // both animated to and returned.
        if (exerciseArrowYRelative > mExerciseArrowHeight) {
            exerciseArrowYRelative = mExerciseArrowHeight;
        } else if (exerciseArrowYRelative < actualMinYToShow) {
            exerciseArrowYRelative = actualMinYToShow;
        }

        // set animation
        mExerciseArrow.animate().cancel();
        // Any running move is cancelled, so the arrow heads from wherever it is now to the new
        // target over 1250 ms.
        mExerciseArrow.animate()
                .translationY(exerciseArrowYRelative)
                .setDuration(EXERCISE_ANIMATION_DURATION)
                .start();

        return exerciseArrowYRelative;
    }

    public void setVisibility(int visibility) {
        mExerciseArrow.setVisibility(visibility);
    }
}
