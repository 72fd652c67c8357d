/*
 * Defines five fixed ride modes. Each pairs a display name, an 18-byte settings table and an index
 * 0–4 that orders them Turbo, Standard, Eco, Off, Exercise for stepping, comparison, icon lookup
 * and name lookup. addCrc appends a two-byte checksum to a table, giving a 20-byte array.
 * updateEBrakingGains overwrites a few bytes of a mode's table from shared preferences. Because
 * the instance holds the same static array it was built with, those changes are seen by every
 * holder of that mode.
 */
package com.weltatia.mywheel.service.cloud.data;

import com.weltatia.mywheel.R;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Locally stored ride mode configurations
 */
public class LocalMode implements Serializable {

    /**
     * Number of constants reachable from TURBO_MODE by next(); getModeFromName uses it as its loop
     * bound.
     */
    public static final int MODE_COUNT = 5;
    private static final long serialVersionUID = -519855535294641777L;
    static String MODE_NAME_TURBO = "Turbo";
    static String MODE_NAME_STANDARD = "Standard";
    static String MODE_NAME_ECO = "Eco";
    static String MODE_NAME_EXERCISE = "Exercise";
    public static String MODE_NAME_OFF = "Off";
    /**
     * Each mode table is 18 bytes, so addCrc can place its two checksum bytes at positions 18 and
     * 19.
     */
    private static byte[] mNewTurbo = new byte[]{
            0x7F,
            0x55,
            0,
            125,
            0,
            0,
            0,
            0,
            127,
            127,
            127,
            -1,
            127,
            (byte) 0,
            (byte) 0,
            (byte) 0,
            (byte) 0,
            (byte) 1,
    };
    private static byte[] mNewStandard = new byte[]{
            (byte) 0x40,
            (byte) 0x40,
            (byte) 30,
            (byte) 0,
            (byte) 0,
            (byte) 0,
            (byte) 0,
            (byte) 0,
            (byte) 127,
            (byte) 127,
            (byte) 127,
            (byte) 127,
            (byte) 127,
            (byte) 0,
            (byte) 0,
            (byte) 0,
            (byte) 0,
            (byte) 1,
    };

    private static byte[] mNewEco = new byte[] {
            32,
            32,
            (byte) 10,
            0,
            0,
            0,
            0,
            0,
            127,
            127,
            127,
            127,
            127,
            (byte) 0,
            (byte) 0,
            (byte) 0,
            (byte) 0,
            (byte) 1,
    };

    private static byte[] mNewExercise = new byte[]{
            (byte) 0xFF,
            (byte) 0xFB,
            (byte) 0xFF,
            (byte) 0xED,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            127,
            (byte) 0,
            (byte) 0,
            (byte) 0,
            (byte) 0,
            (byte) 1,
    };

    private static byte[] mNewOff = new byte[]{
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            (byte) 0,
            (byte) 0,
            (byte) 0,
            (byte) 0,
            (byte) 0,
    };
    /**
     * Indices follow the next()/previous() order and the getImageResource cases; changing one
     * means changing those places too.
     */
    public static final LocalMode TURBO_MODE = new LocalMode(MODE_NAME_TURBO, mNewTurbo, 0);
    public static final LocalMode STANDARD_MODE = new LocalMode(MODE_NAME_STANDARD, mNewStandard, 1);
    public static final LocalMode ECO_MODE = new LocalMode(MODE_NAME_ECO, mNewEco, 2);
    public static final LocalMode OFF_MODE = new LocalMode(MODE_NAME_OFF, mNewOff, 3);
    public static final LocalMode EXERCISE_MODE = new LocalMode(MODE_NAME_EXERCISE, mNewExercise, 4);
    private final String name;
    /**
     * This is the same array object as the static table passed in, not a copy, so getData callers
     * and updateEBrakingGains work on shared state.
     */
    private final byte[] data;
    private final int index;

