/*
 * Decodes the wheel's fixed-layout binary messages into this package's model objects. Each public
 * parse method creates a fresh model and reads each field at a fixed byte offset with
 * ByteUtils.getIntValue and an Android GATT format constant. It scales the integer to a double
 * where needed and returns the filled model. No method checks the message length, so callers must
 * pass a buffer that reaches the last offset read; the class keeps no state, so calls may come in
 * any order.
 */
package com.weltatia.mywheel.service.bluetooth.models;

import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_SINT16;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT16;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT32;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT8;
import static com.weltatia.mywheel.service.bluetooth.ByteUtils.bytesToHexString;
import static com.weltatia.mywheel.service.bluetooth.ByteUtils.getIntValue;

public class WheelDataParser {
	/**
	 * Reads bytes 0 through 17. Wheel radius is raw/10, so raw 3350 gives 335.0. Assist speed
	 * limit is raw/2048 × 3600/1000, the same as calculateSpeed, so raw 12800 gives 22.5 km/h.
	 * Interval, power limit, lock timeout and the four torque sensor values stay unscaled.
	 */
	public static WheelConfigData parseWheelConfig(byte[] configMessage) {
		WheelConfigData wheelConfigData = new WheelConfigData();
		// Wheel Radius
		wheelConfigData.setWheelRadius(getIntValue(FORMAT_UINT16, 0, configMessage) / 10.0d);

		// Rim Size
		switch (getIntValue(FORMAT_UINT16, 2, configMessage)) {
			// Only codes 0 and 1 name a rim; any other unsigned 16-bit code falls to RIM_UNKNOWN
			// instead of failing.
			case 0:
				wheelConfigData.setRimSize(WheelConfigData.RimSize.RIM_700C);
				break;
			case 1:
				wheelConfigData.setRimSize(WheelConfigData.RimSize.RIM_26IN);
				break;
			default:
				wheelConfigData.setRimSize(WheelConfigData.RimSize.RIM_UNKNOWN);
				break;
		}

		// Broadcast Interval Time
		wheelConfigData.setBroadcastIntervalTime(getIntValue(FORMAT_UINT8, 4, configMessage));

		// Assist Speed Limit
		wheelConfigData.setAssistSpeedLimit(getIntValue(FORMAT_UINT16, 5, configMessage) / 2048.0d * 60.0d * 60.0d / 1000.0d);

		// Assist Power Limit
		wheelConfigData.setAssistPowerLimit(getIntValue(FORMAT_UINT16, 7, configMessage));

		// Lock Timeout
		wheelConfigData.setLockTimeout(getIntValue(FORMAT_UINT8, 9, configMessage));

		// Torque Sensor Scale Factor
		wheelConfigData.setTorqueSensorScaleFactor(getIntValue(FORMAT_UINT16, 10, configMessage));

		// Torque Sensor Offset
		wheelConfigData.setTorqueSensorOffset(getIntValue(FORMAT_UINT16, 12, configMessage));

		// Torque Sensor Min Voltage
		wheelConfigData.setTorqueSensorMinVoltate(getIntValue(FORMAT_UINT16, 14, configMessage));

		// Torque Sensor Max Voltage
		wheelConfigData.setTorqueSensorMaxVoltage(getIntValue(FORMAT_UINT16, 16, configMessage));
		return wheelConfigData;
	}

	/**
	 * Reads bytes 0 through 19. Both speeds go through calculateSpeed, the efficiencies are
	 * raw/1024, total odometer is unsigned 32-bit raw/1000, and temperatures go through
	 * getTemperature. WheelData1 has no field for the change flags at offset 18, so they are
	 * returned beside it.
	 */
	public static WheelDataAndChangeFlags parseWheelData1(byte[] wheelData1Message) {
		WheelData1 wheelData1 = new WheelData1();

		// Speed
		wheelData1.setSpeed(calculateSpeed(getIntValue(FORMAT_UINT16, 0, wheelData1Message)));

		// Slope
		wheelData1.setSlope(getIntValue(FORMAT_UINT16, 2, wheelData1Message) / 128.0d);

		// Energy Efficiency
		wheelData1.setEnergyEfficiency(getIntValue(FORMAT_UINT16, 4, wheelData1Message) / 1024.0d);

		// Total Odometer
		wheelData1.setTotalOdometer(getIntValue(FORMAT_UINT32, 6, wheelData1Message) / 1000.0d);

		// Trip Average Speed
		wheelData1.setTripAverageSpeed(calculateSpeed(getIntValue(FORMAT_UINT16, 10, wheelData1Message)));

		// Trip Energy Efficiency
		wheelData1.setTripEnergyEfficiency(getIntValue(FORMAT_UINT16, 12, wheelData1Message) / 1024.0d);

		// Trip Odometer
		wheelData1.setTripOdometer(getIntValue(FORMAT_UINT16, 14, wheelData1Message) * 2 / 1000.0d);

		// Motor Temperature
		wheelData1.setMotorTemperature(getTemperature(getIntValue(FORMAT_UINT8, 16, wheelData1Message)));

		// Motor Drive Temperature
		wheelData1.setMotorDriveTemperature(getTemperature(getIntValue(FORMAT_UINT8, 17, wheelData1Message)));

		// Change flags
		int changeFlags = getIntValue(FORMAT_UINT16, 18, wheelData1Message);

		return new WheelDataAndChangeFlags(wheelData1, changeFlags);
	}

