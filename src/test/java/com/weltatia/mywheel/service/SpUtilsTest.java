/*
 * Checks SpUtils.versionIsLessThan as a firmware gate. Parts are compared as numbers, and a
 * missing or unknown version counts as older than any required version.
 */
package com.weltatia.mywheel.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpUtilsTest {

    @Test
    public void firmwareVersionsCompareNumericallyPartByPart() {
        // A text comparison would rank "1.10.0" below "1.6.0". Numerically, 10 > 6, so the result
        // is false.
        assertFalse(SpUtils.versionIsLessThan("1.10.0", "1.6.0"));
        assertTrue(SpUtils.versionIsLessThan("1.5.9", "1.6.0"));
        assertFalse(SpUtils.versionIsLessThan("2.0.0", "2.0.0"));
        // A missing trailing part does not make "2.0" less than "2.0.0", and the suffix in
        // "2.0.0b3" does not either.
        assertFalse(SpUtils.versionIsLessThan("2.0", "2.0.0"));
        assertFalse(SpUtils.versionIsLessThan("2.0.0b3", "2.0.0"));
    }

    @Test
    public void anUnknownFirmwareVersionIsTooOldForEveryGate() {
        // Null and empty versions are both below every gate.
        assertTrue(SpUtils.versionIsLessThan(null, "1.6.0"));
        assertTrue(SpUtils.versionIsLessThan("", "2.0.0"));
    }
}
