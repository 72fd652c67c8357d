/*
 * Base view for horizontal battery bars: it holds the fill level as a percentage and leaves the
 * drawing to subclasses. setBatteryLevel stores a level and requests a redraw. animateBatteryLevel
 * tweens from the stored level to a target and feeds every frame back through setBatteryLevel. A
 * flag shared with subclasses lets only one such animation run at a time per view.
 */
package com.weltatia.mywheel.sharedui.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View {

  public static final int BATTERY_ANIMATION_DURATION = 700;
  protected static final float FULL_BATTERY = 100;
  protected float mPercentFull;
  /**
   * Static, so one Path object is shared by every instance and subclass; drawing code rewinds it
   * before building a new shape.
   */
  protected static Path mPath = new Path();
  protected boolean mAnimating = false;

  public BatteryView(Context context, AttributeSet attrs, int defStyle){
    super(context, attrs, defStyle);

    mPercentFull = FULL_BATTERY;
  }

  public BatteryView(Context context, AttributeSet attrs){
    super(context, attrs);

    mPercentFull = FULL_BATTERY;
  }

  public BatteryView(Context context) {
    super(context);
    mPercentFull = FULL_BATTERY;
  }

  public void setBatteryLevel(float percentFull) {
    mPercentFull = percentFull;
    invalidate();
  }

  public void animateBatteryLevel(float percentFull) {
    // Calls that arrive while an animation runs are dropped, not queued, so the bar stays on the
    // first target until a later call.
    if (!mAnimating) {
      mAnimating = true;
      ValueAnimator animator = ValueAnimator.ofFloat(mPercentFull, percentFull);
      animator.setDuration(BATTERY_ANIMATION_DURATION);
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
        }
      });
      animator.start();
    }
  }

  protected Paint getPaintWithParams() {
    Paint paint = new Paint();
    paint.setDither(true);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeCap(Paint.Cap.ROUND);
    // Rounds path corners with a radius of 3 pixels; with the default fill style, closed paths are
    // filled solid white.
    paint.setPathEffect(new CornerPathEffect(3));
    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);

    return paint;
  }
}
