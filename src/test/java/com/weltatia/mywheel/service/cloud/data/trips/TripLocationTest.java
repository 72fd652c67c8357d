package com.weltatia.mywheel.service.cloud.data.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.AppHost;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.CoreService;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.stubs.cloud.CloudServer;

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
public class TripLocationTest {

    private AppHost mHost;

    @After
    public void stopApp() {
        mHost.stop();
        CloudServer.stop();
    }

    @Test
    public void aFixFromTheLocationStandInReachesTheTripAndThePartnerLocatorsRead() throws Exception {
        mHost = new AppHost();
        CloudServer.start();
        List<AppHost.Screen> screens = mHost.run(3000, 30000);
        CoreService core = ((CoreServiceActivity) screens.get(screens.size() - 1).activity).mCoreService;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final List<TripRecordManager.TripEndedEvent> ended = new ArrayList<>();
        core.mBus.register(new Object() {
            @Subscribe
            public void onTripEnded(TripRecordManager.TripEndedEvent event) {
                ended.add(event);
            }
        });

        // A trip starts as the wheel's speed starts it, and asks for locations once it is stored
        core.mTripRecordManager.createNewTrip("rider-1");
        for (int i = 0; i < 100 && core.mTripRecordManager.getCurrentTrip() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.3601);
        fix.setLongitude(-71.0589);
        fix.setSpeed(5f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        core.mTripRecordManager.forceEndCurrentTrip();

        assertEquals(1, ended.size());
        assertEquals(42.3601, ended.get(0).getLastLocation().getLatitude(), 1e-6);
        assertEquals(-71.0589, ended.get(0).getLastLocation().getLongitude(), 1e-6);
        assertEquals(18.0, core.mLocationMonitor.getCurrentLocation().getSpeed(), 1e-3);
        Location partnerLocatorRead = core.mLocationMonitor.getLastKnownLocation();
        assertNotNull(partnerLocatorRead);
        assertEquals(42.3601, partnerLocatorRead.getLatitude(), 1e-6);
    }
}
