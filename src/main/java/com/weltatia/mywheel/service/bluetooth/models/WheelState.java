/*
 * Holds one decoded wheel state message, filled by WheelDataParser.parseWheelState and read
 * through the getters. The APPLICATION_STATE constants name values of the numeric application
 * state code. The hazard and fault fields keep raw 16-bit bit sets whose individual bits are not
 * named here. The parser sets every field on each parse; an instance built elsewhere holds null
 * strings and zero ints until set.
 */
package com.weltatia.mywheel.service.bluetooth.models;

public class WheelState {

	/**
	 * Codes 0 to 10 run in sequence. The parser reads the code as an unsigned byte from 0 to 255
	 * and passes unlisted codes through unchanged, so compare getApplicationStateCode against
	 * these constants.
	 */
	public static final int APPLICATION_STATE_SYSTEM_INIT = 0;
	public static final int APPLICATION_STATE_SLEEP = 1;
	public static final int APPLICATION_STATE_LISTEN = 2;
	public static final int APPLICATION_STATE_STANDBY_INIT = 3;
	public static final int APPLICATION_STATE_STANDBY = 4;
	public static final int APPLICATION_STATE_RUN_INIT = 5;
	public static final int APPLICATION_STATE_RUNNING = 6;
	public static final int APPLICATION_STATE_LOCK = 7;
	public static final int APPLICATION_STATE_SERVICE = 8;
	public static final int APPLICATION_STATE_SHUTDOWN = 9;
	public static final int APPLICATION_STATE_DEFAULT = 10;
	/**
	 * Bootloading is 0x55, or 85, outside the 0 to 10 run.
	 */
	public static final int APPLICATION_STATE_BOOTLOADING = 0x55;

	/**
	 * Holds the hex text of byte 0 only; the setter is setSystemResponse while the getter is
	 * getSystemResponses.
	 */
	private String mSystemResponses; // System Response hex bytes
	private String mApplicationState; // Application State hex bytes
	private int mApplicationStateCode;
	private int mCriticalHazardFlags; // Critical Hazard Flags 16 bit set of Faults
	private int mTransientHazardFlags; // Transient Hazard Flags 16 bit set of Faults
	/**
	 * Each fault word is an unsigned 16-bit value from 0 to 65535, and it is zero when no bit is
	 * set.
	 */
	private int mProcessingFaults;
	private int mPeripheralFaults;
	private int mSystemFaults;
	private int mCommFaults;
	private int mSensorFaults;
	private int mMotorDriveFaults;
	private int mBatteryFaults;

	public void setSystemResponse(String systemResponse) {
		mSystemResponses = systemResponse;
	}

	public void setApplicationState(String applicationState) {
		mApplicationState = applicationState;
	}

	public int getApplicationStateCode() {
		return mApplicationStateCode;
	}

	public void setApplicationStateCode(int applicationStateCode) {
		mApplicationStateCode = applicationStateCode;
	}

	public void setCriticalHazardFlags(int criticalHazardFlags) {
		mCriticalHazardFlags = criticalHazardFlags;
	}

	public void setTransientHazardFlags(int transientHazardFlags) {
		mTransientHazardFlags = transientHazardFlags;
	}

	public void setProcessingFaults(int processingFaults) {
		mProcessingFaults = processingFaults;
	}

	public void setPeripheralFaults(int peripheralFaults) {
		mPeripheralFaults = peripheralFaults;
	}

	public void setSystemFaults(int systemFaults) {
		mSystemFaults = systemFaults;
	}

	public void setCommFaults(int commFaults) {
		mCommFaults = commFaults;
	}

	public void setSensorFaults(int sensorFaults) {
		mSensorFaults = sensorFaults;
	}

	public void setMotorDriveFaults(int motorDriveFaults) {
		mMotorDriveFaults = motorDriveFaults;
	}

	public void setBatteryFaults(int batteryFaults) {
		mBatteryFaults = batteryFaults;
	}

	public String getSystemResponses() {
		return mSystemResponses;
	}

	public String getApplicationState() {
		return mApplicationState;
	}

	public int getCriticalHazardFlags() {
		return mCriticalHazardFlags;
	}

	public int getTransientHazardFlags() {
		return mTransientHazardFlags;
	}

	public int getProcessingFaults() {
		return mProcessingFaults;
	}

	public int getPeripheralFaults() {
		return mPeripheralFaults;
	}

	public int getSystemFaults() {
		return mSystemFaults;
	}

	public int getCommFaults() {
		return mCommFaults;
	}

	public int getSensorFaults() {
		return mSensorFaults;
	}

	public int getMotorDriveFaults() {
		return mMotorDriveFaults;
	}

	public int getBatteryFaults() {
		return mBatteryFaults;
	}
}
