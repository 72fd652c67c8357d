/*
 * Builds and wires together the Bluetooth LE helper objects for one connected wheel, and holds the
 * GATT service and characteristic UUIDs they address. The constructor creates the communication
 * manager first, because every collector, the auth manager and the firmware updater receive it.
 * Several objects are also passed into others: the connection manager into the auth manager and
 * firmware updater, the firmware updater into the bootloader collector, and the wheel data
 * collector into the battery collector. Most public methods hand the call to the communication or
 * connection manager. The connected device and the connecting GATT are plain fields that other
 * classes read and replace through the getters and setters.
 */
package com.weltatia.mywheel.service.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.models.AndroidLERequest;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelCertificate;
import com.weltatia.mywheel.service.phone.NetworkMonitor;
import com.weltatia.mywheel.sharedui.common.BadgeManager;

import java.util.HashMap;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * This class provides all other SpDeviceManager classes who need access to each other.
 */
@Singleton
public class SpDeviceManagerProvider {

    protected final static String LOG_TAG = SpDeviceManagerProvider.class.getSimpleName();

    /**
     * The prefix is 33 characters, so appending three hex digits yields a full 36-character UUID
     * string whose last group has twelve digits.
     */
    public final static String CPHWHEEL_SERVICE_PREFIX         = "52756265-6e43-6167-6e69-654350485";

