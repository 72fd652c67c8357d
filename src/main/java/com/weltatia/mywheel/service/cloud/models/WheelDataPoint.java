/*
 * Holds one snapshot of wheel telemetry as a row of the WheelPoints table through ORMLite
 * annotations: motion and trip figures, motor and torque-sensor readings, radio signal strength,
 * battery measurements and a few status strings. Most setters store their argument as given, but
 * setRsuMv and setCalState derive a value from raw integers by masking bits, so callers must pass
 * raw readings to those two. Every column uses a boxed type, so a field that is never set stays
 * null, and equals, hashCode and toString all accept null. equals and hashCode also cover the
 * generated id, so a point's identity changes once the database assigns that id.
 */
package com.weltatia.mywheel.service.cloud.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "WheelPoints")
public class WheelDataPoint {
    /**
     * The id annotation uses this constant, and so can any query that names the key column, which
     * keeps the column name in one place.
     */
    public static final String ID_FIELD_NAME = "id";
    public static final long serialVersionUID = 1L;
    /**
     * generatedId lets the database assign the key on insert. Until then the int keeps its default
     * of 0, so every unsaved point has id 0. Java serialization skips this field because it is
     * transient.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, generatedId = true)
    private transient int id;
    /**
     * Every column uses a boxed type, so null means no value was set, which differs from a
     * measured 0.
     */
    @DatabaseField
    private Double speed;
    @DatabaseField
    private Double slope;
    @DatabaseField
    private Double energyEfficiency;
    @DatabaseField
    private Double totalOdometer;
    @DatabaseField
    private Double tripOdometer;
    @DatabaseField
    private Double tripAverageSpeed;
    @DatabaseField
    private Double tripEnergyEfficiency;
    @DatabaseField
    private Double motorTemperature;
    @DatabaseField
    private Double motorDriveTemperature;
    @DatabaseField
    private Double riderTorque;
    @DatabaseField
    private Double riderPower;
    @DatabaseField
    private Double motorCurrent;
    @DatabaseField
    private Double cassetteSpeed;
    @DatabaseField
    private Double torqueCalibrationMin;
    @DatabaseField
    private Double torqueCalibrationMax;
    /**
     * Never negative once set through setRsuMv, which stores either an absolute difference or 0.
     */
    @DatabaseField
    private Double rsuMv;
    /**
     * Holds only 0 through 7 when set through setCalState, which keeps just three bits, but it is
     * stored as a Double like the columns around it.
     */
    @DatabaseField
    private Double calState;
    @DatabaseField
    private Double torqueCalibrationOffset;
    @DatabaseField
    private Double torqueScaleFactor;
    @DatabaseField
    private Double torqueSensorOffset;
    @DatabaseField
    private Double torqueSensorMax;
    @DatabaseField
    private Double torqueSensorMin;
    /**
     * The only Integer column, so equals compares it with Integer.equals rather than
     * Double.equals.
     */
    @DatabaseField
    private Integer RSSI;
    @DatabaseField
    private Double batteryCharge;
    @DatabaseField
    private Double batteryHealth;
    @DatabaseField
    private Double batteryPower;
    @DatabaseField
    private Double batteryVoltage;
    @DatabaseField
    private Double batteryCurrent;
    @DatabaseField
    private Double batteryMaxCellTemperature;
    @DatabaseField
    private Double batteryMinCellTemperature;
    @DatabaseField
    private Double batteryMaxCellVoltage;
    @DatabaseField
    private Double batteryMinCellVoltage;
    @DatabaseField
    private Double batteryCycleCount;
    /**
     * The only Long column. Like the others, it stays null until its setter runs.
     */
    @DatabaseField
    private Long batteryTimeToFull;
    @DatabaseField
    private Double batteryRange;
    /**
     * The four String columns close the table, and toString prints each of them inside single
     * quotes.
     */
    @DatabaseField
    private String batteryStatus;
    @DatabaseField
    private String applicationState;
    @DatabaseField
    private String systemResponse;
    @DatabaseField
    private String ridingMode;

    public Double getSpeed() {
        return speed;
    }

    /**
     * Setters like this one store the reference as given, including null, with no range check.
     */
    public void setSpeed(Double value) {
        speed = value;
    }

    public Double getSlope() {
        return slope;
    }

    public void setSlope(Double pSlope) {
        slope = pSlope;
    }

    public Double getEnergyEfficiency() {
        return energyEfficiency;
    }

