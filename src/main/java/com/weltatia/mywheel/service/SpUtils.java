package com.weltatia.mywheel.service;

public class SpUtils {

    /**
     * Compares dotted versions part by part as numbers, so "1.10.0" is not less than "1.9.2". Only
     * the leading digits of a part count ("2.0.0b3" reads as 2.0.0) and missing parts are 0. An
     * unknown (null or empty) version is less than any other.
     */
    public static boolean versionIsLessThan(String version, String otherVersion) {
        if (version == null || version.trim().isEmpty()) {
            return otherVersion != null && !otherVersion.trim().isEmpty();
        }
        if (otherVersion == null || otherVersion.trim().isEmpty()) {
            return false;
        }
        String[] parts = version.trim().split("\\.");
        String[] otherParts = otherVersion.trim().split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            long part = i < parts.length ? leadingNumber(parts[i]) : 0;
            long otherPart = i < otherParts.length ? leadingNumber(otherParts[i]) : 0;
            if (part != otherPart) {
                return part < otherPart;
            }
        }
        return false;
    }

    /**
     * The next multiple of 500 at or above value, for example 120 gives 500 and 501 gives 1000.
     */
    public static double roundUpToNearest500(double value) {
        return Math.ceil(value / 500) * 500;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
