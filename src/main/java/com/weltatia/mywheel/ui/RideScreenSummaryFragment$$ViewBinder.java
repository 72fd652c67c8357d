/*
 * Wires RideScreenSummaryFragment's four summary TextViews and its finish button from an inflated
 * view tree, and clears those fields again on unbind. bind looks up each ID as a required view,
 * casts it to TextView and stores it on the target; the quoted descriptions are used in the errors
 * raised when a view is missing or has the wrong type.
 */
package com.weltatia.mywheel.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class RideScreenSummaryFragment$$ViewBinder<T extends RideScreenSummaryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ride_summary_distance, "field 'mDistance'");
    target.mDistance = (TextView) finder.castView(view, R.id.ride_summary_distance, "field 'mDistance'");
    view = finder.findRequiredView(source, R.id.ride_summary_minutes, "field 'mMinutes'");
    target.mMinutes = (TextView) finder.castView(view, R.id.ride_summary_minutes, "field 'mMinutes'");
    view = finder.findRequiredView(source, R.id.ride_summary_calories, "field 'mCalories'");
    target.mCalories = (TextView) finder.castView(view, R.id.ride_summary_calories, "field 'mCalories'");
    view = finder.findRequiredView(source, R.id.ride_summary_units, "field 'mUnitsText'");
    target.mUnitsText = (TextView) finder.castView(view, R.id.ride_summary_units, "field 'mUnitsText'");
    view = finder.findRequiredView(source, R.id.ride_summary_finish_button, "method 'onFinishButton'");
    // The finish button reaches onFinishButton through a debouncing listener, so further taps are
    // dropped until the first one has been processed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onFinishButton();
      }
    });
  }

  /**
   * Only the four view fields are cleared; the click listener stays attached to the button view.
   */
  @Override public void unbind(final T target) {
    target.mDistance = null;
    target.mMinutes = null;
    target.mCalories = null;
    target.mUnitsText = null;
  }
}