    /**
     * The suffixes group by service: 0xx for the data service and its characteristics, 1xx for
     * admin, 2xx for the bootloader and 3xx for battery.
     */
    public final static UUID CPHWHEEL_DATA_SERVICE             = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "000");
    public final static UUID CPHWHEEL_DATA_CHAR_COMMAND        = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "001");
    public final static UUID CPHWHEEL_DATA_CHAR_WHEEL_DATA_1   = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "002");
    public final static UUID CPHWHEEL_DATA_CHAR_WHEEL_DATA_2   = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "003");
    public final static UUID CPHWHEEL_DATA_CHAR_GET_COMMAND    = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "004");
    public final static UUID CPHWHEEL_DATA_CHAR_WHEEL_STATE    = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "007");
    public final static UUID CPHWHEEL_DATA_CHAR_WHEEL_CONFIG   = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "009");
    /**
     * UUID.fromString accepts upper-case hex such as "00A", but UUID.toString prints lower case,
     * so compare UUID objects rather than their strings.
     */
    public final static UUID CPHWHEEL_DATA_CHAR_RIDING_MODE    = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "00A");
    public final static UUID CPHWHEEL_DATA_CHAR_WHEEL_SIZE     = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "000");
    public final static UUID CPHWHEEL_DATA_CHAR_BATTERY_DATA   = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "00B");
    public final static UUID CPHWHEEL_DATA_CHAR_LOG_DATA       = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "00C");
    public final static UUID CPHWHEEL_DATA_CHAR_AVAILABLE_LOGS = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "00D");
    public final static UUID CPHWHEEL_DATA_CHAR_DEBUG          = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "00E");

    /**
     * These use the Bluetooth base UUID with a 16-bit assigned number in the first group, the same
     * pattern UuidUtils builds from 16-bit advertised UUIDs.
     */
    public final static UUID DEVICE_INFORMATION_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public final static UUID DEVICE_INFORMATION_CHAR_MANUFACTURER = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    public final static UUID DEVICE_INFORMATION_CHAR_MODEL_NUMBER = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public final static UUID DEVICE_INFORMATION_CHAR_SERIAL_NUMBER = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public final static UUID DEVICE_INFORMATION_CHAR_HARDWARE_REVISION = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    public final static UUID DEVICE_INFORMATION_CHAR_FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public final static UUID DEVICE_INFORMATION_CHAR_SOFTWARE_REVISION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");

    public final static UUID CPHWHEEL_ADMIN_DATA_SERVICE       = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "100");
    public final static UUID CPHWHEEL_ADMIN_CHAR_ADMIN_PASSCODE = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "101");
    public final static UUID CPHWHEEL_ADMIN_CHAR_BLE_NAME      = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "103");
    public final static UUID CPHWHEEL_ADMIN_CHAR_ACCESS_LEVEL  = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "104");
    public final static UUID CPHWHEEL_ADMIN_CHAR_BAUER_SERIAL  = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "105");

    public final static UUID CPHWHEEL_BOOTLOADER_SERVICE       = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "200");
    public final static UUID CPHWHEEL_BOOTLOADER_CHAR_RESPONSE = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "201");
    public final static UUID CPHWHEEL_BOOTLOADER_CHAR_UPLOAD_PROGRAM_COMMAND = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "202");
    public final static UUID CPHWHEEL_BOOTLOADER_CHAR_FLASH_COMMAND = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "203");
    public final static UUID CPHWHEEL_BOOTLOADER_CHAR_VERSION = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "204");

    public final static UUID CPHWHEEL_BATTERY_SERVICE          = UUID.fromString(CPHWHEEL_SERVICE_PREFIX  + "300");

    /**
     * These three UUIDs are complete literals and do not share the prefix above.
     */
    public final static UUID CPHWHEEL_BLE_SERVICE_OTA          = UUID.fromString("1d14d6ee-fd63-4fa1-bfa4-8f47b4214000");

    public final static UUID CONTROL_UUID                      = UUID.fromString("f7bf3564-fb6d-4e53-88a4-5e37e0324001");
    public final static UUID DATA_UUID                         = UUID.fromString("984227f3-34fc-4045-a5d0-2c581f814002");

    /**
     * Assigned once in the constructor and public, so other classes in the package read them
     * directly rather than through getters.
     */
    public Context mContext;

    public Bus mBus;
    public WheelManager mWheelManager;
    public AndroidApiClient mAndroidApiClient;
    public NetworkMonitor mNetworkMonitor;
    /**
     * Each manager below is created once in the constructor and returned by the matching getter,
     * so all callers share the same instance.
     */
    private SpDeviceCommunicationManager mSpDeviceCommunicationManager;
    private SpDeviceConnectionManager mSpDeviceConnectionManager;
    private WheelDataServiceCollector mWheelDataServiceCollector;
    private WheelAuthManager mWheelAuthManager;
    private FirmwareUpdater mFirmwareUpdater;
    private BootloaderServiceDataCollector mBootloaderServiceDataCollector;
    private DeviceInfoServiceCollector mDeviceInfoServiceCollector;
    private BatteryServiceCollector mBatteryServiceCollector;

    // Variables for device connection manager
    private BluetoothDevice mConnectedDevice = null;
    /**
     * The Gatt instance of the device currently being connected
     */
    private BluetoothGatt mConnectingGatt;

    @Inject
    public SpDeviceManagerProvider(
            Context context,
            Bus bus,
            WheelManager wheelManager,
            AndroidApiClient androidApiClient,
            AutoConnector autoConnector,
            NetworkMonitor networkMonitor,
            SharedPrefUtils sharedPrefUtils,
            BadgeManager badgeManager,
            @Named("certs_owner") PersistenceMap<String, HashMap<String, WheelCertificate>> userAuthCerts,
            @Named("certs_guest") PersistenceMap<String, HashMap<String, WheelCertificate>> userGuestCerts) {
        // The objects received here are stored before any manager is built, so the managers'
        // constructors can reach them through the public fields of the provider they are given.
        mContext = context;
        mBus = bus;
        mWheelManager = wheelManager;
        mAndroidApiClient = androidApiClient;
        mNetworkMonitor = networkMonitor;
        // This must come first: every collector, the auth manager and the firmware updater below
        // take it as an argument and would otherwise receive null.
        mSpDeviceCommunicationManager = new SpDeviceCommunicationManager(this, mBus);
        // The provider passes itself while later fields are still unassigned, so any getter called
        // on it inside this constructor would return null.
        mSpDeviceConnectionManager = new SpDeviceConnectionManager(
                this,
                autoConnector,
                mContext,
                mBus);
        // Built before the battery collector, which takes it as an argument.
        mWheelDataServiceCollector = new WheelDataServiceCollector(mSpDeviceCommunicationManager, mBus);
        // The owner and guest certificate maps are forwarded here without being stored on the
        // provider.
        mWheelAuthManager = new WheelAuthManager(
                mSpDeviceCommunicationManager,
                mSpDeviceConnectionManager,
                mAndroidApiClient,
                mBus,
                mWheelManager,
                mContext,
                mNetworkMonitor,
                userAuthCerts,
                userGuestCerts);
        // Built before the bootloader collector, which takes it as an argument; the auto
        // connector, shared preferences and badge manager are only forwarded.
        mFirmwareUpdater = new FirmwareUpdater(
                mSpDeviceCommunicationManager,
                mSpDeviceConnectionManager,
                autoConnector,
                mAndroidApiClient,
                mWheelManager,
                mBus,
                mContext,
                sharedPrefUtils,
                badgeManager);
        mBootloaderServiceDataCollector = new BootloaderServiceDataCollector(
                mSpDeviceCommunicationManager,
                mFirmwareUpdater,
                mBus);
        mDeviceInfoServiceCollector = new DeviceInfoServiceCollector(mSpDeviceCommunicationManager, mBus, mContext);
        mBatteryServiceCollector = new BatteryServiceCollector(
                mSpDeviceCommunicationManager,
                mWheelDataServiceCollector,
                mBus);
    }

    /**
     * Drops any queued LE requests in the communication manager.
     */
    public void clearRequestQueue() {
        mSpDeviceCommunicationManager.clearRequestQueue();
    }

    /**
     * The flag is stored by the connection manager, and isCheckingForWheels reads it back from
     * there.
     */
    public void setIsCheckingForWheels(boolean isCheckingForWheels) {
        mSpDeviceConnectionManager.setIsCheckingForWheels(isCheckingForWheels);
    }

    public boolean isCheckingForWheels(){
        return mSpDeviceConnectionManager.getIsCheckingForWheels();
    }

    public boolean isEnabled(){
        return mSpDeviceConnectionManager.isEnabled();
    }

    /**
     * Queues a read of one characteristic; the handler receives the result when the communication
     * manager completes the request.
     */
    public void requestLeRead(UUID service, UUID characteristic, ILeRequestResultHandler leRequestResultHandler) {
        mSpDeviceCommunicationManager.requestRead(service, characteristic, leRequestResultHandler);
    }

    /**
     * Synchronized on the provider, so concurrent callers of this method are serialized; the other
     * delegating methods are not synchronized.
     */
    protected synchronized void requestLeAction(AndroidLERequest leRequest) {
        mSpDeviceCommunicationManager.requestLeAction(leRequest);
    }

    /**
     * Lets the communication manager mark the active request as finished and start the next queued
     * one.
     */
    protected void currentLeRequestCompleteAndProcessNext() {
        mSpDeviceCommunicationManager.currentLeRequestCompleteAndProcessNext();
    }

    protected void connectToDevice(AndroidLERequest leRequest) {
        mSpDeviceConnectionManager.connectToDevice(leRequest);
    }

    public void disconnectFromConnectingGatt() {
        mSpDeviceConnectionManager.disconnectFromConnectingGatt();
    }

    /**
     * Returns the current connected device instance, or null if none exists
     * @return - the current connected device instance, or null
     */
    public BluetoothDevice getConnectedDevice() {
        // Null until setConnectedDevice is called, and null again whenever a caller sets it to
        // null.
        return mConnectedDevice;
    }

    /**
     * Sets the device as a new connected device instance
     * @param connectedDevice - a bluetooth device
     */
    public void setConnectedDevice(BluetoothDevice connectedDevice) {
        mConnectedDevice = connectedDevice;
    }

    public void disconnectFromConnectedDevice(boolean userInitiated) {
        mSpDeviceConnectionManager.disconnectFromConnectedDevice(userInitiated);
    }

    /**
     * Looks up the current device in the collection the connection manager returns on each call.
     */
    public boolean isConnectedDeviceVisible() {
        return mSpDeviceConnectionManager.getVisibleWheels().contains(mConnectedDevice);
    }

    public void addConnectedDeviceToVisibleWheels() {
        // Adds to whatever collection getVisibleWheels returns; the change is seen by
        // isConnectedDeviceVisible only if that collection is the manager's own rather than a
        // copy.
        mSpDeviceConnectionManager.getVisibleWheels().add(mConnectedDevice);
    }

    public BluetoothGatt getConnectingGatt() {
        // Returns whatever was last passed to setConnectingGatt, or null if it was never set.
        return mConnectingGatt;
    }

    /**
     * Sets the Gatt instance of the device being connected
     * @param connectingGatt - the Gatt instance of the connecting device
     */
    public void setConnectingGatt(BluetoothGatt connectingGatt) {
        this.mConnectingGatt = connectingGatt;
    }

    /**
     * Each getter below returns the single object built in the constructor; none creates a new
     * one.
     */
    public FirmwareUpdater getFirmwareUpdater() {
        return mFirmwareUpdater;
    }

    public SpDeviceCommunicationManager getCommunicationManager() {
        return mSpDeviceCommunicationManager;
    }

    public SpDeviceConnectionManager getConnectionManager() {
        return mSpDeviceConnectionManager;
    }

    /**
     * Returns an instance of the bootloader service data collector
     * @return - an instance of bootloader service data collector
     */
    public BootloaderServiceDataCollector getBootloaderServiceDataCollector() {
        return mBootloaderServiceDataCollector;
    }

    /**
     * Returns an instance of the wheel data service collector
     * @return - an instance of the wheel data service collector
     */
    public WheelDataServiceCollector getWheelDataServiceCollector() {
        return mWheelDataServiceCollector;
    }

    public DeviceInfoServiceCollector getDeviceInfoServiceCollector() {
        return mDeviceInfoServiceCollector;
    }

    public BatteryServiceCollector getBatteryServiceCollector() {
        return mBatteryServiceCollector;
    }

    public WheelAuthManager getWheelAuthManager() {
        return mWheelAuthManager;
    }
}
