/*
 * Holds one decoded live-data message as nullable boxed Doubles. WheelDataParser.parseWheelData1
 * sets all nine fields, while an instance built elsewhere returns null from any getter whose
 * setter was never called. Values arrive already scaled, so callers that unbox them need a null
 * check when the instance did not come from the parser.
 */
package com.weltatia.mywheel.service.bluetooth.models;

public class WheelData1 {
    /**
     * km/h
     */
    private Double mSpeed;
    /**
     * The parser divides the unsigned raw reading by 128, so slope is never negative; raw 256
     * gives 2.0.
     */
    private Double mSlope;
    private Double mEnergyEfficiency;
    private Double mTotalOdometer;
    /**
     * The parser multiplies the raw value by 2 and divides by 1000; raw 5000 gives 10.0.
     */
    private Double mTripOdometer;
    /**
     * km/h
     */
    private Double mTripAverageSpeed;
    private Double mTripEnergyEfficiency;
    /**
     * The parser stores the raw byte minus 45, so both temperatures range from -45 to 210.
     */
    private Double mMotorTemperature;
    private Double mMotorDriveTemperature;
    public void setSpeed(Double speed) {
        mSpeed = speed;
    }

    public void setSlope(Double slope) {
        mSlope = slope;
    }

    public void setEnergyEfficiency(Double energyEfficiency) {
        mEnergyEfficiency = energyEfficiency;
    }

    public void setTotalOdometer(Double totalOdometer) {
        mTotalOdometer = totalOdometer;
    }

    public void setTripOdometer(Double tripOdometer) {
        mTripOdometer = tripOdometer;
    }

    public void setTripAverageSpeed(Double tripAverageSpeed) {
        mTripAverageSpeed = tripAverageSpeed;
    }

    public void setTripEnergyEfficiency(Double tripEnergyEfficiency) {
        mTripEnergyEfficiency = tripEnergyEfficiency;
    }

    public void setMotorTemperature(Double motorTemperature) {
        mMotorTemperature = motorTemperature;
    }

    public void setMotorDriveTemperature(Double motorDriveTemperature) {
        mMotorDriveTemperature = motorDriveTemperature;
    }


    public Double getSpeed() {
        return mSpeed;
    }

    public Double getSlope() {
        return mSlope;
    }

    public Double getEnergyEfficiency() {
        return mEnergyEfficiency;
    }

    public Double getTotalOdometer() {
        return mTotalOdometer;
    }

    public Double getTripOdometer() {
        return mTripOdometer;
    }

    public Double getTripAverageSpeed() {
        return mTripAverageSpeed;
    }

    public Double getTripEnergyEfficiency() {
        return mTripEnergyEfficiency;
    }

    public Double getMotorTemperature() {
        return mMotorTemperature;
    }

    public Double getMotorDriveTemperature() {
        return mMotorDriveTemperature;
    }
}
