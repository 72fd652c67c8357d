/*
 * Gates firmware updates on phone and wheel battery levels and turns updater status events into
 * text and panel changes on the attached fragment. One instance registers itself on the bus when
 * it is built. onFirmwareClick checks the batteries and starts the update. If no wheel battery
 * data has arrived yet, it marks the update pending, and the next battery event that passes the
 * check starts it. onTakeView must come before status events, which call the fragment directly.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.bluetooth.FirmwareUpdateTimeCalculator;
import com.weltatia.mywheel.service.bluetooth.FirmwareUpdater;
import com.weltatia.mywheel.service.bluetooth.WheelDataServiceCollector;
import com.weltatia.mywheel.service.bluetooth.models.WheelBatteryData;
import com.weltatia.mywheel.service.phone.PhoneBatteryMonitor;
import com.weltatia.mywheel.ui.PopupHandler;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SettingsUpdatePresenter {

    /**
     * Levels are compared with <, so a phone at exactly 25 and a wheel at exactly 5 both pass.
     */
    public static final int MIN_PHONE_BATTERY_PERCENT_REQUIRED = 25;
    public static final int MIN_WHEEL_BATTERY_PERCENT_REQUIRED = 5;

    public FirmwareUpdater mFirmwareUpdater;
    public Context mContext;
    public Bus mBus;
    /**
     * Set by onTakeView and never cleared here; a status event arriving while it is null fails.
     */
    protected SettingsUpdateFragment mUpdateFragment;
    /**
     * Null until the first wheel battery event; checkBatteryLevels treats null as "not yet known".
     */
    protected WheelBatteryData mWheelBattery;
    protected PhoneBatteryMonitor mPhoneBatteryMonitor;
    /**
     * True while an update waits for wheel battery data.
     */
    protected boolean pendingUpdate;

    @Inject
    public SettingsUpdatePresenter(
            FirmwareUpdater firmwareUpdater, Context context, Bus bus,
            PhoneBatteryMonitor phoneBatteryMonitor) {

        mFirmwareUpdater = firmwareUpdater;
        mContext = context;
        mBus = bus;
        mPhoneBatteryMonitor = phoneBatteryMonitor;
        pendingUpdate = false;
        // Registering in the constructor is what makes the two handlers below receive events.
        mBus.register(this);
    }

    protected void onTakeView(SettingsUpdateFragment view) {
        mUpdateFragment = view;
    }

    /*
    SQUARE EVENT BUS
     */
    @Subscribe
    public void onWheelBatteryChangedEvent(WheelDataServiceCollector.WheelBatteryDataEvent event) {
        mWheelBattery = event.getWheelBatteryData();
        // start an update that was waiting for battery data once the levels allow it
        if (pendingUpdate && checkBatteryLevels(mContext)) {
            // Cleared before starting, so a later battery event cannot start the update a second
            // time. This path uses the injected updater without calling resetUpdater.
            pendingUpdate = false;
            mFirmwareUpdater.updateWheelFirmware();
        }
    }

    @Subscribe
    public void onFirmwareUpdateStatus(FirmwareUpdateTimeCalculator.FirmwareUpdateStatusEvent event) {
        // Any non-idle state forces the updating panel; IDLE leaves the current panel as it is.
        if (event.getState() != FirmwareUpdater.UpdaterState.IDLE) {
            mUpdateFragment.setUpdateInProgressViewVisible();
        }

        // IDLE keeps this empty string, so the grey text is cleared.
        String message = "";
        switch (event.getState()) {
            case IDLE:
                break;

            case FIRMWARE_ERASE:
                message = mContext.getString(R.string.firmware_erase_message);
                break;

            case FIRMWARE_SEND_BLOCK:
                message = mContext.getString(R.string.update_in_progress);
                break;

            case FIRMWARE_VALIDATE_CHECKSUM:
                message = mContext.getString(R.string.firmware_validate_checksum_message);
                break;

            case FIRMWARE_RESTART_INTO_BOOTLOADER:
                message = mContext.getString(R.string.firmware_restart_message);
                break;

            case FIRMWARE_RESTART_INTO_APP:
                message = mContext.getString(R.string.firmware_restart_message);
                break;

            // States without their own message fall back to the generic in-progress text.
            default:
                message = mContext.getString(R.string.update_in_progress);
                break;
        }

        mUpdateFragment.setGreyText(message);
    }

    /**
     * Returns true only when both levels are known and high enough; each failure posts one popup.
     * For example, phone 20 and wheel 3 post the combined message, phone 30 and wheel 4 post the
     * wheel message, and phone 25 with wheel 5 return true. With no wheel data it returns false,
     * posts nothing and marks the update pending.
     */
    protected boolean checkBatteryLevels(Context context) {
        boolean result = false;
        // if there's no battery info, don't allow the update yet
        StringBuilder sb = new StringBuilder();
        if (mWheelBattery == null) {
            pendingUpdate = true;
        } else if (mPhoneBatteryMonitor.getBatteryPercent() < SettingsUpdatePresenter.MIN_PHONE_BATTERY_PERCENT_REQUIRED &&
                mWheelBattery.getBatteryChargePercent() < SettingsUpdatePresenter.MIN_WHEEL_BATTERY_PERCENT_REQUIRED) {
            sb.append(context.getString(R.string.cannot_update_both_battery));
            mBus.post(new PopupHandler.PopupEvent(
                    context.getString(R.string.cannot_update_firmware),
                    sb.toString()));
        } else if (mPhoneBatteryMonitor.getBatteryPercent() < SettingsUpdatePresenter.MIN_PHONE_BATTERY_PERCENT_REQUIRED) {
            sb.append(context.getString(R.string.cannot_update_phone_battery));
            mBus.post(new PopupHandler.PopupEvent(
                    context.getString(R.string.cannot_update_firmware),
                    sb.toString()));
        } else if (mWheelBattery.getBatteryChargePercent() < SettingsUpdatePresenter.MIN_WHEEL_BATTERY_PERCENT_REQUIRED) {
            sb.append(context.getString(R.string.cannot_update_wheel_battery));
            mBus.post(new PopupHandler.PopupEvent(
                    context.getString(R.string.cannot_update_firmware),
                    sb.toString()));
        } else {
            // battery is fine, update
            result = true;
        }
        // false covers both a rejected level and the deferred case.
        return result;
    }


    /**
     * The updater passed by the caller is the one reset and started.
     */
    protected void onFirmwareClick(Context context, FirmwareUpdater firmwareUpdater) {
        // Nothing starts when the check fails. In the deferred case, the start comes later from
        // onWheelBatteryChangedEvent through mFirmwareUpdater.
        if (this.checkBatteryLevels(context)) {
            firmwareUpdater.resetUpdater();
            firmwareUpdater.updateWheelFirmware();
        }

    }
}
