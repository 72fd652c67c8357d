/*
 * Animates a circular donut progress ring from its current progress to a new target over 500 ms.
 * Each intermediate integer goes through setProgress, so the ring redraws step by step.
 */
package com.weltatia.mywheel.sharedui.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.github.lzyzsd.circleprogress.DonutProgress;

public class AlexDonutProgress extends DonutProgress {

  public AlexDonutProgress(Context context) {
    super(context);
  }

  public AlexDonutProgress(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AlexDonutProgress(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void animateDonutLevel(int newProgress) {
    // The target is halved before animating, so a call with 80 moves the ring toward 40. Integer
    // division drops the remainder, so 81 also gives 40.
    ValueAnimator animator = ValueAnimator.ofInt(getProgress(), newProgress / 2);
    animator.setDuration(500);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Integer x =(Integer) animation.getAnimatedValue();
        setProgress(x);
      }
    });
    animator.start();
  }
}
