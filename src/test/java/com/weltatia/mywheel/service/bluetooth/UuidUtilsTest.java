package com.weltatia.mywheel.service.bluetooth;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.UUID;

import org.junit.Test;

public class UuidUtilsTest {

    private static final UUID DATA_SERVICE = UUID.fromString("52756265-6e43-6167-6e69-654350485000");

    /** The 16 bytes of a UUID as an advertisement carries them, least significant first. */
    private static byte[] littleEndian(UUID uuid) {
        byte[] bytes = new byte[16];
        long lsb = uuid.getLeastSignificantBits();
        long msb = uuid.getMostSignificantBits();
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (lsb >>> (8 * i));
            bytes[i + 8] = (byte) (msb >>> (8 * i));
        }
        return bytes;
    }

    @Test
    public void advertisedServicesAreReadFromTheScanRecord() {
        byte[] record = new byte[31];
        record[0] = 2;      // flags
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 17;     // complete list of 128-bit UUIDs
        record[4] = 0x07;
        System.arraycopy(littleEndian(DATA_SERVICE), 0, record, 5, 16);
        // the rest is zero padding, which ends the record

        assertEquals(Collections.singletonList(DATA_SERVICE), UuidUtils.parseUUIDs(record));
    }

    @Test
    public void aStructureRunningPastTheEndIsDropped() {
        byte[] record = new byte[22];
        record[0] = 17;
        record[1] = 0x07;
        System.arraycopy(littleEndian(DATA_SERVICE), 0, record, 2, 16);
        record[18] = 17;    // a second list, cut off after two bytes
        record[19] = 0x07;

        assertEquals(Collections.singletonList(DATA_SERVICE), UuidUtils.parseUUIDs(record));
    }
}
