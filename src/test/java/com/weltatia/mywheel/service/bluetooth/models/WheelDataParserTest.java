/*
 * Decodes one 20-byte battery message and checks its scaling. Voltage bytes 0x94, 0x8E read
 * little-endian give 0x8E94 = 36500 mV, which becomes 36.5 V, and charge byte 87 becomes 0.87.
 */
package com.weltatia.mywheel.service.bluetooth.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WheelDataParserTest {

    @Test
    public void batteryMessageIsDecodedLittleEndianWithItsScales() {
        byte[] message = new byte[20];
        message[0] = (byte) 0x94; // 36500 mV
        message[1] = (byte) 0x8E;
        message[7] = 87;          // charge 0.87
        message[8] = 0x12;        // status bytes are swapped
        message[9] = 0x34;

        WheelBatteryData data = WheelDataParser.parseWheelBatteryData(message);

        assertEquals(36.5, data.getBatteryVoltage(), 1e-9);
        assertEquals(0.87, data.getBatteryCharge(), 1e-9);
        assertEquals("3412", data.getBatteryStatus());
    }
}
