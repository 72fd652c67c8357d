/*
 * Reads the bootloader firmware version characteristic when the bootloader service is found,
 * decodes the null-terminated ASCII reply, caches it and posts it on the Otto bus. Any other
 * characteristic update that reaches this collector is passed to FirmwareUpdater. The last wheel
 * state received from the bus decides whether an all-zero reply is accepted or read again, and a
 * disconnect clears the cached version.
 */
package com.weltatia.mywheel.service.bluetooth;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.bluetooth.models.WheelState;

import java.util.Arrays;
import java.util.UUID;

/**
 * Collects data from the BootLoader Service of the Wheel.  Various events are posted when data is
 * collected.
 */
public class BootloaderServiceDataCollector {

    private final Bus mBus;
    private final FirmwareUpdater mFirmwareUpdater;


    /**
     * Null until the first WheelStateEvent arrives; while it is null, an all-zero version reply is
     * always read again.
     */
    private WheelState mWheelState = null;

    private String mBootloaderFirmwareVersion = null;

    private SpDeviceCommunicationManager mSpDeviceCommunicationManager;

    public BootloaderServiceDataCollector(SpDeviceCommunicationManager spDeviceCommunicationManager,
                                          FirmwareUpdater firmwareUpdater, Bus bus) {
        mSpDeviceCommunicationManager = spDeviceCommunicationManager;
        mBus = bus;
        mFirmwareUpdater = firmwareUpdater;

        mBus.register(this);
    }

    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
        switch (event.getState()) {
            case DISCONNECTED:
                mBootloaderFirmwareVersion = null;
                break;
        }

    }

    @Subscribe
    public void onWheelStateRead(WheelDataServiceCollector.WheelStateEvent event) {
        mWheelState = event.getWheelState();
    }

    public void onBootloaderServiceFound() {
        readBootloaderFirmwareVersion();
    }


    private void readBootloaderFirmwareVersion() {

        mSpDeviceCommunicationManager.requestRead(SpDeviceManagerProvider.CPHWHEEL_BOOTLOADER_SERVICE,
                SpDeviceManagerProvider.CPHWHEEL_BOOTLOADER_CHAR_VERSION, null);
    }

    public void handleWheelCharactersticUpdate(UUID characteristicUuid, byte[] data) {
        if (characteristicUuid.equals(SpDeviceManagerProvider.CPHWHEEL_BOOTLOADER_CHAR_VERSION)) {

            handleFirmwareRevision(data);
        } else {


            // Every UUID other than the version characteristic goes to the firmware updater
            // unchanged.
            mFirmwareUpdater.handleWheelCharacteristicUpdate
                    (characteristicUuid, data);
        }

    }

    private void handleFirmwareRevision(byte[] data) {

        // Re-read empty data unless the wheel reports application state code 85
        if (!ByteUtils.isNonZeroData(data) &&
                (mWheelState == null || WheelState.APPLICATION_STATE_BOOTLOADING != mWheelState.getApplicationStateCode())) {

            readBootloaderFirmwareVersion();
        } else {
            // Firmware revision is encoded as an ASCII string. Single null byte represents termination
            byte[] revisionTemp = Arrays.copyOfRange(data, 0, ByteUtils.getFirstZeroValueIndex(data));

            // The copy stops at the first zero byte, so bytes 'V' '1' 0 give "V1". With no zero
            // byte the index is the last one and the final byte is dropped, so 'A' 'B' 'C' gives
            // "AB". When the wheel is bootloading and the data is all zero, the index is 0 and an
            // empty version is posted.
            mBootloaderFirmwareVersion = new String(revisionTemp);
            mBus.post(new BootloaderFirmwareVersionReadEvent(mBootloaderFirmwareVersion));
        }
    }


    public static class BootloaderFirmwareVersionReadEvent {

        private final String mFirmwareVersion;

        public BootloaderFirmwareVersionReadEvent(String firmwareVersion) {
            mFirmwareVersion = firmwareVersion;
        }

        public String getFirmwareVersion() {
            return mFirmwareVersion;
        }

    }
}
