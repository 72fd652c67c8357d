package com.weltatia.mywheel.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.AppHost;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.bluetooth.models.WheelBatteryData;
import com.weltatia.mywheel.stubs.cloud.CloudServer;
import com.weltatia.mywheel.ui.PopupHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class PhoneBatteryGateTest {

    private AppHost mHost;

    @After
    public void stopApp() {
        mHost.stop();
        CloudServer.stop();
    }

    @Test
    public void theFirmwareUpdateGateReadsThePhonesCharge() throws Exception {
        mHost = new AppHost();
        CloudServer.start();
        mHost.run(3000, 30000);
        Application app = RuntimeEnvironment.getApplication();
        SettingsUpdateFragment fragment = new SettingsUpdateFragment();
        ((SpApplication) app).getSpDaggerComponent().inject(fragment);
        SettingsUpdatePresenter presenter = fragment.mSettingsUpdatePresenter;
        final List<PopupHandler.PopupEvent> popups = new ArrayList<>();
        presenter.mBus.register(new Object() {
            @Subscribe
            public void onPopup(PopupHandler.PopupEvent event) {
                popups.add(event);
            }
        });
        presenter.mWheelBattery = new WheelBatteryData();
        presenter.mWheelBattery.setBatteryCharge(0.8);

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 48).putExtra(BatteryManager.EXTRA_SCALE, 200));
        assertFalse(presenter.checkBatteryLevels(app));
        assertEquals(app.getString(R.string.cannot_update_phone_battery), popups.get(0).msg);

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 200));
        assertTrue(presenter.checkBatteryLevels(app));
    }
}
