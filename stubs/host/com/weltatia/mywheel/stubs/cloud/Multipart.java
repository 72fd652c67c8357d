/*
 * Returns the bytes of the part whose headers contain name="..." by scanning the body for the
 * boundary delimiter; any other header is not parsed.
 */
package com.weltatia.mywheel.stubs.cloud;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * STAND-IN part of {@link CloudServer}: reads one part of a multipart/form-data body.
 */
final class Multipart {

    private Multipart() {
    }

    /** The bytes of the part whose Content-Disposition names it, or null. */
    static byte[] part(String contentType, byte[] body, String name) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        byte[] delimiter = ("--" + contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next - 2); // drop the CRLF before the delimiter
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
