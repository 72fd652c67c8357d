/*
 * Tests the firmware update gate in isolation, without the full app. The presenter gets a plain
 * Otto bus, a real PhoneBatteryMonitor and a FirmwareUpdater subclass that only counts start
 * requests. Phone charge is set through sticky battery broadcasts. Wheel charge arrives as battery
 * events on the same bus, and any popup the presenter posts there is recorded for the assertions.
 */
package com.weltatia.mywheel.ui.settings;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.bluetooth.FirmwareUpdater;
import com.weltatia.mywheel.service.bluetooth.WheelDataServiceCollector;
import com.weltatia.mywheel.service.bluetooth.models.WheelBatteryData;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.phone.PhoneBatteryMonitor;
import com.weltatia.mywheel.ui.PopupHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The update screen's battery gate: phone at least 25 %, wheel at least 5 %. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsUpdatePresenterTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Bus mBus = new Bus();
    private final List<String> mPopups = new ArrayList<>();
    private int mStarts;
    private FirmwareUpdater mUpdater;
    private SettingsUpdatePresenter mPresenter;

    @Before
    public void setUp() {
        // The anonymous subclass replaces updateWheelFirmware with a counter, so a start is
        // observed without running an update.
        mUpdater = new FirmwareUpdater(null, null, null, null, null, mBus, mApp,
                new SharedPrefUtils(PreferenceManager.getDefaultSharedPreferences(mApp)), null) {
            @Override
            public synchronized void updateWheelFirmware() {
                mStarts++;
            }
        };
        mPresenter = new SettingsUpdatePresenter(mUpdater, mApp, mBus, new PhoneBatteryMonitor(mApp));
        // The subscriber listens on the same bus the presenter was given, so every popup it posts
        // ends up in mPopups.
        mBus.register(new Object() {
            @Subscribe
            public void onPopup(PopupHandler.PopupEvent event) {
                mPopups.add(event.msg);
            }
        });
    }

    @Test
    public void theUpdateStartsOnlyWithEnoughChargeAndTellsWhichIsLow() {
        // Each pair is {phone %, wheel %}, placed on both sides of the 25 and 5 limits. {25,5}
        // starts the update, {25,4} reports the wheel, {24,5} the phone, and {24,4} both.
        int[][] cases = {{25, 5}, {25, 4}, {24, 5}, {24, 4}};
        String[] popups = {null, mApp.getString(R.string.cannot_update_wheel_battery),
                mApp.getString(R.string.cannot_update_phone_battery),
                mApp.getString(R.string.cannot_update_both_battery)};
        for (int i = 0; i < cases.length; i++) {
            // Counters are reset per case, so each case is judged only on its own click.
            mPopups.clear();
            mStarts = 0;
            phoneAt(cases[i][0]);
            wheelAt(cases[i][1]);
            mPresenter.onFirmwareClick(mApp, mUpdater);
            // A start happens exactly when no popup is expected, and never together with one.
            assertEquals("case " + i, popups[i] == null ? 1 : 0, mStarts);
            assertEquals("case " + i, popups[i] == null ? 0 : 1, mPopups.size());
            if (popups[i] != null) {
                assertEquals(popups[i], mPopups.get(0));
            }
        }
    }

    @Test
    public void withoutWheelBatteryDataTheUpdateWaitsAndStartsOnceTheChargeIsEnough() {
        phoneAt(80);
        // No wheel battery event has been posted yet, so the click cannot decide and nothing
        // starts.
        mPresenter.onFirmwareClick(mApp, mUpdater);
        assertEquals(0, mStarts);
        // A reading of 3 % is below the wheel limit, so the pending update still does not start.
        wheelAt(3);
        assertEquals(0, mStarts);
        wheelAt(50);
        // The second reading of 50 % must not trigger a second start, so the waiting click leads
        // to exactly one update.
        wheelAt(50);
        assertEquals(1, mStarts);
    }

    private void phoneAt(int percent) {
        // A scale of 100 makes the level extra equal to the percent, and the sticky broadcast
        // keeps it available to later reads.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private void wheelAt(int percent) {
        WheelBatteryData data = new WheelBatteryData();
        // The wheel's charge is a fraction: 4 becomes 0.04.
        data.setBatteryCharge(percent / 100.0);
        mBus.post(new WheelDataServiceCollector.WheelBatteryDataEvent(data));
    }
}
