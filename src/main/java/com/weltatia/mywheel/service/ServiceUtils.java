/*
 * Static helpers for hashing a file stream with MD5, checking email syntax with Android's built-in
 * pattern, and comparing how far apart two Dates are.
 */
package com.weltatia.mywheel.service;

import android.text.TextUtils;
import android.util.Patterns;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Date;

public final class ServiceUtils {

    private static final int BYTE_BUFFER_SIZE = 1024;

    /**
     * Reads in 1024-byte chunks until read returns -1, feeding only the bytes actually read into
     * the digest. It closes the stream before returning a 16-byte MD5.
     */
    public static byte[] createChecksum(FileInputStream inputStream) throws Exception {
        byte[] buffer = new byte[BYTE_BUFFER_SIZE];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead;
        do {
            numRead = inputStream.read(buffer);
            if (numRead > 0) {
                complete.update(buffer, 0, numRead);
            }
        } while (numRead != -1);
        inputStream.close();
        return complete.digest();
    }

    public static String getMD5EncryptedString(FileInputStream inputStream) throws Exception {
        byte[] b = createChecksum(inputStream);
        String result = "";
        for (int i=0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading one, so byte
            // 0x0a becomes 266, then "10a", then "0a". Each byte therefore yields exactly two
            // digits.
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    public static final boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    public static boolean timesDifferByLessThanDuration(Date time1, Date time2, long duration){
        long timeInterval = getTimeInterval(time1, time2);
        // The -1 sentinel for a missing date makes the result false; with 500 ms between the dates
        // and a duration of 1000 the result is true.
        if (timeInterval != -1 && timeInterval < duration){
            return true;
        }
        return false;
    }

    public static long getTimeInterval(Date time1, Date time2){
        if (time1 == null || time2 == null) return -1;
        return Math.abs(time1.getTime() - time2.getTime());
    }
}
