/*
 * Shows and stores the wheel's electronic braking settings: an on/off switch and a sensitivity
 * slider kept in shared preferences under two keys. Injection in onCreate must run before
 * onCreateView, because building the view reads the stored values and the device collector. The
 * controls are usable only when a wheel serial is known and its firmware is not older than the
 * minimum version, and that check is repeated when a wheel connects or its firmware version is
 * read. Changes reach the rest of the app as an EBrakingSettingsUpdateEvent on the bus. A switch
 * change posts at once while the fragment is resumed, and a slider change posts when the fragment
 * pauses or the ride screen is shown.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.SpUtils;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.sharedui.common.BadgeManager;
import com.weltatia.mywheel.ui.RideFragment;

import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

public class SettingsElectronicBrakingFragment extends ProfileRootFragment {

    /**
     * Compared through SpUtils.versionIsLessThan; firmware reported as older than this disables
     * both controls and shows the old-firmware message.
     */
    private static final String MIN_EBRAKING_FIRMWARE_VERSION_PREFIX = "1.6.0";
    public static final String EBRAKING_SWITCH = "EBRAKING_SWITCH";
    /**
     * The sensitivity is read and written with a default of 70 in two places, and both defaults
     * must stay equal or the change check would misfire when nothing is stored yet.
     */
    public static final String EBRAKING_SENSITIVITY = "EBRAKING_SENSITIVITY";

    @Bind(R.id.e_braking_sensitivity_slider)
    protected SeekBar sensitivityBar;
    @Bind(R.id.ebraking_control)
    protected SwitchCompat eBrakingControl;
    @Inject public Context mContext;
    @Bind(R.id.sensitivity_container)
    protected View sensitivityContainer;
    @Bind(R.id.e_braking_not_connected_message)
    protected TextView eBrakingErrorMessage;
    @Inject public DeviceInfoServiceCollector mDeviceInfoServiceCollector;

    @Inject
    public BadgeManager mBadgeManager;

    @Inject public SharedPrefUtils mSharedPrefUtils;

    public static SettingsElectronicBrakingFragment newInstance() {
        return new SettingsElectronicBrakingFragment();
    }

    @OnClick(R.id.back)
    public void onBack() {
        onBackPressed();
    }

    @Subscribe
    public void onRideScreenShownEvent(RideFragment.RideScreenShownEvent event) {
        saveEBrakingSettings();
    }

    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
        // Only a connection re-runs the firmware check; other states leave the controls as they
        // were.
        switch (event.getState()) {
            case CONNECTED:
                updateUIStatus();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onFirmwareRead(DeviceInfoServiceCollector.FirmwareVersionReadEvent event) {
        updateUIStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opening this screen clears the braking badge on every resume.
        mBadgeManager.setEBrakingStatus(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast assumes the host activity is a CoreServiceActivity and throws
        // ClassCastException otherwise.
        CoreServiceActivity activity = (CoreServiceActivity) getActivity();
        activity.getSpDaggerComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the injected context with the host activity for the rest of the fragment's use.
        mContext = getActivity();
        SegmentUtils.tagScreen("PROFILE_CATEGORY", "Electronic Braking", mContext);
        mRootView = inflater.inflate(R.layout.electronic_braking_fragment, container, false);
        // Binding must come before the next lines, which use the bound slider and switch.
        ButterKnife.bind(this, mRootView);

        // With nothing stored, the slider starts at 70.
        sensitivityBar.setProgress(mSharedPrefUtils.getInt(EBRAKING_SENSITIVITY, 70));
        eBrakingControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSharedPrefUtils.save(EBRAKING_SWITCH, isChecked);
                setSensitivityEnabled(isChecked);
                // The rider's switch goes to the wheel; restoring it in onCreateView does not
                if (isResumed()) mBus.post(new EBrakingSettingsUpdateEvent());
            }
        });
        // The listener is attached first, so if this changes the checked state it runs, writes the
        // same value back and syncs the slider's enabled state without posting. The switch is on
        // by default when nothing is stored.
        eBrakingControl.setChecked(mSharedPrefUtils.getBool(EBRAKING_SWITCH, true));

        // Runs after the switch is restored, so the firmware check decides the final enabled
        // state.
        updateUIStatus();

        return mRootView;
    }

    /**
     * Hides the message, then disables or re-enables. When the firmware is new enough, the switch is
     * enabled and the sensitivity follows the switch state.
     */
    private void updateUIStatus() {
        // Hiding the message first means it stays visible only when one of the failure branches
        // below shows it again.
        eBrakingErrorMessage.setVisibility(View.GONE);

        String wheelId = mDeviceInfoServiceCollector.getWheelSerial();
        if (wheelId != null) {
            String firmwareVersion = mDeviceInfoServiceCollector.getFirmwareVersionForSerial(wheelId);
            if (StringUtils.isNotBlank(firmwareVersion)) {
                if (SpUtils.versionIsLessThan(firmwareVersion, MIN_EBRAKING_FIRMWARE_VERSION_PREFIX)) {
                    setControlsEnabled(false, R.string.e_braking_old_firmware);
                } else {
                    eBrakingControl.setEnabled(true);
                    // With compatible firmware, the slider is usable only while the switch is on.
                    setSensitivityEnabled(eBrakingControl.isChecked());
                }
            } else {
                setControlsEnabled(false, R.string.e_braking_no_firmware);
            }
        } else {
            setControlsEnabled(false, R.string.e_braking_not_connected);
        }
    }

    private void setControlsEnabled(boolean status, int messageId) {
        eBrakingControl.setEnabled(status);
        // Disabling the controls also disables and dims the slider, whatever the switch state is.
        setSensitivityEnabled(status);
        if (!status) {
            eBrakingErrorMessage.setVisibility(View.VISIBLE);
            eBrakingErrorMessage.setText(messageId);
        }
    }

    private void setSensitivityEnabled (boolean status) {
        sensitivityBar.setEnabled(status);
        if (status) {
            sensitivityContainer.setAlpha(1.0f);
        } else {
            // A disabled slider's container is drawn at 30% opacity and an enabled one at full
            // opacity.
            sensitivityContainer.setAlpha(0.3f);
        }
    }

    @Override
    public void onPause() {
        // Each time the fragment leaves the foreground, a changed slider value is stored before
        // the base class pauses.
        saveEBrakingSettings();
        super.onPause();
    }

    protected void saveEBrakingSettings() {
        // Posts only when the slider differs from the stored value. For example, stored 70 and
        // slider 55 saves 55 and posts once, while a slider still at 70 does nothing.
        final int originalValue = mSharedPrefUtils.getInt(EBRAKING_SENSITIVITY, 70);
        final int newValue = sensitivityBar.getProgress();
        if (originalValue != newValue) {
            mSharedPrefUtils.save(EBRAKING_SENSITIVITY, newValue);
            mBus.post(new EBrakingSettingsUpdateEvent());
        }
    }

    /**
     * Carries no data; it only signals that the stored braking switch or sensitivity changed.
     */
    public static class EBrakingSettingsUpdateEvent {

    }
}
