/*
 * Holds one decoded wheel configuration message as plain mutable fields.
 * WheelDataParser.parseWheelConfig fills them through the setters, and other code reads them
 * through the getters. No setter validates or converts its argument; any unit scaling is done by
 * the parser before the value arrives here. A fresh instance reports 0 for every number and
 * RIM_UNKNOWN for the rim size until set.
 */
package com.weltatia.mywheel.service.bluetooth.models;

public class WheelConfigData {
	private double mWheelRadius;
	/**
	 * Starts as RIM_UNKNOWN rather than null, so getRimSize returns null only if null is passed to
	 * setRimSize.
	 */
	private RimSize mRimSize = RimSize.RIM_UNKNOWN;
	private double mBroadcastIntervalTime;
	/**
	 * km/h
	 */
	private double mAssistSpeedLimit;
	/**
	 * The parser copies this raw unsigned 16-bit value without scaling, so it lies in 0 to 65535.
	 */
	private double mAssistPowerLimit;
	private double mLockTimeout;
	private double mTorqueSensorScaleFactor;
	private double mTorqueSensorOffset;
	private double mTorqueSensorMinVoltate;
	private double mTorqueSensorMaxVoltage;

	public void setWheelRadius(double radius) {
		mWheelRadius = radius;
	}
	public void setRimSize(RimSize rimSize) {
		mRimSize = rimSize;
	}
	public void setBroadcastIntervalTime(double time) {
		mBroadcastIntervalTime = time;
	}
	public void setAssistSpeedLimit(double assistSpeedLimit) {
		mAssistSpeedLimit = assistSpeedLimit;
	}
	public void setAssistPowerLimit(double assistPowerLimit) {
		mAssistPowerLimit = assistPowerLimit;
	}
	public void setLockTimeout(double lockTimeout) {
		mLockTimeout = lockTimeout;
	}
	public void setTorqueSensorScaleFactor(double scaleFactor) {
		mTorqueSensorScaleFactor = scaleFactor;
	}
	public void setTorqueSensorOffset(double sensorOffset) {
		mTorqueSensorOffset = sensorOffset;
	}
	public void setTorqueSensorMaxVoltage(double sensorMaxVoltage) {
		mTorqueSensorMaxVoltage = sensorMaxVoltage;
	}
	public void setTorqueSensorMinVoltate(double sensorMinVoltate) {
		mTorqueSensorMinVoltate = sensorMinVoltate;
	}


	public double getWheelRadius() {
		return mWheelRadius;
	}
	public RimSize getRimSize() {
		return mRimSize;
	}
	public double getBroadcastIntervalTime() {
		return mBroadcastIntervalTime;
	}
	public double getAssistSpeedLimit() {
		return mAssistSpeedLimit;
	}
	public double getAssistPowerLimit() {
		return mAssistPowerLimit;
	}
	public double getLockTimeout() {
		return mLockTimeout;
	}
	public double getTorqueSensorScaleFactor() {
		return mTorqueSensorScaleFactor;
	}
	public double getTorqueSensorOffset() {
		return mTorqueSensorOffset;
	}
	public double getTorqueSensorMaxVoltage() {
		return mTorqueSensorMaxVoltage;
	}
	public double getTorqueSensorMinVoltate() {
		return mTorqueSensorMinVoltate;
	}

	/**
	 * The parser maps rim code 0 to RIM_700C, 1 to RIM_26IN and any other code to RIM_UNKNOWN.
	 */
	public enum RimSize {
		RIM_700C,
		RIM_26IN,
		RIM_UNKNOWN
	}
}
