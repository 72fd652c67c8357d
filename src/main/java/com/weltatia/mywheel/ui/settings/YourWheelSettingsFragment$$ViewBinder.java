/*
 * Wires the settings fragment to its layout: bind looks up each required view by resource id in
 * the given source, casts it to the type of the fragment field it fills, and stores it there. Nine
 * views also get a debouncing click listener that calls the matching handler method on the
 * fragment, and six of those are looked up only for that listener and never stored. unbind clears
 * all twenty stored fields. The fragment's bound fields must stay non-private, because they are
 * written directly.
 */
package com.weltatia.mywheel.ui.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class YourWheelSettingsFragment$$ViewBinder<T extends YourWheelSettingsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Views are looked up one after another. The first id missing from source stops binding with an
   * error that names the quoted field or method, and the fields after it stay unset. T may be any
   * subclass of the fragment, so subclasses bind through the same code.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_your_wheel_connection_warning, "field 'mConnectionWarning'");
    // castView returns the view as the field's declared type, here TextView. If the layout puts a
    // different widget under this id, the cast fails and the error names the field.
    target.mConnectionWarning = finder.castView(view, R.id.settings_your_wheel_connection_warning, "field 'mConnectionWarning'");
    view = finder.findRequiredView(source, R.id.sleep_timeout_slider, "field 'mSleepTimeoutSeekbar'");
    target.mSleepTimeoutSeekbar = finder.castView(view, R.id.sleep_timeout_slider, "field 'mSleepTimeoutSeekbar'");
    view = finder.findRequiredView(source, R.id.sleep_timeout_setting, "field 'mSleepTimeoutText'");
    target.mSleepTimeoutText = finder.castView(view, R.id.sleep_timeout_setting, "field 'mSleepTimeoutText'");
    view = finder.findRequiredView(source, R.id.max_speed_text, "field 'mMaxSpeedText'");
    target.mMaxSpeedText = finder.castView(view, R.id.max_speed_text, "field 'mMaxSpeedText'");
    view = finder.findRequiredView(source, R.id.previous_max_speed, "field 'mDecrementMaxSpeedButton'");
    target.mDecrementMaxSpeedButton = finder.castView(view, R.id.previous_max_speed, "field 'mDecrementMaxSpeedButton'");
    view = finder.findRequiredView(source, R.id.next_max_speed, "field 'mIncrementMaxSpeedButton'");
    target.mIncrementMaxSpeedButton = finder.castView(view, R.id.next_max_speed, "field 'mIncrementMaxSpeedButton'");
    view = finder.findRequiredView(source, R.id.settings_your_wheel_firmware, "field 'mUpdateFirmwareButton'");
    // This field is declared as plain View, like the disconnect, tire-settings and calibrate
    // buttons, so it is stored without a cast. Its click listener is not set here:
    // updateFirmwareButtonState in the fragment sets and clears it as the firmware state changes.
    target.mUpdateFirmwareButton = view;
    view = finder.findRequiredView(source, R.id.settings_your_wheel_firmware_button_text, "field 'mUpdateFirmwareText'");
    target.mUpdateFirmwareText = finder.castView(view, R.id.settings_your_wheel_firmware_button_text, "field 'mUpdateFirmwareText'");
    view = finder.findRequiredView(source, R.id.settings_your_wheel_firmware_update_available, "field 'mUpdateWheelBadge'");
    target.mUpdateWheelBadge = finder.castView(view, R.id.settings_your_wheel_firmware_update_available, "field 'mUpdateWheelBadge'");
    view = finder.findRequiredView(source, R.id.settings_your_wheel_firmware_up_to_date, "field 'mFirmwareUpToDateBadge'");
    target.mFirmwareUpToDateBadge = finder.castView(view, R.id.settings_your_wheel_firmware_up_to_date, "field 'mFirmwareUpToDateBadge'");
    view = finder.findRequiredView(source, R.id.setings_your_wheel_firmware_version_value, "field 'firmwareVersionText'");
    target.firmwareVersionText = finder.castView(view, R.id.setings_your_wheel_firmware_version_value, "field 'firmwareVersionText'");
    view = finder.findRequiredView(source, R.id.settings_your_wheel_serial, "field 'mWheelSerial'");
    target.mWheelSerial = finder.castView(view, R.id.settings_your_wheel_serial, "field 'mWheelSerial'");
    view = finder.findRequiredView(source, R.id.change_wheel_name_value, "field 'mWheelNameEditText'");
    target.mWheelNameEditText = finder.castView(view, R.id.change_wheel_name_value, "field 'mWheelNameEditText'");
    view = finder.findRequiredView(source, R.id.settings_your_wheel_disconnect, "field 'mDisconnectButton' and method 'onDisconnectClick'");
    target.mDisconnectButton = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a double tap runs onDisconnectClick once and opens one dialog. The same applies
    // to every listener below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDisconnectClick();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_your_wheel_tire_settings_button_text, "field 'mTireSettingsButtonText'");
    target.mTireSettingsButtonText = finder.castView(view, R.id.settings_your_wheel_tire_settings_button_text, "field 'mTireSettingsButtonText'");
    view = finder.findRequiredView(source, R.id.settings_your_wheel_tire_settings, "field 'mTireSettingsButton' and method 'onTireSettingsClick'");
    target.mTireSettingsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTireSettingsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tire_size_text, "field 'mTireSizeText'");
    target.mTireSizeText = finder.castView(view, R.id.tire_size_text, "field 'mTireSizeText'");
    view = finder.findRequiredView(source, R.id.settings_your_wheel_tire_settings_badge, "field 'mTireSizeBadge'");
    target.mTireSizeBadge = finder.castView(view, R.id.settings_your_wheel_tire_settings_badge, "field 'mTireSizeBadge'");
    view = finder.findRequiredView(source, R.id.settings_your_wheel_calibrate, "field 'mCalibrateButton' and method 'onCalibrateClick'");
    target.mCalibrateButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCalibrateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.calibrate_button_text, "field 'mCalibrateButtonText'");
    target.mCalibrateButtonText = finder.castView(view, R.id.calibrate_button_text, "field 'mCalibrateButtonText'");
    // Views bound only for a method stay in the local variable and are not stored on the fragment,
    // so unbind has nothing to clear for them. Each listener reaches the fragment through the
    // captured target.
    view = finder.findRequiredView(source, R.id.tire_settings_info, "method 'onTireSizeInfoClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTireSizeInfoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_your_wheel_manage_guests, "method 'onGuestAccessClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGuestAccessClick();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_your_wheel_report_issue, "method 'onReportIssueClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReportIssueClick();
      }
    });
    view = finder.findRequiredView(source, R.id.max_assist_speed_info, "method 'onMaxSpeedAssistInfoButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMaxSpeedAssistInfoButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.sleep_timeout_info, "method 'onSleepTimeOutInfoButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSleepTimeOutInfoButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.back, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  /**
   * Nulls exactly the twenty fields that bind filled, so the fragment keeps no references into the
   * destroyed view tree; listeners set by bind stay on the views. Fragment code that runs after
   * this must not assume these fields are set.
   */
  @Override public void unbind(T target) {
    target.mConnectionWarning = null;
    target.mSleepTimeoutSeekbar = null;
    target.mSleepTimeoutText = null;
    target.mMaxSpeedText = null;
    target.mDecrementMaxSpeedButton = null;
    target.mIncrementMaxSpeedButton = null;
    target.mUpdateFirmwareButton = null;
    target.mUpdateFirmwareText = null;
    target.mUpdateWheelBadge = null;
    target.mFirmwareUpToDateBadge = null;
    target.firmwareVersionText = null;
    target.mWheelSerial = null;
    target.mWheelNameEditText = null;
    target.mDisconnectButton = null;
    target.mTireSettingsButtonText = null;
    target.mTireSettingsButton = null;
    target.mTireSizeText = null;
    target.mTireSizeBadge = null;
    target.mCalibrateButton = null;
    target.mCalibrateButtonText = null;
  }
}
