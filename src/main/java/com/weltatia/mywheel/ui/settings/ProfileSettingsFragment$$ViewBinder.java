/*
 * ButterKnife binder for ProfileSettingsFragment. bind looks up three views by id into the
 * fragment's fields and wires two clickable views to onBack and onBatteryIcon, and unbind clears
 * the three fields again.
 */
package com.weltatia.mywheel.ui.settings;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class ProfileSettingsFragment$$ViewBinder<T extends ProfileSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and its error names the field
    // or method given in the description string.
    view = finder.findRequiredView(source, R.id.profile_settings_units_switch, "field 'mUnitsSwitch'");
    target.mUnitsSwitch = finder.castView(view, R.id.profile_settings_units_switch, "field 'mUnitsSwitch'");
    view = finder.findRequiredView(source, R.id.profile_settings_battery_icon, "field 'mBatteryIcon'");
    target.mBatteryIcon = finder.castView(view, R.id.profile_settings_battery_icon, "field 'mBatteryIcon'");
    view = finder.findRequiredView(source, R.id.profile_settings_app_version, "field 'mVersionNumber'");
    target.mVersionNumber = finder.castView(view, R.id.profile_settings_app_version, "field 'mVersionNumber'");
    view = finder.findRequiredView(source, R.id.back, "method 'onBack'");
    // The debouncing listener ignores a tap that arrives before the previous one has been
    // dispatched, so a rapid double tap calls onBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBack();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_settings_battery_icon_button, "method 'onBatteryIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBatteryIcon();
      }
    });
  }

  /**
   * Only the view fields are cleared; the click listeners stay on their views.
   */
  @Override public void unbind(final T target) {
    target.mUnitsSwitch = null;
    target.mBatteryIcon = null;
    target.mVersionNumber = null;
  }
}
