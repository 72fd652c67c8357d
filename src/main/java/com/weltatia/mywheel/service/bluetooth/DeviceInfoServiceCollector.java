/*
 * Reads the wheel's Device Information characteristics, turns them into strings and posts an event
 * for each one. When the info service is found, it requests the serial number and the hardware
 * revision; the firmware and software revisions are requested only after an access-level event
 * other than UNAUTHORIZED. handleWheelCharactersticUpdate routes each reply by UUID. The three
 * revision handlers re-request a value that is all zero unless the last known wheel state reports
 * bootloading. The connection address is mapped to the serial, and the serial is mapped to the
 * firmware version, in two persisted maps that outlast the connection.
 */
package com.weltatia.mywheel.service.bluetooth;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.models.WheelAccessLevel;
import com.weltatia.mywheel.service.bluetooth.models.WheelState;
import com.weltatia.mywheel.service.cloud.data.PersistenceMap;

import java.util.Arrays;
import java.util.UUID;

public class DeviceInfoServiceCollector {
    private static final String LOG_TAG = WheelDataServiceCollector.class.getSimpleName();
    /**
     * File names under which the two PersistenceMap stores are kept.
     */
    private static final String ADDRESS_TO_SERIAL_MAP_FILENAME = "address_to_serial";
    private static final String SERIAL_TO_FIRMWARE_VER_MAP_FILENAME = "serial_to_firmware";

    private Context mContext;
    private Bus mBus;
    private SpDeviceCommunicationManager mSpDeviceCommunicationManager;

    /**
     * Null until handleSerial runs and again after a disconnect; while set, readInfoServiceChars
     * skips the serial read.
     */
    private String mWheelSerial = null;
    private String mWheelAddress = null;
    private WheelAccessLevel mAccessLevel = null;
    /**
     * Latest wheel state from the bus; it is not cleared on disconnect and is only consulted by
     * the zero-data retry checks.
     */
    private WheelState mLastWheelState = null;

    private final PersistenceMap<String, String> mAddressToSerialMap;
    private final PersistenceMap<String, String> mSerialToFirmwareVersionMap;


    public DeviceInfoServiceCollector(SpDeviceCommunicationManager spDeviceCommunicationManager,
                                      Bus bus, Context context) {

        mContext = context;
        mBus = bus;
        mSpDeviceCommunicationManager = spDeviceCommunicationManager;

        mAddressToSerialMap = new PersistenceMap<String, String> (ADDRESS_TO_SERIAL_MAP_FILENAME, mContext);
        mSerialToFirmwareVersionMap = new PersistenceMap<String, String> (SERIAL_TO_FIRMWARE_VER_MAP_FILENAME, mContext);

        mBus.register(this);
    }

    @Subscribe
    public void onWheelConnectionStateEvent( SpDeviceConnectionManager.WheelUiConnectionStateEvent stateEvent) {
        switch (stateEvent.getState()) {
            case CONNECTED:
                // This address becomes the key under which handleSerial stores the serial.
                mWheelAddress = stateEvent.getDevice().getAddress();
                break;
            case DISCONNECTED:
                // Clearing the serial makes the next connection read it again instead of reusing
                // the last wheel's value.
                mWheelSerial = null;
                mWheelAddress = null;
                mAccessLevel = null;
                break;
            //we don't care about other states
            default:
        }
    }


    @Subscribe
    public void onWheelStateRead(WheelDataServiceCollector.WheelStateEvent wheelStateEvent) {
        mLastWheelState = wheelStateEvent.getWheelState();
    }


    @Subscribe
    public void onAccessLevelChange(WheelAuthManager.AccessLevelEvent accessLevelEvent) {
        mAccessLevel = accessLevelEvent.getAccessLevel();

        // Every non-UNAUTHORIZED event triggers fresh reads, so repeated events issue repeated
        // requests.
        if (WheelAccessLevel.UNAUTHORIZED != mAccessLevel) {
            readAuthOnlyInfoServiceChars();
        }

    }


    /**
     * Replies for any UUID other than these four are ignored.
     */
    public void handleWheelCharactersticUpdate(final UUID characteristic, byte[] data) {
        if (characteristic.equals(SpDeviceManagerProvider.DEVICE_INFORMATION_CHAR_FIRMWARE_REVISION)) {
            handleFirmwareRevision(data);
        } else if (characteristic.equals(SpDeviceManagerProvider.DEVICE_INFORMATION_CHAR_HARDWARE_REVISION)) {
            handleBauerHardwareVersion(data);
        } else if (characteristic.equals(SpDeviceManagerProvider.DEVICE_INFORMATION_CHAR_SOFTWARE_REVISION)) {
            handleBleVersion(data);
        } else if (characteristic.equals(SpDeviceManagerProvider.DEVICE_INFORMATION_CHAR_SERIAL_NUMBER)) {
            handleSerial(data);
        }
    }


    public String getWheelSerial() {
        return mWheelSerial;
    }



    public void onInfoServiceFound() {
        readInfoServiceChars();
    }

    private void readInfoServiceChars() {
        if (mWheelSerial == null) {
            mSpDeviceCommunicationManager.requestRead(
                    SpDeviceManagerProvider.DEVICE_INFORMATION_SERVICE,
                    SpDeviceManagerProvider.DEVICE_INFORMATION_CHAR_SERIAL_NUMBER,
                    null);
        }

        // The hardware revision is requested on every discovery, whatever the state of the serial.
        readDeviceInfoChar(SpDeviceManagerProvider.DEVICE_INFORMATION_CHAR_HARDWARE_REVISION);
    }


    private void readAuthOnlyInfoServiceChars() {
        readDeviceInfoChar(SpDeviceManagerProvider.DEVICE_INFORMATION_CHAR_FIRMWARE_REVISION);
        readDeviceInfoChar(SpDeviceManagerProvider.DEVICE_INFORMATION_CHAR_SOFTWARE_REVISION);
    }



