/*
 * Binds a SettingsWheelDiagnostics layout to the fragment. The calibration text view is stored in
 * mCalibrationOffset, and four views get debouncing click listeners that call onFaults, onFlush,
 * onServiceAlertRegression and onBack. Every lookup uses findRequiredView, so bind fails if any of
 * the five ids is missing from the layout. The quoted descriptions appear only in that failure
 * message.
 */
package com.weltatia.mywheel.ui.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class SettingsWheelDiagnostics$$ViewBinder<T extends SettingsWheelDiagnostics> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_wheel_diag_calibration, "field 'mCalibrationOffset'");
    // castView checks that the found view is a TextView and reports the same description if it is
    // not.
    target.mCalibrationOffset = (TextView) finder.castView(view, R.id.settings_wheel_diag_calibration, "field 'mCalibrationOffset'");
    // The view local is reused for each lookup; each listener captures target, not the view, so
    // reuse is harmless.
    view = finder.findRequiredView(source, R.id.settings_weltatia_faults, "method 'onFaults'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFaults();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_weltatia_flush_events, "method 'onFlush'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlush();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_weltatia_service_alert_trigger, "method 'onServiceAlertRegression'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onServiceAlertRegression();
      }
    });
    view = finder.findRequiredView(source, R.id.back, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the bound field is cleared, so the fragment stops holding the text view after
    // unbinding. The click listeners stay set on their views.
    target.mCalibrationOffset = null;
  }
}
