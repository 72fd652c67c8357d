/*
 * Checks how WheelBatteryNotifications picks a battery icon, and that a chosen icon style is saved
 * in shared preferences. Each instance is built with its own Otto bus (any thread allowed) and a
 * ForegroundServiceManager on the same bus and preferences.
 */
package com.weltatia.mywheel.service.phone;

import android.app.Application;
import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.ForegroundServiceManager;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelBatteryNotificationsTest {

    /**
     * Builds a new instance over the given preferences, so a second instance over the same
     * preferences reads what the first one saved.
     */
    private WheelBatteryNotifications notifications(SharedPrefUtils prefs) {
        Bus bus = new Bus(ThreadEnforcer.ANY);
        return new WheelBatteryNotifications(bus, prefs, new ForegroundServiceManager(bus, prefs));
    }

    @Test
    public void iconStepsDownAtEachThresholdInTheSavedStyle() {
        SharedPrefUtils prefs = new SharedPrefUtils(RuntimeEnvironment.getApplication()
                .getSharedPreferences("test", Context.MODE_PRIVATE));
        WheelBatteryNotifications fillUp = notifications(prefs);
        // 86 maps to the full icon and 85 to the 75 icon, so the top step is crossed between them;
        // 60, 35 and 10 give the 50, 25 and 0 icons.
        assertEquals(R.drawable.monofillup_100, fillUp.getIcon(86));
        assertEquals(R.drawable.monofillup_75, fillUp.getIcon(85));
        assertEquals(R.drawable.monofillup_50, fillUp.getIcon(60));
        assertEquals(R.drawable.monofillup_25, fillUp.getIcon(35));
        assertEquals(R.drawable.monofillup_0, fillUp.getIcon(10));

        // Calls onBatteryIconRequest directly, with no post on the bus. A new instance then gives
        // the circular 25 icon for 11.
        fillUp.onBatteryIconRequest(new WheelBatteryNotifications.RequestIconStyleEvent(
                WheelBatteryNotifications.IconStyle.CIRCULAR));
        assertEquals("the chosen style is kept for the next start",
                R.drawable.monoroll_25, notifications(prefs).getIcon(11));
    }
}
