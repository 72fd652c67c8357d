/*
 * Reads characteristics of the wheel's battery service through SpDeviceCommunicationManager and
 * decodes the replies into BMS firmware and hardware version strings, which are cached and posted
 * on the Otto bus as events. Reads start from bus events: when the access level becomes OWNER the
 * firmware version is requested. Replies come back through handleCharactersticUpdate, which
 * dispatches on characteristic UUID. A disconnect event clears both cached versions so values from
 * a previous wheel are not kept.
 */
package com.weltatia.mywheel.service.bluetooth;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.bluetooth.models.WheelAccessLevel;

import java.util.UUID;

/**
 * Collects data from the Battery Service of the Wheel.  Various events are posted when data is
 * collected.
 */
public class BatteryServiceCollector {

    /**
     * Battery Service
     */
    public static final UUID CPHWHEEL_BATTERY_CHAR_SERIAL = UUID.fromString(
            "52756265-6e43-6167-6e69-654350485301");
    public static final UUID CPHWHEEL_BATTERY_FIRMWARE_VERSION = UUID.fromString(
            "52756265-6e43-6167-6e69-654350485302");
    public static final UUID CPHWHEEL_BATTERY_HARDWARE_VERSION = UUID.fromString(
            "52756265-6e43-6167-6e69-654350485303");
    public static final UUID CPHWHEEL_BATTERY_FAULT_STATUS = UUID.fromString(
            "52756265-6e43-6167-6e69-654350485304");



    private final Bus mBus;

    /**
     * Last decoded values; they stay null until a reply is decoded and are reset to null on
     * disconnect.
     */
    private BmsFirmwareVersion mFirmwareVersion = null;
    private String mBmsHardwareVersion = null;

    private SpDeviceCommunicationManager mSpDeviceCommunicationManager;
    private WheelDataServiceCollector mWheelDataCollector;

    public BatteryServiceCollector(SpDeviceCommunicationManager spDeviceCommunicationManager,
                                   WheelDataServiceCollector wheelDataCollector, Bus bus) {

        mSpDeviceCommunicationManager = spDeviceCommunicationManager;
        mWheelDataCollector = wheelDataCollector;
        mBus = bus;
        // Registering here is what lets the two @Subscribe methods receive events; without it an
        // access-level change would never trigger a read.
        mBus.register(this);
    }