    public void setEnergyEfficiency(Double value) {
        energyEfficiency = value;
    }

    public Double getTotalOdometer() {
        return totalOdometer;
    }

    public void setTotalOdometer(Double value) {
        totalOdometer = value;
    }

    public Double getTripOdometer() {
        return tripOdometer;
    }

    public void setTripOdometer(Double pTripOdometer) {
        tripOdometer = pTripOdometer;
    }

    public Double getTripAverageSpeed() {
        return tripAverageSpeed;
    }

    public void setTripAverageSpeed(Double value) {
        tripAverageSpeed = value;
    }

    public Double getTripEnergyEfficiency() {
        return tripEnergyEfficiency;
    }

    public void setTripEnergyEfficiency(Double pTripEnergyEfficiency) {
        tripEnergyEfficiency = pTripEnergyEfficiency;
    }

    public Double getMotorTemperature() {
        return motorTemperature;
    }

    public void setMotorTemperature(Double value) {
        motorTemperature = value;
    }

    public Double getMotorDriveTemperature() {
        return motorDriveTemperature;
    }

    public void setMotorDriveTemperature(Double value) {
        motorDriveTemperature = value;
    }

    public Double getRiderTorque() {
        return riderTorque;
    }

    public void setRiderTorque(Double pRiderTorque) {
        riderTorque = pRiderTorque;
    }

    public Double getRiderPower() {
        return riderPower;
    }

    public void setRiderPower(Double pRiderPower) {
        riderPower = pRiderPower;
    }

    public Double getMotorCurrent() {
        return motorCurrent;
    }

    public void setMotorCurrent(Double pMotorCurrent) {
        motorCurrent = pMotorCurrent;
    }

    public Double getCassetteSpeed() {
        return cassetteSpeed;
    }

    public Double getTorqueCalibrationMin() {
        return torqueCalibrationMin;
    }

    public Double getTorqueCalibrationMax() {
        return torqueCalibrationMax;
    }

    /**
     * Returns the difference computed by setRsuMv, not either raw input. With default
     * DatabaseField settings, ORMLite reads and writes the field directly, so the stored derived
     * value comes back unchanged on load.
     */
    public Double getrsuMv() {
        return rsuMv;
    }

    /**
     * Returns the 0 to 7 value extracted by setCalState, not the raw word that was passed in.
     */
    public Double getcalState() {
        return calState;
    }

    public Double getTorqueCalibrationOffset() {
        return torqueCalibrationOffset;
    }

    public Double getTorqueScaleFactor() {
        return torqueScaleFactor;
    }

    public Double getTorqueSensorOffset() {
        return torqueSensorOffset;
    }

    public Double getTorqueSensorMax() {
        return torqueSensorMax;
    }

    public Double getTorqueSensorMin() {
        return torqueSensorMin;
    }

    public void setCassetteSpeed(Double pCassetteSpeed) {
        cassetteSpeed = pCassetteSpeed;
    }

    /**
     * Stored as given. Unlike setCalState and setRsuMv, no bit extraction happens here.
     */
    public void setTorqueCalibrationMin(Double pTorqueCalibrationMin) {
        torqueCalibrationMin = pTorqueCalibrationMin;
    }

    public void setTorqueCalibrationMax(Double pTorqueCalibrationMax) {
        torqueCalibrationMax = pTorqueCalibrationMax;
    }

    // The second value carries the millivolt reading in its low 13 bits.
    public void setRsuMv(Double pRsuCurrent, Double pRsuResolution) {
        // Both arguments are unboxed for the comparison with 0, so a null in either throws
        // NullPointerException. A fraction such as 0.4 passes this test but truncates to 0 in the
        // calculation below.
        if (pRsuCurrent != 0 && pRsuResolution != 0) {
            // intValue truncates toward zero, and only the low 13 bits of the resolution word are
            // kept, so the masked part ranges from 0 to 8191. Example: a current of 5000.7 and a
            // resolution of 0x2ABC (10940) become 5000 and 0x0ABC (2748), and |5000 - 2748| stores
            // 2252.0. A resolution such as 0x2000 is nonzero but masks to 0, which leaves the
            // absolute value of the current.
            rsuMv = (double) Math.abs(pRsuCurrent.intValue() - (pRsuResolution.intValue() & 0x1fff));
        } else {
            // A zero input stores 0.0, not null, so the column is filled whenever this setter
            // runs.
            rsuMv = 0d;
        }
    }

