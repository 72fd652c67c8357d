package com.weltatia.mywheel.stubs.cloud;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN certificate format, shared by the cloud stand-in (which issues wheel certificates) and
 * the wheel stand-in (which checks what WheelAuthManager writes to the admin passcode
 * characteristic).
 * <p>
 * A certificate is 20 bytes. The server sends it as 40 hex digits in the certificate's
 * "certificate" field; the app turns the hex into bytes and pads them to 20 bytes, so the wheel
 * receives exactly these:
 * <pre>
 *   byte  0      the access level the wheel grants: 5 owner, 7 guest (the wheel then reports it
 *                on its access level characteristic; an unknown certificate leaves 255)
 *   bytes 1-3    certificate number, big-endian (the server's certificate id)
 *   bytes 4-19   the first 16 bytes of HMAC-SHA256 with key {@link #KEY} (ASCII) over the
 *                wheel's Bauer serial (ASCII) followed by bytes 0-3
 * </pre>
 * {@link #accessLevel} is the wheel's check: the level for a certificate made for its Bauer
 * serial, else 255.
 */
public final class WheelCertificates {

    public static final String KEY = "stand-in wheel certificate key";
    public static final int OWNER = 5;
    public static final int GUEST = 7;
    public static final int UNAUTHORIZED = 255;

    private WheelCertificates() {
    }

    public static byte[] make(String bauerSerial, int accessLevel, int number) {
        byte[] cert = new byte[20];
        cert[0] = (byte) accessLevel;
        cert[1] = (byte) (number >> 16);
        cert[2] = (byte) (number >> 8);
        cert[3] = (byte) number;
        System.arraycopy(mac(bauerSerial, cert), 0, cert, 4, 16);
        return cert;
    }

    /** The access level a wheel with this Bauer serial grants for the written bytes. */
    public static int accessLevel(String bauerSerial, byte[] written) {
        if (written == null || written.length < 20) {
            return UNAUTHORIZED;
        }
        byte[] expected = Arrays.copyOf(mac(bauerSerial, written), 16);
        return Arrays.equals(expected, Arrays.copyOfRange(written, 4, 20)) ? written[0] & 0xFF : UNAUTHORIZED;
    }

    public static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private static byte[] mac(String bauerSerial, byte[] cert) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "HmacSHA256"));
            mac.update(bauerSerial.getBytes(StandardCharsets.US_ASCII));
            mac.update(cert, 0, 4);
            return mac.doFinal();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