    private LocalMode(String name, byte[] data, int index) {
        this.name = name;
        this.data = data;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Steps one place toward Turbo in the order Turbo, Standard, Eco, Off, Exercise, and stays on
     * Turbo at the start. equals is Object's reference comparison, so an instance that is not one
     * of the five constants returns itself.
     */
    public LocalMode previous() {
        LocalMode mode = this;
        if (equals(TURBO_MODE)) {
            mode = TURBO_MODE;
        } else if (equals(STANDARD_MODE)) {
            mode = TURBO_MODE;
        } else if (equals(ECO_MODE)) {
            mode = STANDARD_MODE;
        } else if (equals(OFF_MODE)) {
            mode = ECO_MODE;
        } else if (equals(EXERCISE_MODE)) {
            mode = OFF_MODE;
        }
        return mode;
    }

    /**
     * Mirror of previous(): steps toward Exercise and stays there at the end.
     */
    public LocalMode next() {
        LocalMode mode = this;
        if (equals(TURBO_MODE)) {
            mode = STANDARD_MODE;
        } else if (equals(STANDARD_MODE)) {
            mode = ECO_MODE;
        } else if (equals(ECO_MODE)) {
            mode = OFF_MODE;
        } else if (equals(OFF_MODE)) {
            mode = EXERCISE_MODE;
        } else if (equals(EXERCISE_MODE)) {
            mode = EXERCISE_MODE;
        }
        return mode;
    }

    /**
     * Compares by index, so EXERCISE_MODE (4) is greater than OFF_MODE (3), which is greater than
     * TURBO_MODE (0).
     */
    public boolean isGreaterThan(LocalMode mode) {
        return index > mode.index;
    }

    /**
     * Copies the input into a 20-byte array and writes the big-endian checksum to positions 18 and
     * 19. Input longer than 18 bytes has its tail overwritten, and input longer than 20 makes
     * arraycopy throw.
     */
    static byte[] addCrc(byte[] bytes) {
        byte[] crc = generateCrc (bytes);
        byte[] newBytes = new byte[20];
        System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
        newBytes[18] = crc[0];
        newBytes[19] = crc[1];

        return newBytes;
    }

    private static byte[] generateCrc (byte[] bytes) {
        // @formatter:off
        char digest = 0x0000,
                msb = 0x8000,
                mask = 0x0001,
                polynomial = 0x8005,
                current,
                output;
        // @formatter:on

        for (byte input : bytes) {
            // Each input byte is fed into the 16-bit shift register least significant bit first.
            // Masking with 1 after the shift means sign extension of negative bytes does not
            // matter, and char keeps the register unsigned so the top bit falls off on each shift.
            for (int i = 0; i < 8; ++i) {
                current = (char) (digest & msb);
                digest <<= 1;
                digest |= (input >> i) & 1;
                if (current != 0) digest ^= polynomial;
            }
        }
        // Sixteen zero bits are shifted through after the data, so the final remainder reflects
        // every input bit.
        for (int i = 0; i < 16; ++i) {
            current = (char) (digest & msb);
            digest <<= 1;
            if (current != 0) digest ^= polynomial;
        }
        // Reverse the bit order of the digest
        output = 0x0000;
        int currentMask = 0x8000;
        int reversedMask = 1;
        // Mirrors the 16-bit remainder: bit 15 moves to bit 0, bit 14 to bit 1, and so on.
        while (currentMask != 0) {
            if ((currentMask & digest) != 0) output |= reversedMask;
            currentMask >>= 1;
            reversedMask <<= 1;
        }

        // The reflected value is returned high byte first.
        ByteBuffer buffer = ByteBuffer.allocate (2);
        buffer.order (ByteOrder.BIG_ENDIAN);
        short crcShort = (short) output;
        buffer.putShort (crcShort);
        return buffer.array();
    }

    /**
     * Read from the settings the normalized {@code int}s for tweaking this mode's e-braking
     * related values.
     *
     * @param sharedPrefUtils Base access to shared preferences.
     */
    void updateEBrakingGains(final SharedPrefUtils sharedPrefUtils) {

        final int sensitivity = sharedPrefUtils.getInt("EBRAKING_SENSITIVITY", 70);

        // Sensitivity defaults to 70 when unset. For 70 the three writes are 216 (stored as byte
        // -40 after narrowing), 52 and 58, each product truncated toward zero by the int cast.
        data[8] = (byte) ((int) (sensitivity * 1.3 + 125.0));
        data[9] = (byte) ((int) (sensitivity * -1.2 + 136.0));
        data[10] = (byte) ((int) (sensitivity * -.6+ 100.0));

        // With the switch on, which is the default, byte 12 becomes -43; otherwise it becomes 0.
        // The other bytes of the table keep their current values.
        if (sharedPrefUtils.getBool("EBRAKING_SWITCH", true)) {
            data[12] = (byte) (-43);
        } else {
            data[12] = 0x00;
        }
    }

    public int getImageResource() {
        int modeImage;
        // Index 0–4 maps to the matching mode icon; any other index yields 0.
        switch (index) {
            case 0:
                modeImage = R.drawable.ic_mode_turbo;
                break;
            case 1:
                modeImage = R.drawable.ic_mode_standard;
                break;
            case 2:
                modeImage = R.drawable.ic_mode_eco;
                break;
            case 3:
                modeImage = R.drawable.ic_mode_off;
                break;
            case 4:
                modeImage = R.drawable.ic_mode_exercise;
                break;
            default:
                modeImage = 0;
        }

        return modeImage;
    }

    /**
     * Walks the five constants from Turbo via next(), matching the name exactly and
     * case-sensitively. An unmatched or null name falls back to STANDARD_MODE.
     */
    public static LocalMode getModeFromName(String mode) {
        LocalMode modeFromString = TURBO_MODE;
        for (int i = 0; i < MODE_COUNT; i++) {
            if (modeFromString.getName().equals(mode)) {
                return modeFromString;
            }
            modeFromString = modeFromString.next();
        }
        return STANDARD_MODE;
    }

}
