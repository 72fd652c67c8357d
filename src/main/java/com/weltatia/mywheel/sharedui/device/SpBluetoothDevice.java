/*
 * Wraps a scanned BluetoothDevice with values parsed from its raw advertising bytes: a display
 * name and, when present, a charge state and level. The constructor splits the record into
 * length-prefixed fields. It reads charge data from the third field if that field has the expected
 * shape, and takes the name from the last field when there are at least four. If that leaves the
 * name blank, it falls back to the device name or address.
 */
package com.weltatia.mywheel.sharedui.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import com.weltatia.mywheel.sharedui.common.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class SpBluetoothDevice
{

    private static final int MANUFACTURER_INFO_TYPE = -1;
    private static final int STATE_OF_CHARGE_LENGTH = 7;
    private boolean mIsAdvertisingChargeData;
    private byte[] mAdvertisingData;
    private BluetoothDevice mDevice;
    private String mName = "";
    private WheelStateOfCharge mWheelStateOfCharge = WheelStateOfCharge.NOT_PLUGGED_IN_NOT_CHARGING;
    /**
     * Raw level byte, scaled by UiUtils only when read.
     */
    private int mCurrentStateOfCharge;

    public SpBluetoothDevice(BluetoothDevice device, byte[] advertisingData)
    {
        super();

        mDevice = device;
        mAdvertisingData = advertisingData;
        // A null record gives an empty list, so both parsing steps are skipped.
        ArrayList<byte[]> advertisingDataList = parseScanRecordAsArrayList(advertisingData);

        // Parse state of charge
        if (advertisingDataList.size() > 2) {
            byte[] stateOfChargeField = advertisingDataList.get(2);
            mIsAdvertisingChargeData = isWheelAdvertisingChargeData(stateOfChargeField);
            if (this.mIsAdvertisingChargeData) {
                mWheelStateOfCharge = parseWheelStateOfCharge(stateOfChargeField);
                mCurrentStateOfCharge = parseChargeLevel(stateOfChargeField);
            }
        }

        // Parse name
        if (advertisingDataList.size() > 3) {
            // The name comes from the last field, whatever its type.
            byte[] nameField = advertisingDataList.get(advertisingDataList.size() - 1);
            StringBuilder nameStringBuilder = new StringBuilder();

            // Starts at 2 to skip the field's length and type bytes, and drops bytes equal to 0 or
            // 0xFF; each remaining byte is cast to a char.
            for (int i = 2; i < nameField.length; i++) {
                if (nameField[i] != 0 && nameField[i] != (byte) 255) {
                    nameStringBuilder.append((char) nameField[i]);
                }
            }
            mName = nameStringBuilder.toString();
        }

        // Fall back to the device name, then to its address
        if (mName.trim().equals("")) {
            if (mDevice.getName() != null && !mDevice.getName().trim().isEmpty()) {
                mName = mDevice.getName();
            }
            else {
                mName = mDevice.getAddress();
            }
        }
    }

    public BluetoothDevice getDevice()
    {
        return mDevice;
    }

    public String getName()
    {
        return mName;
    }

    public String getAddress()
    {
        return mDevice.getAddress();
    }

    public WheelStateOfCharge getWheelStateOfCharge()
    {
        return mWheelStateOfCharge;
    }

    public double getCurrentStateOfCharge()
    {
        return UiUtils.scaleBatteryPercentage(mCurrentStateOfCharge);
    }

    public boolean isConnectable()
    {
        return true;
    }

    private boolean isWheelAdvertisingChargeData(byte[] stateOfChargeField)
    {
        // The field must have a length byte of 7 and a type byte of -1, which as a signed byte is
        // 0xFF.
        if (stateOfChargeField[0] == STATE_OF_CHARGE_LENGTH) {
            byte manufacturerType = stateOfChargeField[1];
            return manufacturerType == MANUFACTURER_INFO_TYPE;
        }
        return false;
    }

    private int parseChargeLevel(byte[] stateOfChargeField)
    {
        // Java bytes are signed, so a raw value above 0x7F comes back negative.
        return (stateOfChargeField[5]);
    }

    private WheelStateOfCharge parseWheelStateOfCharge(byte[] stateOfChargeField)
    {
        byte stateOfCharge = stateOfChargeField[4];

        // Only 0 and 3 have their own states; any other value maps to plugged in but not charging.
        switch (stateOfCharge) {
            case 0:
                return WheelStateOfCharge.NOT_PLUGGED_IN_NOT_CHARGING;
            case 3:
                return WheelStateOfCharge.PLUGGED_IN_CHARGING;
            default:
                return WheelStateOfCharge.PLUGGED_IN_NOT_CHARGING;
        }
    }

    public boolean isCharging()
    {
        return mWheelStateOfCharge == WheelStateOfCharge.PLUGGED_IN_CHARGING;
    }

    public boolean isAdvertisingChargeData()
    {
        return mIsAdvertisingChargeData;
    }

    @SuppressLint("UseSparseArrays")
    protected static ArrayList<byte[]> parseScanRecordAsArrayList(byte[] scanRecord)
    {
        ArrayList<byte[]> advertisingDataList = new ArrayList<>();
        int dataSize;
        if (scanRecord != null) {
            int index = 0;

            while (index < scanRecord.length) {
                // The length byte is read unsigned and covers the type and data bytes but not
                // itself; a length of zero ends parsing.
                dataSize = scanRecord[index++] & 0xFF;
                if (dataSize == 0) {
                    break;
                }
                // length is size of this data plus length char.
                advertisingDataList.add(Arrays.copyOfRange(scanRecord, index - 1, index + dataSize));
                index += dataSize;
            }
        }
        return advertisingDataList;
    }

    protected enum WheelStateOfCharge
    {
        NOT_PLUGGED_IN_NOT_CHARGING, PLUGGED_IN_NOT_CHARGING, PLUGGED_IN_CHARGING
    }
}