    // The calibration state sits in the top 3 bits of a 16-bit value.
    public void setCalState(Double pCalState) {
        // Masking with 0xe000 keeps bits 13 to 15, and the shift moves them down, so the result is
        // always 0 to 7. Higher bits of a wider int are dropped, a fraction is truncated first,
        // and a null argument throws on unboxing. Example: 0xA123 (41251) masks to 0xA000 (40960),
        // and shifting that right by 13 gives 5.0.
        calState = (double) ((pCalState.intValue() & 0xe000) >> 13);
    }

    public void setTorqueCalibrationOffset(Double value) {
        torqueCalibrationOffset = value;
    }

    public void setTorqueScaleFactor(Double value) {
        torqueScaleFactor = value;
    }

    public void setTorqueSensorOffset(Double value) {
        torqueSensorOffset = value;
    }

    public void setTorqueSensorMax(Double value) {
        torqueSensorMax = value;
    }

    public void setTorqueSensorMin(Double value) {
        torqueSensorMin = value;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }

    /**
     * Free text is stored as given, and equals compares it case-sensitively through String.equals.
     */
    public void setBatteryStatus(String pBatteryStatus) {
        batteryStatus = pBatteryStatus;
    }

    public String getApplicationState() {
        return applicationState;
    }

    public void setApplicationState(String pApplicationState) {
        applicationState = pApplicationState;
    }

    public String getSystemResponse() {
        return systemResponse;
    }

    public void setSystemResponse(String pSystemResponse) {
        systemResponse = pSystemResponse;
    }

    public String getRidingMode() {
        return ridingMode;
    }

    public void setRidingMode(String pRidingMode) {
        ridingMode = pRidingMode;
    }

    public Integer getRSSI() {
        return RSSI;
    }

    /**
     * No range check is made, so any Integer, including null, is kept.
     */
    public void setRSSI(Integer pRSSI) {
        RSSI = pRSSI;
    }

    public Double getBatteryRange() {
        return batteryRange;
    }

    public void setBatteryRange(Double pBatteryRange) {
        batteryRange = pBatteryRange;
    }

    public Double getBatteryCharge() {
        return batteryCharge;
    }

    public void setBatteryCharge(Double pBatteryCharge) {
        batteryCharge = pBatteryCharge;
    }

    public Double getBatteryHealth() {
        return batteryHealth;
    }

    public void setBatteryHealth(Double pBatteryHealth) {
        batteryHealth = pBatteryHealth;
    }

    public Double getBatteryPower() {
        return batteryPower;
    }

    public void setBatteryPower(Double pBatteryPower) {
        batteryPower = pBatteryPower;
    }

    public Double getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(Double pBatteryVoltage) {
        batteryVoltage = pBatteryVoltage;
    }

    public Double getBatteryCurrent() {
        return batteryCurrent;
    }

    public void setBatteryCurrent(Double pBatteryCurrent) {
        batteryCurrent = pBatteryCurrent;
    }

    public Double getBatteryMaxCellTemperature() {
        return batteryMaxCellTemperature;
    }

    public void setBatteryMaxCellTemperature(Double pBatteryMaxCellTemperature) {
        batteryMaxCellTemperature = pBatteryMaxCellTemperature;
    }

    public Double getBatteryMaxCellVoltage() {
        return batteryMaxCellVoltage;
    }

    public void setBatteryMaxCellVoltage(Double pBatteryMaxCellVoltage) {
        batteryMaxCellVoltage = pBatteryMaxCellVoltage;
    }

    public Double getBatteryMinCellVoltage() {
        return batteryMinCellVoltage;
    }

    public void setBatteryMinCellVoltage(Double pBatteryMinCellVoltage) {
        batteryMinCellVoltage = pBatteryMinCellVoltage;
    }

    public Double getBatteryMinCellTemperature() {
        return batteryMinCellTemperature;
    }

    public void setBatteryMinCellTemperature(Double pBatteryMinCellTemperature) {
        batteryMinCellTemperature = pBatteryMinCellTemperature;
    }

    public Double getBatteryCycleCount() {
        return batteryCycleCount;
    }

    public void setBatteryCycleCount(Double pBatteryCycleCount) {
        batteryCycleCount = pBatteryCycleCount;
    }

    public Long getBatteryTimeToFull() {
        return batteryTimeToFull;
    }

