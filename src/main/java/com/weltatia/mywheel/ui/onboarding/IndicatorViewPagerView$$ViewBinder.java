/*
 * Connects IndicatorViewPagerView to the skip button and circle indicator in the activity's
 * layout. bind casts each found view into its field and sends clicks on the skip button, through a
 * listener that drops repeated clicks, to onSkipButton; unbind clears both fields.
 */
package com.weltatia.mywheel.ui.onboarding;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

import me.relex.circleindicator.CircleIndicator;

// Generated code from Butter Knife. Do not modify!
public class IndicatorViewPagerView$$ViewBinder<T extends IndicatorViewPagerView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // source here is the activity passed to ButterKnife.bind in setupIntroPager, so both ids must
    // be in its content view.
    view = finder.findRequiredView(source, R.id.ob_intro_skip_button, "field 'mSkipButton' and method 'onSkipButton'");
    target.mSkipButton = finder.castView(view, R.id.ob_intro_skip_button, "field 'mSkipButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSkipButton();
      }
    });
    view = finder.findRequiredView(source, R.id.indicator_custom, "field 'mOnboardingProgressIndicator'");
    target.mOnboardingProgressIndicator = finder.castView(view, R.id.indicator_custom, "field 'mOnboardingProgressIndicator'");
  }

  @Override public void unbind(T target) {
    target.mSkipButton = null;
    target.mOnboardingProgressIndicator = null;
  }
}
