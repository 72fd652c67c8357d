/*
 * Holds fixed text labels for fault, hazard and response conditions. They are grouped into ten
 * lists of sixteen entries each, plus a map from a category number to one of those lists. Static
 * blocks run in source order: each fills one list, and the last builds the map from them. A lookup
 * can then fetch a category's list and index it by position 0 to 15. For example, category 13 maps
 * to mTransientHazardLabels, and position 6 there reads "Inactivity Timeout". Each Fault instance
 * separately carries a name, an active flag and a category number, all fixed at construction.
 */
package com.weltatia.mywheel.ui.settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fault {

    /**
     * Assigned at its declaration, which runs before the first static block fills it. As with
     * every list here, final fixes only the reference: the contents remain modifiable and are the
     * very objects getFaultLabelsForCategory hands out.
     */
    public static final List<String> mProcessingFaultLabels = new ArrayList<>();
    public static final List<String> mPeripheralFaultLabels;
    public static final List<String> mSystemFaultLabels;
    public static final List<String> mCommFaultLabels;
    public static final List<String> mSensorFaultLabels;
    public static final List<String> mMotorDriveFaultLabels;
    public static final List<String> mBatteryFaultLabels;
    public static final List<String> mTransientHazardLabels;
    public static final List<String> mCriticalHazardLabels;
    public static final List<String> mSystemResponseLabels;

    /**
     * Holds the label lists by reference, so a change made through either the map or a list field
     * is seen by both.
     */
    public static final Map<Integer, List<String>> mCategoryToLabelMap;

    static {
        // Category 0. Each add appends, so the order of these calls fixes each label's position.
        // Unused positions hold "Unassigned - n" with n equal to the position, and deleting one
        // would shift every later label to the wrong index.
        mProcessingFaultLabels.add("Unknown");
        mProcessingFaultLabels.add("App Overrun");
        mProcessingFaultLabels.add("Motor Drive Overrun");
        mProcessingFaultLabels.add("Request Bootloader");
        mProcessingFaultLabels.add("Cert Data or Wheel Serial Number Missing");
        mProcessingFaultLabels.add("Watchdog Timer Reset");
        mProcessingFaultLabels.add("IMU Dispatch");
        mProcessingFaultLabels.add("BLE Queue");
        mProcessingFaultLabels.add("Unassigned - 8");
        mProcessingFaultLabels.add("Unassigned - 9");
        mProcessingFaultLabels.add("Unassigned - 10");
        mProcessingFaultLabels.add("Unassigned - 11");
        mProcessingFaultLabels.add("Unassigned - 12");
        mProcessingFaultLabels.add("Unassigned - 13");
        mProcessingFaultLabels.add("Unassigned - 14");
        mProcessingFaultLabels.add("Unassigned - 15");
    }

    static {
        // Category 1; named entries sit at 3, 4 and 9 to 13. This field, like the rest below, is a
        // blank final, so its own static block must assign it exactly once before filling it.
        mPeripheralFaultLabels = new ArrayList<String>();
        // Position 0 is a placeholder here, so unlike category 0 there is no "Unknown" label at
        // index 0.
        mPeripheralFaultLabels.add("Unassigned - 0");
        mPeripheralFaultLabels.add("Unassigned - 1");
        mPeripheralFaultLabels.add("Unassigned - 2");
        mPeripheralFaultLabels.add("Non Vol Manf Data");
        mPeripheralFaultLabels.add("Non Vol Cal Data");
        mPeripheralFaultLabels.add("Unassigned - 5");
        mPeripheralFaultLabels.add("Unassigned - 6");
        mPeripheralFaultLabels.add("Unassigned - 7");
        mPeripheralFaultLabels.add("Unassigned - 8");
        mPeripheralFaultLabels.add("SPI A Timeout");
        mPeripheralFaultLabels.add("I2C Bridge Temp");
        mPeripheralFaultLabels.add("I2C Ambient Temp");
        mPeripheralFaultLabels.add("I2C RTC");
        mPeripheralFaultLabels.add("SPI_A_DRV_CS_HANG");
        mPeripheralFaultLabels.add("Unassigned - 14");
        mPeripheralFaultLabels.add("Unassigned - 15");
    }

    static {
        // Category 2; only position 0 carries a named fault.
        mSystemFaultLabels = new ArrayList<String>();
        mSystemFaultLabels.add("Frame Fault");
        mSystemFaultLabels.add("Unassigned - 1");
        mSystemFaultLabels.add("Unassigned - 2");
        mSystemFaultLabels.add("Unassigned - 3");
        mSystemFaultLabels.add("Unassigned - 4");
        mSystemFaultLabels.add("Unassigned - 5");
        mSystemFaultLabels.add("Unassigned - 6");
        mSystemFaultLabels.add("Unassigned - 7");
        mSystemFaultLabels.add("Unassigned - 8");
        mSystemFaultLabels.add("Unassigned - 9");
        mSystemFaultLabels.add("Unassigned - 10");
        mSystemFaultLabels.add("Unassigned - 11");
        mSystemFaultLabels.add("Unassigned - 12");
        mSystemFaultLabels.add("Unassigned - 13");
        mSystemFaultLabels.add("Unassigned - 14");
        mSystemFaultLabels.add("Unassigned - 15");
    }

    static {
        // Category 3; positions 0 to 4 are named, and 5 to 15 are placeholders.
        mCommFaultLabels = new ArrayList<String>();
        mCommFaultLabels.add("CAN");
        mCommFaultLabels.add("BMS_HB_FAULT");
        mCommFaultLabels.add("BMS_ESTABLISH_COMM_TIMEOUT_FAULT");
        mCommFaultLabels.add("BMS_MISSING_MSG_FAULT");
        mCommFaultLabels.add("CAN DEBUG");
        mCommFaultLabels.add("Unassigned - 5");
        mCommFaultLabels.add("Unassigned - 6");
        mCommFaultLabels.add("Unassigned - 7");
        mCommFaultLabels.add("Unassigned - 8");
        mCommFaultLabels.add("Unassigned - 9");
        mCommFaultLabels.add("Unassigned - 10");
        mCommFaultLabels.add("Unassigned - 11");
        mCommFaultLabels.add("Unassigned - 12");
        mCommFaultLabels.add("Unassigned - 13");
        mCommFaultLabels.add("Unassigned - 14");
        mCommFaultLabels.add("Unassigned - 15");
    }

    static {
        // Category 4; fourteen named entries, then placeholders at 14 and 15.
        mSensorFaultLabels = new ArrayList<String>();
        mSensorFaultLabels.add("Cass Torque Out of Range");
        mSensorFaultLabels.add("Invalid Hall Sensor State");
        mSensorFaultLabels.add("Int3P3 Out of Range");
        mSensorFaultLabels.add("Ext3P3 Out of Range");
        mSensorFaultLabels.add("Ext5P0 Out of Range");
        mSensorFaultLabels.add("Ext12P0 Out of Range");
        mSensorFaultLabels.add("Motor Temp Out of Range");
        mSensorFaultLabels.add("Imu Initialization");
        mSensorFaultLabels.add("Switch Inconsistency");
        mSensorFaultLabels.add("ADC Gain Adjustment");
        mSensorFaultLabels.add("Speed Torque Consistency");
        mSensorFaultLabels.add("Bus voltage out of range");
        mSensorFaultLabels.add("Bus current out of range");
        mSensorFaultLabels.add("Cassette Position Phase Error");
        mSensorFaultLabels.add("Unassigned - 14");
        mSensorFaultLabels.add("Unassigned - 15");
    }

    static {
        // Category 5; named entries fill positions 0 to 9.
        mMotorDriveFaultLabels = new ArrayList<String>();
        mMotorDriveFaultLabels.add("Gate Driver");
        mMotorDriveFaultLabels.add("Overcurrent");
        mMotorDriveFaultLabels.add("Gate Under Voltage");
        mMotorDriveFaultLabels.add("Gate Over Voltage");
        mMotorDriveFaultLabels.add("Gate Over Temperature");
        mMotorDriveFaultLabels.add("Motor Relay");
        mMotorDriveFaultLabels.add("Bus Overvoltage");
        mMotorDriveFaultLabels.add("OCTW Asserted");
        mMotorDriveFaultLabels.add("Gate driver configuration lost");
        mMotorDriveFaultLabels.add("Regen OverCurrent Fault");
        mMotorDriveFaultLabels.add("Unassigned - 10");
        mMotorDriveFaultLabels.add("Unassigned - 11");
        mMotorDriveFaultLabels.add("Unassigned - 12");
        mMotorDriveFaultLabels.add("Unassigned - 13");
        mMotorDriveFaultLabels.add("Unassigned - 14");
        mMotorDriveFaultLabels.add("Unassigned - 15");
    }

    static {
        // Category 6; only positions 0 and 4 are named.
        mBatteryFaultLabels = new ArrayList<String>();
        mBatteryFaultLabels.add("BMS Permanent Failure");
        mBatteryFaultLabels.add("Unassigned - 1");
        mBatteryFaultLabels.add("Unassigned - 2");
        mBatteryFaultLabels.add("Unassigned - 3");
        mBatteryFaultLabels.add("Discharge FET open");
        mBatteryFaultLabels.add("Unassigned - 5");
        mBatteryFaultLabels.add("Unassigned - 6");
        mBatteryFaultLabels.add("Unassigned - 7");
        mBatteryFaultLabels.add("Unassigned - 8");
        mBatteryFaultLabels.add("Unassigned - 9");
        mBatteryFaultLabels.add("Unassigned - 10");
        mBatteryFaultLabels.add("Unassigned - 11");
        mBatteryFaultLabels.add("Unassigned - 12");
        mBatteryFaultLabels.add("Unassigned - 13");
        mBatteryFaultLabels.add("Unassigned - 14");
        mBatteryFaultLabels.add("Unassigned - 15");
    }

    static {
        // Category 13, the first key after the gap in the map; all sixteen positions are named
        // here, as in the next list.
        mTransientHazardLabels = new ArrayList<String>();
        mTransientHazardLabels.add("Regen Temperature exceeded");
        mTransientHazardLabels.add("Overspeed Disable");
        mTransientHazardLabels.add("Overspeed Open Relay");
        mTransientHazardLabels.add("Motor Warm");
        mTransientHazardLabels.add("Bridge Warm");
        mTransientHazardLabels.add("Charge FET open");
        mTransientHazardLabels.add("Inactivity Timeout");
        mTransientHazardLabels.add("Maximum Assist Speed Exceeded");
        mTransientHazardLabels.add("Assist Mode Change Request Failed");
        mTransientHazardLabels.add("Rollover");
        mTransientHazardLabels.add("Battery Cell Warm");
        mTransientHazardLabels.add("Assist Locked");
        mTransientHazardLabels.add("Charger Connected");
        mTransientHazardLabels.add("Bluetooth Message to Phone Dropped");
        mTransientHazardLabels.add("Bluetooth Message from Phone Dropped");
        // Same text as position 2 of mProcessingFaultLabels, so a label string alone does not show
        // which category it came from.
        mTransientHazardLabels.add("Motor Drive Overrun");
    }

    static {
        // Category 14; every position is named.
        mCriticalHazardLabels = new ArrayList<String>();
        mCriticalHazardLabels.add("Low Battery");
        mCriticalHazardLabels.add("Low Bus Voltage");
        mCriticalHazardLabels.add("Motor Over Temp");
        mCriticalHazardLabels.add("Bridge Over Temp");
        mCriticalHazardLabels.add("Torque Sensor Calibration Error");
        mCriticalHazardLabels.add("Battery Cell Over Temp");
        mCriticalHazardLabels.add("Non-Volatile Storage Erase Failed");
        mCriticalHazardLabels.add("Non-Volatile Storage Read Failed");
        mCriticalHazardLabels.add("Non-Volatile Storage Write Failed");
        mCriticalHazardLabels.add("Non-Volatile Storage Primary SUSD Failure");
        mCriticalHazardLabels.add("Non-Volatile Backup SUSD Failure");
        mCriticalHazardLabels.add("Non-Volatile Busy Wait Timeout");
        mCriticalHazardLabels.add("Motor Chip select Timeout");
        mCriticalHazardLabels.add("Watchdog Reset");
        mCriticalHazardLabels.add("BLE Heartbeat");
        mCriticalHazardLabels.add("Inertial Rotation Hazard");
    }

    static {
        // Category 15; positions 0 to 2, 4 and 5 are named, and these entries name actions such as
        // powering down rather than faults.
        mSystemResponseLabels = new ArrayList<String>();
        mSystemResponseLabels.add("Power Down");
        mSystemResponseLabels.add("Go to Sleep");
        mSystemResponseLabels.add("Disable Assist");
        mSystemResponseLabels.add("Unassigned - 3");
        mSystemResponseLabels.add("Attenuate Command");
        mSystemResponseLabels.add("Open Motor Relay");
        mSystemResponseLabels.add("Unassigned - 6");
        mSystemResponseLabels.add("Unassigned - 7");
        mSystemResponseLabels.add("Unassigned - 8");
        mSystemResponseLabels.add("Unassigned - 9");
        mSystemResponseLabels.add("Unassigned - 10");
        mSystemResponseLabels.add("Unassigned - 11");
        mSystemResponseLabels.add("Unassigned - 12");
        mSystemResponseLabels.add("Unassigned - 13");
        mSystemResponseLabels.add("Unassigned - 14");
        mSystemResponseLabels.add("Unassigned - 15");
    }

    static {
        // Must stay after every list block: it reads each list field, and reading a blank final
        // before its assignment does not compile. Keys 7 to 12 are never added.
        mCategoryToLabelMap = new HashMap<>();
        mCategoryToLabelMap.put(0, mProcessingFaultLabels);
        mCategoryToLabelMap.put(1, mPeripheralFaultLabels);
        mCategoryToLabelMap.put(2, mSystemFaultLabels);
        mCategoryToLabelMap.put(3, mCommFaultLabels);
        mCategoryToLabelMap.put(4, mSensorFaultLabels);
        mCategoryToLabelMap.put(5, mMotorDriveFaultLabels);
        mCategoryToLabelMap.put(6, mBatteryFaultLabels);
        // Keys 13 to 15 hold the hazard and response lists, set apart from the fault categories 0
        // to 6.
        mCategoryToLabelMap.put(13, mTransientHazardLabels);
        mCategoryToLabelMap.put(14, mCriticalHazardLabels);
        mCategoryToLabelMap.put(15, mSystemResponseLabels);
    }

    /**
     * All three fields are final, so a Fault never changes after construction.
     */
    private final String mName;
    private final boolean mIsFaulting;
    private final int mCategory;

    /**
     * Stores the values as given; nothing checks category against the keys of mCategoryToLabelMap,
     * so a Fault can carry a category with no labels.
     */
    public Fault(String name, boolean faulting, int category) {
        mName = name;
        mIsFaulting = faulting;
        mCategory = category;
    }

    public String getName() {
        return mName;
    }

    public boolean isFaulting() {
        return mIsFaulting;
    }

    public int getCategory() {
        return mCategory;
    }

    /**
     * Returns the stored list itself, not a copy. Example: category 5 gives
     * mMotorDriveFaultLabels, whose get(1) is "Overcurrent". Category 7 or -1 has no key, so
     * HashMap.get yields null and a caller must check for null before indexing.
     */
    public static List<String> getFaultLabelsForCategory(int category){
        return mCategoryToLabelMap.get(category);
    }
}