    public void setBatteryTimeToFull(Long pBatteryTimeToFull) {
        batteryTimeToFull = pBatteryTimeToFull;
    }

    /**
     * Two points are equal only when they have the same runtime class, the same id and equal
     * values in every column, where null matches only null.
     */
    @Override
    public boolean equals(Object pO) {
        if (this == pO)
            return true;
        // Using getClass instead of instanceof means a subclass instance is never equal to a plain
        // WheelDataPoint, which keeps the relation symmetric.
        if (pO == null || getClass() != pO.getClass())
            return false;

        WheelDataPoint that = (WheelDataPoint) pO;

        // Because id is compared, an unsaved point (id 0) and its saved copy with identical
        // readings are unequal, while two unsaved points with the same readings are equal.
        if (id != that.id)
            return false;
        // Double.equals compares bit patterns, so here NaN equals NaN and 0.0 differs from -0.0,
        // which is the opposite of the == operator.
        if (speed != null ? !speed.equals(that.speed) : that.speed != null)
            return false;
        if (slope != null ? !slope.equals(that.slope) : that.slope != null)
            return false;
        if (energyEfficiency != null ? !energyEfficiency.equals(that.energyEfficiency) : that.energyEfficiency != null)
            return false;
        if (totalOdometer != null ? !totalOdometer.equals(that.totalOdometer) : that.totalOdometer != null)
            return false;
        if (tripOdometer != null ? !tripOdometer.equals(that.tripOdometer) : that.tripOdometer != null)
            return false;
        if (tripAverageSpeed != null ? !tripAverageSpeed.equals(that.tripAverageSpeed) : that.tripAverageSpeed != null)
            return false;
        if (tripEnergyEfficiency != null ? !tripEnergyEfficiency.equals(that.tripEnergyEfficiency) : that.tripEnergyEfficiency != null)
            return false;
        if (motorTemperature != null ? !motorTemperature.equals(that.motorTemperature) : that.motorTemperature != null)
            return false;
        if (motorDriveTemperature != null ? !motorDriveTemperature.equals(that.motorDriveTemperature) : that.motorDriveTemperature != null)
            return false;
        if (riderTorque != null ? !riderTorque.equals(that.riderTorque) : that.riderTorque != null)
            return false;
        if (riderPower != null ? !riderPower.equals(that.riderPower) : that.riderPower != null)
            return false;
        if (motorCurrent != null ? !motorCurrent.equals(that.motorCurrent) : that.motorCurrent != null)
            return false;
        if (cassetteSpeed != null ? !cassetteSpeed.equals(that.cassetteSpeed) : that.cassetteSpeed != null)
            return false;
        if (torqueCalibrationMin != null ? !torqueCalibrationMin.equals(that.torqueCalibrationMin) : that.torqueCalibrationMin != null)
            return false;
        if (torqueCalibrationMax != null ? !torqueCalibrationMax.equals(that.torqueCalibrationMax) : that.torqueCalibrationMax != null)
            return false;
        if (rsuMv != null ? !rsuMv.equals(that.rsuMv) : that.rsuMv != null)
            return false;
        if (calState != null ? !calState.equals(that.calState) : that.calState != null)
            return false;
        if (torqueCalibrationOffset != null ? !torqueCalibrationOffset.equals(that.torqueCalibrationOffset) : that.torqueCalibrationOffset != null)
            return false;
        if (torqueScaleFactor != null ? !torqueScaleFactor.equals(that.torqueScaleFactor) : that.torqueScaleFactor != null)
            return false;
        if (torqueSensorOffset != null ? !torqueSensorOffset.equals(that.torqueSensorOffset) : that.torqueSensorOffset != null)
            return false;
        if (torqueSensorMax != null ? !torqueSensorMax.equals(that.torqueSensorMax) : that.torqueSensorMax != null)
            return false;
        if (torqueSensorMin != null ? !torqueSensorMin.equals(that.torqueSensorMin) : that.torqueSensorMin != null)
            return false;
        if (RSSI != null ? !RSSI.equals(that.RSSI) : that.RSSI != null)
            return false;
        if (batteryCharge != null ? !batteryCharge.equals(that.batteryCharge) : that.batteryCharge != null)
            return false;
        if (batteryHealth != null ? !batteryHealth.equals(that.batteryHealth) : that.batteryHealth != null)
            return false;
        if (batteryPower != null ? !batteryPower.equals(that.batteryPower) : that.batteryPower != null)
            return false;
        if (batteryVoltage != null ? !batteryVoltage.equals(that.batteryVoltage) : that.batteryVoltage != null)
            return false;
        if (batteryCurrent != null ? !batteryCurrent.equals(that.batteryCurrent) : that.batteryCurrent != null)
            return false;
        if (batteryMaxCellTemperature != null ? !batteryMaxCellTemperature.equals(that.batteryMaxCellTemperature) : that.batteryMaxCellTemperature != null)
            return false;
        if (batteryMinCellTemperature != null ? !batteryMinCellTemperature.equals(that.batteryMinCellTemperature) : that.batteryMinCellTemperature != null)
            return false;
        if (batteryMaxCellVoltage != null ? !batteryMaxCellVoltage.equals(that.batteryMaxCellVoltage) : that.batteryMaxCellVoltage != null)
            return false;
        if (batteryMinCellVoltage != null ? !batteryMinCellVoltage.equals(that.batteryMinCellVoltage) : that.batteryMinCellVoltage != null)
            return false;
        if (batteryCycleCount != null ? !batteryCycleCount.equals(that.batteryCycleCount) : that.batteryCycleCount != null)
            return false;
        if (batteryTimeToFull != null ? !batteryTimeToFull.equals(that.batteryTimeToFull) : that.batteryTimeToFull != null)
            return false;
        if (batteryRange != null ? !batteryRange.equals(that.batteryRange) : that.batteryRange != null)
            return false;
        if (batteryStatus != null ? !batteryStatus.equals(that.batteryStatus) : that.batteryStatus != null)
            return false;
        if (applicationState != null ? !applicationState.equals(that.applicationState) : that.applicationState != null)
            return false;
        if (systemResponse != null ? !systemResponse.equals(that.systemResponse) : that.systemResponse != null)
            return false;
        // The final field's comparison is returned directly instead of being tested, which ends
        // the chain.
        return ridingMode != null ? ridingMode.equals(that.ridingMode) : that.ridingMode == null;

    }

