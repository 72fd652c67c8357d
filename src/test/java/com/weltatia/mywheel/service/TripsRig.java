package com.weltatia.mywheel.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.bluetooth.WheelDataServiceCollector;
import com.weltatia.mywheel.service.cloud.api_client.FullS3TripDownloader;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.api_client.SpCallback;
import com.weltatia.mywheel.service.cloud.data.DateUtils;
import com.weltatia.mywheel.service.cloud.models.ApiV2ListResponse;
import com.weltatia.mywheel.service.cloud.models.GeoPoint;
import com.weltatia.mywheel.service.cloud.models.S3UploadUrl;
import com.weltatia.mywheel.service.cloud.models.TripSummary;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.EventSyncer;
import com.weltatia.mywheel.service.cloud.data.trips.TripRecordManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripSyncer;
import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.stubs.cloud.CloudServer;
import com.weltatia.mywheel.AppHost;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.sharedui.common.RootActivity;
import com.weltatia.mywheel.stubs.wheel.StandInWheel;

import java.time.Duration;

import retrofit2.Response;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Test set-up for the trip jobs: the cloud stand-in up, a new rider who owns the factory wheel,
 * signed in through the app's own SpUserManager, and the app's singletons as the real
 * SpApplication's component injects them into the app's CoreService.
 */
public class TripsRig {

    public static final String PASSWORD = "secret-123";
    public static final String WHEEL_SERIAL = "MW1000001";

    /** The host of the running test, which the waits let follow the app. */
    private static AppHost sHost;
    public final AppHost host;
    public final Application app;
    public final CoreService service;
    public final String email = "rider-" + UUID.randomUUID() + "@example.com";
    public final CloudServer cloud;
    public final Events events = new Events();
    public StandInWheel wheel;
    /** The screen the app opened on: trips and profile. */
    public Activity root;

    /** Every event of the trip jobs the app posts, as seen on the app's bus. */
    public static class Events {
        public final List<Object> all = new CopyOnWriteArrayList<>();

        @Subscribe public void on(TripRecordManager.TripStartedEvent e) { all.add(e); }
        @Subscribe public void on(TripRecordManager.TripEndedEvent e) { all.add(e); }
        @Subscribe public void on(TripSyncer.TripUploadedEvent e) { all.add(e); }
        @Subscribe public void on(TripSyncer.TripSyncCompleteEvent e) { all.add(e); }
        @Subscribe public void on(WheelAuthManager.AccessLevelEvent e) { all.add(e); }
        @Subscribe public void on(FullS3TripDownloader.DownloadingTripPointsEvent e) { all.add(e); }
        /** The wheel's speed as the app last read it. */
        public volatile double speed;
        @Subscribe public void on(WheelDataServiceCollector.WheelData1Event e) { speed = e.getWheelData1().getSpeed(); }

        /** True when an event of the second type came after the first event of the first type. */
        public boolean after(Class<?> first, Class<?> then) {
            boolean seen = false;
            for (Object o : all) {
                if (seen && then.isInstance(o)) {
                    return true;
                }
                seen |= first.isInstance(o);
            }
            return false;
        }

        public int count(Class<?> type) {
            int n = 0;
            for (Object o : all) {
                n += type.isInstance(o) ? 1 : 0;
            }
            return n;
        }
    }

    public TripsRig() throws Exception {
        this(true, true);
    }

    /** A new rider, verified or not, who owns the factory wheel or no wheel. */
    public TripsRig(boolean verified, boolean ownsWheel) throws Exception {
        host = new AppHost();
        sHost = host;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        cloud = CloudServer.start();
        String userId = cloud.seedUser(email, PASSWORD, verified, true);
        if (ownsWheel) {
            cloud.seedOwner(userId, WHEEL_SERIAL);
        }
        // The app's singletons, as its component injects them into CoreService
        service = new CoreService();
        ((SpApplication) app).getSpDaggerComponent().inject(service);
        service.mBus.register(events);
        signIn(service.mSpUserManager::loginViaEmail, email, PASSWORD);
        waitFor(() -> service.mSpUserManager.getCurrentUser() != null);
        openApp();
    }

