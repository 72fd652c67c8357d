/*
 * Holds one component record of a wheel (serial number, part, hardware and firmware versions,
 * timestamps and link fields) and compares records field by field. equals and hashCode both walk
 * the list built by getObjectList, so they agree on which fields count and in what order.
 */
package com.weltatia.mywheel.service.cloud.models.wheel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.threeten.bp.ZonedDateTime;

public class WheelComponent implements Serializable {

    public static final String BLE_PART_LABEL = "BLE";
    public static final String BMS_PART_LABEL = "BMS";
    public static final String BAUER_PART_LABEL = "Bauer";
    public static final String BOOTLOADER_PART_LABEL = "BL";

    public String url;
    public String id;
    public ZonedDateTime created;
    public ZonedDateTime modified;
    public String serial_number;
    public String part;
    public String hardware_version;
    public String firmware_version;
    public String wheel;

    /**
     * This is the only source of the fields used by equals and hashCode, so a field added to the
     * class but not listed here is ignored by both.
     */
    private List<Object> getObjectList() {
        List<Object> listFieldValues = new ArrayList<>();
        listFieldValues.add(url);
        listFieldValues.add(id);
        listFieldValues.add(created);
        listFieldValues.add(modified);
        listFieldValues.add(serial_number);
        listFieldValues.add(part);
        listFieldValues.add(hardware_version);
        listFieldValues.add(firmware_version);
        listFieldValues.add(wheel);

        return listFieldValues;
    }

    @Override
    public int hashCode() {
        int result = 1;
        List<Object> listFieldValues = getObjectList();
        for (Object element : listFieldValues) {
            // Uses the usual multiply-by-31 fold, and a null field adds 0. With every field null,
            // the result is 1 multiplied by 31 nine times, wrapped to int range.
            result = 31 * result + (element == null ? 0 : element.hashCode());
        }
        return result;
    }

    public String getHardwareVersion() {
        return hardware_version;
    }

    public void setHardwareVersion(String hardwareVersion) {
        hardware_version = hardwareVersion;
    }

    public String getFirmwareVersion() {
        return firmware_version;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        firmware_version = firmwareVersion;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        WheelComponent that = (WheelComponent) other;
        // Compares the two nine-element arrays position by position with each element's equals,
        // and two nulls count as equal.
        return Arrays.deepEquals(getObjectList().toArray(), that.getObjectList().toArray());
    }
}
