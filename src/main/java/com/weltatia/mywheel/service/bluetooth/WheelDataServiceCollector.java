/*
 * Tracks the live data of a connected wheel over Bluetooth characteristics and republishes each
 * decoded update on the Otto bus. When the data service is found, the wheel state is read and
 * subscribed. A valid state, together with an access level other than UNAUTHORIZED, then starts a
 * config read and subscriptions to the three streaming characteristics. Incoming characteristic
 * bytes are routed by UUID to a handler that parses them, caches the latest value and posts a
 * typed WheelUpdateEvent subclass. A disconnect event clears every cached value, the retry count
 * and the reading flag so the sequence can start again.
 */
package com.weltatia.mywheel.service.bluetooth;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.bluetooth.models.WheelAccessLevel;
import com.weltatia.mywheel.service.bluetooth.models.WheelBatteryData;
import com.weltatia.mywheel.service.bluetooth.models.WheelConfigData;
import com.weltatia.mywheel.service.bluetooth.models.WheelData1;
import com.weltatia.mywheel.service.bluetooth.models.WheelData2;
import com.weltatia.mywheel.service.bluetooth.models.WheelDataParser;
import com.weltatia.mywheel.service.bluetooth.models.WheelState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_AVAILABLE_LOGS;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_BATTERY_DATA;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_COMMAND;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_DEBUG;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_LOG_DATA;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_RIDING_MODE;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_WHEEL_CONFIG;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_WHEEL_DATA_1;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_WHEEL_DATA_2;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_WHEEL_STATE;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.CPHWHEEL_DATA_SERVICE;

public class WheelDataServiceCollector {

    /**
     * Indexed by bit position in the change-flags word of wheel data 1: bit 0 is command, bit 1
     * config, bit 2 riding mode and bit 3 debug. Reordering this array changes which
     * characteristic each flag re-reads.
     */
    private static final UUID[] NOTIFICATION_CHARS = new UUID[]{
            CPHWHEEL_DATA_CHAR_COMMAND,
            CPHWHEEL_DATA_CHAR_WHEEL_CONFIG,
            CPHWHEEL_DATA_CHAR_RIDING_MODE,
            CPHWHEEL_DATA_CHAR_DEBUG
    };

    /**
     * Characteristics subscribed in one batch once the wheel is ready. The list is static and
     * filled once at class load, so every instance shares it.
     */
    private static final List<UUID> mWheelDataChars = new ArrayList<>();
    static {
        mWheelDataChars.add(CPHWHEEL_DATA_CHAR_WHEEL_DATA_1);
        mWheelDataChars.add(CPHWHEEL_DATA_CHAR_WHEEL_DATA_2);
        mWheelDataChars.add(CPHWHEEL_DATA_CHAR_BATTERY_DATA);
    }

    private final SpDeviceCommunicationManager mSpDeviceCommunicationManager;
    private final DetailedEventLogCollector mDetailedEventLogCollector;
    private final Bus mBus;

    private WheelData1 mLastWheelData1 = null;
    private WheelData2 mLastWheelData2 = null;
    private WheelState mLastWheelState = null;
    private WheelBatteryData mLastWheelBatteryData = null;
    private WheelConfigData mLastWheelConfigData = null;
    private String mLastRidingMode = null;
    private WheelAccessLevel mAccessLevel = null;

    /**
     * Counts wheel-state reads that handleWheelState judged empty; it is reset to zero after the
     * register command is sent or on disconnect.
     */
    private int mStateRetryCount;
    /**
     * Becomes true on the first battery-data notification and then blocks further subscription
     * attempts until a disconnect resets it.
     */
    private boolean mIsReadingData = false;

