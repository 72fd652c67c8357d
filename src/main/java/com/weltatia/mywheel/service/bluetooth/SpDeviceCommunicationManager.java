/*
 * Queues Bluetooth LE operations for a wheel so that only one GATT read, write, descriptor write,
 * connect or disconnect is outstanding at a time. Callers enqueue through the request methods or
 * the register helpers, and requestLeAction appends each request. When the queue was empty,
 * processCurrentRequest runs the head at once. The head stays in the queue until
 * currentLeRequestCompleteAndProcessNext polls it. This code makes that call only for failed or
 * skipped requests; a successful one waits for an outside caller. Bus subscriptions react to trip
 * start, characteristic values and service discovery, routing each by service UUID to collectors
 * from the provider.
 */
package com.weltatia.mywheel.service.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.models.AndroidLERequest;
import com.weltatia.mywheel.service.cloud.data.trips.TripRecordManager;
import com.weltatia.mywheel.sharedui.device.SpBluetoothDevice;

import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class SpDeviceCommunicationManager {

    protected static final String LOG_TAG = SpDeviceCommunicationManager.class.getSimpleName();

    static final byte WHEEL_SIZE_REGISTER = 0x00;

    private static final byte MODE_REGISTER = 0x20;
    private static final byte RECUMBENT_CAL_CMD = (byte) 0xd2;
    private static final byte TRIP_ODO_REGISTER = 0x03;

    private static final byte SLEEP_TIMEOUT = 0x1f;
    private static final byte ASSIST_SPEED_LIMIT_REGISTER = 0x21;
    static final byte LOCK_REGISTER = 0x1e;
    /**
     * Payload for LOCK_REGISTER; setRegister frames it as {0x1e, 0x01, 0x02}.
     */
    static final byte[] LOCK_CMD = {2};

    // wait in millis after locking so the lock command has sufficient time
    // to return before the disconnect
    static final int DISCONNECTED_DELAY_IN_MS = 2000;

    // Client characteristic configuration descriptor
    private static final String NOTIFICATION_UUID_STRING =
            "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * setNotifyValue looks this descriptor up on each characteristic; a characteristic without it
     * cannot be subscribed or unsubscribed.
     */
    private static UUID NOTIFICATION_UUID = UUID.fromString(NOTIFICATION_UUID_STRING);

    private Bus mBus;

    /**
     * The no-argument constructor binds the handler to the Looper of the thread that constructs
     * this manager, so delayed runnables run on that thread.
     */
    Handler mHandler = new Handler();
    /**
     * Runs DISCONNECTED_DELAY_IN_MS after lockWheelThenDisconnect and asks for the disconnect
     * through the bus rather than by calling the provider directly.
     */
    final Runnable mDisconnectedRunnable = new Runnable() {
        @Override
        public void run() {
            mBus.post(new SpDeviceConnectionManager.DisconnectFromConnectedDeviceEvent());
        }
    };

    /**
     * The head is the request being executed; an empty queue means no operation is outstanding.
     */
    protected Queue<AndroidLERequest> mLeRequestQueue;

    protected SpDeviceManagerProvider mSpDeviceManagerProvider;

    public SpDeviceCommunicationManager(SpDeviceManagerProvider spDeviceManagerProvider, Bus bus) {
        mLeRequestQueue = new LinkedBlockingQueue<AndroidLERequest>();
        mSpDeviceManagerProvider = spDeviceManagerProvider;
        mBus = bus;
        // Registration makes the @Subscribe methods below receive bus events from this point on.
        mBus.register(this);
    }


    @Subscribe
    public void onTripStarted(TripRecordManager.TripStartedEvent tripStartedEvent) {
        // The payload has zero length, so the command written is {0x03, 0x00}.
        setRegister(TRIP_ODO_REGISTER, new byte[]{});
    }

    @Subscribe
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (value != null) {
            handleWheelCharacteristicUpdate(characteristic.getService().getUuid(), characteristic.getUuid(), value);
        } else {
            SpLog.e(LOG_TAG, "Error: characteristic value is null for " + characteristic.getUuid());
        }
    }

    @Subscribe
    public void onServicesDiscoveredEvent(SpDeviceConnectionManager.ServicesDiscoveredEvent servicesDiscoveredEvent) {
        onServicesDiscovered(servicesDiscoveredEvent.getServices());
    }

    // LE Communication Queue
    // By using this queue, we ensure that we don't send Android LE communication too rapidly,
    // potentially overwhelming it and resulting in dropped/error commands.
    // Note use of synchronized keyword, which ensures that only one additional request can access
    // at once. Removals are handled once each request has completed.
    protected synchronized void requestLeAction(AndroidLERequest request) {
        if (mLeRequestQueue.isEmpty()) {
            // if queue is empty, add this request and process it
            mLeRequestQueue.add(request);
            processCurrentRequest();
        } else {
            // if queue already has a request in it, simply add this request - it'll be processed
            // automatically once the current action is finished
            mLeRequestQueue.add(request);
        }
    }

    // Processes the request at the head of the queue; only connect and retrieve-info
    // requests are processed without a connected device
    protected void processCurrentRequest() {
        try {
            boolean result = false;
            if (mLeRequestQueue.isEmpty()) {
                SpLog.d(LOG_TAG, "Request Queue is empty");
            } else {
                // peek rather than poll: the request remains at the head while its operation is
                // outstanding, and completion removes it later.
                AndroidLERequest request = mLeRequestQueue.peek();
                // A request other than CONNECT or RETRIEVE_INFO is not run while no device is
                // connected. Its result handler is then told false and the next request is run.
                if (request == null || 
                		(!(request.getType() == AndroidLERequest.RequestType.CONNECT 
                				|| request.getType() == AndroidLERequest.RequestType.RETRIEVE_INFO 
                				|| mSpDeviceManagerProvider.getConnectedDevice() != null))) {
                    // With no device connected, queue [WRITE, READ, CONNECT] gives the WRITE
                    // handler false and the READ handler false, then runs CONNECT.
                    SpLog.i(LOG_TAG, "Request is null: " + (request == null));
                    if (request != null) {
                        SpLog.i(LOG_TAG, "request.Type(): " + request.getType().toString());
                        SpLog.i(LOG_TAG, "connected device is null: " + (mSpDeviceManagerProvider.getConnectedDevice() == null));
                        if (request.getResultHandler() != null) {
                            request.getResultHandler().handleResult(false);
                        }
                        // Polls the skipped request and calls back into this method, so
                        // consecutive unrunnable requests are drained by recursion until a
                        // runnable one or an empty queue is reached.
                        currentLeRequestCompleteAndProcessNext();
                    }
                } else {
                    switch (request.getType()) {
                        case WRITE:
                            // Only logs; riding-mode writes take the same path as any other write.
                            if (SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_RIDING_MODE.equals(request.getCharacteristicUuid())) {
                                SpLog.i(LOG_TAG, "Attempting to Write Mode");
                            }
                            // True means only that the write was handed to the gatt, so the
                            // request stays queued until completion is reported.
                            result = sendData(request.getServiceUuid(), request.getCharacteristicUuid(), request.getData());
                            break;
                        case READ:
                            if (SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_RIDING_MODE.equals(request.getCharacteristicUuid())) {
                                SpLog.i(LOG_TAG, "Attempting to Read Mode");
                            }
                            result = readData(request);
                            break;
                        case SUBSCRIBE:
                            result = setNotifyValue(request.getServiceUuid(), request.getCharacteristicUuid(), true);
                            break;
                        case UNSUBSCRIBE:
                            result = setNotifyValue(request.getServiceUuid(), request.getCharacteristicUuid(), false);
                            break;
                        case CONNECT:
                            // Clearing the checking flag makes readData treat later reads as
                            // normal reads instead of info probes that report and disconnect.
                            mSpDeviceManagerProvider.setIsCheckingForWheels(false);
                            SpLog.i(LOG_TAG, "Attempting to connect to device (user initiated): " 
                            		+ request.getSpDevice().getAddress());
                            mSpDeviceManagerProvider.connectToDevice(request);
                            result = true;
                            break;
                        case RETRIEVE_INFO:
                            // With the flag set, a successful readData adds the device to the
                            // visible wheels, posts it and disconnects.
                            mSpDeviceManagerProvider.setIsCheckingForWheels(true);
                            SpLog.i(LOG_TAG, "Attempting to connect to device (retrieve info): " 
                            		+ request.getSpDevice().getAddress());
                            mSpDeviceManagerProvider.connectToDevice(request);
                            result = true;
                            break;
                        case DISCONNECT:
                            try {
                                // Any failure here is logged and the request still counts as sent,
                                // so the queue waits for completion as with a connect.
                                mSpDeviceManagerProvider.disconnectFromConnectingGatt();
                            } catch (Exception e) {
                                SpLog.i(LOG_TAG, "Error: unexpected exception while attempting to disconnect", e);
                            }
                            result = true;
                            break;
                    }
                    // If the result handler is passed in, handle the result
                    ILeRequestResultHandler resultHandler = request.getResultHandler();
                    if (resultHandler != null) {
                        resultHandler.handleResult(result);
                    }
                    // If the call failed, process next request now - otherwise, we have to wait for
                    // the return callback and then process next
                    if (!result) {
                        SpLog.i(LOG_TAG, "Result is false, processing next request");
                        currentLeRequestCompleteAndProcessNext();
                    }
                }
            }
        } catch (Exception e) {
            // An exception from any step is only logged; the head request is not removed in this
            // method.
            SpLog.i(LOG_TAG, "Exception in processing request: " + e.getMessage());
        }
    }

    /**
     * Returns false when there is no gatt, the service or characteristic is missing, or
     * writeCharacteristic refuses the write. A missing characteristic is not logged.
     */
    protected boolean sendData(UUID serviceUUID, UUID characteristicUUID, byte[] data) {
        boolean sent = false;
        // Be sure we're still connected/connecting (e.g. disconnect might have been called while commands are in the request queue).
        if (mSpDeviceManagerProvider.getConnectingGatt() == null) {
            SpLog.e(LOG_TAG, "Error: Attempting to send data to a device that does not exist");
        } else {
            BluetoothGattService lockService = mSpDeviceManagerProvider.getConnectingGatt().getService(serviceUUID);
            if (lockService == null) {
                SpLog.e(LOG_TAG, "Error: unable to find service with matching uuid: " + serviceUUID);
            } else {
                BluetoothGattCharacteristic commandCharacteristic = lockService.getCharacteristic(characteristicUUID);
                if (commandCharacteristic != null) {
                    commandCharacteristic.setValue(data);
                    // True only means the write was handed to the gatt.
                    sent = mSpDeviceManagerProvider.getConnectingGatt().writeCharacteristic(commandCharacteristic);
                }
            }
        }
        return sent;
    }

    /**
     * Returns true once readCharacteristic has been issued for the request's characteristic. While
     * the provider is checking for wheels, the same call also reports the device and disconnects.
     */
    protected boolean readData(AndroidLERequest request) {
        boolean result = false;
        if (mSpDeviceManagerProvider.getConnectingGatt() == null) {
            SpLog.i(LOG_TAG, "Error: unable to find gatt when writing data for uuid: " + request.getServiceUuid());
        } else {
            BluetoothGattService gattService = mSpDeviceManagerProvider.getConnectingGatt().getService(request.getServiceUuid());
            if (gattService == null) {
                SpLog.i(LOG_TAG, "Error: unable to find service with matching uuid: " + request.getServiceUuid());
                // In info-probe mode, a wheel lacking the requested service is disconnected
                // straight away, and the false result advances the queue.
                if (mSpDeviceManagerProvider.isCheckingForWheels()){
                    SpLog.i(LOG_TAG, "Disconnected line 214");
                    mSpDeviceManagerProvider.disconnectFromConnectedDevice(true);
                }
            } else {
                BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(request.getCharacteristicUuid());
                if (characteristic != null) {
                    mSpDeviceManagerProvider.getConnectingGatt().readCharacteristic(characteristic);
                    result = true;
                    // Info-probe flow: the read was just issued, then the device is reported once
                    // and disconnected without waiting for the read's value.
                    if (mSpDeviceManagerProvider.isCheckingForWheels()){
                    	BluetoothDevice device = mSpDeviceManagerProvider.getConnectedDevice();
                        // Check that this wheel is not already in the visible wheels list
                        if (!mSpDeviceManagerProvider.isConnectedDeviceVisible()) {
                            mSpDeviceManagerProvider.addConnectedDeviceToVisibleWheels();
                            // request.getData() travels with the posted device;
                            // isConnectedDeviceVisible prevents the same wheel being posted twice.
                            mBus.post(new SpBluetoothDevice(device, request.getData()));
                        }
                        SpLog.i(LOG_TAG, "Disconnected line 225");
                        mSpDeviceManagerProvider.disconnectFromConnectedDevice(true);
                    }
                } else {
                    SpLog.i(LOG_TAG, "Error: characteristic is null");
                }
            }
        }
        return result;
    }

    /**
     * Writes the notification descriptor with the enable or disable value. It returns true once
     * writeDescriptor is called, so the queue then waits for the descriptor write to be reported
     * complete.
     */
    protected boolean setNotifyValue(UUID serviceUuid, UUID characteristicUuid, boolean isEnabled) {
        boolean sent = false;
        if (mSpDeviceManagerProvider.getConnectingGatt() == null) {
            SpLog.e(LOG_TAG,
                    "Error: Attempting to listen for characteristic on a device that does not exist");
        } else {
            BluetoothGattService service = mSpDeviceManagerProvider.getConnectingGatt().getService(serviceUuid);
            if (service == null) {
                SpLog.e(LOG_TAG, "Error: unable to find service with matching uuid: " + serviceUuid);
            } else {
                BluetoothGattCharacteristic notifyCharacteristic = service
                        .getCharacteristic(characteristicUuid);
                if (notifyCharacteristic != null) {
                    BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(NOTIFICATION_UUID);
                    if (descriptor != null) {
                        if (isEnabled) {
                            // These are the standard two-byte client configuration values for
                            // notifications, not indications.
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else {
                            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        }
                        mSpDeviceManagerProvider.getConnectingGatt().writeDescriptor(descriptor);
                        sent = true;
                    } else {
                        // the false result makes the caller move on to the next request
                        SpLog.e(LOG_TAG, "Error: unable to find notification descriptor for characteristic");
                    }
                } else {
                    SpLog.e(LOG_TAG, "Error: unable to find desired characteristic in service");
                }
            }
        }
        return sent;
    }

    public void requestRead(UUID serviceUuid, UUID characteristicUuid, ILeRequestResultHandler resultHandler) {
        AndroidLERequest request = AndroidLERequest.createReadRequest(serviceUuid,
                characteristicUuid, resultHandler);
        requestLeAction(request);
    }

    public void requestWrite(UUID serviceUuid, UUID characteristicUuid, byte[] data, ILeRequestResultHandler resultHandler) {
        AndroidLERequest request = AndroidLERequest.createWriteRequest(serviceUuid,
                characteristicUuid, data, resultHandler);
        requestLeAction(request);
    }

    public void requestSubscribe(UUID serviceUuid, UUID characteristicUuid, ILeRequestResultHandler resultHandler) {
        AndroidLERequest request = AndroidLERequest.createSubscribeRequest(serviceUuid, characteristicUuid, resultHandler);
        requestLeAction(request);
    }

    public void requestUnsubscribe(UUID serviceUuid, UUID characteristicUuid, ILeRequestResultHandler resultHandler) {
        AndroidLERequest request = AndroidLERequest.createUnSubscribeRequest(serviceUuid, characteristicUuid, resultHandler);
        requestLeAction(request);
    }

    /**
     * Frames as ID, length, data and writes to the command characteristic with no result handler.
     * Example: id 0x1f with data {0x3C, 0x00} becomes {0x1f, 0x02, 0x3C, 0x00}; empty data gives
     * {id, 0x00}. Data longer than 127 bytes gives a negative length byte.
     */
    public void setRegister(byte id, byte[] data) {
        // expected format is ID, Length, Data
        byte[] fullData = new byte[data.length + 2];
        fullData[0] = id;
        fullData[1] = (byte) data.length;
        int index = 2;
        for (byte dataByte : data) {
            fullData[index++] = dataByte;
        }
        requestWrite(SpDeviceManagerProvider.CPHWHEEL_DATA_SERVICE,
                SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_COMMAND, fullData, null);
    }

    /**
     * Frames as ID then data, with no length byte, and writes it to the get-command
     * characteristic; the register's value is expected to come back through onCharacteristicRead.
     */
    void getRegister(byte id, byte[] data) {
        // expected format is ID, Data
        byte[] fullData = new byte[data.length + 1];
        fullData[0] = id;
        int index = 1;
        for (byte dataByte : data) {
            fullData[index++] = dataByte;
        }

        requestWrite(SpDeviceManagerProvider.CPHWHEEL_DATA_SERVICE,
                SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_GET_COMMAND, fullData, null);
    }

    public void refreshBLE() {
        // Asks for the mode register with an empty payload, so the bytes written are {0x20}.
        getRegister(MODE_REGISTER, new byte[]{});
    }

    public void clearRequestQueue() {
        // Drops every queued request, including the head, without calling any result handler.
        mLeRequestQueue.clear();
    }

    // this is called when a BLE request has been completed, so we
    // remove the request from the queue and process the next request
    public void currentLeRequestCompleteAndProcessNext() {
        // Removes the finished head (a no-op on an empty queue), then starts the next request, if
        // any.
        mLeRequestQueue.poll();
        processCurrentRequest();
    }

    public void lockWheelThenDisconnect() {
        // The lock write goes through the queue like any other command. The disconnect is not
        // queued; it is posted on the bus after a fixed delay whether or not the write has
        // finished.
        setRegister(LOCK_REGISTER, SpDeviceCommunicationManager.LOCK_CMD);
        mHandler.postDelayed(mDisconnectedRunnable, DISCONNECTED_DELAY_IN_MS);
    }

    public void setSleepTimeoutInMinutes(int timeoutInMinutes) {
        // value of one unit is 15 seconds, so four units per minute
        int timeout = timeoutInMinutes * 4;
        setRegister(SLEEP_TIMEOUT, ByteUtils.getLittleEndianByteArray((short) timeout));
    }

    public void setSpeedLimitInKmPerHour(double speedLimitInKmPerHour) {
        // value of one unit is 2048 for one meters per second speed
        int speedLimit = (int) ((speedLimitInKmPerHour * 1000) / 3600 * 2048);
        setRegister(ASSIST_SPEED_LIMIT_REGISTER, ByteUtils.getLittleEndianByteArray((short) speedLimit));
    }

    public void setWheelSizeRegister(byte[] data) {
        // The caller supplies the payload already encoded; only the ID and length framing is added
        // here.
        setRegister(WHEEL_SIZE_REGISTER, data);
    }

    public void onRecumbentCalibration() {
        // The calibration ID goes through setRegister with an empty payload, so the bytes written
        // are {0xd2, 0x00}.
        setRegister(RECUMBENT_CAL_CMD, new byte[]{});
    }

    /**
     * Each discovered service that matches a known UUID notifies its collector once, in the order
     * the services are listed; services with other UUIDs are ignored. Only the admin service
     * handler receives the service object itself.
     */
    private void onServicesDiscovered(List<BluetoothGattService> serviceList) {
        for (BluetoothGattService gattService : serviceList){
            if (SpDeviceManagerProvider.CPHWHEEL_DATA_SERVICE.equals(gattService.getUuid())){
                mSpDeviceManagerProvider.getWheelDataServiceCollector().onDataServiceFound();
            } else if (SpDeviceManagerProvider.DEVICE_INFORMATION_SERVICE.equals(gattService.getUuid())){
                mSpDeviceManagerProvider.getDeviceInfoServiceCollector().onInfoServiceFound();
            } else if (SpDeviceManagerProvider.CPHWHEEL_ADMIN_DATA_SERVICE.equals(gattService.getUuid())){
                mSpDeviceManagerProvider.getWheelAuthManager().onAdminServiceFound(gattService);
            } else if (SpDeviceManagerProvider.CPHWHEEL_BATTERY_SERVICE.equals(gattService.getUuid())){
                mSpDeviceManagerProvider.getBatteryServiceCollector().onBatteryServiceFound();
            } else if (SpDeviceManagerProvider.CPHWHEEL_BOOTLOADER_SERVICE.equals(gattService.getUuid())){
                mSpDeviceManagerProvider.getBootloaderServiceDataCollector().onBootloaderServiceFound();
            }
        }
    }

    /**
     * Routes a value by its service UUID to the matching collector, which decodes the
     * characteristic. Values from any other service are dropped silently; the battery collector is
     * reached through its own differently named method.
     */
    private void handleWheelCharacteristicUpdate(UUID service, UUID characteristic, byte[] value) {
        if (SpDeviceManagerProvider.CPHWHEEL_DATA_SERVICE.equals(service)){
            mSpDeviceManagerProvider.getWheelDataServiceCollector().handleWheelCharactersticUpdate(characteristic, value);
        } else if (SpDeviceManagerProvider.DEVICE_INFORMATION_SERVICE.equals(service)){
            mSpDeviceManagerProvider.getDeviceInfoServiceCollector().handleWheelCharactersticUpdate(characteristic, value);
        } else if (SpDeviceManagerProvider.CPHWHEEL_ADMIN_DATA_SERVICE.equals(service)){
            mSpDeviceManagerProvider.getWheelAuthManager().handleWheelCharactersticUpdate(characteristic, value);
        } else if (SpDeviceManagerProvider.CPHWHEEL_BOOTLOADER_SERVICE.equals(service)){
            mSpDeviceManagerProvider.getBootloaderServiceDataCollector().handleWheelCharactersticUpdate(characteristic, value);
        } else if (SpDeviceManagerProvider.CPHWHEEL_BATTERY_SERVICE.equals(service)){
            mSpDeviceManagerProvider.getBatteryServiceCollector().handleCharactersticUpdate(characteristic, value);
        }
    }
}
