/*
 * Holds one decoded secondary data message as nullable boxed Doubles.
 * WheelDataParser.parseWheelData2 sets all nine; otherwise each stays null until its setter runs.
 * Scaling happens in the parser, and several fields are raw integers widened to double.
 */
package com.weltatia.mywheel.service.bluetooth.models;

public class WheelData2 {

    private Double mRiderTorque;
    private Double mRiderPower;
    /**
     * Read as a signed 16-bit value divided by 100, so it can be negative; raw -250 gives -2.5.
     */
    private Double mMotorCurrent;
    /**
     * Signed 16-bit raw value divided by 10; raw 123 gives 12.3.
     */
    private Double mCassetteSpeed;
    /**
     * Calibration min, max and offset, and the chainstay offset, are unscaled unsigned 16-bit
     * readings from 0 to 65535.
     */
    private Double mCalibrationMin;
    private Double mCalibrationMax;
    private Double mCalibrationOffset;
    /**
     * Signed 16-bit raw value with no scaling, so it can be negative, unlike the unsigned rider
     * power.
     */
    private Double mMotorPower;
    private Double mChainstayOffset;
    public void setRiderTorque(Double riderTorque) {
        mRiderTorque = riderTorque;
    }

    public void setRiderPower(Double riderPower) {
        mRiderPower = riderPower;
    }

    public void setMotorCurrent(Double motorCurrent) {
        mMotorCurrent = motorCurrent;
    }

    public void setCassetteSpeed(Double cassetteSpeed) {
        mCassetteSpeed = cassetteSpeed;
    }

    public void setCalibrationMin(Double calibrationMin) {
        mCalibrationMin = calibrationMin;
    }

    public void setCalibrationMax(Double calibrationMax) {
        mCalibrationMax = calibrationMax;
    }

    public void setCalibrationOffset(Double calibrationOffset) {
        mCalibrationOffset = calibrationOffset;
    }

    public void setMotorPower(Double motorPower) {
        mMotorPower = motorPower;
    }

    public void setChainstayOffset(Double chainstayOffset) {
        mChainstayOffset = chainstayOffset;
    }


    public Double getRiderTorque() {
        return mRiderTorque;
    }

    public Double getRiderPower() {
        return mRiderPower;
    }

    public Double getMotorCurrent() {
        return mMotorCurrent;
    }

    public Double getCassetteSpeed() {
        return mCassetteSpeed;
    }

    public Double getCalibrationMin() {
        return mCalibrationMin;
    }

    public Double getCalibrationMax() {
        return mCalibrationMax;
    }

    public Double getCalibrationOffset() {
        return mCalibrationOffset;
    }

    public Double getMotorPower() {
        return mMotorPower;
    }

    public Double getChainstayOffset() {
        return mChainstayOffset;
    }

}