    @Override
    public int hashCode() {
        // Starts from id and folds in the same fields that equals checks, so equal points hash
        // alike. Because id is included, the hash changes when the database assigns it, and a
        // point added to a hash set before insert sits under its old hash afterwards.
        int result = id;
        // Each step multiplies by 31 so that field order affects the result, a null field adds 0,
        // and int overflow simply wraps. Example: with id 0 and every field null the result stays
        // 0. With only speed set, the hash is speed.hashCode() multiplied by 31 once for each
        // later field, wrapped to an int.
        result = 31 * result + (speed != null ? speed.hashCode() : 0);
        result = 31 * result + (slope != null ? slope.hashCode() : 0);
        result = 31 * result + (energyEfficiency != null ? energyEfficiency.hashCode() : 0);
        result = 31 * result + (totalOdometer != null ? totalOdometer.hashCode() : 0);
        result = 31 * result + (tripOdometer != null ? tripOdometer.hashCode() : 0);
        result = 31 * result + (tripAverageSpeed != null ? tripAverageSpeed.hashCode() : 0);
        result = 31 * result + (tripEnergyEfficiency != null ? tripEnergyEfficiency.hashCode() : 0);
        result = 31 * result + (motorTemperature != null ? motorTemperature.hashCode() : 0);
        result = 31 * result + (motorDriveTemperature != null ? motorDriveTemperature.hashCode() : 0);
        result = 31 * result + (riderTorque != null ? riderTorque.hashCode() : 0);
        result = 31 * result + (riderPower != null ? riderPower.hashCode() : 0);
        result = 31 * result + (motorCurrent != null ? motorCurrent.hashCode() : 0);
        result = 31 * result + (cassetteSpeed != null ? cassetteSpeed.hashCode() : 0);
        result = 31 * result + (torqueCalibrationMin != null ? torqueCalibrationMin.hashCode() : 0);
        result = 31 * result + (torqueCalibrationMax != null ? torqueCalibrationMax.hashCode() : 0);
        result = 31 * result + (rsuMv != null ? rsuMv.hashCode() : 0);
        result = 31 * result + (calState != null ? calState.hashCode() : 0);
        result = 31 * result + (torqueCalibrationOffset != null ? torqueCalibrationOffset.hashCode() : 0);
        result = 31 * result + (torqueScaleFactor != null ? torqueScaleFactor.hashCode() : 0);
        result = 31 * result + (torqueSensorOffset != null ? torqueSensorOffset.hashCode() : 0);
        result = 31 * result + (torqueSensorMax != null ? torqueSensorMax.hashCode() : 0);
        result = 31 * result + (torqueSensorMin != null ? torqueSensorMin.hashCode() : 0);
        result = 31 * result + (RSSI != null ? RSSI.hashCode() : 0);
        result = 31 * result + (batteryCharge != null ? batteryCharge.hashCode() : 0);
        result = 31 * result + (batteryHealth != null ? batteryHealth.hashCode() : 0);
        result = 31 * result + (batteryPower != null ? batteryPower.hashCode() : 0);
        result = 31 * result + (batteryVoltage != null ? batteryVoltage.hashCode() : 0);
        result = 31 * result + (batteryCurrent != null ? batteryCurrent.hashCode() : 0);
        result = 31 * result + (batteryMaxCellTemperature != null ? batteryMaxCellTemperature.hashCode() : 0);
        result = 31 * result + (batteryMinCellTemperature != null ? batteryMinCellTemperature.hashCode() : 0);
        result = 31 * result + (batteryMaxCellVoltage != null ? batteryMaxCellVoltage.hashCode() : 0);
        result = 31 * result + (batteryMinCellVoltage != null ? batteryMinCellVoltage.hashCode() : 0);
        result = 31 * result + (batteryCycleCount != null ? batteryCycleCount.hashCode() : 0);
        result = 31 * result + (batteryTimeToFull != null ? batteryTimeToFull.hashCode() : 0);
        result = 31 * result + (batteryRange != null ? batteryRange.hashCode() : 0);
        result = 31 * result + (batteryStatus != null ? batteryStatus.hashCode() : 0);
        result = 31 * result + (applicationState != null ? applicationState.hashCode() : 0);
        result = 31 * result + (systemResponse != null ? systemResponse.hashCode() : 0);
        result = 31 * result + (ridingMode != null ? ridingMode.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists id and every column in declaration order. A null number prints as null, while each
        // string is wrapped in single quotes, so a null string shows as 'null'.
        return "WheelDataPoint{" +
            "id=" + id +
            ", speed=" + speed +
            ", slope=" + slope +
            ", energyEfficiency=" + energyEfficiency +
            ", totalOdometer=" + totalOdometer +
            ", tripOdometer=" + tripOdometer +
            ", tripAverageSpeed=" + tripAverageSpeed +
            ", tripEnergyEfficiency=" + tripEnergyEfficiency +
            ", motorTemperature=" + motorTemperature +
            ", motorDriveTemperature=" + motorDriveTemperature +
            ", riderTorque=" + riderTorque +
            ", riderPower=" + riderPower +
            ", motorCurrent=" + motorCurrent +
            ", cassetteSpeed=" + cassetteSpeed +
            ", torqueCalibrationMin=" + torqueCalibrationMin +
            ", torqueCalibrationMax=" + torqueCalibrationMax +
            ", rsuMv=" + rsuMv +
            ", calState=" + calState +
            ", torqueCalibrationOffset=" + torqueCalibrationOffset +
            ", torqueScaleFactor=" + torqueScaleFactor +
            ", torqueSensorOffset=" + torqueSensorOffset +
            ", torqueSensorMax=" + torqueSensorMax +
            ", torqueSensorMin=" + torqueSensorMin +
            ", RSSI=" + RSSI +
            ", batteryCharge=" + batteryCharge +
            ", batteryHealth=" + batteryHealth +
            ", batteryPower=" + batteryPower +
            ", batteryVoltage=" + batteryVoltage +
            ", batteryCurrent=" + batteryCurrent +
            ", batteryMaxCellTemperature=" + batteryMaxCellTemperature +
            ", batteryMinCellTemperature=" + batteryMinCellTemperature +
            ", batteryMaxCellVoltage=" + batteryMaxCellVoltage +
            ", batteryMinCellVoltage=" + batteryMinCellVoltage +
            ", batteryCycleCount=" + batteryCycleCount +
            ", batteryTimeToFull=" + batteryTimeToFull +
            ", batteryRange=" + batteryRange +
            ", batteryStatus='" + batteryStatus + '\'' +
            ", applicationState='" + applicationState + '\'' +
            ", systemResponse='" + systemResponse + '\'' +
            ", ridingMode='" + ridingMode + '\'' +
            '}';
    }

}
