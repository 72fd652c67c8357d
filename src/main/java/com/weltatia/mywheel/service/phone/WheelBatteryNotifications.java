/*
 * Keeps a battery-level notification in step with wheel data arriving on the Otto bus. The chosen
 * icon style is saved in shared preferences as its enum ordinal, changed on RequestIconStyleEvent,
 * rebroadcast as IconStyleEvent and produced for new subscribers. Each battery reading becomes a
 * whole percentage that picks a style-specific drawable. The foreground battery service is
 * restarted only when that percentage changes, and a disconnect stops the service and clears the
 * last value.
 */
package com.weltatia.mywheel.service.phone;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.ForegroundServiceManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.WheelDataServiceCollector;
import com.weltatia.mywheel.service.bluetooth.models.WheelConnectionState;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.sharedui.common.UiUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Manages updates and status request from the UI for wheel battery percentage
 */
@Singleton
public class WheelBatteryNotifications {

    /**
     * Different icons styles for the battery meter
     */
    public enum IconStyle {
        CIRCULAR,
        FILLUP
    }

    /**
     * Stores the style ordinal; the default of 1 selects FILLUP.
     */
    static final String KEY_STYLE_PREF = "KEY_STYLE_PREF";

    protected Bus mBus;
    protected IconStyle mCurrentStyle;
    protected SharedPrefUtils mSharedPrefUtils;
    protected ForegroundServiceManager mServiceManager;

    /**
     * -1 means no reading since construction or the last disconnect, so a first reading other than
     * -1 always starts the service.
     */
    protected Double mPercentCharge = -1d;

    @Inject
    public WheelBatteryNotifications(final Bus bus, final SharedPrefUtils sharedPrefUtils,
            final ForegroundServiceManager serviceManager) {
        final int style = sharedPrefUtils.getInt(KEY_STYLE_PREF, 1);
        // Saved ordinals index values() directly, so reordering IconStyle changes what stored
        // values mean, and an out-of-range value throws here.
        mCurrentStyle = IconStyle.values()[style];
        mSharedPrefUtils = sharedPrefUtils;
        mBus = bus;
        mServiceManager = serviceManager;
        // Registration comes after mCurrentStyle is set, because registering the producer makes
        // Otto call it for subscribers that already exist.
        mBus.register(this);
    }

    // Produce the current icon style for new subscribers
    @Produce
    public IconStyleEvent produceCurrentStyle() {
        return new IconStyleEvent(mCurrentStyle);
    }

    @Subscribe
    public void onWheelDisconnected(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
        // Other connection states are ignored, so the service and the last percentage survive
        // them.
        if (event.getState() == WheelConnectionState.DISCONNECTED) {
            mServiceManager.stopService(ForegroundServiceManager.ForegroundService.BATTERY);
            mPercentCharge = -1d;
        }
    }

    // Receive request from UI to update battery icon type for notification
    @Subscribe
    public void onBatteryIconRequest(final RequestIconStyleEvent event) {
        mCurrentStyle = event.style;
        // Saved before broadcasting so the style survives restarts. The notification icon itself
        // is not refreshed until a reading with a different percentage arrives.
        mSharedPrefUtils.save(KEY_STYLE_PREF, event.style.ordinal());
        mBus.post(new IconStyleEvent(mCurrentStyle));
    }

    // Receive WheelDataServiceCollector.WheelBatteryDataEvent to trigger notification
    @Subscribe
    public void onWheelBatteryDataUpdate(final WheelDataServiceCollector.WheelBatteryDataEvent event) {
        // The raw charge is scaled to percent, adjusted by UiUtils, then rounded up, so 72.1
        // becomes 73.0 and readings within the same whole percent compare equal.
        final Double percentCharge = Math.ceil(UiUtils.scaleBatteryPercentage(100.0 *
                event.getWheelBatteryData().getBatteryCharge()));
        final int drawableId = getIcon(percentCharge);

        // Double.equals compares values. mPercentCharge is updated only when the service is
        // restarted.
        if (!percentCharge.equals(mPercentCharge)) {
            mPercentCharge = percentCharge;
            mServiceManager.startBatteryService(drawableId, percentCharge);
        }
    }

    // Get correct icon id based on percentCharge and icon style
    protected int getIcon(double percentCharge) {
        // Thresholds are strict. For the whole values passed from onWheelBatteryDataUpdate: 86 and
        // above is full, 61 to 85 is the 75 icon, 36 to 60 is 50, 11 to 35 is 25, and 10 and below
        // is empty. So 85 picks the 75 icon.
        return percentCharge > 85 ? getFullIcon() :
                percentCharge > 60 ? get75Icon() :
                        percentCharge > 35 ? get50Icon() :
                                percentCharge > 10 ? get25Icon() : getEmptyIcon();
    }


    // Get 100 icon for current style
    private int getFullIcon() {
        // Each icon getter maps both styles; an IconStyle value added without a case here reaches
        // default and throws.
        switch (mCurrentStyle) {
            case CIRCULAR:
                return R.drawable.monoroll_100;
            case FILLUP:
                return R.drawable.monofillup_100;
            default:
                throw new IllegalStateException("Unable to find specified battery icon");
        }
    }

    // Get 75 icon for current style
    private int get75Icon() {
        switch (mCurrentStyle) {
            case CIRCULAR:
                return R.drawable.monoroll_75;
            case FILLUP:
                return R.drawable.monofillup_75;
            default:
                throw new IllegalStateException("Unable to find specified battery icon");
        }
    }

    // Get 50 icon for current style
    private int get50Icon() {
        switch (mCurrentStyle) {
            case CIRCULAR:
                return R.drawable.monoroll_50;
            case FILLUP:
                return R.drawable.monofillup_50;
            default:
                throw new IllegalStateException("Unable to find specified battery icon");
        }
    }

    // Get 25 icon for current style
    private int get25Icon() {
        switch (mCurrentStyle) {
            case CIRCULAR:
                return R.drawable.monoroll_25;
            case FILLUP:
                return R.drawable.monofillup_25;
            default:
                throw new IllegalStateException("Unable to find specified battery icon");
        }
    }

    private int getEmptyIcon() {
        switch (mCurrentStyle) {
            case CIRCULAR:
                return R.drawable.monoroll_0;
            case FILLUP:
                return R.drawable.monofillup_0;
            default:
                throw new IllegalStateException("Unable to find specified battery icon");
        }
    }

    /**
     * Carries the current style to subscribers. It is posted after each change and produced on
     * registration.
     */
    public static class IconStyleEvent {
        public final IconStyle style;

        public IconStyleEvent(final IconStyle style) {
            this.style = style;
        }
    }


    /**
     * Posted to ask for a style change; onBatteryIconRequest saves it and answers with
     * IconStyleEvent.
     */
    public static class RequestIconStyleEvent {

        public final IconStyle style;

        public RequestIconStyleEvent(final IconStyle style) {
            this.style = style;
        }
    }
}
