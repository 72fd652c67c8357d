/*
 * Ride-screen battery bar: a grey track spans the full width, with a colored fill on top whose
 * width follows the level. The fill is white normally and green while regenerating.
 * animateBatteryLevel compares the regenerating flag with the stored one. On a change it drains
 * the bar to zero, swaps the color and refills to the target; otherwise it defers to the base
 * animation for noticeable level changes. animateBatteryLevelFromZero runs a one-off fill with a
 * caller-chosen duration and callback.
 */
package com.weltatia.mywheel.sharedui.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;

import com.weltatia.mywheel.R;

public class RideScreenBatteryLevelView extends BatteryView {

  private int mGreenColor;
  private int mColor;
  private int mWhiteColor;
  private int mBackgroundGrey;
  private Paint mPaint;
  /**
   * Last regenerating state seen; it starts false, so the first call with true triggers the green
   * transition.
   */
  private boolean mIsRegenerating = false;
  protected static final int REGENERATION_ANIMATION_DURATION = 200;

  public RideScreenBatteryLevelView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initializeColors();
  }

  public RideScreenBatteryLevelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initializeColors();
  }

  public RideScreenBatteryLevelView(Context context) {
    super(context);
    initializeColors();
  }

  private void initializeColors() {
    this.mGreenColor = getResources().getColor(
        R.color.regen_green
    );
    this.mWhiteColor = getResources().getColor(
        R.color.white
    );
    this.mBackgroundGrey = getResources().getColor(
        R.color.black_50
    );
    this.mColor = mWhiteColor;
    this.mPaint = new Paint();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int width = getMeasuredWidth();
    int height = getMeasuredHeight();
    float offsetOfBarFromLeft = width * (mPercentFull / FULL_BATTERY);
    this.mPaint.setColor(this.mBackgroundGrey);
    // The track is drawn first at full size so the fill painted next sits over it, and the
    // leftover width shows grey.
    canvas.drawRect(0f, 0f, (float) width, (float) height, this.mPaint);
    this.mPaint.setColor(this.mColor);
    canvas.drawRect(0f, 0f, offsetOfBarFromLeft, (float) height, this.mPaint);
    // Raises the view above its siblings in the parent on every draw.
    this.bringToFront();
  }

  public void animateBatteryLevelFromZero(float percentFull, long duration, final Runnable onComplete) {
    // Shares the base class's busy flag, so this call is ignored while another level animation
    // runs, and onComplete then never fires.
    if (!mAnimating) {
      mAnimating = true;
      ValueAnimator animator = ValueAnimator.ofFloat(0f, percentFull);
      animator.setDuration(duration);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          Float x =(Float) animation.getAnimatedValue();
          setBatteryLevel(x);
        }
      });

      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          mAnimating = false;

          // onComplete is run without a check, so callers must pass a non-null runnable.
          onComplete.run();
        }
      });

      animator.start();
    }
  }

  public void animateBatteryLevel(final float percentFull, boolean isRegenerating) {

    // A change in regenerating state takes priority over the level and always runs the
    // drain-and-refill transition. Otherwise only changes larger than 0.1 points animate, so 50.05
    // after 50 starts nothing.
    if (mIsRegenerating != isRegenerating) {
      mIsRegenerating = isRegenerating;

      performTransitionAnimation(percentFull, mIsRegenerating ? mGreenColor : mWhiteColor);
    } else if (Math.abs(percentFull - mPercentFull) > 0.1) super.animateBatteryLevel(percentFull);
  }

  private void performTransitionAnimation(final float percentFull, final int newColor) {

    // The drain runs from the level currently shown, so the bar visibly empties before the color
    // swap.
    ValueAnimator drainAnimator = ValueAnimator.ofFloat(mPercentFull, 0f);
    drainAnimator.setDuration(REGENERATION_ANIMATION_DURATION);
    drainAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Float x =(Float) animation.getAnimatedValue();
        setBatteryLevel(x);
      }
    });

    drainAnimator.setInterpolator(new FastOutSlowInInterpolator());

    drainAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The color changes only once the bar is at zero, so no frame shows the old level in the
        // new color.
        mColor = newColor;
        ValueAnimator refillAnimator = ValueAnimator.ofFloat(0f, percentFull);
        refillAnimator.setDuration(REGENERATION_ANIMATION_DURATION);
        refillAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            Float x =(Float) animation.getAnimatedValue();
            setBatteryLevel(x);
          }
        });

        refillAnimator.setInterpolator(new FastOutSlowInInterpolator());

        refillAnimator.start();
      }
    });

    drainAnimator.start();
  }

  @Override
  protected Paint getPaintWithParams() {
    // Base paint settings with the current fill color, so green applies while regenerating.
    Paint paint = super.getPaintWithParams();
    paint.setColor(mColor);

    return paint;
  }
}