    @Subscribe
    public void onAccessLevelChange(WheelAuthManager.AccessLevelEvent event) {
        // Only the OWNER level triggers reads; any other level, including a change away from
        // OWNER, does nothing.
        if (WheelAccessLevel.OWNER == event.getAccessLevel()) {
            readAuthOnlyChars();
        }
    }

    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
        switch (event.getState()) {
            case DISCONNECTED:
                // Only DISCONNECTED is handled; other connection states leave the cached versions
                // as they are.
                mBmsHardwareVersion = null;
                mFirmwareVersion = null;
                break;
        }
    }

    public void onBatteryServiceFound() {

    }

    private void readAuthOnlyChars() {
        readBatteryFirmwareChar();
    }

    private void readBatterySerialChar() {

        mSpDeviceCommunicationManager.requestRead(SpDeviceManagerProvider.CPHWHEEL_BATTERY_SERVICE,
                CPHWHEEL_BATTERY_CHAR_SERIAL, null);
    }

    private void readBatteryFirmwareChar() {
        // Not read while the wheel is in bootloader mode
        if (!mWheelDataCollector.isInBootloader()) {
            mSpDeviceCommunicationManager.requestRead(SpDeviceManagerProvider.CPHWHEEL_BATTERY_SERVICE,
                    CPHWHEEL_BATTERY_FIRMWARE_VERSION, null);
        }
    }

    private void readBatteryHardwareVersion() {
        mSpDeviceCommunicationManager.requestRead(SpDeviceManagerProvider.CPHWHEEL_BATTERY_SERVICE,
                CPHWHEEL_BATTERY_HARDWARE_VERSION, null);
    }

    private void readBatteryFaults() {
        mSpDeviceCommunicationManager.requestRead(SpDeviceManagerProvider.CPHWHEEL_BATTERY_SERVICE,
                CPHWHEEL_BATTERY_FAULT_STATUS, null);
    }

    /**
     * Replies whose bytes are all zero, or that have no bytes at all, are treated as not yet
     * valid, and the same characteristic is read again. Only non-zero data reaches a decoder, and
     * unknown UUIDs are ignored.
     */
    public void handleCharactersticUpdate(UUID characteristicUuid, byte[] data) {

        if (!ByteUtils.isNonZeroData(data)) {
            mSpDeviceCommunicationManager.requestRead(SpDeviceManagerProvider.CPHWHEEL_BATTERY_SERVICE,
                    characteristicUuid, null);
        } else if (characteristicUuid.equals(CPHWHEEL_BATTERY_CHAR_SERIAL)) {

            handleBatterySerial(data);

        } else if (characteristicUuid.equals(CPHWHEEL_BATTERY_FIRMWARE_VERSION)) {

            handleBatteryFirmwareVersion(data);

        } else if (characteristicUuid.equals(CPHWHEEL_BATTERY_HARDWARE_VERSION)) {

            handleBatteryHardwareVersion(data);

        } else if (characteristicUuid.equals(CPHWHEEL_BATTERY_FAULT_STATUS)) {

            handleBatteryFaultStatus(data);
        }
    }

    private void handleBatterySerial(byte[] data) {

    }

    private void handleBatteryFirmwareVersion(byte[] data) {
        // Example: data 01 02 03 04 05 gives hex "0102030405", which the byte reversal below turns
        // into "0504030201". Project id "05040" decodes to 20544 and build id "30201" to 197121,
        // while major, minor and patch come from the raw bytes as 1, 2 and 3.
        String bigEndianHexString = ByteUtils.bytesToHexString(data);

        String rawHexVersionString = ByteUtils.bigEndianHexStringToLittleEndian(bigEndianHexString);

        // First 5 hex digits hold the project id, the next 5 the build id
        String projectId = rawHexVersionString.substring(0, 5);
        // At least five bytes of data are needed, since a string of fewer than ten hex digits
        // makes substring throw.
        String buildId = rawHexVersionString.substring(5, 10);
        long decodedProjectId = Long.parseLong(projectId,16);
        long decodedBuildId = Long.parseLong(buildId,16);

        // Major, minor and patch are the first three bytes as unsigned values, so bytes 0x80 and
        // above stay positive.
        mFirmwareVersion = new BmsFirmwareVersion(data[0] & 0xFF,data[1] & 0xFF,data[2] & 0xFF,String.valueOf(decodedBuildId), String.valueOf(decodedProjectId));
        mBus.post(new BmsFirmwareReadEvent(mFirmwareVersion));
    }

    private void handleBatteryHardwareVersion(byte[] data) {
        mBmsHardwareVersion = ByteUtils.getIntValue(ByteUtils.FORMAT_UINT16, 0, data).toString() +
                "." +
                ByteUtils.getIntValue(ByteUtils.FORMAT_UINT16, 2, data).toString() +
                "." +
                ByteUtils.getIntValue(ByteUtils.FORMAT_UINT16, 4, data).toString() +
                "." +
                ByteUtils.getIntValue(ByteUtils.FORMAT_UINT16, 6, data).toString();

        mBus.post(new BmsHardwareReadEvent(mBmsHardwareVersion));
    }

    private void handleBatteryFaultStatus(byte[] data) {

    }

    /**
     * Bus event posted each time a firmware version reply is decoded.
     */
    public static class BmsFirmwareReadEvent {

        private final BmsFirmwareVersion mBmsFirmwareVersion;

        public BmsFirmwareReadEvent (BmsFirmwareVersion bmsFirmwareVersion) {
            mBmsFirmwareVersion = bmsFirmwareVersion;
        }

        public BmsFirmwareVersion getBmsFirmwareVersion() {
            return mBmsFirmwareVersion;
        }
    }

    /**
     * Bus event carrying the dotted hardware version string.
     */
    public static class BmsHardwareReadEvent {

        private final String mBmsHardwareVersion;

        public BmsHardwareReadEvent (String bmsHardwareVersion) {
            mBmsHardwareVersion = bmsHardwareVersion;
        }

        public String getBmsHardwareVersion() {
            return mBmsHardwareVersion;
        }
    }
    /**
     * Immutable firmware version; the project id is stored with it but is not used by
     * getStringRepresentation.
     */
    public static class BmsFirmwareVersion {
        private final int mMajor;
        private final int mMinor;
        private final int mPatch;
        private final String mBuildId;
        private final String mProjectId;

        public BmsFirmwareVersion(int major, int minor, int patch, String buildId, String projectId) {
            mMajor = major;
            mMinor = minor;
            mPatch = patch;
            mBuildId = buildId;
            mProjectId = projectId;
        }

        /**
         * Formats the version as major.minor.patch-buildId, for example "1.2.3-197121" for the
         * bytes traced above.
         */
        public String getStringRepresentation() {
            StringBuilder sb = new StringBuilder();

            sb.append(mMajor);
            sb.append(".");
            sb.append(mMinor);
            sb.append(".");
            sb.append(mPatch);
            sb.append("-");
            sb.append(mBuildId);

            return sb.toString();
        }
    }

}
