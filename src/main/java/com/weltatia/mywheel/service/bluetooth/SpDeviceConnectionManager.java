/*
 * Manages the Bluetooth LE link to a wheel. It receives adapter-state and classic-discovery
 * broadcasts, runs timed LE scans that post SpBluetoothDevice events for adverts carrying the
 * supported service UUID, and opens GATT connections that are asked for directly or through Otto
 * bus events. Every connection callback enters through GattCallback into
 * doOnConnectionStateChange. That method routes to one of two paths: an info-retrieval path while
 * checking for wheels, or the normal path, which records the connect time, posts CONNECTING and
 * retries discoverServices on a timer until onServicesDiscovered arrives. A disconnect becomes a
 * quick-disconnect retry, a reconnect on the same gatt, or a close plus a DISCONNECTED broadcast.
 * The connected device, the connecting gatt and the LE request queue live in
 * SpDeviceManagerProvider and are shared with it, and a periodic gatt monitor asks the
 * AutoConnector to reconnect whenever nothing is connected.
 */
package com.weltatia.mywheel.service.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.ServiceUtils;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.models.AndroidLERequest;
import com.weltatia.mywheel.service.bluetooth.models.WheelAccessLevel;
import com.weltatia.mywheel.service.bluetooth.models.WheelConnectionState;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.sharedui.device.SpBluetoothDevice;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SpDeviceConnectionManager extends BroadcastReceiver {

    // GATT_ERROR (0x85) is hidden from the SDK
    private static final int GATT_ERROR = 0x85;

    /**
     * Window in milliseconds. A disconnect that arrives less than 500 ms after
     * processBLEConnection is treated as a failed connect and retried with gatt.connect().
     */
    private static final long IMMEDIATE_DISCONNECT_AFTER_CONNECT_TIMEOUT = 500;
    /**
     * Cap on quick-disconnect retries. Once mReconnectAfterIssueCount reaches 10, the next quick
     * disconnect falls through to the reconnect or close branch instead of retrying.
     */
    private static final int MAX_CONNECTION_RETRIES = 10;
    protected static final String LOG_TAG = SpDeviceConnectionManager.class.getSimpleName();
    /**
     * The gatt monitor first runs 1000 ms after startGattMonitor and then every 20000 ms at a
     * fixed rate.
     */
    private static final long AUTO_CONNECT_DELAY = 1000;
    private static final int AUTO_CONNECT_INTERVAL = 20000;

    /**
     * Holds only the data service UUID string, added in the constructor. isSpDevice matches parsed
     * advert UUIDs against it by their toString form.
     */
    private final Set<String> mSupportedDevices = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Lets only one info-retrieval connection run at a time. connectToNextDevice sets it, and the
     * scan-path disconnect clears it before the next queued device is taken.
     */
    boolean mConnectionInProgress = false;
    /**
     * LE devices reported by classic discovery. They wait here in arrival order, since
     * connectToNextDevice always removes index 0.
     */
    protected ArrayList<BluetoothDevice> connectionQueue = new ArrayList<>();
    private BluetoothAdapter mBLEAdapter;
    private BluetoothAdapter mBTAdapter;
    protected boolean mIsScanning = false;
    private String mCurrentUserId = null;
    /**
     * Device being connected through autoConnectToDevice or requestLeConnect. It is cleared by
     * processBLEConnection, requestDisconnect and broadcastDisconnect.
     */
    protected BluetoothDevice mConnectionPendingDevice = null;
    protected Context mContext;
    /**
     * Copied into the DISCONNECTED events posted by requestDisconnect, reconnectAfterDisconnect
     * and broadcastDisconnect. Only broadcastDisconnect resets it to false.
     */
    protected boolean mUserInitiatedDisconnect = false;
    /**
     * Reported by produceUiConnectionState and read by isAuthenticated. It becomes CONNECTED only
     * in onAccessLevelChange, so a GATT link alone leaves it at CONNECTING.
     */
    protected WheelConnectionState mUiConnectionState = WheelConnectionState.DISCONNECTED;
    protected Handler mHandler = new Handler();
    protected Bus mBus;
    protected GattCallback mGattCB = new GattCallback();
    /**
     * While true, connection callbacks take the info-retrieval path, and requestDisconnect and the
     * close branch post no disconnect event.
     */
    boolean mIsCheckingForWheels = false;
    /**
     * While true, a disconnect outside the quick window reconnects the same gatt instead of
     * closing it. Each successful connect clears it.
     */
    protected boolean mReconnectAfterDisconnect = false;
    /**
     * Discovery is retried on a fixed-delay timer: the first attempt runs at 600 ms, then one
     * every 1000 ms. Attempts 0 to 19 run at 600, 1600 and so on up to 19600 ms, and the tick at
     * 20600 ms gives up.
     */
    private static final long DISCOVER_SERVICES_RETRY_INTERVAL = 1000;
    private static final int MAX_DISCOVER_SERVICES_ATTEMPTS = 20;
    private static final long DISCOVER_SERVICES_RETRY_DELAY = 600;
    /**
     * Set on each normal connect and read by the quick-disconnect check.
     * processImmediateDisconnectAfterConnection nulls it so that only the first disconnect after a
     * connect counts as quick.
     */
    private Date mConnectionInitiatedTimeStamp = null;
    private int mReconnectAfterIssueCount = 0;
    /**
     * Start of service discovery, used only to log the elapsed milliseconds in
     * doOnServiceConnected.
     */
    private Date mDiscoverServicesTimeStamp = null;
    /**
     * One timer per connection. It is cancelled and replaced on every connect, and cancelled on
     * disconnect, on error, when services are discovered, and when attempts run out.
     */
    private Timer mDiscoveringServicesTimer;
    private int mDiscoverServicesAttempts;
    /**
     * Gatt monitor timer. Null means the monitor is not running, and startGattMonitor relies on
     * that to avoid starting a second one.
     */
    protected Timer mTimer;
    /**
     * LE scan length in milliseconds before mStopScanRunnable stops it.
     */
    private static final int BT_DISCOVERY_TIME = 10 * 1000;
    protected ArrayList<BluetoothDevice> visibleWheels = new ArrayList<>();
    protected SpDeviceManagerProvider mSpDeviceManagerProvider;
    private AutoConnector mAutoConnector;

    public BluetoothDevice getConnectedDevice() {
        return mSpDeviceManagerProvider.getConnectedDevice();
    }

    public void setConnectedDevice(BluetoothDevice device) {
        mSpDeviceManagerProvider.setConnectedDevice(device);
    }

    public void setIsCheckingForWheels(boolean isCheckingForWheels) {
        mIsCheckingForWheels = isCheckingForWheels;
    }

    public boolean getIsCheckingForWheels() {
        return mIsCheckingForWheels;
    }

    /**
     * True from the moment a GATT link comes up until requestDisconnect or broadcastDisconnect
     * clears the device, so it does not imply authorization.
     */
    public boolean isConnected() {
        return (getConnectedDevice() != null);
    }

    /**
     * Makes the next disconnect callback reconnect the existing gatt instead of closing it and
     * broadcasting a disconnect.
     */
    public void reconnectOnRestart() {
        mReconnectAfterDisconnect = true;
    }
    /**
     * False when no BluetoothManager or adapter could be obtained.
     */
    public boolean isEnabled() {
        return ((getBLEAdapter() != null) && getBLEAdapter().isEnabled());
    }

    /**
     * Lazily cached default adapter used for classic discovery, kept separately from the lazily
     * cached BLE adapter.
     */
    public BluetoothAdapter getBTAdapter() {
        if (mBTAdapter == null) {
            mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return mBTAdapter;
    }

    /**
     * Requires a connecting gatt to be set; this method does no null check of its own.
     */
    public void disconnectFromConnectingGatt() {
        getConnectingGatt().disconnect();
    }

    public BluetoothGatt getConnectingGatt() {
        return mSpDeviceManagerProvider.getConnectingGatt();
    }

    public void setConnectingGatt(BluetoothGatt connectingGatt) {
        mSpDeviceManagerProvider.setConnectingGatt(connectingGatt);
    }

    public ArrayList<BluetoothDevice> getVisibleWheels() {
        return visibleWheels;
    }

    /**
     * Adds the data service UUID before any scan can run, then registers for adapter-state,
     * device-found and discovery-finished broadcasts and on the bus.
     */
    public SpDeviceConnectionManager(SpDeviceManagerProvider spDeviceManagerProvider, AutoConnector autoConnector, Context context, Bus bus) {
        mContext = context;

        mBus = bus;
        mSpDeviceManagerProvider = spDeviceManagerProvider;
        mAutoConnector = autoConnector;
        mSupportedDevices.add(SpDeviceManagerProvider.CPHWHEEL_DATA_SERVICE.toString());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mContext.registerReceiver(this, intentFilter);
        mBus.register(this);
    }

    /**
     * Synchronized on this, the same lock used by startGattMonitor and connectToNextDevice.
     */
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                SpLog.i(LOG_TAG, "New Bluetooth state: " + bluetoothState);
                // When the adapter turns off, the connected device is cleared and DISCONNECTED is
                // posted before the BluetoothStateEvent.
                if (BluetoothAdapter.STATE_OFF == bluetoothState) {
                    broadcastDisconnect();
                }
                mBus.post(new BluetoothStateEvent(bluetoothState));
                break;
            case BluetoothDevice.ACTION_FOUND:
                // Retrieve the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    // Only pure LE-type devices are queued; classic and dual-mode devices are
                    // ignored.
                    if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                        connectionQueue.add(device);
                        // Starts an info-retrieval connection unless one is already in progress.
                        // In that case the device waits until that connection's disconnect
                        // callback takes it from the queue.
                        connectToNextDevice();
                    }
                }
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                // Marks scanning stopped and posts WheelDiscoveryStoppedEvent when the adapter is
                // on.
                stopDiscoveringAllDevices();
                break;
        }
    }

    @Subscribe
    public void onUserChanged(SpUserManager.NewUserEvent event) {
        // Every user change first disconnects as user-initiated. A logout then clears the id, so
        // produceUiConnectionState reports DISCONNECTED, while a login starts the gatt monitor.
        disconnectFromConnectedDevice(true);
        if (event.getUser() == null) {
            mCurrentUserId = null;
        } else {
            mCurrentUserId = event.getUser().getUserId();
            startGattMonitor();
        }
    }

    @Subscribe
    public void onWheelUpdated(WheelManager.WheelUpdateEvent event) {
        if (event.pendingConnectAddress != null) {
            autoConnectToDevice(event.pendingConnectAddress);
        }
    }

    /**
     * A null address is ignored. The work runs on the main looper: any current gatt is
     * disconnected and closed, then connectGatt is called with autoConnect false and the gatt's
     * service cache is refreshed.
     */
    public void autoConnectToDevice(final String macAddress) {
        if (macAddress == null) {
            return;
        }
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter bluetoothAdapter = getBLEAdapter();
                mConnectionPendingDevice = bluetoothAdapter.getRemoteDevice(macAddress);
                disconnectAndCloseConnection();
                if (mConnectionPendingDevice != null) {
                    setConnectingGatt(mConnectionPendingDevice.connectGatt(mContext, false, mGattCB));
                    refreshDeviceCache(getConnectingGatt());
                }
            }
        });
    }

    @Subscribe
    public void onWheelConnectionChange(WheelUiConnectionStateEvent event) {
        // Only DISCONNECTED restarts the monitor, and startGattMonitor does nothing if the monitor
        // is already running.
        switch (event.getState()) {
            case DISCONNECTED:
                startGattMonitor();
            default:
                break;
        }
    }

    @Subscribe
    public void onAccessLevelChange(WheelAuthManager.AccessLevelEvent event) {
        // CONNECTED is posted only when a device is linked and the access level is anything other
        // than UNAUTHORIZED.
        if (getConnectedDevice() != null && !WheelAccessLevel.UNAUTHORIZED.equals(event.getAccessLevel())) {
            mUiConnectionState = WheelConnectionState.CONNECTED;
            mBus.post(new WheelUiConnectionStateEvent(getConnectedDevice(), getSavedName(getConnectedDevice()), WheelConnectionState.CONNECTED));
        }
    }

    @Subscribe
    public void onAutoConnectRequestEvent(AutoConnector.AutoConnectRequestEvent event) {
        autoConnectToDevice(event.getMacAddress());
    }
    @Subscribe
    public void onDisconnectFromConnectedDeviceEvent(DisconnectFromConnectedDeviceEvent event) {
        disconnectFromConnectedDevice(true);
    }

    /**
     * As an Otto producer, this hands the current state to each new subscriber. The name is the
     * saved wheel name, else the device name. With no device or no user, the state is reset to
     * DISCONNECTED.
     */
    @Produce
    public WheelUiConnectionStateEvent produceUiConnectionState() {

        WheelUiConnectionStateEvent returnableEvent;
        if (getConnectedDevice() != null && mCurrentUserId != null) {
            AutoConnector.SavedWheel savedWheel = mAutoConnector.getSavedWheel(this.getConnectedDevice().getAddress());
            if (savedWheel == null) {
                SpLog.e(LOG_TAG, "Error: unable to find saved wheels for " + mCurrentUserId);
                returnableEvent =  new WheelUiConnectionStateEvent(getConnectedDevice(), getConnectedDevice().getName(), mUiConnectionState);
            }
            else {
                returnableEvent =  new WheelUiConnectionStateEvent(getConnectedDevice(),
                        savedWheel.getName(), mUiConnectionState);
            }
        } else { //No connected device or no user: report a disconnected state
            mUiConnectionState = WheelConnectionState.DISCONNECTED;
            SpLog.i("CONNECTION_DEBUG", "Wheel disconnect broadcast from produceUiConnectionState");
            returnableEvent =  new WheelUiConnectionStateEvent(null, "no devices connected" , mUiConnectionState);
        }
        return returnableEvent;
    }

    public synchronized void startGattMonitor() {
        if (mTimer == null) {
            mTimer = new Timer();
            // The task runs on the Timer thread, not the main looper. Each tick calls
            // connectToActiveWheel when there is no connecting gatt or no connected device.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (getConnectingGatt() == null || !isConnected()) {
                        SpLog.e(LOG_TAG, "Gatt monitor found null gatt, starting auto connect");
                        mAutoConnector.connectToActiveWheel();
                    }
                }
            }, AUTO_CONNECT_DELAY, AUTO_CONNECT_INTERVAL);
        }
    }

    /**
     * Not synchronized, unlike startGattMonitor. After this call the next startGattMonitor creates
     * a fresh timer.
     */
    public void stopGattMonitor() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void determineSearchMethod() {
        // On Android M and later, LE scanning here requires location to be on. With location off,
        // classic discovery is used instead, and its LE results are connected to one by one to
        // retrieve their info.
        if (isLocationEnabled(mContext) || isBuildVersionLessThan(Build.VERSION_CODES.M)) {
            SpLog.i(LOG_TAG, "Location enabled, scanning for BLE devices");
            scanForBleBtDevices();
        }
        else {
            SpLog.i(LOG_TAG, "Location disabled, scanning for all devices");
            SegmentUtils.wheelSearchWithNoLocation(mContext);
            // Drops devices queued by an earlier classic discovery.
            connectionQueue.clear();
            scanForAllBtDevices();
        }
        mBus.post(new WheelDiscoveryStartedEvent());
        mIsScanning = true;
    }

    /**
     * Does nothing when no device is connected. The flag is read later when the DISCONNECTED event
     * is built.
     */
    public void disconnectFromConnectedDevice(boolean userInitiated) {
        if (getConnectedDevice() != null) {
            mUserInitiatedDisconnect = userInitiated;
            requestDisconnect();
        }
    }


    protected void scanForBleBtDevices() {

        if (!isEnabled()) {
            SpLog.i(LOG_TAG, "Error: unable to start device discovery while adapter is disabled");
        } else {
            // Removing the pending stop first restarts the 10 s window instead of stacking several
            // stop runnables.
            mHandler.removeCallbacks(mStopScanRunnable);
            mHandler.postDelayed(mStopScanRunnable, BT_DISCOVERY_TIME);
            getBLEAdapter().startLeScan(mLeCallback);
            SpLog.d(LOG_TAG, "Starting BT discovery");
            mIsScanning = true;
            mBus.post(new WheelDiscoveryStartedEvent());
        }
    }

    protected void scanForAllBtDevices() {
        // Classic discovery results arrive later as ACTION_FOUND broadcasts in onReceive.
        visibleWheels.clear();
        if (!getBTAdapter().isDiscovering()) {
            getBTAdapter().startDiscovery();
        } else {
            SpLog.i(LOG_TAG, "Error: unable to start device discovery while already discovering");
        }
    }

    /**
     * Clears the provider queue, the state and the device, and posts the disconnect event before
     * calling gatt.disconnect(). The resulting callback then decides between reconnecting and
     * closing through processBLEDisconnectionOrError.
     */
    public void requestDisconnect() {
        mSpDeviceManagerProvider.clearRequestQueue();
        SpLog.i("CONNECTION_DEBUG", "mUiConnectionState set to Disconnected due to request disconnect");
        mUiConnectionState = WheelConnectionState.DISCONNECTED;
        setConnectedDevice(null);
        mConnectionPendingDevice = null;

        //If we were checking for wheels we don't want to broadcast a disconnect.
        if (!mIsCheckingForWheels) {
            mBus.post(new WheelUiConnectionStateEvent(mUserInitiatedDisconnect));
        }

        if (getConnectingGatt() != null) {
            getConnectingGatt().disconnect();
        } else {
            SpLog.i(LOG_TAG, "Attempting to disconnect while not connected to any devices");
        }
    }

    /**
     * Precondition: the queue is non-empty. onReceive adds a device just before calling, and the
     * scan path checks the size first.
     */
    protected synchronized void connectToNextDevice() {
        if (!mConnectionInProgress) {
            mSpDeviceManagerProvider.clearRequestQueue();
            BluetoothDevice device = connectionQueue.remove(0);
            SpLog.d(LOG_TAG, "Connecting to: " + device.getName() + " to retrieve info");
            requestLeConnectForScan(device);
            mConnectionInProgress = true;
        }
    }

    /**
     * Marks the provider as checking, then queues a retrieve-info request. canRequestLeConnect
     * also closes any current gatt on the main looper.
     */
    void requestLeConnectForScan(BluetoothDevice device) {
        mSpDeviceManagerProvider.setIsCheckingForWheels(true);
        //This will cause a wheel disconnect based on a CPH request in normal situations
        if (canRequestLeConnect()) {
            mSpDeviceManagerProvider.clearRequestQueue();
            mSpDeviceManagerProvider.requestLeAction(AndroidLERequest.createRetrieveInfoRequest(device));
        } else {
            SpLog.e(LOG_TAG, "Could not search for wheels");
            mSpDeviceManagerProvider.setIsCheckingForWheels(false);
        }
    }

    /**
     * When the adapter is enabled, the check also posts disconnectAndCloseConnection to the main
     * looper. A true result therefore tears down the current gatt. When disabled, it posts a
     * REQUEST_FAILED failure event with a null device.
     */
    protected boolean canRequestLeConnect() {
        boolean canRequestLeConnect = true;
        if (!mSpDeviceManagerProvider.isEnabled()) {
            SpLog.e(LOG_TAG, "Error: unable to connect to while adapter is disabled");
            broadcastSpDeviceConnectionFailed(null, "Error: unable to connect to while adapter is disabled", ConnectionFailureType.REQUEST_FAILED);
            canRequestLeConnect = false;
        }
        else {
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    disconnectAndCloseConnection();
                }
            });
        }
        return canRequestLeConnect;
    }

    /**
     * Unlike requestLeStopScanning, this does not first check mIsScanning, so the stopped event is
     * posted whenever the adapter is on.
     */
    protected void stopDiscoveringAllDevices() {
        mIsScanning = false;
        if (!isEnabled()) {
            SpLog.d(LOG_TAG, "Unable to stop device scan, adapter already disabled");
        } else {
            mSpDeviceManagerProvider.clearRequestQueue();
            mBus.post(new WheelDiscoveryStoppedEvent());
        }
    }

    /**
     * On the main looper: close the current gatt, stop the LE scan and its timer, then connect
     * with autoConnect false and refresh the gatt cache.
     */
    public void connectToDevice(final AndroidLERequest request) {
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                BluetoothDevice spDevice = request.getSpDevice();
                disconnectAndCloseConnection();
                stopScanning();

                setConnectingGatt(spDevice.connectGatt(mContext, false, mGattCB));
                refreshDeviceCache(getConnectingGatt());
            }
        });
    }

    BluetoothAdapter.LeScanCallback mLeCallback =
            new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // Every advert is checked, so a device advertising repeatedly posts one event per
            // matching callback.
            processScanResult(device, scanRecord);
        }
    };

    private Runnable mStopScanRunnable = new Runnable() {

        @Override
        public void run() {
            SpLog.i(LOG_TAG, "Scan timer expired, requesting stop scan");
            stopScanning();
            // Ends the search for the screen, as the end of classic discovery does
            requestLeStopScanning();
        }
    };

    void processScanResult(BluetoothDevice device, byte[] scanRecord) {
        if (isSpDevice(scanRecord)) {
            SpLog.d(LOG_TAG, "Device " + device.getAddress() + " is a wheel.");
            mBus.post(new SpBluetoothDevice(device, scanRecord));
        }
    }

    /**
     * Parses service UUIDs from the raw advert. For example, an advert listing an unrelated UUID
     * plus the data service UUID returns true on the second entry, and an empty list returns
     * false.
     */
    boolean isSpDevice(byte[] scanRecord) {

        List<UUID> uuidsToProcess = UuidUtils.parseUUIDs(scanRecord);
        boolean isSpDevice = false;
        for (UUID cur : uuidsToProcess) {
            if (mSupportedDevices.contains(cur.toString())) {
                isSpDevice = true;
                break;
            }
        }
        return isSpDevice;
    }

    /**
     * Also cancels the pending 10 s stop so it cannot fire later. mIsScanning is left to
     * requestLeStopScanning.
     */
    private void stopScanning() {
        SpLog.i(LOG_TAG, "Scanning Stopped");
        BluetoothAdapter adapter = getBLEAdapter();
        adapter.stopLeScan(mLeCallback);
        mHandler.removeCallbacks(mStopScanRunnable);
    }

    protected void doOnConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        SpLog.i(LOG_TAG, "GattCallBack.onConnectionStateChange, status=" + status
                + " newState=" + newState);
        try {
            // Cancelling the discovery timer before dispatch keeps discoverServices from running
            // on a link that has dropped or failed.
            if ((newState == BluetoothProfile.STATE_DISCONNECTED || status == GATT_ERROR) && mDiscoveringServicesTimer != null) {
                mDiscoveringServicesTimer.cancel();
            }
            // In the normal path an error status wins over newState, so CONNECTED with GATT_ERROR
            // is handled as a disconnect.
            if (mIsCheckingForWheels) {
                doOnConnectionStateChangeForBLScan(gatt, status, newState);
            }
            else { //normal wheel connection start during connection
                if (newState == BluetoothProfile.STATE_DISCONNECTED || status == GATT_ERROR) {
                    processBLEDisconnectionOrError(gatt, status);

                } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                    processBLEConnection(gatt);
                }
            }
        } catch (Exception e) {
            SpLog.i(LOG_TAG, "Error: exception in Gatt CB", e);
        }
    }

    protected void doOnConnectionStateChangeForBLScan(BluetoothGatt gatt, int status, int newState) {
        // Scan path: a clean connect stores the device and starts discovery, and
        // doOnServiceConnected then reads the wheel state characteristic. Other state changes,
        // except DISCONNECTED, are ignored.
        if (BluetoothProfile.STATE_CONNECTED == newState && status != GATT_ERROR) {
            mReconnectAfterDisconnect = false;
            setConnectedDevice(gatt.getDevice());
            mDiscoverServicesAttempts = 0;
            mReconnectAfterIssueCount = 0;
            if (mDiscoveringServicesTimer != null) {
                mDiscoveringServicesTimer.cancel();
            }
            mDiscoveringServicesTimer = new Timer();
            mDiscoverServicesTimeStamp = new Date();
            initiateDiscoverServicesProcess(gatt);
            mSpDeviceManagerProvider.clearRequestQueue();
        }
        else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Holding the lock makes clearing the flag and taking the next queued device one step
            // relative to connectToNextDevice and onReceive.
            synchronized (this) {
                mConnectionInProgress = false;

                //Process any other devices in queue
                if (connectionQueue.size() > 0) {
                    connectToNextDevice();
                }
            }
        }
    }

    private void processBLEDisconnectionOrError(final BluetoothGatt gatt, int status) {
        SpLog.i(LOG_TAG, "Disconnection Status: " + status);
        SpLog.i(LOG_TAG, "BLE disconnected CB, ReconnectAfterDisconnect = " + mReconnectAfterDisconnect);

        // The checks run in this order: a quick disconnect after connect retries first, up to
        // MAX_CONNECTION_RETRIES times, even when a reconnect was requested. Otherwise a reconnect
        // request reuses the gatt. Otherwise the gatt is closed and a disconnect posted.
        if (mReconnectAfterIssueCount < MAX_CONNECTION_RETRIES
                && ServiceUtils.timesDifferByLessThanDuration(mConnectionInitiatedTimeStamp, new Date(), IMMEDIATE_DISCONNECT_AFTER_CONNECT_TIMEOUT)) {
            // Example: connect at time t, disconnect at t plus 300 ms with a count of 3 gives a
            // retry. The same disconnect at t plus 800 ms goes to the reconnect or close branch.
            processImmediateDisconnectAfterConnection(gatt);
        }
        //Auto Reconnect
        else if (mReconnectAfterDisconnect) {
            // Resetting the count gives later quick disconnects a full set of retries.
            mReconnectAfterIssueCount = 0;
            reconnectAfterDisconnect(gatt);
        }
        //Forced Null DisConnect
        else {
            mReconnectAfterIssueCount = 0;
            mSpDeviceManagerProvider.clearRequestQueue();
            // The provider's gatt is cleared at once, while close and the broadcast run later on
            // the main looper. mIsCheckingForWheels is read when the runnable runs.
            mSpDeviceManagerProvider.setConnectingGatt(null);
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gatt.close();
                    if (!mIsCheckingForWheels) {
                        broadcastDisconnect();
                    }
                }
            });
        }
    }

    private void processImmediateDisconnectAfterConnection(final BluetoothGatt gatt) {
        SpLog.i(LOG_TAG, "Quick Disconnect After Connect Detected. Retry number: " + mReconnectAfterIssueCount);
        // Nulling the timestamp means a disconnect during this retry is not quick unless a new
        // connect sets it again.
        mConnectionInitiatedTimeStamp = null;
        if (mReconnectAfterIssueCount < MAX_CONNECTION_RETRIES) {
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The count is incremented on the main looper just before connect(), not when
                    // the retry is scheduled.
                    mReconnectAfterIssueCount++;
                    gatt.connect();
                    refreshDeviceCache(gatt);
                }
            });
        }
        else {
            // Reaching the cap resets the count without retrying.
            mReconnectAfterIssueCount = 0;
        }
    }

    /**
     * Records the connect time for the 500 ms quick-disconnect check, posts CONNECTING, resets
     * the discovery attempt count and restarts the discovery timer. Any earlier discovery timer is cancelled
     * first so two never run together.
     */
    private void processBLEConnection(BluetoothGatt gatt) {
        mConnectionInitiatedTimeStamp = new Date();
        mReconnectAfterDisconnect = false;
        setConnectedDevice(gatt.getDevice());
        mUiConnectionState = WheelConnectionState.CONNECTING;
        mBus.post(new WheelUiConnectionStateEvent(gatt.getDevice(), getSavedName(gatt.getDevice()), WheelConnectionState.CONNECTING));

        SpLog.i(LOG_TAG, "Starting Discover Services/Authentication process for device:  " + gatt.getDevice().getAddress());
        setConnectingGatt(gatt);
        // The pending device is done once linked, and the provider queue is cleared so requests
        // from an earlier link do not run on this one.
        mConnectionPendingDevice = null;
        mSpDeviceManagerProvider.clearRequestQueue();
        mDiscoverServicesAttempts = 0;
        if (mDiscoveringServicesTimer != null) {
            mDiscoveringServicesTimer.cancel();
        }
        mDiscoveringServicesTimer = new Timer();
        mDiscoverServicesTimeStamp = new Date();
            initiateDiscoverServicesProcess(gatt);
    }

    /**
     * When attempts run out, the reconnect flag is set before the non-user disconnect. The
     * resulting callback therefore reconnects the same gatt, unless it falls inside the quick
     * window. CancelWheelConnectionEvent is posted either way.
     */
    private void initiateDiscoverServicesProcess(final BluetoothGatt gatt) {
        mDiscoveringServicesTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mDiscoverServicesAttempts >= MAX_DISCOVER_SERVICES_ATTEMPTS) {
                    SpLog.i(LOG_TAG, "Failed to Discover Services in 20 seconds");
                    mDiscoveringServicesTimer.cancel();
                    mReconnectAfterDisconnect = true;
                    disconnectFromConnectedDevice(false);
                    mDiscoverServicesAttempts = 0;
                    mBus.post(new CancelWheelConnectionEvent());
                } else {
                    SpLog.d(LOG_TAG, "Discover Service, attempt: " + mDiscoverServicesAttempts);
                    gatt.discoverServices();
                    mDiscoverServicesAttempts++;
                }
            }
        }, DISCOVER_SERVICES_RETRY_DELAY, DISCOVER_SERVICES_RETRY_INTERVAL);
    }

    /**
     * The timestamp fallback only keeps the log line valid. The timer is cancelled whether or not
     * discovery succeeded.
     */
    protected void doOnServiceConnected(BluetoothGatt gatt, int status) {

        if (mDiscoverServicesTimeStamp == null) {
            mDiscoverServicesTimeStamp = new Date();
        }
        SpLog.i(LOG_TAG, "Service Discovered on attempt: " + mDiscoverServicesAttempts + " in " + (new Date().getTime() - mDiscoverServicesTimeStamp.getTime()) + " ms");
        if(mDiscoveringServicesTimer != null) {
            mDiscoveringServicesTimer.cancel();
        }
        else {
            SpLog.i(LOG_TAG, "Timer is null");
        }
        if (mIsCheckingForWheels) {
            mSpDeviceManagerProvider.requestLeRead(SpDeviceManagerProvider.CPHWHEEL_DATA_SERVICE, SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_WHEEL_STATE, null);
        }
        else {
            //If we didnt properly discover all of the services,reset ble connection
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mBus.post(new ServicesDiscoveredEvent(gatt.getServices()));
            }
            else {
                // A failed discovery disconnects with the reconnect flag set, so the same gatt
                // reconnects and discovery starts over.
                reconnectToConnectedDevice();
            }
        }
    }

    /**
     * Posts DISCONNECTED, then calls connect() on the same gatt on the main looper. The next
     * CONNECTED callback goes through processBLEConnection again.
     */
    private void reconnectAfterDisconnect(final BluetoothGatt gatt) {
        SpLog.i(LOG_TAG, "BLE disconnected CB, reconnecting");
        mBus.post(new WheelUiConnectionStateEvent(mUserInitiatedDisconnect));
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                gatt.connect();
                refreshDeviceCache(gatt);
            }
        });
    }

    public void reconnectToConnectedDevice() {
        if (getConnectedDevice() != null) {
            mReconnectAfterDisconnect = true;
            requestDisconnect();
        }
    }

    /**
     * Unlike reconnectToConnectedDevice, this does not check for a connected device.
     */
    public void forceDisconnectReconnect() {
        mReconnectAfterDisconnect =  true;
        requestDisconnect();
    }

    /**
     * Calls BluetoothGatt's hidden refresh method by reflection. A missing method or a failed
     * invocation is logged and ignored, and the result is only logged.
     */
    protected void refreshDeviceCache(BluetoothGatt gatt){
        SpLog.d(LOG_TAG, "Refreshing");
        try {
            Method refreshMethod = gatt.getClass().getMethod("refresh", new Class[0]);
            if (refreshMethod != null) {
                boolean refreshed = ((Boolean) refreshMethod.invoke(gatt, new Object[0])).booleanValue();
                SpLog.d(LOG_TAG, "Did refreshing device cache work? " + refreshed);
            }
        }
        catch (Exception e) {
            SpLog.e(LOG_TAG, "An exception occured while clearing bluetooth device cache", e);
        }
    }

    /**
     * Return the Bluetooth Low Energy Adapter
     *
     * @return The BLE adapter
     */
    public BluetoothAdapter getBLEAdapter() {
        // Cached after the first success. If no BluetoothManager is available, it stays null and
        // is looked up again on the next call.
        if (mBLEAdapter == null) {
            final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                mBLEAdapter = bluetoothManager.getAdapter();
            }
        }
        return mBLEAdapter;
    }

    public void requestLeStopScanning() {
        // The guard makes repeated stops, such as the timer firing and then an explicit request,
        // post the stopped event only once.
        if (mIsScanning) {
            mIsScanning = false;
            if (!isEnabled()) {
                SpLog.d(LOG_TAG, "Unable to stop device scan, adapter already disabled");
            } else {
                mSpDeviceManagerProvider.clearRequestQueue();
                mBus.post(new WheelDiscoveryStoppedEvent());
            }
        }
    }

    public static class WheelDiscoveryStartedEvent {
        WheelDiscoveryStartedEvent(){}
    }

    public static class WheelDiscoveryStoppedEvent {
        WheelDiscoveryStoppedEvent(){}
    }

    /**
     * Carries the raw EXTRA_STATE value. isOn is true only for STATE_ON, so the turning states and
     * the -1 default read as off.
     */
    public static class BluetoothStateEvent {
        private final int mBluetoothState;
        BluetoothStateEvent(int bluetoothState) {
            mBluetoothState = bluetoothState;
        }

        public boolean isOn() {
            return BluetoothAdapter.STATE_ON == mBluetoothState;
        }
    }

    /**
     * Prefers the name saved in AutoConnector for this address, falling back to the device's own
     * name. A null device or connector gives null.
     */
    protected String getSavedName(BluetoothDevice device) {
        if (device == null || mAutoConnector == null) {
            return null;
        }
        String localName = this.mAutoConnector.getName(device.getAddress());
        if (localName == null) {
            localName = device.getName();
        }
        return localName;
    }

    /**
     * Connects by queuing a connect request with the provider rather than calling connectGatt
     * here. The scan is marked stopped first, and the old gatt is closed on the main looper by
     * canRequestLeConnect.
     */
    public void requestLeConnect(final BluetoothDevice connectingDevice) {
        if (canRequestLeConnect()) {
            SpLog.i(LOG_TAG, "Attempting to connect to device: " + connectingDevice.getAddress());
            mSpDeviceManagerProvider.clearRequestQueue();
            mConnectionPendingDevice = connectingDevice;
            requestLeStopScanning();
            mSpDeviceManagerProvider.requestLeAction(AndroidLERequest.createConnectRequest(mConnectionPendingDevice));
        }
    }

    /**
     * Disconnect precedes close. Any exception from either call is logged and swallowed.
     */
    private void disconnectAndCloseConnection() {
        BluetoothGatt connectedGatt = getConnectingGatt();
        if (connectedGatt != null) {
            try {
                connectedGatt.disconnect();
                connectedGatt.close();
            }
            catch (Exception e) {
                SpLog.e(LOG_TAG, "Bluetooth Gatt already null: " + e);
            }
        }
    }

    /**
     * Connection and discovery callbacks go to the do* methods. Descriptor-write, read and write
     * completions each advance the provider's request queue.
     */
    class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            doOnConnectionStateChange(gatt, status, newState);
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            doOnServiceConnected(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            SpLog.d(LOG_TAG, "description write for id: " + gatt.getDevice().getAddress() + " with value: " + descriptor.toString());
            // On success, the local notification setting mirrors the written descriptor value:
            // enable for indication or notification values, disable for the disable value.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE) ||
                        Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    gatt.setCharacteristicNotification(descriptor.getCharacteristic(), true);
                } else if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                    gatt.setCharacteristicNotification(descriptor.getCharacteristic(), false);
                }
            }
            // The request completes even on failure, so the provider queue keeps moving.
            mSpDeviceManagerProvider.currentLeRequestCompleteAndProcessNext();
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are posted exactly like successful reads, as the characteristic object
            // itself.
            reportOnCharacteristicRead(characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_RIDING_MODE.equals(characteristic.getUuid())) {
                SpLog.i(LOG_TAG, "Mode read in BLE callbacks");
            }
            // Failed reads are not posted but still complete the current request.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                reportOnCharacteristicRead(characteristic);
            }
            mSpDeviceManagerProvider.currentLeRequestCompleteAndProcessNext();
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            mSpDeviceManagerProvider.currentLeRequestCompleteAndProcessNext();
        }

        private void reportOnCharacteristicRead(BluetoothGattCharacteristic characteristic) {
            mBus.post(characteristic);
        }
    }

    /**
     * Posts DISCONNECTED carrying the user-initiated flag, then resets the flag. The next
     * disconnect counts as not user-initiated unless disconnectFromConnectedDevice sets it again.
     */
    protected void broadcastDisconnect() {
        setConnectedDevice(null);
        mConnectionPendingDevice = null;
        mUiConnectionState = WheelConnectionState.DISCONNECTED;
        SpLog.i("CONNECTION_DEBUG", "mUiConnectionState set to disconnected due in broadcastDisconnect");
        mBus.post(new WheelUiConnectionStateEvent(mUserInitiatedDisconnect));
        mUserInitiatedDisconnect = false;
    }
    public boolean isLocationEnabled(Context context) {
        // From KITKAT on, LOCATION_MODE is read, and a missing setting counts as off. Earlier
        // versions treat any non-empty allowed-providers list as enabled.
        if (isBuildVersionGreaterThan(Build.VERSION_CODES.KITKAT)) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
        else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    protected boolean isBuildVersionLessThan(int buildVersion) {
        return Build.VERSION.SDK_INT < buildVersion;
    }
    /**
     * Inclusive comparison, so KITKAT itself takes the LOCATION_MODE branch.
     */
    protected boolean isBuildVersionGreaterThan(int buildVersion) {
        return Build.VERSION.SDK_INT >= buildVersion;
    }

    /**
     * True only after onAccessLevelChange has posted CONNECTED, and until a disconnect resets the
     * state.
     */
    public boolean isAuthenticated() {
        return mUiConnectionState.equals(WheelConnectionState.CONNECTED);
    }

    public static class CancelWheelConnectionEvent {}

    /**
     * Built in two forms: device, name and state for progress updates, or a bare DISCONNECTED
     * carrying only the user-initiated flag.
     */
    public static class WheelUiConnectionStateEvent {

        private WheelConnectionState state;
        private BluetoothDevice mDevice;
        private String deviceName;
        private boolean mIsUserInitiated;

        public WheelUiConnectionStateEvent(BluetoothDevice device, String name, WheelConnectionState state) {
            deviceName = name;
            this.state = state;
            mDevice = device;
        }

        /**
         * Device and name stay null in this form.
         */
        public WheelUiConnectionStateEvent(boolean userInitiated) {
            state = WheelConnectionState.DISCONNECTED;
            mIsUserInitiated = userInitiated;
        }

        public WheelConnectionState getState() {
            return state;
        }
        public String getDeviceName() { return deviceName; }
        public BluetoothDevice getDevice() {
            return mDevice;
        }

        boolean isUserInitiated() {
            return mIsUserInitiated;
        }
    }

    public static class DisconnectFromConnectedDeviceEvent {

    }

    /**
     * The only caller passes a null device and REQUEST_FAILED.
     */
    private void broadcastSpDeviceConnectionFailed(BluetoothDevice device, String errorMsg, ConnectionFailureType type) {
        mBus.post(new DeviceConnectionFailedEvent(device, errorMsg, type));
    }

    private enum ConnectionFailureType {
        REQUEST_FAILED,
        CONNECTION_FAILED;
    }

    public static class ServicesDiscoveredEvent {
        private List<BluetoothGattService> mServices;

        public ServicesDiscoveredEvent(List<BluetoothGattService> services) {
            mServices = services;
        }

        public List<BluetoothGattService> getServices() {
            return mServices;
        }
    }

    /**
     * The failure type is stored with the event, but only the device and message have getters.
     */
    public static class DeviceConnectionFailedEvent {
        private final BluetoothDevice mDevice;
        private final String mErrorString;
        private final ConnectionFailureType mFailureType;

        DeviceConnectionFailedEvent(BluetoothDevice device, String errorMsg, ConnectionFailureType type) {
            mDevice = device;
            mErrorString = errorMsg;
            mFailureType = type;
        }

        public BluetoothDevice getDevice() {
            return mDevice;
        }

        public String getErrorMsg() {
            return mErrorString;
        }

    }
}
