/*
 * Turns a raw BLE advertising payload into the service UUIDs it lists. parseUUIDs splits the
 * payload into records keyed by advertising data type, then expands each 128-bit and 16-bit UUID
 * list into full UUID objects. The payload stores multi-byte values least significant byte first,
 * so both helpers reverse the bytes before formatting. bytesToHex produces the 32-digit string
 * that uuidFromString splits into the standard dashed form.
 */
package com.weltatia.mywheel.service.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.weltatia.mywheel.service.bluetooth.models.AndroidScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UuidUtils {

    /**
     * Upper-case digits, so bytesToHex returns strings such as "3C"; UUID.fromString accepts them
     * regardless of case.
     */
    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static List<UUID> parseUUIDs(byte[] advertisedData) {
        List<UUID> uuids = new ArrayList<>();

        // The map is keyed by advertising data type number, and a type that is absent gives null,
        // which each check below skips.
        Map<Integer, AndroidScanResult> androidScanResultRecordMap = AndroidScanResult.parseScanRecordAsMap(advertisedData);

        // Ignore 32-bit data

        // 7: complete list of 128-bit UUIDs, 6: incomplete list of 128-bit UUIDs
        if (androidScanResultRecordMap.get(7) != null) {
            // The result lists 128-bit UUIDs before 16-bit ones, and within each size follows the
            // type order checked here.
            uuids.addAll(uuidsFrom128BitData(androidScanResultRecordMap.get(7).getData()));
        }
        if (androidScanResultRecordMap.get(6) != null) {
            uuids.addAll(uuidsFrom128BitData(androidScanResultRecordMap.get(6).getData()));
        }
        // Type 21 (0x15) is the list of 128-bit service solicitation UUIDs.
        if (androidScanResultRecordMap.get(21) != null) {
            uuids.addAll(uuidsFrom128BitData(androidScanResultRecordMap.get(21).getData()));
        }

        // 3: complete list of 16-bit UUIDs, 2: incomplete list of 16-bit UUIDs
        if (androidScanResultRecordMap.get(3) != null) {
            uuids.addAll(uuidsFrom16BitData(androidScanResultRecordMap.get(3).getData()));
        }
        if (androidScanResultRecordMap.get(2) != null) {
            uuids.addAll(uuidsFrom16BitData(androidScanResultRecordMap.get(2).getData()));
        }
        // Type 20 (0x14) is the list of 16-bit service solicitation UUIDs.
        if (androidScanResultRecordMap.get(20) != null) {
            uuids.addAll(uuidsFrom16BitData(androidScanResultRecordMap.get(20).getData()));
        }

        // An empty list is returned when the payload holds none of these record types.
        return uuids;
    }

    private static List<UUID> uuidsFrom16BitData(byte[] data) {
        List<UUID> uuids = new ArrayList<>();

        int pos = 0;
        // Consumes two bytes per UUID; a trailing odd byte is ignored, and an empty or one-byte
        // array yields no UUIDs.
        while (pos + 1 < data.length) {

            byte[] token = new byte[2];
            // Invert bytes for endianess change.
            token[1] = data[pos++];
            token[0] = data[pos++];

            // The 16-bit value is placed in the first group of the Bluetooth base UUID, giving the
            // same form as the standard UUIDs in SpDeviceManagerProvider.
            UUID uuid = UUID.fromString("0000" + Integer.toHexString(ByteUtils.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0, token)) + "-0000-1000-8000-00805f9b34fb");
            uuids.add(uuid);
        }

        return uuids;
    }

    private static List<UUID> uuidsFrom128BitData(byte[] data) {
        List<UUID> uuids = new ArrayList<>();

        // If the length is not a multiple of 16, copyOfRange pads the last block with zero bytes
        // up to 16.
        for (int i = 0; i < data.length; i+=16) { // step through 16 bytes at a time
            // Reversing the 16 bytes puts the most significant byte first, which is the order the
            // hex string needs.
            byte[] uuidBytes = ByteUtils.invertArray(Arrays.copyOfRange(data, i, i + 16)); // endianness change
            // bytesToHex gives 32 hex digits, which uuidFromString splits into the dashed form
            // that UUID.fromString parses.
            uuids.add(UUID.fromString(uuidFromString(bytesToHex(uuidBytes))));
        }

        return uuids;
    }

    private static String uuidFromString(String uuid) {

        // Splits 32 word characters into groups of 8, 4, 4, 4 and 12 joined by dashes; input that
        // does not match is returned unchanged.
        return uuid.replaceAll("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
    }

    /**
     * Utility method to get a hex string representation of a byte array
     *
     * @param bytes a byte array with any number of elements
     * @return the hex string representation
     */
    public static String bytesToHex(byte[] bytes) {
        // Two hex digits per byte, so an empty array gives an empty string.
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF removes sign extension: the byte -1 becomes 255 and prints "FF",
            // and 0x3C gives a high nibble of 3 and a low nibble of 12, producing "3C".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
