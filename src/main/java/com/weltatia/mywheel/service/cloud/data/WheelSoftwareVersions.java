/*
 * Immutable holder for four version strings, set once in the constructor and returned unchanged by
 * the getters. Values are stored exactly as given, including null.
 */
package com.weltatia.mywheel.service.cloud.data;

/**
 * Object to hold all the software versions
 */
public class WheelSoftwareVersions {
    private final String mBL;
    private final String mBLE;
    private final String mBMS;
    private final String mDSP;

    public WheelSoftwareVersions(String BL, String BLE, String BMS, String DSP) {
        mBL = BL;
        mBLE = BLE;
        mBMS = BMS;
        mDSP = DSP;
    }

    public String getBL() {
        return mBL;
    }

    public String getBLE() {
        return mBLE;
    }

    public String getBMS() {
        return mBMS;
    }

    public String getDSP() {
        return mDSP;
    }
}
