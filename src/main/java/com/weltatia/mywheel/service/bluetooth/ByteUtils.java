package com.weltatia.mywheel.service.bluetooth;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Collects all the helper methods for manipulating byte arrays
 */
public class ByteUtils {
    private static final String HEXES = "0123456789ABCDEF";
    private static final char[] hexArray = HEXES.toCharArray();


    /**
     * The low nibble of each format is the byte length used by getTypeLen (0x12 means 2 bytes).
     * FORMAT_UINT20 therefore requires 5 bytes but reads only 4.
     */
    public static final int FORMAT_UINT8 = 0x11;
    public static final int FORMAT_UINT16 = 0x12;
    public static final int FORMAT_UINT32 = 0x14;
    public static final int FORMAT_UINT20 = 0x15;

    public static final int FORMAT_SINT8 = 0x21;
    public static final int FORMAT_SINT16 = 0x22;
    public static final int FORMAT_SINT32 = 0x24;

    public static final int FORMAT_FLOAT = 0x34;

    public static final int FORMAT_SFLOAT = 0x32;




    /**
     * The double is cast to int: getMask(3) is 8, and powers of 31 or more clamp to
     * Integer.MAX_VALUE.
     */
    public static Integer getMask(double power) {
        return (int) Math.pow(2, power);
    }

    /**
     * Turn a byte array into a string
     */
    public static String bytesToHexStringArray(byte[] bytes) {

        StringBuffer sb = new StringBuffer();

        boolean first = true;
        sb.append('[');

        for (byte b : bytes) {

            if (first) {
                first = false;
            } else {
                sb.append(", ");
            }

            // Unlike bytesToHexString, a null array throws here. {0x0A,0xFF} gives "[0A, FF]".
            sb.append(HEXES.charAt((b & 0xF0) >> 4));
            sb.append(HEXES.charAt((b & 0x0F)));
        }

        sb.append(']');

        return sb.toString();
    }