    private void readDeviceInfoChar(final UUID charUuid) {
        mSpDeviceCommunicationManager.requestRead(
                SpDeviceManagerProvider.DEVICE_INFORMATION_SERVICE,
                charUuid,
                null);
    }


    public void handleBauerHardwareVersion(byte[] data) {
        // Re-reads the value when ByteUtils.isNonZeroData rejects it, unless the last wheel state
        // reports bootloading. A null wheel state also causes a re-read, so zero data keeps being
        // requested until a non-zero reply or a bootloading state arrives.
        if (!ByteUtils.isNonZeroData(data)
                && (null == mLastWheelState
                || WheelState.APPLICATION_STATE_BOOTLOADING != mLastWheelState.getApplicationStateCode())) {
            readDeviceInfoChar(SpDeviceManagerProvider.DEVICE_INFORMATION_CHAR_HARDWARE_REVISION);
            return;
        }

        //Trim null padding of fixed-size string
        int firstZeroIndex = ByteUtils.getFirstZeroValueIndex(data);
        byte[] hardwareVersionArr = Arrays.copyOfRange(data, 0, firstZeroIndex);
        // Decoded with the platform default charset, which is UTF-8 on Android.
        String bauerHardwareVersion = new String(hardwareVersionArr);

        mBus.post(new BauerHardwareVersionReadEvent(bauerHardwareVersion));
    }


    public void handleFirmwareRevision(byte[] data) {
        if (!ByteUtils.isNonZeroData(data)
                && (null == mLastWheelState || WheelState.APPLICATION_STATE_BOOTLOADING != mLastWheelState.getApplicationStateCode())) {
            readDeviceInfoChar(SpDeviceManagerProvider.DEVICE_INFORMATION_CHAR_FIRMWARE_REVISION);
            return;
        }

        // Unlike the hardware revision, no zero padding is trimmed here.
        String firmwareVersionString = new String(data);

        // Filed under whatever serial this connection has read so far, so a firmware reply that
        // arrives before the serial is stored under a null key.
        mSerialToFirmwareVersionMap.put(mWheelSerial, firmwareVersionString);

        mBus.post(new FirmwareVersionReadEvent(firmwareVersionString));
    }



    public void handleBleVersion(byte[] data) {
        if (!ByteUtils.isNonZeroData(data)
                && (null == mLastWheelState
                    || WheelState.APPLICATION_STATE_BOOTLOADING != mLastWheelState.getApplicationStateCode())) {
            readDeviceInfoChar( SpDeviceManagerProvider.DEVICE_INFORMATION_CHAR_SOFTWARE_REVISION);
            return;
        }

        String bluetoothVersion = new String(data);
        mBus.post(new BluetoothSoftwareVersionUpdateEvent(bluetoothVersion));
    }


    /**
     * Drops only trailing zero bytes: 'A','B',0,0 becomes "AB". An all-zero or empty array gives
     * an empty string, which is logged, and then nothing is stored or posted.
     */
    public void handleSerial(byte[] rawSerialData) {
        //Trim trailing zero bytes
        int indexOfLastNonZeroByte = rawSerialData.length - 1;
        while (indexOfLastNonZeroByte >= 0 && rawSerialData[indexOfLastNonZeroByte] == 0) {
            indexOfLastNonZeroByte--;
        }

        byte[] serialBytes = new byte[indexOfLastNonZeroByte + 1];
        System.arraycopy(rawSerialData, 0, serialBytes, 0, serialBytes.length);

        mWheelSerial = new String(serialBytes);

        if (mWheelSerial == null || "".equals(mWheelSerial)) {
            SpLog.i(LOG_TAG, "Error: Unexpected null or empty serial: " + mWheelSerial);
        } else {
            // Keyed by the address saved on CONNECTED.
            mAddressToSerialMap.put(mWheelAddress, mWheelSerial);
            SpLog.d(LOG_TAG, "Read wheel serial: " + mWheelSerial);
            mBus.post(new WheelSerialDiscoveredEvent(mWheelSerial));
        }
    }


    /**
     * Reads the persisted map, so versions recorded in earlier connections are still returned.
     */
    public String getFirmwareVersionForSerial(String serial) {
        String firmwareVersion = mSerialToFirmwareVersionMap.get(serial);
        return firmwareVersion;
    }



    public static class WheelSerialDiscoveredEvent {
        private final String mWheelSerial;

        public WheelSerialDiscoveredEvent(String wheelSerial) {
            mWheelSerial = wheelSerial;
        }

        public String getWheelSerial() {
            return mWheelSerial;
        }
    }

    public static class BluetoothSoftwareVersionUpdateEvent {
        private final String mBluetoothSoftwareVersion;

        public BluetoothSoftwareVersionUpdateEvent(String bluetoothSoftwareVersion) {
            mBluetoothSoftwareVersion = bluetoothSoftwareVersion;
        }

        public String getBluetoothSoftwareVersion() {
            return mBluetoothSoftwareVersion;
        }
    }

    public static class BauerHardwareVersionReadEvent {
        private final String mBauerHardwareVersion;

        public BauerHardwareVersionReadEvent(String mBauerHardwareVersion) {
            this.mBauerHardwareVersion = mBauerHardwareVersion;
        }

        public String getBauerHardwareVersion() {
            return mBauerHardwareVersion;
        }
    }


    public static class FirmwareVersionReadEvent {
        private final String mFirmwareVersion;

        public FirmwareVersionReadEvent(String firmwareVersion) {
            mFirmwareVersion = firmwareVersion;
        }

        public String getFirmwareVersion() {
            return mFirmwareVersion;
        }
    }
}
