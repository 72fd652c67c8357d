/*
 * Stand-in for the wheel: a plain simulated Bluetooth LE device for the tests and the start
 * command, not the wheel's firmware. It lives in Robolectric's Bluetooth shadows: it advertises to
 * the adapter's LE scans and classic discovery, takes the GATT connections made to its device,
 * and answers reads, writes and notifications with the byte layouts of the app's own parsers and
 * writers (WheelDataParser, ByteUtils, SpDeviceCommunicationManager, the collectors, ModeSelector,
 * WheelAuthManager, FirmwareUpdater). All its callbacks reach the app on the main looper. While
 * it is off, a direct connection attempt ends after 30 s, as on a phone; an auto-connect one waits.
 * The certificates it takes and the firmware it flashes are the cloud stand-in's
 * (WheelCertificates; Wheels.firmwareBinary): an erase command of 'E' and the program length
 * (4 bytes big-endian), then a program that starts with its version in ASCII, zero-padded.
 */
package com.weltatia.mywheel.stubs.wheel;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.weltatia.mywheel.stubs.cloud.WheelCertificates;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StandInWheel {

    /** Indexes for setStateFlags, in the order of the wheel state message. */
    public static final int CRITICAL_HAZARDS = 0, TRANSIENT_HAZARDS = 1, PROCESSING_FAULTS = 2,
            PERIPHERAL_FAULTS = 3, SYSTEM_FAULTS = 4, COMM_FAULTS = 5, SENSOR_FAULTS = 6,
            MOTOR_DRIVE_FAULTS = 7, BATTERY_FAULTS = 8;

    private static final String PREFIX = "52756265-6e43-6167-6e69-654350485";
    static final UUID DATA = u("000"), COMMAND = u("001"), DATA_1 = u("002"), DATA_2 = u("003"),
            GET_COMMAND = u("004"), STATE = u("007"), CONFIG = u("009"), MODE = u("00A"),
            BATTERY_DATA = u("00B"), LOG_DATA = u("00C"), AVAILABLE_LOGS = u("00D"), DEBUG = u("00E");
    static final UUID ADMIN = u("100"), PASSCODE = u("101"), BLE_NAME = u("103"),
            ACCESS_LEVEL = u("104"), BAUER_SERIAL = u("105");
    static final UUID BOOTLOADER = u("200"), BOOT_RESPONSE = u("201"), BOOT_UPLOAD = u("202"),
            BOOT_FLASH = u("203"), BOOT_VERSION = u("204");
    static final UUID BATTERY = u("300"), BMS_SERIAL = u("301"), BMS_FIRMWARE = u("302"),
            BMS_HARDWARE = u("303"), BMS_FAULTS = u("304");
    static final UUID DEVICE_INFO = sig(0x180a), MANUFACTURER = sig(0x2a29), MODEL = sig(0x2a24),
            SERIAL = sig(0x2a25), HARDWARE = sig(0x2a27), FIRMWARE = sig(0x2a26), SOFTWARE = sig(0x2a28);
    static final UUID OTA = UUID.fromString("1d14d6ee-fd63-4fa1-bfa4-8f47b4214000");
    static final UUID OTA_CONTROL = UUID.fromString("f7bf3564-fb6d-4e53-88a4-5e37e0324001");
    static final UUID OTA_DATA = UUID.fromString("984227f3-34fc-4045-a5d0-2c581f814002");
    static final UUID CCCD = sig(0x2902);

    private static final byte ERASE = 'E', VALIDATE = (byte) 0xFB, RESTART = (byte) 0xF9;
    private static final int BOOTLOADER_STATE = 0x55, CHAINSTAY_ANGLE = 12;
    private static final int TICK_MILLIS = 1000, REBOOT_MILLIS = 2000, DISCOVERY_MILLIS = 12000, RSSI = -60;
    /** A phone ends a direct (not auto-connect) attempt to a wheel out of reach after this, with status 133. */
    private static final int DIRECT_CONNECT_MILLIS = 30000, GATT_ERROR = 133;

    /**
     * Every callback the app gets from this wheel is posted to this main-looper handler. Android
     * instead runs BluetoothGattCallback methods on a binder thread, unless connectGatt is given a
     * Handler. So app code that expects a background thread for these callbacks runs on the main
     * thread here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice mDevice;
    private final String mSerial;
    private final String mBauerSerial;
    private final List<BluetoothGattService> mServices = new ArrayList<>();
    /** The admin service of the application and the bootloader's, which has no access control. */
    private final BluetoothGattService mAppAdmin, mBootAdmin;
    private final Map<UUID, BluetoothGattCharacteristic> mChars = new HashMap<>();
    private final List<Link> mWaiting = new ArrayList<>();
    private Link mLink;

    private String mName;
    private String mFirmwareVersion = "2.0.0";
    private String mBootloaderVersion = "1.2.0";
    private String mBleVersion = "1.4.0+12";
    private String mHardwareVersion = "H3";
    private boolean mPowered, mRebooting, mInBootloader, mLocked, mCharging;
    private int mAccessLevel = WheelCertificates.UNAUTHORIZED;

    private double mSpeedKmh;
    private int mRiderWatts;
    private int mCharge = 80;
    private int mCellTemperature = 25;
    private final int[] mStateFlags = new int[9];
    private double mOdometerMeters, mTripMeters, mTripWh, mTripSeconds;
    private long mLastTick, mDiscoveryStart = -1;
    private byte[] mLastState;
    private int mChangeFlags;

    // Settings kept as written: riding mode (as the 20 bytes written), config registers, calibration.
    private byte[] mRidingMode = new byte[20];
    private int mRadiusTenths = 3350, mRim = 0, mSpeedLimitRaw = 14222, mSleepUnits = 60;
    private int mCalibrationOffset = 700, mChainstayOffset;
    private byte[] mLastCommand = new byte[0];

    // Event logs, one per fault raised; bit i of mUnreadLogs marks log i unread.
    private final List<byte[]> mLogs = new ArrayList<>();
    private int mUnreadLogs;
    private byte[] mLastLogChunk = new byte[0];

    // Bootloader and BLE OTA.
    private ByteArrayOutputStream mFlash, mOta;
    private long mImageLength;
    private boolean mImageValid;
    private byte[] mBootResponse = new byte[0];

    private StandInWheel(String address, String serial, String bauerSerial) {
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        mSerial = serial;
        mBauerSerial = bauerSerial;
        mName = serial;
        shadowOf(mDevice).setName(mName);
        shadowOf(mDevice).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(mDevice).setGattConnectionInterceptor(this::onNewGatt);
        int r = PROPERTY_READ, w = PROPERTY_WRITE, n = PROPERTY_NOTIFY;
        addService(DATA, COMMAND, r | w, DATA_1, r | n, DATA_2, r | n, GET_COMMAND, w, STATE, r | n,
                CONFIG, r, MODE, r | w, BATTERY_DATA, r | n, LOG_DATA, r | n, AVAILABLE_LOGS, r | n, DEBUG, r);
        addService(DEVICE_INFO, MANUFACTURER, r, MODEL, r, SERIAL, r, HARDWARE, r, FIRMWARE, r, SOFTWARE, r);
        mBootAdmin = addService(ADMIN, BAUER_SERIAL, r);
        mAppAdmin = addService(ADMIN, PASSCODE, w, BLE_NAME, r | w, ACCESS_LEVEL, r | n, BAUER_SERIAL, r);
        mServices.remove(mBootAdmin);
        mServices.remove(mAppAdmin);
        addService(BATTERY, BMS_SERIAL, r, BMS_FIRMWARE, r, BMS_HARDWARE, r, BMS_FAULTS, r);
        addService(BOOTLOADER, BOOT_RESPONSE, r | n, BOOT_UPLOAD, w, BOOT_FLASH, w, BOOT_VERSION, r);
        addService(OTA, OTA_CONTROL, w, OTA_DATA, w | PROPERTY_WRITE_NO_RESPONSE);
    }

    /** A wheel at this Bluetooth address, switched off; advertise() switches it on. */
    public static StandInWheel create(String address, String serial, String bauerSerial) {
        return new StandInWheel(address, serial, bauerSerial);
    }

    /** Switches the wheel on: it shows up in scans and takes connections. */
    public StandInWheel advertise() {
        if (!mPowered) {
            mPowered = true;
            mLastTick = SystemClock.uptimeMillis();
            mHandler.post(mTick);
            wake();
        }
        return this;
    }

    public void powerOff() {
        mPowered = false;
        mHandler.removeCallbacks(mTick);
        dropLink();
    }

    // ---- API for tests and the start harness ----

    public void setSpeed(double kmh) { mSpeedKmh = Math.max(0, kmh); stateChanged(); }
    public void setRiderPower(int watts) { mRiderWatts = Math.max(0, watts); }
    public void setCharge(int percent, boolean charging) { mCharge = Math.max(0, Math.min(100, percent)); mCharging = charging; }
    public void setCellTemperature(int celsius) { mCellTemperature = celsius; }
    public void setCalibrationOffset(int millivolts) { mCalibrationOffset = millivolts; }

    public void setVersions(String firmware, String bootloader, String ble, String hardware) {
        mFirmwareVersion = firmware;
        mBootloaderVersion = bootloader;
        mBleVersion = ble;
        mHardwareVersion = hardware;
    }

    /** Sets one hazard or fault word of the state message; raising bits also records an event log. */
    public void setStateFlags(int index, int bits) {
        int raised = bits & ~mStateFlags[index];
        mStateFlags[index] = bits & 0xFFFF;
        if (raised != 0 && mLogs.size() < 31) {
            byte[] state = stateBytes();
            ByteBuffer log = ByteBuffer.allocate(8 + state.length).order(ByteOrder.LITTLE_ENDIAN);
            log.putInt((int) (SystemClock.uptimeMillis() / 1000)).putInt(8 + state.length).put(state);
            mUnreadLogs |= 1 << mLogs.size();
            mLogs.add(log.array());
        }
        stateChanged();
    }

    public BluetoothDevice getDevice() { return mDevice; }
    public String getAddress() { return mDevice.getAddress(); }
    public String getSerial() { return mSerial; }
    public String getBauerSerial() { return mBauerSerial; }
    public String getName() { return mName; }
    public boolean isConnected() { return mLink != null; }
    public int getAccessLevel() { return mAccessLevel; }
    public boolean isLocked() { return mLocked; }
    public boolean isInBootloader() { return mInBootloader; }
    public String getFirmwareVersion() { return mFirmwareVersion; }
    public String getBleVersion() { return mBleVersion; }
    /** The riding-mode table last accepted (18 bytes, without CRC and byte swap). */
    public byte[] getRidingModeTable() { return Arrays.copyOf(swapPairs(mRidingMode), 18); }
    public double getMaxAssistSpeedKmh() { return mSpeedLimitRaw / 2048.0 * 3.6; }
    public int getSleepTimeoutMinutes() { return mSleepUnits / 4; }
    public double getWheelRadius() { return mRadiusTenths / 10.0; }
    public int getRimCode() { return mRim; }
    public int getChainstayOffset() { return mChainstayOffset; }
    public int getUnreadLogs() { return mUnreadLogs; }

    // ---- GATT server side ----

    private void onNewGatt(BluetoothGatt gatt) {
        final Link link = new Link(gatt, shadowOf(gatt).getGattCallback());
        link.mDirect = !((ShadowWheelDevice) shadowOf(mDevice)).mAutoConnect;
        shadowOf(gatt).setGattCallback(link);
        offerServices(gatt);
        for (BluetoothGattCharacteristic c : mChars.values()) {
            if ((c.getProperties() & PROPERTY_NOTIFY) != 0) {
                shadowOf(gatt).allowCharacteristicNotification(c);
            }
        }
        mHandler.post(() -> {
            if (!shadowOf(gatt).isClosed()) {
                shadowOf(gatt).notifyConnection(getAddress());
            }
        });
    }

    private void offerServices(BluetoothGatt gatt) {
        for (BluetoothGattService service : mServices) {
            shadowOf(gatt).addDiscoverableService(service);
        }
        shadowOf(gatt).removeDiscoverableService(mInBootloader ? mAppAdmin : mBootAdmin);
        shadowOf(gatt).addDiscoverableService(mInBootloader ? mBootAdmin : mAppAdmin);
    }

    /** Delivers the connections that waited while the wheel was off or rebooting. */
    private void wake() {
        List<Link> waiting = new ArrayList<>(mWaiting);
        mWaiting.clear();
        for (Link link : waiting) {
            if (shadowOf(link.mGatt).isConnected() && !shadowOf(link.mGatt).isClosed()) {
                link.onConnectionStateChange(link.mGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            }
        }
    }

    private void dropLink() {
        Link link = mLink;
        mLink = null;
        mAccessLevel = WheelCertificates.UNAUTHORIZED;
        if (link != null) {
            shadowOf(link.mGatt).notifyDisconnection(getAddress());
        }
    }

    private void reboot(boolean intoBootloader) {
        mRebooting = true;
        dropLink();
        mHandler.postDelayed(() -> {
            mInBootloader = intoBootloader;
            for (Link link : mWaiting) {
                offerServices(link.mGatt);
            }
            mRebooting = false;
            mLastState = null;
            wake();
        }, REBOOT_MILLIS);
    }

    /** The wheel's end of one BluetoothGatt: sees every callback first, then hands it to the app. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt mGatt;
        final BluetoothGattCallback mApp;
        final Set<UUID> mNotifying = new HashSet<>();
        /** Its first attempt is a direct one; a later gatt.connect() waits as auto-connect, as on a phone. */
        boolean mDirect;
        final Runnable mGiveUp = this::giveUp;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            mGatt = gatt;
            mApp = app;
        }

        private void giveUp() {
            mWaiting.remove(this);
            toApp(() -> mApp.onConnectionStateChange(mGatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED));
        }

        private void toApp(Runnable call) {
            if (!shadowOf(mGatt).isClosed()) {
                call.run();
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            mHandler.post(() -> {
                boolean direct = mDirect;
                mDirect = false;
                mHandler.removeCallbacks(mGiveUp);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    if (!mPowered || mRebooting) {
                        mWaiting.add(this);
                        if (direct) {
                            mHandler.postDelayed(mGiveUp, DIRECT_CONNECT_MILLIS);
                        }
                        return;
                    }
                    if (mLink != null && mLink != this) {
                        dropLink();
                    }
                    mLink = this;
                    mNotifying.clear();
                    mAccessLevel = WheelCertificates.UNAUTHORIZED;
                } else if (mLink == this) {
                    mLink = null;
                    mAccessLevel = WheelCertificates.UNAUTHORIZED;
                } else {
                    mWaiting.remove(this);
                }
                toApp(() -> mApp.onConnectionStateChange(g, status, state));
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            mHandler.post(() -> toApp(() -> mApp.onServicesDiscovered(g, status)));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            mHandler.post(() -> {
                byte[] fresh = read(c.getUuid());
                c.setValue(fresh);
                toApp(() -> mApp.onCharacteristicRead(g, c, fresh, status));
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onCharacteristicRead(g, c, c.getValue(), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            mHandler.post(() -> {
                int result = mLink == this ? write(c.getUuid(), value) : BluetoothGatt.GATT_FAILURE;
                toApp(() -> mApp.onCharacteristicWrite(g, c, result));
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            byte[] value = d.getValue();
            mHandler.post(() -> {
                if (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                        || Arrays.equals(value, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
                    mNotifying.add(d.getCharacteristic().getUuid());
                } else {
                    mNotifying.remove(d.getCharacteristic().getUuid());
                }
                toApp(() -> mApp.onDescriptorWrite(g, d, status));
            });
        }

        boolean notifyApp(UUID uuid, byte[] value) {
            if (!mNotifying.contains(uuid)) {
                return false;
            }
            BluetoothGattCharacteristic c = mChars.get(uuid);
            mHandler.post(() -> toApp(() -> {
                c.setValue(value);
                mApp.onCharacteristicChanged(mGatt, c, value);
            }));
            return true;
        }
    }

    private boolean notifyApp(UUID uuid, byte[] value) {
        return mLink != null && mLink.notifyApp(uuid, value);
    }

    /**
     * Robolectric's Bluetooth device drops connectGatt's autoConnect; this one notes it for the
     * wheel, as a phone's stack keeps it. Named in the tests' robolectric.properties.
     */
    @Implements(BluetoothDevice.class)
    public static class ShadowWheelDevice extends ShadowBluetoothDevice {
        boolean mAutoConnect;

        @Implementation
        protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
            mAutoConnect = autoConnect;
            return super.connectGatt(context, autoConnect, callback);
        }
    }

    private byte[] read(UUID c) {
        if (c.equals(STATE)) return mLastState = stateBytes();
        if (c.equals(DATA_1)) { byte[] d = data1(); mChangeFlags = 0; return d; }
        if (c.equals(DATA_2)) return data2();
        if (c.equals(BATTERY_DATA)) return batteryData();
        if (c.equals(CONFIG)) return config();
        if (c.equals(MODE)) return mRidingMode.clone();
        if (c.equals(COMMAND)) return mLastCommand.clone();
        if (c.equals(DEBUG)) return le(20).putInt((int) (SystemClock.uptimeMillis() / 1000)).putInt(mLogs.size()).array();
        if (c.equals(AVAILABLE_LOGS)) return le(4).putInt(mUnreadLogs).array();
        if (c.equals(LOG_DATA)) return mLastLogChunk.clone();
        if (c.equals(ACCESS_LEVEL)) return new byte[]{(byte) mAccessLevel};
        if (c.equals(BAUER_SERIAL)) return padded(mBauerSerial, 20);
        if (c.equals(BLE_NAME)) return ascii(mName);
        // the bootloader's version is an ASCII string ended by a single zero byte
        if (c.equals(BOOT_VERSION)) return padded(mBootloaderVersion, mBootloaderVersion.length() + 1);
        if (c.equals(BOOT_RESPONSE)) return mBootResponse.clone();
        if (c.equals(BMS_SERIAL)) return padded("BMS-" + mBauerSerial, 20);
        // major, minor, patch, then build 1 and project 1 packed as BatteryServiceCollector unpacks them
        if (c.equals(BMS_FIRMWARE)) return new byte[]{3, 1, 0, 1, 0, 0x10, 0, 0};
        if (c.equals(BMS_HARDWARE)) return le(8).putShort((short) 1).putShort((short) 2).putShort((short) 0).putShort((short) 3).array();
        if (c.equals(BMS_FAULTS)) return le(3).putShort((short) mStateFlags[BATTERY_FAULTS]).put((byte) 1).array();
        if (c.equals(MANUFACTURER)) return ascii("Stand-in");
        if (c.equals(MODEL)) return ascii("Stand-in wheel");
        if (c.equals(SERIAL)) return padded(mSerial, 20);
        if (c.equals(HARDWARE)) return padded(mHardwareVersion, 20);
        if (c.equals(FIRMWARE)) return mFlash != null ? new byte[20] : ascii(mFirmwareVersion);
        if (c.equals(SOFTWARE)) return ascii(mBleVersion);
        return new byte[0];
    }

    private int write(UUID c, byte[] v) {
        boolean authorized = mAccessLevel <= 7, owner = mAccessLevel <= 5;
        if (c.equals(PASSCODE)) {
            mAccessLevel = WheelCertificates.accessLevel(mBauerSerial, v);
            if (mAccessLevel != WheelCertificates.UNAUTHORIZED) {
                mLocked = false;
            }
            notifyApp(ACCESS_LEVEL, new byte[]{(byte) mAccessLevel});
            stateChanged();
        } else if (c.equals(COMMAND) && v.length >= 2) {
            return command(v[0], Arrays.copyOfRange(v, 2, v.length), authorized, owner);
        } else if (c.equals(GET_COMMAND) && v.length >= 1) {
            return getCommand(v, authorized);
        } else if (c.equals(MODE) && authorized && !mInBootloader && v.length == 20) {
            byte[] table = swapPairs(v);
            int crc = crc16(table, 18);
            if ((table[18] & 0xFF) == crc >> 8 && (table[19] & 0xFF) == (crc & 0xFF)) {
                mRidingMode = v.clone();
            }
        } else if (c.equals(BLE_NAME) && owner && v.length > 0) {
            mName = new String(v, StandardCharsets.UTF_8).trim();
            shadowOf(mDevice).setName(mName);
        } else if (c.equals(BOOT_FLASH) && mInBootloader && v.length > 0) {
            flashCommand(v);
        } else if (c.equals(BOOT_UPLOAD) && mInBootloader) {
            boolean taken = mFlash != null && v.length >= 4;
            if (taken) {
                mFlash.write(v, 0, v.length);
            }
            bootResponse(new byte[]{v.length > 0 ? v[0] : 0, (byte) (taken ? 1 : 0),
                    taken ? v[1] : 0, taken ? v[2] : 0, taken ? v[3] : 0});
        } else if (c.equals(OTA_CONTROL) && owner && v.length > 0) {
            if (v[0] == 0) {
                mOta = new ByteArrayOutputStream();
            } else if (v[0] == 3 && mOta != null) {
                String version = versionOf(mOta.toByteArray());
                mOta = null;
                if (!version.isEmpty()) {
                    mBleVersion = version;
                }
                reboot(false);
            }
        } else if (c.equals(OTA_DATA) && mOta != null) {
            mOta.write(v, 0, v.length);
        } else {
            return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** Register writes on the command characteristic: [id, length, data]. */
    private int command(byte id, byte[] data, boolean authorized, boolean owner) {
        boolean done = true;
        switch (id & 0xFF) {
            case 0x00: // wheel size: radius x 10 (u16 LE), rim code
                if (done = owner && data.length >= 3) {
                    mRadiusTenths = u16(data, 0);
                    mRim = data[2];
                    mChangeFlags |= 2;
                }
                break;
            case 0x03: // trip odometer reset
                if (done = authorized) {
                    mTripMeters = mTripWh = mTripSeconds = 0;
                }
                break;
            case 0x1e: // lock
                if (done = authorized && data.length > 0 && data[0] == 2) {
                    mLocked = true;
                }
                break;
            case 0x1f: // sleep timeout in 15 s units
                if (done = owner && data.length >= 2) {
                    mSleepUnits = Math.min(255, u16(data, 0));
                    mChangeFlags |= 2;
                }
                break;
            case 0x21: // assist speed limit, 2048 per m/s
                if (done = owner && data.length >= 2) {
                    mSpeedLimitRaw = u16(data, 0);
                    mChangeFlags |= 2;
                }
                break;
            case 0xd2: // recumbent calibration: measures the chainstay angle
                if (done = owner) {
                    mChainstayOffset = CHAINSTAY_ANGLE;
                }
                break;
            case 0xcf: // mark an event log read
                if (done = authorized && data.length >= 2 && u16(data, 0) < 31) {
                    mUnreadLogs &= ~(1 << u16(data, 0));
                }
                break;
            case 0xf0: // restart into the bootloader
                if (done = owner) {
                    reboot(true);
                }
                break;
            default:
                done = false;
        }
        if (!done) {
            return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
        }
        mLastCommand = concat(new byte[]{id, (byte) data.length}, data);
        stateChanged();
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** Requests on the get-command characteristic: [id, data]. */
    private int getCommand(byte[] v, boolean authorized) {
        switch (v[0] & 0xFF) {
            case 0x20: // mode refresh: flags the riding mode for a re-read
                mChangeFlags |= 4;
                break;
            case 0xca: // state refresh
                mLastState = null;
                stateChanged();
                break;
            case 0xcf: // available logs
                if (!authorized) return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
                notifyApp(AVAILABLE_LOGS, read(AVAILABLE_LOGS));
                break;
            case 0xce: // log chunk: [0xce, 4, byte offset (u16 LE), log index (u16 LE)]
                if (!authorized || v.length < 6 || u16(v, 4) >= mLogs.size()) return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
                byte[] log = mLogs.get(u16(v, 4));
                int from = Math.min(u16(v, 2), log.length);
                mLastLogChunk = Arrays.copyOfRange(log, from, Math.min(from + 20, log.length));
                notifyApp(LOG_DATA, mLastLogChunk);
                break;
            case 102: // stay in the bootloader: nothing to answer
                break;
            default:
                return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    private void flashCommand(byte[] v) {
        if (v[0] == ERASE && v.length == 10) {
            mImageLength = ByteBuffer.wrap(v).getInt(1) & 0xFFFFFFFFL;
            mFlash = new ByteArrayOutputStream();
            mImageValid = false;
            bootResponse(new byte[]{ERASE, 1});
        } else if (v[0] == VALIDATE) {
            // the whole program arrived and starts with a version
            byte[] flash = mFlash == null ? new byte[0] : mFlash.toByteArray();
            mImageValid = flash.length >= mImageLength && !versionOf(flash).isEmpty();
            bootResponse(new byte[]{VALIDATE, 0, (byte) (mImageValid ? 1 : 0)});
        } else if (v[0] == RESTART) {
            if (mImageValid) {
                mFirmwareVersion = versionOf(mFlash.toByteArray());
                mFlash = null;
            }
            // without a whole application the wheel comes back in its bootloader
            reboot(mFlash != null);
        } else {
            bootResponse(new byte[]{v[0], 0});
        }
    }

    private void bootResponse(byte[] response) {
        mBootResponse = response;
        notifyApp(BOOT_RESPONSE, response);
    }

    // ---- the running wheel ----

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            ride((now - mLastTick) / 1000.0);
            mLastTick = now;
            if (mLink == null && !mRebooting) {
                advertiseOnce(now);
            } else if (mLink != null && !mInBootloader) {
                if (notifyApp(DATA_1, data1())) {
                    mChangeFlags = 0;
                }
                notifyApp(DATA_2, data2());
                notifyApp(BATTERY_DATA, batteryData());
            }
            stateChanged();
            mHandler.postDelayed(this, TICK_MILLIS);
        }
    };

    private void ride(double seconds) {
        double meters = mSpeedKmh / 3.6 * seconds;
        mOdometerMeters += meters;
        mTripMeters += meters;
        mTripWh += motorWatts() * seconds / 3600;
        if (mSpeedKmh > 0) {
            mTripSeconds += seconds;
        }
    }

    private void advertiseOnce(long now) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] record = scanRecord();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(mDevice, RSSI, record);
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(mDevice,
                        ScanRecord.parseFromBytes(record), RSSI, SystemClock.elapsedRealtimeNanos()));
            }
        }
        // Classic discovery, which Robolectric's adapter only flags: the wheel is found once per
        // discovery, and the discovery ends after its usual inquiry time.
        if (!adapter.isDiscovering()) {
            mDiscoveryStart = -1;
        } else if (mDiscoveryStart < 0) {
            mDiscoveryStart = now;
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice)
                    .putExtra(BluetoothDevice.EXTRA_NAME, mName)
                    .putExtra(BluetoothDevice.EXTRA_RSSI, (short) RSSI));
        } else if (now - mDiscoveryStart >= DISCOVERY_MILLIS) {
            adapter.cancelDiscovery();
            mDiscoveryStart = -1;
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
    }

    /** Flags, the data-service UUID, the charge (manufacturer data) and, as scan response, the name. */
    byte[] scanRecord() {
        ByteBuffer uuid = ByteBuffer.allocate(16).putLong(DATA.getMostSignificantBits()).putLong(DATA.getLeastSignificantBits());
        byte[] name = ascii(mName);
        int chargeState = mCharging ? (mCharge < 100 ? 3 : 1) : 0;
        return concat(new byte[]{2, 0x01, 0x06, 17, 0x07}, reverse(uuid.array()),
                new byte[]{7, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) chargeState, (byte) mCharge, 0, 0},
                new byte[]{(byte) (name.length + 1), 0x09}, name);
    }

    private void stateChanged() {
        byte[] state = stateBytes();
        if (mLink != null && !Arrays.equals(state, mLastState) && notifyApp(STATE, state)) {
            mLastState = state;
        }
    }

    private byte[] stateBytes() {
        int code = mInBootloader ? BOOTLOADER_STATE : mLocked ? 7 : mSpeedKmh > 0 ? 6 : 4;
        ByteBuffer b = le(20).put((byte) 1).put((byte) code);
        for (int flags : mStateFlags) {
            b.putShort((short) flags);
        }
        return b.array();
    }

    private double motorWatts() {
        double assist = mRidingMode[1] / 127.0; // first table byte, after the pair swap
        boolean cut = mLocked || mInBootloader || mSpeedKmh * 2048 / 3.6 > mSpeedLimitRaw;
        return cut ? 0 : Math.min(250, assist * mRiderWatts);
    }

    private byte[] data1() {
        double watts = motorWatts();
        double tripKm = mTripMeters / 1000;
        return le(20).putShort(speedRaw(mSpeedKmh)).putShort((short) 0)
                .putShort(clampU16(mSpeedKmh > 0 ? watts / mSpeedKmh * 1024 : 0))
                .putInt((int) mOdometerMeters)
                .putShort(speedRaw(mTripSeconds > 0 ? tripKm / (mTripSeconds / 3600) : 0))
                .putShort(clampU16(tripKm > 0 ? mTripWh / tripKm * 1024 : 0))
                .putShort(clampU16(mTripMeters / 2))
                .put((byte) (45 + 25 + watts / 20)).put((byte) (45 + 25 + watts / 25))
                .putShort((short) mChangeFlags).array();
    }

    private byte[] data2() {
        double cassetteRpm = mSpeedKmh / 3.6 / (2 * Math.PI * mRadiusTenths / 10000.0) * 60;
        double torque = cassetteRpm > 0 ? mRiderWatts / (cassetteRpm * 2 * Math.PI / 60) : 0;
        double watts = motorWatts();
        return le(20).putShort(clampU16(torque * 10)).putShort(clampU16(mRiderWatts))
                .putShort((short) (watts / volts() * 100)).putShort((short) (cassetteRpm * 10))
                .putShort((short) 500).putShort((short) 4500).putShort(clampU16(mCalibrationOffset))
                .putShort((short) watts).putShort(clampU16(mChainstayOffset)).array();
    }

    private byte[] batteryData() {
        double amps = mCharging && mCharge < 100 ? 2.0 : -motorWatts() / volts();
        int status = (mCharging ? 1 : 0) | (mCharge >= 100 ? 2 : 0);
        return le(20).putShort((short) (volts() * 1000)).putShort((short) (amps * 1000))
                .putShort((short) (volts() * amps)).put((byte) 98).put((byte) mCharge)
                .putShort((short) status).putShort((short) 12).put((byte) (mCellTemperature + 45))
                .put((byte) (150 + mCharge)).put((byte) (148 + mCharge))
                .putShort(clampU16(mCharge * 0.5 * 100)).putShort((short) (mCharging ? (100 - mCharge) * 2 : 0))
                .put((byte) (mCellTemperature - 1 + 45)).array();
    }

    private byte[] config() {
        return le(20).putShort((short) mRadiusTenths).putShort((short) mRim).put((byte) 1)
                .putShort((short) mSpeedLimitRaw).putShort((short) 250).put((byte) mSleepUnits)
                .putShort((short) 1000).putShort((short) 0).putShort((short) 500).putShort((short) 4500).array();
    }

    private double volts() {
        return 33.0 + mCharge * 0.09;
    }

    // ---- helpers ----

    private BluetoothGattService addService(UUID uuid, Object... chars) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < chars.length; i += 2) {
            int properties = (Integer) chars[i + 1];
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic((UUID) chars[i], properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((properties & PROPERTY_NOTIFY) != 0) {
                c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            c.setValue(new byte[0]);
            service.addCharacteristic(c);
            mChars.put(c.getUuid(), c);
        }
        mServices.add(service);
        return service;
    }

    /** CRC-16 with polynomial 0x8005, bits in and out reflected, as the app's riding modes carry. */
    static int crc16(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    private static String versionOf(byte[] image) {
        int end = 0;
        while (end < image.length && image[end] != 0) {
            end++;
        }
        return new String(image, 0, end, StandardCharsets.US_ASCII);
    }

    private static UUID u(String suffix) {
        return UUID.fromString(PREFIX + suffix);
    }

    private static UUID sig(int id) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static int u16(byte[] b, int offset) {
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8;
    }

    private static short speedRaw(double kmh) {
        return clampU16(kmh / 3.6 * 2048);
    }

    private static short clampU16(double value) {
        return (short) Math.max(0, Math.min(0xFFFF, (int) value));
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] padded(String s, int size) {
        return Arrays.copyOf(ascii(s), Math.max(size, s.length()));
    }

    private static byte[] swapPairs(byte[] b) {
        byte[] out = b.clone();
        for (int i = 0; i + 1 < out.length; i += 2) {
            out[i] = b[i + 1];
            out[i + 1] = b[i];
        }
        return out;
    }

    private static byte[] reverse(byte[] b) {
        byte[] out = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            out[i] = b[b.length - 1 - i];
        }
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