	/**
	 * Reads bytes 0 through 17. Rider torque, motor current and cassette speed are divided by 10,
	 * 100 and 10. Motor current, cassette speed and motor power are read signed, the rest
	 * unsigned. The remaining fields are only widened to double.
	 */
	public static WheelData2 parseWheelData2(byte[] wheelData2Message) {
		WheelData2 wheelData2 = new WheelData2();

		// Rider Torque
		wheelData2.setRiderTorque(getIntValue(FORMAT_UINT16, 0, wheelData2Message) / 10.0d);

		// Rider Power
		wheelData2.setRiderPower((double) getIntValue(FORMAT_UINT16, 2, wheelData2Message));

		// Motor Current
		wheelData2.setMotorCurrent(getIntValue(FORMAT_SINT16, 4, wheelData2Message) / 100.0d);

		// Cassette Speed
		wheelData2.setCassetteSpeed(getIntValue(FORMAT_SINT16, 6, wheelData2Message) / 10.0d);

		// Calibration Min
		wheelData2.setCalibrationMin((double) getIntValue(FORMAT_UINT16, 8, wheelData2Message));

		// Calibration Max
		wheelData2.setCalibrationMax((double) getIntValue(FORMAT_UINT16, 10, wheelData2Message));

		// Calibration Offset
		wheelData2.setCalibrationOffset((double) getIntValue(FORMAT_UINT16, 12, wheelData2Message));

		// Motor Power
		wheelData2.setMotorPower((double) getIntValue(FORMAT_SINT16, 14, wheelData2Message));

		// Chainstay Offset
		wheelData2.setChainstayOffset((double) getIntValue(FORMAT_UINT16, 16, wheelData2Message));

		return wheelData2;
	}

	/**
	 * Reads bytes 0 through 19: bytes 0 and 1 as hex text, then nine unsigned 16-bit hazard or
	 * fault words kept as raw bit sets.
	 */
	public static WheelState parseWheelState(byte[] wheelStateMessage) {
		WheelState wheelState = new WheelState();

		// System Response
		wheelState.setSystemResponse(bytesToHexString(getBytes(wheelStateMessage, 0, 1)));

		// Application State
		wheelState.setApplicationState(bytesToHexString(getBytes(wheelStateMessage, 1, 1)));
		// Byte 1 is stored twice, as hex text and as a number that callers compare against the
		// WheelState APPLICATION_STATE constants.
		wheelState.setApplicationStateCode(getIntValue(FORMAT_UINT8, 1, wheelStateMessage));

		// Critical Hazard Flags
		wheelState.setCriticalHazardFlags(getIntValue(FORMAT_UINT16, 2, wheelStateMessage));

		// Transient Hazard Flags
		wheelState.setTransientHazardFlags(getIntValue(FORMAT_UINT16, 4, wheelStateMessage));

		// Processing Faults
		wheelState.setProcessingFaults(getIntValue(FORMAT_UINT16, 6, wheelStateMessage));

		// Peripheral Faults
		wheelState.setPeripheralFaults(getIntValue(FORMAT_UINT16, 8, wheelStateMessage));

		// System Faults
		wheelState.setSystemFaults(getIntValue(FORMAT_UINT16, 10, wheelStateMessage));

		// Comm Faults
		wheelState.setCommFaults(getIntValue(FORMAT_UINT16, 12, wheelStateMessage));

		// Sensor Faults
		wheelState.setSensorFaults(getIntValue(FORMAT_UINT16, 14, wheelStateMessage));

		// Motor Drive Faults
		wheelState.setMotorDriveFaults(getIntValue(FORMAT_UINT16, 16, wheelStateMessage));

		// Battery Faults
		wheelState.setBatteryFaults(getIntValue(FORMAT_UINT16, 18, wheelStateMessage));

		return wheelState;
	}

