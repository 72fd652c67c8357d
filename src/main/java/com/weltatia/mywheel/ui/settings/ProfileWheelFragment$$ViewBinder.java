/*
 * Binds views of the ProfileWheelFragment layout into its fields for ButterKnife and wires three
 * click handlers. bind looks up each view by id in source through the Finder. It casts with
 * castView where the field type is narrower than View. It attaches debounced click listeners that
 * call onDiagnostics, onAutoConnect and onBack on the target. unbind later nulls the five view
 * fields.
 */
package com.weltatia.mywheel.ui.settings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class ProfileWheelFragment$$ViewBinder<T extends com.weltatia.mywheel.ui.settings.ProfileWheelFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from source, and the quoted description names
    // the field or method in that error.
    view = finder.findRequiredView(source, R.id.profile_autoconnect_name, "field 'mAutoConnectWheelName'");
    target.mAutoConnectWheelName = finder.castView(view, R.id.profile_autoconnect_name, "field 'mAutoConnectWheelName'");
    // The diagnostics view is both a field and a click target, so one lookup feeds the assignment
    // and the listener.
    view = finder.findRequiredView(source, R.id.profile_wheel_wheel_diagnostics, "field 'mDiagnosticsContainer' and method 'onDiagnostics'");
    target.mDiagnosticsContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onDiagnostics();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_wheel_wheel_list, "field 'mWheelList'");
    target.mWheelList = finder.castView(view, R.id.profile_wheel_wheel_list, "field 'mWheelList'");
    // mEBraking and mEBrakingBadge are plain View fields, so they are assigned without castView.
    target.mEBraking = finder.findRequiredView(source, R.id.electronic_braking, "field 'mEBraking'");
    target.mEBrakingBadge = finder.findRequiredView(source, R.id.electronic_braking_badge, "field 'mEBrakingBadge'");
    // The autoconnect and back buttons have no field; they are looked up only to attach listeners.
    view = finder.findRequiredView(source, R.id.profile_wheel_autoconnect_button, "method 'onAutoConnect'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onAutoConnect();
      }
    });
    view = finder.findRequiredView(source, R.id.back, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBack();
      }
    });
  }

  /**
   * Only the fields are cleared here; the listeners set in bind are not removed.
   */
  @Override public void unbind(T target) {
    target.mAutoConnectWheelName = null;
    target.mDiagnosticsContainer = null;
    target.mWheelList = null;
    target.mEBraking = null;
    target.mEBrakingBadge = null;
  }
}