    public WheelDataServiceCollector(SpDeviceCommunicationManager deviceCommunicationManager, Bus bus) {
        mSpDeviceCommunicationManager = deviceCommunicationManager;
        mDetailedEventLogCollector = new DetailedEventLogCollector(deviceCommunicationManager, bus);
        mBus = bus;
        // From this point on, the two @Subscribe methods below receive connection and access-level
        // events.
        mBus.register(this);
    }

    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
        // Only DISCONNECTED is handled; other states leave the cached data untouched.
        switch (event.getState()) {
            case DISCONNECTED:
                mLastWheelData1 = null;
                mLastWheelData2 = null;
                mLastWheelState = null;
                mLastWheelBatteryData = null;
                mLastWheelConfigData = null;
                mLastRidingMode = null;
                mAccessLevel = null;
                mIsReadingData = false;
                mStateRetryCount = 0;
                break;
        }
    }

    @Subscribe
    public void onAccessLevelChange(WheelAuthManager.AccessLevelEvent event) {
        // A new access level can unblock subscription if a wheel state has already arrived,
        // because the gate re-checks every condition.
        mAccessLevel = event.getAccessLevel();
        subscribeToWheelDataChars();
    }

    /**
     * Dispatches a notification or read result by characteristic UUID. The two log characteristics
     * go to the event-log collector, and any UUID not listed is ignored.
     */
    public void handleWheelCharactersticUpdate(UUID charactersticUUID, byte[] data) {

        if (charactersticUUID.equals(CPHWHEEL_DATA_CHAR_WHEEL_DATA_1)) {
            handleWheelData1(data);
        } else if (charactersticUUID.equals(CPHWHEEL_DATA_CHAR_WHEEL_DATA_2)) {
            handleWheelData2(data);
        }  else if (charactersticUUID.equals(CPHWHEEL_DATA_CHAR_WHEEL_STATE)) {
            handleWheelState(data);
        } else if (charactersticUUID.equals(CPHWHEEL_DATA_CHAR_BATTERY_DATA)) {
            handleWheelBatteryData(data);
        } else if (charactersticUUID.equals(CPHWHEEL_DATA_CHAR_RIDING_MODE)) {
            handleRidingMode(data);
        } else if (charactersticUUID.equals(CPHWHEEL_DATA_CHAR_WHEEL_CONFIG)) {
            handleWheelConfig(data);
        } else if (charactersticUUID.equals(CPHWHEEL_DATA_CHAR_AVAILABLE_LOGS)) {
            getDetailedEventLogCollector().handleAvailableLogs(data);
        } else if (charactersticUUID.equals(CPHWHEEL_DATA_CHAR_LOG_DATA)) {
            getDetailedEventLogCollector().handleLogData(data);
        }
    }

    public void onDataServiceFound() {
        getDetailedEventLogCollector().onDataServiceFound();
        SpDeviceCommunicationManager spDeviceCommunicationManager = getSpDeviceCommunicationManager();
        // The read fetches the current state at once, while the subscription delivers later
        // changes. Both arrive in handleWheelState, which drives the rest of the setup.
        spDeviceCommunicationManager.requestRead(CPHWHEEL_DATA_SERVICE, CPHWHEEL_DATA_CHAR_WHEEL_STATE, null);
        spDeviceCommunicationManager.requestSubscribe(CPHWHEEL_DATA_SERVICE, CPHWHEEL_DATA_CHAR_WHEEL_STATE, null);
    }

    public void readWheelConfig() {
        getSpDeviceCommunicationManager().requestRead(CPHWHEEL_DATA_SERVICE, CPHWHEEL_DATA_CHAR_WHEEL_CONFIG, null);
    }

    /**
     * Called both when a state is parsed and when the access level changes, so it proceeds once
     * both are in place. A null access level passes, because only UNAUTHORIZED blocks. Until
     * battery data sets mIsReadingData, each valid state notification repeats the config read and
     * the subscription requests.
     */
    private void subscribeToWheelDataChars() {
        // Application state 85 means the wheel is in its bootloader
        if (mLastWheelState == null
                || WheelState.APPLICATION_STATE_BOOTLOADING == mLastWheelState.getApplicationStateCode()
                || WheelAccessLevel.UNAUTHORIZED == mAccessLevel
                || mIsReadingData) {
            return;
        }

        readWheelConfig();

        SpDeviceCommunicationManager spDeviceCommunicationManager = getSpDeviceCommunicationManager();
        for (UUID uuid : mWheelDataChars) {
            spDeviceCommunicationManager.requestSubscribe(CPHWHEEL_DATA_SERVICE, uuid, null);
        }
    }

    private void handleWheelData1(byte[] data) {
        WheelDataParser.WheelDataAndChangeFlags wheelDataAndChangeFlags = WheelDataParser.parseWheelData1(data);
        mLastWheelData1 = wheelDataAndChangeFlags.getWheelData1();
        mBus.post(new WheelData1Event(mLastWheelData1));
        handleChangeFlags(wheelDataAndChangeFlags.getChangeFlags());
    }

    private void handleWheelData2(byte[] data) {
        mLastWheelData2 = WheelDataParser.parseWheelData2(data);
        mBus.post(new WheelData2Event(mLastWheelData2));
    }

    private void handleWheelState(byte[] data) {
        // Example: starting from zero, eight empty reads raise the count to 8. On the next call
        // the count is over 7, so the register command is sent and the count is reset, and that
        // call's data is dropped even if it is non-zero.
        if (7 < mStateRetryCount) {
            // Too many empty state reads: send register command 0xCA to the wheel
            getSpDeviceCommunicationManager().getRegister((byte) -54, new byte[]{});
            mStateRetryCount = 0;
        } else if (!ByteUtils.isNonZeroData(data)) {
            // Empty state, read it again
            getSpDeviceCommunicationManager().requestRead(CPHWHEEL_DATA_SERVICE, CPHWHEEL_DATA_CHAR_WHEEL_STATE, null);
            mStateRetryCount++;
        } else {
            // A non-empty state does not reset mStateRetryCount, so earlier empty reads still
            // count toward the limit.
            final WheelState state = WheelDataParser.parseWheelState(data);
            mLastWheelState = state;
            // The event is posted whether or not the subscription gate below lets the data
            // subscriptions start.
            mBus.post(new WheelStateEvent(state));

            subscribeToWheelDataChars();
        }
    }

    private void handleWheelBatteryData(byte[] data) {
        // Set before parsing on every battery notification; once it is true,
        // subscribeToWheelDataChars returns early until disconnect.
        mIsReadingData = true;
        mLastWheelBatteryData = WheelDataParser.parseWheelBatteryData(data);
        mBus.post(new WheelBatteryDataEvent(mLastWheelBatteryData));
    }

    private void handleRidingMode(byte[] data) {
        mLastRidingMode = WheelDataParser.parseRidingModeData(data);
        // The raw bytes travel with the parsed mode, so subscribers can read both from one event.
        mBus.post(new RidingModeFromWheelEvent(data, mLastRidingMode));
    }

    private void handleWheelConfig(byte[] data) {
        // When isNonZeroData reports false, another read is requested unless the wheel is in its
        // bootloader. In the bootloader, the same bytes are parsed and posted as they are.
        if (!ByteUtils.isNonZeroData(data) && !isInBootloader()) {
            readWheelConfig();
        } else {
            mLastWheelConfigData = WheelDataParser.parseWheelConfig(data);
            mBus.post(new WheelConfigDataEvent(mLastWheelConfigData));
        }
    }

    public boolean isInBootloader() {
        // False when no state has been received yet or since the last disconnect.
        return mLastWheelState != null && mLastWheelState.getApplicationStateCode() == WheelState.APPLICATION_STATE_BOOTLOADING;
    }

    private SpDeviceCommunicationManager getSpDeviceCommunicationManager() {
        return mSpDeviceCommunicationManager;
    }

    private DetailedEventLogCollector getDetailedEventLogCollector() {
        return mDetailedEventLogCollector;
    }

    private void handleChangeFlags(int changeFlags) {
        // Zero means nothing changed, so no reads are issued.
        if (changeFlags == 0) {
            return;
        }

        // Example: changeFlags 0b0101 sets bits 0 and 2, so the command and riding-mode
        // characteristics are re-read. Bits above 3 have no entry and are ignored. Math.pow gives
        // doubles cast to 1, 2, 4 and 8.
        for (int i = 0; i < NOTIFICATION_CHARS.length; i++) {
            int flag = (int) Math.pow(2, i);
            if ((changeFlags & flag) == flag) {
                UUID uuid = NOTIFICATION_CHARS[i];
                getSpDeviceCommunicationManager().requestRead(CPHWHEEL_DATA_SERVICE, uuid, null);
            }
        }
    }

    /**
     * Returns null before the first battery notification or after a disconnect.
     */
    public WheelBatteryData getWheelBatteryData() {
        return mLastWheelBatteryData;
    }

    /**
     * Carries one payload, chosen by the constructor used, and type records which one. Getters for
     * the other payloads return null, so check getType first.
     */
    public static class WheelUpdateEvent {

        public enum WheelUpdateEventType {
            WHEEL_DATA1, WHEEL_DATA2, WHEEL_STATE, WHEEL_BATTERY, WHEEL_CONFIG, WHEEL_MODES
        }

        private WheelUpdateEventType type;
        private WheelState mWheelState;
        private WheelBatteryData mWheelBatteryData;
        private WheelConfigData mWheelConfigData;
        private WheelData1 mWheelData1;
        private WheelData2 mWheelData2;
        private byte[] mRidingData;
        private String mRidingMode;

        WheelUpdateEvent(WheelState wheelState) {
            mWheelState = wheelState;
            type = WheelUpdateEventType.WHEEL_STATE;
        }

        WheelUpdateEvent(WheelBatteryData wheelBatteryData) {
            mWheelBatteryData = wheelBatteryData;
            type = WheelUpdateEventType.WHEEL_BATTERY;
        }

        WheelUpdateEvent(WheelConfigData wheelConfigData) {
            mWheelConfigData = wheelConfigData;
            type = WheelUpdateEventType.WHEEL_CONFIG;
        }

        WheelUpdateEvent(WheelData1 wheelData1) {
            mWheelData1 = wheelData1;
            type = WheelUpdateEventType.WHEEL_DATA1;
        }

        WheelUpdateEvent(WheelData2 wheelData2) {
            mWheelData2 = wheelData2;
            type = WheelUpdateEventType.WHEEL_DATA2;
        }

        WheelUpdateEvent(byte[] data, String parsedMode) {
            mRidingData = data;
            mRidingMode = parsedMode;
            type = WheelUpdateEventType.WHEEL_MODES;
        }

        public WheelUpdateEventType getType() {
            return type;
        }

        public WheelState getWheelState() {
            return mWheelState;
        }

        public WheelBatteryData getWheelBatteryData() {
            return mWheelBatteryData;
        }

        public WheelConfigData getWheelConfigData() {
            return mWheelConfigData;
        }

        public WheelData1 getWheelData1() {
            return mWheelData1;
        }

        public WheelData2 getWheelData2() {
            return mWheelData2;
        }

        public String getRidingMode() {
            return mRidingMode;
        }

        /**
         * Returns the very array given to the constructor, not a copy, so the raw riding-mode
         * bytes are shared with the poster.
         */
        public byte[] getRidingData() { return mRidingData; }
    }

    /**
     * Each kind of update gets its own event class, so an Otto subscriber receives one kind by
     * declaring that class as its parameter type.
     */
    public static class WheelData1Event extends WheelUpdateEvent {
        WheelData1Event(WheelData1 wheelData1) {
            super(wheelData1);
        }
    }

    public static class WheelData2Event extends WheelUpdateEvent {
        public WheelData2Event(WheelData2 wheelData2) {
            super(wheelData2);
        }
    }

    public static class WheelStateEvent extends WheelUpdateEvent {
        public WheelStateEvent(WheelState wheelState) {
            super(wheelState);
        }
    }

    public static class WheelBatteryDataEvent extends WheelUpdateEvent {
        public WheelBatteryDataEvent(WheelBatteryData wheelBatteryData) {
            super(wheelBatteryData);
        }
    }

    public static class WheelConfigDataEvent extends WheelUpdateEvent {
        public WheelConfigDataEvent(WheelConfigData wheelConfigData) {
            super(wheelConfigData);
        }
    }

    public static class RidingModeFromWheelEvent extends WheelUpdateEvent {
        RidingModeFromWheelEvent(byte[] data, String parsedMode) {
            super(data, parsedMode);
        }
    }

}