    /** A sign-in of the app's own classes: SpUserManager's, or its cloud client's. */
    public interface SignIn {
        void loginViaEmail(String email, String password, IResultHandler<User> handler);
    }

    /** Signs a rider in through the app's own call and waits for its answer, which must be the user. */
    public static User signIn(SignIn call, String email, String password) {
        final AtomicReference<Object> done = new AtomicReference<>();
        call.loginViaEmail(email, password, new IResultHandler<User>() {
            @Override public void handleResult(User user) { done.set(user); }
            @Override public void handleException(Exception e) { done.set(e); }
        });
        waitFor(() -> done.get() != null);
        assertTrue("sign-in failed: " + done.get(), done.get() instanceof User);
        return (User) done.get();
    }

    /** The rider opens the app from the launcher; it goes on to the trips and profile screen. */
    public Activity openApp() throws Exception {
        host.run(2000, 30000);
        // A cold start can be quiet for a while before the main screen opens
        host.until("the main screen", () -> host.front() instanceof RootActivity, 30000);
        root = host.front();
        return root;
    }

    public String userId() { return service.mSpUserManager.getCurrentUser().getUserId(); }
    public TripRecordManager recorder() { return service.mTripRecordManager; }
    public TripSyncer syncer() { return service.mTripSyncer; }
    public EventSyncer eventSyncer() { return service.mEventSyncer; }
    public DataStore dataStore() { return service.mDataStore; }

    /** Switches the owner's wheel on and lets the app connect to it as its auto-connect does. */
    public StandInWheel connectWheel() {
        return connectWheel(StandInWheel.create("AA:BB:CC:00:00:01", WHEEL_SERIAL, "BA1000001"));
    }

