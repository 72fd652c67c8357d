/*
 * Verifies the twelve-hour throttle on automatic firmware checks. The test writes the stored
 * last-check time straight into shared preferences under the key the updater reads, then asks the
 * updater whether a check happened recently. Only the Bus, the application and the preferences are
 * passed in; the other collaborators are null and these calls run without them.
 */
package com.weltatia.mywheel.service.bluetooth;

import android.app.Application;
import android.preference.PreferenceManager;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirmwareUpdaterTest {

    private static final long HOUR = 60 * 60 * 1000;

    @Test
    public void theAutomaticCheckRunsAtMostEveryTwelveHours() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefUtils prefs = new SharedPrefUtils(PreferenceManager.getDefaultSharedPreferences(app));
        FirmwareUpdater updater = new FirmwareUpdater(null, null, null, null, null, new Bus(), app, prefs, null);

        assertFalse("never checked", updater.hasCheckedForFirmwareRecently());
        updater.updateLastFirmwareCheckTime();
        assertTrue(updater.hasCheckedForFirmwareRecently());
        // Eleven and thirteen hours straddle the twelve-hour limit: 11 still counts as recent and
        // 13 does not.
        prefs.save("LAST_FIRMWARE_CHECK_TIME", System.currentTimeMillis() - 11 * HOUR);
        assertTrue(updater.hasCheckedForFirmwareRecently());
        prefs.save("LAST_FIRMWARE_CHECK_TIME", System.currentTimeMillis() - 13 * HOUR);
        assertFalse(updater.hasCheckedForFirmwareRecently());
        // a check that failed is tried again at once
        updater.updateLastFirmwareCheckTime();
        // Invalidating right after a fresh update must clear the mark, not just leave it aging.
        updater.invalidateLastFirmwareCheckTime();
        assertFalse(updater.hasCheckedForFirmwareRecently());
    }
}
