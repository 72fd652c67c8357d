/*
 * Connects a RecumbentCalibrationActivity to its inflated layout. The bind method looks up each
 * required view by id in the source, casts three of them into the activity's fields, and gives the
 * calibration and completion buttons debounced click listeners that call back into the activity.
 * The unbind method clears the three view fields. The quoted description passed with each lookup
 * names the field or method the view is meant for.
 */
package com.weltatia.mywheel.ui.calibration;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class RecumbentCalibrationActivity$$ViewBinder<T extends RecumbentCalibrationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.calibration_contact_support, "field 'supportText'");
    target.supportText = finder.castView(view, R.id.calibration_contact_support, "field 'supportText'");
    view = finder.findRequiredView(source, R.id.calibration_instructions, "field 'calContainer'");
    target.calContainer = finder.castView(view, R.id.calibration_instructions, "field 'calContainer'");
    view = finder.findRequiredView(source, R.id.calibration_success, "field 'calSuccess'");
    target.calSuccess = finder.castView(view, R.id.calibration_success, "field 'calSuccess'");
    // The calibration button is not kept in a field. Only its click listener is installed, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.recumbent_cal, "method 'onCalibrationClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCalibrationClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cal_complete, "method 'onCalComplete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCalComplete();
      }
    });
  }

  /**
   * Only the field references are nulled here. The listeners set in bind stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.supportText = null;
    target.calContainer = null;
    target.calSuccess = null;
  }
}
