/*
 * Mutable holder for one set of battery readings, filled through setters and read through getters.
 * Every numeric field starts at zero and the status at null until set, and no getter checks
 * whether a value was ever assigned. Only getBatteryChargePercent derives a value; the other
 * getters return what was stored.
 */
package com.weltatia.mywheel.service.bluetooth.models;

public class WheelBatteryData {
	/**
	 * Voltage, current and power are stored independently; power is not computed from the other
	 * two here.
	 */
	private double mBatteryVoltage;
    private double mBatteryCurrent;
    private double mBatteryPower;
    private double mBatteryHealth;
    /**
     * getBatteryChargePercent multiplies this by 100, so a stored 0.85 reads as 85.
     */
    private double mBatteryCharge;
    /**
     * The only reference field; null until setBatteryStatus is called.
     */
    private String mBatteryStatus;
    private double mBatteryMaxCellTemperature;
    private double mBatteryMaxCellVoltage;
    private double mBatteryMinCellVoltage;
    private double mBatteryMinCellTemperature;
    /**
     * Cycle count is held as a double, unlike the long time-to-full.
     */
    private double mBatteryCycleCount;
    /**
     * No unit is fixed here; the value is whatever the caller of setBatteryTimeToFull stores.
     */
    private long mBatteryTimeToFull;
    private double mBatteryRange;

    public void setBatteryVoltage(double batteryVoltage) {
        mBatteryVoltage = batteryVoltage;
    }

    public void setBatteryCurrent(double batteryCurrent) {
        mBatteryCurrent = batteryCurrent;
    }

    public void setBatteryPower(double batteryPower) {
        mBatteryPower = batteryPower;
    }

    public void setBatteryHealth(double batteryHealth) {
        mBatteryHealth = batteryHealth;
    }

    public void setBatteryCharge(double batteryCharge) {
        mBatteryCharge = batteryCharge;
    }

    public void setBatteryStatus(String batteryStatus) {
        mBatteryStatus = batteryStatus;
    }

    public void setBatteryMaxCellTemperature(double batteryMaxCellTemperature) {
        mBatteryMaxCellTemperature = batteryMaxCellTemperature;
    }

    public void setBatteryMaxCellVoltage(double batteryMaxCellVoltage){
        mBatteryMaxCellVoltage = batteryMaxCellVoltage;
    }

    public void setBatteryMinCellVoltage(double batteryMinCellVoltage) {
        mBatteryMinCellVoltage = batteryMinCellVoltage;
    }

    public void setBatteryMinCellTemperature(double batteryMinCellTemperature) {
        mBatteryMinCellTemperature = batteryMinCellTemperature;
    }

    public void setBatteryCycleCount(double batteryCycleCount) {
        mBatteryCycleCount = batteryCycleCount;
    }

    public void setBatteryTimeToFull(long batteryTimeToFull) {
        mBatteryTimeToFull = batteryTimeToFull;
    }

    public void setBatteryRange(double range){
        mBatteryRange = range;
    }

    public double getBatteryVoltage() {
        return mBatteryVoltage;
    }

    public double getBatteryCurrent() {
        return mBatteryCurrent;
    }

    public double getBatteryPower() {
        return mBatteryPower;
    }

    public double getBatteryHealth() {
        return mBatteryHealth;
    }

    public double getBatteryCharge() {
        return mBatteryCharge;
    }

    public double getBatteryChargePercent() {
        // There is no clamping: 0.5 gives 50.0, and a stored 1.2 would give 120.0.
        return mBatteryCharge * 100;
    }

    public String getBatteryStatus() {
        return mBatteryStatus;
    }

    public double getBatteryMaxCellTemperature() {
        return mBatteryMaxCellTemperature;
    }

    public double getBatteryMaxCellVoltage() {
        return mBatteryMaxCellVoltage;
    }

    public double getBatteryMinCellVoltage() {
        return mBatteryMinCellVoltage;
    }

    public double getBatteryMinCellTemperature() {
        return mBatteryMinCellTemperature;
    }

    public double getBatteryCycleCount() {
        return mBatteryCycleCount;
    }

    public long getBatteryTimeToFull() {
        return mBatteryTimeToFull;
    }

    /**
     * Zero until setBatteryRange is called.
     */
    public double getBatteryRange(){ return mBatteryRange; }
}
