package com.weltatia.mywheel.service.bluetooth.models;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The data of one AD structure of a BLE advertisement, the bytes after its type byte.
 */
public class AndroidScanResult {

    private final byte[] mData;

    private AndroidScanResult(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }

    /**
     * Splits a scan record, a run of [length][type][data] structures where length counts the type
     * byte and the data, into a map from type to structure. A zero length or a structure running
     * past the end ends the record; a type seen twice keeps its last structure.
     */
    public static Map<Integer, AndroidScanResult> parseScanRecordAsMap(byte[] scanRecord) {
        Map<Integer, AndroidScanResult> records = new HashMap<>();
        if (scanRecord == null) {
            return records;
        }
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            byte[] data = Arrays.copyOfRange(scanRecord, index + 2, index + 1 + length);
            records.put(type, new AndroidScanResult(data));
            index += length + 1;
        }
        return records;
    }
}
