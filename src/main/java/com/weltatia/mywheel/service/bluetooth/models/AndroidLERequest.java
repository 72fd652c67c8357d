/*
 * Describes one Bluetooth LE operation for a request handler to carry out. The static factories
 * build one of two shapes. Write, read, subscribe and unsubscribe requests carry service and
 * characteristic UUIDs, an optional payload and a result handler, but no device. Connect,
 * retrieve-info and disconnect requests carry only the device, leaving the UUIDs, data and result
 * handler null. There are no setters, so a request keeps its values after construction.
 */
package com.weltatia.mywheel.service.bluetooth.models;

import android.bluetooth.BluetoothDevice;

import com.weltatia.mywheel.service.bluetooth.ILeRequestResultHandler;

import java.util.Arrays;
import java.util.UUID;

public class AndroidLERequest {
    private RequestType mType;
    /**
     * Null for characteristic requests, just as the UUIDs and data are null for device requests,
     * so which getters return values depends on getType().
     */
    private final BluetoothDevice mSpDevice;
    private final UUID mServiceUuid;
    private final UUID mCharacteristicUuid;
    /**
     * Only write requests get data; the array is stored as passed, so later changes by the caller
     * show through.
     */
    private final byte[] mData;
    private final ILeRequestResultHandler mResultHandler;

    public enum RequestType {
        WRITE, READ, SUBSCRIBE, UNSUBSCRIBE, CONNECT, RETRIEVE_INFO, DISCONNECT
    }

    @Override
    public String toString() {
        // Arrays.toString prints the bytes as a list such as [1, 2] rather than an array identity;
        // the device is not included.
        return "AndroidLERequest{" +
                "type=" + mType +
                ", service=" + mServiceUuid +
                ", characteristic=" + mCharacteristicUuid +
                ", data=" + Arrays.toString(mData) +
                '}';
    }

    protected AndroidLERequest(RequestType type, UUID serviceUuid, UUID characteristicUuid, byte[] data, ILeRequestResultHandler iLeRequestResultHandler) {
        // Type and both UUIDs are required, while data and the result handler may be null; a
        // missing required value throws IllegalStateException here.
        if (type == null || serviceUuid == null || characteristicUuid == null) {
            throw new IllegalStateException();
        }
        this.mType = type;
        this.mServiceUuid = serviceUuid;
        this.mCharacteristicUuid = characteristicUuid;
        this.mData = data;
        this.mResultHandler = iLeRequestResultHandler;

        // Each final field must be assigned in every constructor, hence the explicit nulls here
        // and in the device constructor.
        this.mSpDevice = null;
    }

    protected AndroidLERequest(RequestType type, BluetoothDevice spDevice, ILeRequestResultHandler iLeRequestResultHandler) {
        if (type == null || spDevice == null) {
            throw new IllegalStateException();
        }
        this.mSpDevice = spDevice;

        this.mType =  type;
        this.mResultHandler = iLeRequestResultHandler;
        
        this.mServiceUuid = null;
        this.mCharacteristicUuid = null;
        this.mData = null;
    }

    public static AndroidLERequest createWriteRequest(UUID serviceUuid, UUID characteristicUuid, byte[] data, ILeRequestResultHandler iLeRequestResultHandler) {
        return new AndroidLERequest(RequestType.WRITE, serviceUuid, characteristicUuid, data, iLeRequestResultHandler);
    }

    public static AndroidLERequest createReadRequest(UUID serviceUuid, UUID characteristicUuid, ILeRequestResultHandler iLeRequestResultHandler) {
        return new AndroidLERequest(RequestType.READ, serviceUuid, characteristicUuid, null, iLeRequestResultHandler);
    }
    
    public static AndroidLERequest createSubscribeRequest(UUID serviceUuid, UUID characteristicUuid, ILeRequestResultHandler iLeRequestResultHandler) {
        return new AndroidLERequest(RequestType.SUBSCRIBE, serviceUuid, characteristicUuid, null, iLeRequestResultHandler);
    }

    public static AndroidLERequest createUnSubscribeRequest(UUID serviceUuid, UUID characteristicUuid, ILeRequestResultHandler iLeRequestResultHandler) {
        return new AndroidLERequest(RequestType.UNSUBSCRIBE, serviceUuid, characteristicUuid, null, iLeRequestResultHandler);
    }

    /**
     * Device requests are built with a null result handler.
     */
    public static AndroidLERequest createConnectRequest(BluetoothDevice spDevice) {
        return new AndroidLERequest(RequestType.CONNECT, spDevice, null);
    }

    public static AndroidLERequest createRetrieveInfoRequest(BluetoothDevice spDevice) {
        return new AndroidLERequest(RequestType.RETRIEVE_INFO, spDevice, null);
    }

    public static AndroidLERequest createDisconnectRequest(BluetoothDevice spDevice) {
        return new AndroidLERequest(RequestType.DISCONNECT, spDevice, null);
    }

    public RequestType getType() {
        return mType;
    }

    public BluetoothDevice getSpDevice() {
        return mSpDevice;
    }
    
    public UUID getServiceUuid() {
        return mServiceUuid;
    }

    public UUID getCharacteristicUuid() {
        return mCharacteristicUuid;
    }

    /**
     * Returns the stored array itself.
     */
    public byte[] getData() {
        return mData;
    }

    public ILeRequestResultHandler getResultHandler() {
        return mResultHandler;
    }
}