	/**
	 * Reads bytes 0 through 19, with 16-bit fields at odd offsets 15 and 17. Voltage and current
	 * are raw/1000; health, charge and range are raw/100, so raw 95 gives 0.95. Cell temperatures
	 * go through getTemperature, and the other numbers stay unscaled.
	 */
	public static WheelBatteryData parseWheelBatteryData(byte[] wheelBatteryDataMessage) {
		WheelBatteryData wheelBatteryData = new WheelBatteryData();

		// Battery Voltage
		wheelBatteryData.setBatteryVoltage(getIntValue(FORMAT_UINT16, 0, wheelBatteryDataMessage) / 1000.0d);

		// Battery  Current
		wheelBatteryData.setBatteryCurrent(getIntValue(FORMAT_SINT16, 2, wheelBatteryDataMessage) / 1000.0d);

		// Battery Power
		wheelBatteryData.setBatteryPower(getIntValue(FORMAT_SINT16, 4, wheelBatteryDataMessage));

		// Battery Health
		wheelBatteryData.setBatteryHealth(getIntValue(FORMAT_UINT8, 6, wheelBatteryDataMessage) / 100.0d);

		// Battery Charge
		wheelBatteryData.setBatteryCharge(getIntValue(FORMAT_UINT8, 7, wheelBatteryDataMessage) / 100.0d);

		// Battery Status
		wheelBatteryData.setBatteryStatus(bytesToHexString(flipBytes(getBytes(wheelBatteryDataMessage, 8, 2))));

		// Battery Cycle Count
		wheelBatteryData.setBatteryCycleCount(getIntValue(FORMAT_UINT16, 10, wheelBatteryDataMessage));

		// Battery Max CellTemp
		wheelBatteryData.setBatteryMaxCellTemperature(getTemperature(getIntValue(FORMAT_UINT8, 12, wheelBatteryDataMessage)));

		// Battery Max Cell Voltage
		wheelBatteryData.setBatteryMaxCellVoltage(getIntValue(FORMAT_UINT8, 13, wheelBatteryDataMessage));

		// Battery Min Cell Voltage
		wheelBatteryData.setBatteryMinCellVoltage(getIntValue(FORMAT_UINT8, 14, wheelBatteryDataMessage));

		// Battery Range
		wheelBatteryData.setBatteryRange(getIntValue(FORMAT_UINT16, 15, wheelBatteryDataMessage) / 100.0d);

		// Battery Time to Full
		wheelBatteryData.setBatteryTimeToFull(getIntValue(FORMAT_UINT16, 17, wheelBatteryDataMessage));

		// Battery Min Cell Temperature
		wheelBatteryData.setBatteryMinCellTemperature(getTemperature(getIntValue(FORMAT_UINT8, 19, wheelBatteryDataMessage)));

		return wheelBatteryData;
	}

	/**
	 * Returns the first 20 bytes as hex text without interpreting them; a shorter array makes
	 * getBytes throw.
	 */
	public static String parseRidingModeData(byte[] wheelRidingModeData) {
		return bytesToHexString(getBytes(wheelRidingModeData, 0, 20));
	}

	/**
	 * Copies length bytes from start into a new array with no bounds check. If start + length
	 * passes the end it throws ArrayIndexOutOfBoundsException, and a negative length throws
	 * NegativeArraySizeException.
	 */
	private static byte[] getBytes(byte[] array, int start, int length) {
		final byte[] result = new byte[length];
		for (int i = 0; i < length; i++) {
			result[i] = array[i + start];
		}
		return result;
	}

	// Swaps the bytes of each two-byte pair
	private static byte[] flipBytes(byte[] bytes) {
		// The input length must be even, or the last pass reads bytes[i + 1] past the end and
		// throws. For example {0x12, 0x34} becomes {0x34, 0x12}; here it only receives the 2-byte
		// battery status.
		byte[] result = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i += 2) {
			result[i] = bytes[i + 1];
			result[i + 1] = bytes[i];
		}
		return result;
	}

	public static String parseBatteryFirmwareVersion(byte[] wheelFirmwareData) {
		getIntValue(FORMAT_UINT8, 0, wheelFirmwareData);
		getIntValue(FORMAT_UINT8, 1, wheelFirmwareData);
		getIntValue(FORMAT_UINT8, 2, wheelFirmwareData);
		return "";
	}

	/**
	 * Converts a raw speed to km/h as raw/2048 × 3.6; raw 2048 gives 3.6, and the unsigned 16-bit
	 * maximum 65535 gives about 115.2.
	 */
	private static double calculateSpeed(int rawSpeed) {
		return rawSpeed / 2048.0d * 3.6;
	}

	/**
	 * Subtracts a fixed 45 from the unsigned byte, so raw 70 gives 25.0 and the range is -45 to
	 * 210.
	 */
	private static Double getTemperature(int rawTemperature) {
		return (double) (rawTemperature - 45);
	}

	/**
	 * Immutable pair that lets parseWheelData1 return both the decoded data and the change flags.
	 */
	public static class WheelDataAndChangeFlags {
		private final WheelData1 mWheelData1;
		private final int mChangeFlags;

		public WheelDataAndChangeFlags(WheelData1 wheelData1, int changeFlags) {
			mWheelData1 = wheelData1;
			mChangeFlags = changeFlags;
		}

		public WheelData1 getWheelData1() {
			return mWheelData1;
		}

		public int getChangeFlags() {
			return mChangeFlags;
		}
	}
}