    /**
     * Turn a byte array into a hex string; empty if the array is null
     */
    public static String bytesToHexString(byte[] bytes) {

        if (bytes == null) return "";

        char[] hexChars = new char[bytes.length * 2];
        int v;

        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF stops sign extension, so both indexes stay within 0–15.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);

    }

    /**
     * Reverses in place and returns the same array, so the caller's array changes.
     */
    public static byte[] invertArray(byte[] array) {

        int len = array.length;

        for (int i = 0; i < len / 2; i ++){

            byte temp = array[i];
            array[i] = array[len-(1+i)];
            array[len-(1+i)] = temp;
        }

        return array;
    }

    /**
     * Reads an integer of the given format at the offset; null if the data is too short
     * or the format is not an integer format
     */
    public static Integer getIntValue(int formatType, int offset, byte[] data) {

        Integer returnVal = null;

        // FLOAT and SFLOAT match no case and return null. A null data array throws.
        if ((offset + getTypeLen(formatType)) <= data.length) {

            switch (formatType) {
                case FORMAT_UINT8:
                    returnVal = unsignedByteToInt(data[offset]);
                    break;

                case FORMAT_UINT16:
                    returnVal = unsignedBytesToInt(data[offset], data[offset + 1]);
                    break;

                case FORMAT_UINT32:
                case FORMAT_UINT20:
                    returnVal = unsignedBytesToInt(data[offset], data[offset + 1],
                            data[offset + 2], data[offset + 3]);
                    break;

                case FORMAT_SINT8:
                    returnVal = unsignedToSigned(unsignedByteToInt(data[offset]), 8);
                    break;

                case FORMAT_SINT16:
                    returnVal = unsignedToSigned(unsignedBytesToInt(data[offset], data[offset + 1]),
                            16);
                    break;

                case FORMAT_SINT32:
                    returnVal = unsignedToSigned(unsignedBytesToInt(data[offset],
                            data[offset + 1], data[offset + 2], data[offset + 3]), 32);
                    break;

            }
        }

        return returnVal;
    }

    /**
     * Converts a Big-Endian Hex String to a Little-Endian Hex String
     */
    public static String bigEndianHexStringToLittleEndian(String bigEndianHexString) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bigEndianHexString.length(); i++) {
            if (!(i % 2 == 0)) {
                // Walks odd indices and appends two-character pairs from the end, reversing byte
                // order but keeping digit order inside each byte: "A1B2C3" becomes "C3B2A1". With
                // an odd length the first character is dropped.
                sb.append(bigEndianHexString.charAt(bigEndianHexString.length() - (i+1)));
                sb.append(bigEndianHexString.charAt(bigEndianHexString.length() - (i)));
            }
        }
        return sb.toString();
    }

    /**
     * Converts a Short[] to a Little-Endian Byte Array
     */
    public static byte[] getLittleEndianByteArray(Short[] shortArray) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(shortArray.length * 2);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        for (Short input: shortArray) {
            byteBuffer.putShort(input);
        }

        return byteBuffer.array();
    }

    /**
     * Converts a Short to a Little-Endian Byte Array
     */
    public static byte[] getLittleEndianByteArray(Short value) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putShort(value);
        return byteBuffer.array();
    }

    /**
     * Converts a Short[] to Big-Endian Byte Array
     */
    public static byte[] getBigEndianByteArray(Short[] shortArray) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(shortArray.length * 2);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);

        for (Short input: shortArray) {
            byteBuffer.putShort(input);
        }

        return byteBuffer.array();
    }

    /**
     * Converts a byte array in little-endian to short[]
     */
    public static Short[] getShortArrayFromLittleEndianData(byte[] byteArray) {
        // An odd trailing byte is dropped.
        short[] shortArray = new short[byteArray.length / 2];
        ByteBuffer bb = ByteBuffer.wrap(byteArray);
        bb = bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.asShortBuffer().get(shortArray);
        Short[] temp = new Short[shortArray.length];
        for (int i = 0; i < shortArray.length; i++) {
            temp[i] = shortArray[i];
        }
        return temp;
    }


    // byte <-> int conversion
    public static int unsignedByteToInt(byte b) {
        return (int) b & 0xFF;
    }

    /**
     * Return the unsigned value of 2 bytes of data
     */
    private static int unsignedBytesToInt(byte b0, byte b1) {
        // Little-endian: b0 is the low byte, so {0x34,0x12} gives 0x1234 = 4660.
        return (unsignedByteToInt(b0) + (unsignedByteToInt(b1) << 8));
    }

    /**
     * Return the unsigned value of 4 bytes of data
     */
    private static int unsignedBytesToInt(byte b0, byte b1, byte b2, byte b3) {
        // If b3 is 0x80 or higher, the int result is negative.
        return (unsignedByteToInt(b0) + (unsignedByteToInt(b1) << 8) +
                (unsignedByteToInt(b2) << 16) + (unsignedByteToInt(b3) << 24));
    }

    /**
     * Convert unsigned value to it's signed equivalent
     */
    private static int unsignedToSigned(int unsignedInt, int bitCount) {
        // Two's complement on bitCount bits. With 8 bits, 0xFF gives -(128 - 127) = -1 and 0x80
        // gives -128.
        if ((unsignedInt & Integer.valueOf((1 << (bitCount-1)))) != 0) {
            unsignedInt = -1 * (Integer.valueOf((1 << (bitCount-1))) -
                    (unsignedInt & ~(1 << (bitCount -1))));
        }

        return unsignedInt;
    }

    /**
     * Determine the byte length of the requested data type
     */
    private static int getTypeLen(int formatType) {
        return formatType & 0xF;
    }

    /**
     * Convert a string of hex bytes to a byte array
     */
    public static byte[] getByteArrayFromHexString(String stringToConvert) {

        int len = stringToConvert.length();
        byte[] stringInBytes = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {

            // Character.digit returns -1 for non-hex characters, which corrupts the byte.
            // Odd-length input throws at charAt(i + 1).
            stringInBytes[i / 2] = (byte) ((Character.digit(stringToConvert.charAt(i), 16) << 4)
                    + Character.digit(stringToConvert.charAt(i+1), 16));
        }

        return stringInBytes;
    }

    /**
     * Takes an integer and creates a hex string in little indian format
     * that is padded so that the overall hex string has an even number of
     * characters
     */
    public static String getPaddedLittleEndianStringHexFromInt(int intValue) {

        // Example: 0x1A2B3 gives "1a2b3", padded to "01a2b3", then "b32a01" (lowercase). Negative
        // values give 8 two's-complement digits.
        String bigEndianHex = getPaddedHexValueStringFromPin(intValue);

        String littleEndianHex = ByteUtils.bigEndianHexStringToLittleEndian(bigEndianHex);

        return littleEndianHex;
    }

    private static String getPaddedHexValueStringFromPin(int pin) {
        String hexWithPadding;

        String hexString = Integer.toHexString(pin);

        if ((hexString.length() % 2) == 0) {
            hexWithPadding = hexString;
        } else {
            hexWithPadding = "0" + hexString;
        }

        return hexWithPadding;
    }

    /**
     * get byte array where, if inputArray is smaller than requested size,
     * pads it to the end, and if inputArray is larger than requested maxSize,
     * we truncate.
     */
    public static byte[] getPaddedByteArray(byte[] inputArray, int requestedSize) {

        // Missing bytes stay zero and extra input bytes are dropped; the result always has
        // requestedSize bytes.
        byte[] returnArray =  new byte[requestedSize];

        for (int i = 0; i < requestedSize; i ++) {
            if (i < inputArray.length) {
                returnArray[i] = inputArray[i];
            } else {
                returnArray[i] = 0;
            }
        }

        return returnArray;
    }

    /**
     * Checks each byte in array for non-zero.
     * @param bytesToCheck bytes to check
     * @return true if there is at least 1 byte which is non-zero, false otherwise
     */
    public static boolean isNonZeroData (byte[] bytesToCheck) {

        boolean nonZeroValueFound = false;

        for (byte currentByte : bytesToCheck) {

            if (currentByte != 0) {
                nonZeroValueFound = true;
                break;
            }
        }

        return nonZeroValueFound;
    }

    /**
     * Finds index of first null byte.
     * @return index of first null byte, or the index of the last byte if there is none
     */
    public static int getFirstZeroValueIndex(byte[] byteArray) {

        // Returns -1 for an empty array.
        int nullIndex = byteArray.length - 1;

        for (int i = 0; i < byteArray.length; i++) {
            if (byteArray[i] == 0) {
                nullIndex = i;
                break;
            }
        }

        return nullIndex;
    }

    /**
     * Swaps each pair of adjacent bytes in place
     */
    public static byte[] flipByteOrder(byte[] byteArray) {
        // Swaps each pair in place: {1,2,3,4,5} becomes {2,1,4,3,5}, and a trailing odd byte stays
        // put.
        for (int i = 0; i < byteArray.length; i ++) {
            if ((i + 1) % 2 == 0) {
                byte temp = byteArray[i - 1];

                byteArray[i - 1] = byteArray[i];

                byteArray [i] = temp;
            }
        }

        return byteArray;
    }

}