    /** Switches the given wheel on and lets the app connect to it and authenticate. */
    public StandInWheel connectWheel(StandInWheel wheel) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        this.wheel = wheel.advertise();
        service.mSpDeviceConnectionManager.autoConnectToDevice(wheel.getAddress());
        waitFor(() -> events.count(WheelAuthManager.AccessLevelEvent.class) > 0
                && service.mSpDeviceConnectionManager.isAuthenticated() && wheel.getAccessLevel() <= 5);
        return wheel;
    }

    /** A GPS fix as the phone's location service would report it. */
    public void gpsFix(double latitude, double longitude, long timeMs) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(5f);
        l.setTime(timeMs);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A ride as a rider makes it: the wheel above the start speed, 40 GPS fixes along a street,
     * then Finish on the ride summary (which ends the trip). Returns the recorded trip.
     */
    public Trip rideAndFinish() throws Exception {
        if (wheel == null) {
            connectWheel();
        }
        wheel.setSpeed(15);
        waitFor(() -> recorder().getCurrentTrip() != null && pointCount(recorder().getCurrentTrip()) > 0);
        Trip trip = recorder().getCurrentTrip();
        long t = System.currentTimeMillis();
        for (int i = 0; i < 40; i++) {
            gpsFix(55.6761 + i * 0.0001, 12.5683, t + i * 1000L);
        }
        waitFor(() -> pointCount(trip) > 40);
        // The rider stops, then taps Finish
        wheel.setSpeed(0);
        waitFor(() -> events.speed == 0);
        recorder().forceEndCurrentTrip();
        return trip;
    }

    public long pointCount(Trip trip) throws Exception {
        return service.mDataStore.mOrmLiteDatabaseHelper.getTripPointDao().queryBuilder()
                .where().eq("uuid", trip.id).countOf();
    }

    /** The rider's trips as the cloud lists them (first page), read through the app's own client. */
    public ApiV2ListResponse<TripSummary> serverTrips() {
        final AtomicReference<Object> answer = new AtomicReference<>();
        service.mAndroidApiClient.getTrips(new SpCallback<ApiV2ListResponse<TripSummary>>(false) {
            @Override public void onActualSuccess(Response<ApiV2ListResponse<TripSummary>> r) { answer.set(r.body()); }
            @Override public void onActualFailure(Throwable t) { answer.set(t); }
        });
        waitFor(() -> answer.get() != null);
        assertTrue("trips list failed: " + answer.get(), answer.get() instanceof ApiV2ListResponse);
        @SuppressWarnings("unchecked")
        ApiV2ListResponse<TripSummary> trips = (ApiV2ListResponse<TripSummary>) answer.get();
        return trips;
    }

    /** A trip the rider rode elsewhere (no stored details): its summary posted through the app's own client. */
    public void serverTrip(long startMs, int minutes, double km) {
        Trip trip = new Trip(UUID.randomUUID());
        trip.distance = km;
        trip.s3UploadUrl = new S3UploadUrl("trips", trip.id.toString(), null, null, null);
        GeoPoint p = new GeoPoint(12.5683, 55.6761);
        final AtomicReference<Object> answer = new AtomicReference<>();
        service.mAndroidApiClient.createTripSummary(new TripSummary(
                service.mAndroidApiClient.getResourcelUrl("users", userId()), null, null,
                DateUtils.getZoned(new Date(startMs)), DateUtils.getZoned(new Date(startMs + minutes * 60000L)),
                p, p, p, p, trip), new SpCallback<Void>(false) {
            @Override public void onActualSuccess(Response<Void> r) { answer.set(r); }
            @Override public void onActualFailure(Throwable t) { answer.set(t); }
        });
        waitFor(() -> answer.get() != null);
        assertTrue("trip summary refused: " + answer.get(), answer.get() instanceof Response);
    }

    /** Downloads the rider's trips as the trips list's refresh does, and waits for the sync to end. */
    public void downloadTrips() {
        final int syncs = events.count(TripSyncer.TripSyncCompleteEvent.class);
        service.mTripSyncer.startDownloadingTrips();
        waitFor(() -> events.count(TripSyncer.TripSyncCompleteEvent.class) > syncs);
    }

    /** Lets the host follow the app from where it stands; returns the screen in front. */
    public Activity follow() throws Exception {
        List<AppHost.Screen> screens = host.follow(1000, 15000);
        return screens.get(screens.size() - 1).activity;
    }

    /** Ends the run: the host's activities and services, then the cloud stand-in. */
    public void stop() {
        sHost = null;
        host.stop();
        CloudServer.stop();
    }

    /** The app's stored trips, newest first. */
    public List<Trip> storedTrips() throws Exception {
        return service.mDataStore.mOrmLiteDatabaseHelper.getTripDao().queryBuilder().orderBy("start", false).query();
    }

    /** The alarm the app set whose PendingIntent says the given action or receiver class. */
    public ShadowAlarmManager.ScheduledAlarm alarm(String actionOrClass) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (actionOrClass.equals(intent.getAction()) || (intent.getComponent() != null
                    && actionOrClass.equals(intent.getComponent().getClassName()))) {
                return alarm;
            }
        }
        return null;
    }

    /** Lets the app's main looper run for the given seconds of its clock. */
    public static void idle(int seconds) {
        for (int i = 0; i < seconds * 20; i++) {
            if (sHost != null) {
                try {
                    sHost.step();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }
    }

    /**
     * Lets the app run until its background work makes the condition true: through the host's own
     * wait while a rig's app runs, else on the main looper (20 s at most).
     */
    public static void waitFor(Callable<Boolean> condition) {
        BooleanSupplier holds = () -> {
            try {
                return condition.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        try {
            if (sHost != null) {
                sHost.until("the condition", holds, 60000);
                return;
            }
            long end = System.currentTimeMillis() + 20000;
            while (!holds.getAsBoolean()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
