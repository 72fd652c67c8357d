/*
 * Supplies the bindings that the app's classes receive but do not build through @Inject
 * constructors. SpApplication creates it with itself, and each Context or SpApplication binding
 * hands back that same object. The Bus, the preferences and each PersistenceMap are created once
 * per component. The Activity and FragmentManager are not scoped, so each request reads the
 * activity in front at that moment. Five device parts are taken from SpDeviceManagerProvider
 * rather than built here, and each one is read once.
 */
package com.weltatia.mywheel.application;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.weltatia.mywheel.service.bluetooth.AutoConnector;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.bluetooth.FirmwareUpdater;
import com.weltatia.mywheel.service.bluetooth.SpDeviceCommunicationManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.cloud.data.EventSyncer;
import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.data.WheelCertificateManager;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.service.cloud.models.EventLogSummary;
import com.weltatia.mywheel.service.cloud.models.account.SpAccountTokenResponse;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelCertificate;

import dagger.Module;
import dagger.Provides;

import java.util.HashMap;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * The bindings the app's classes cannot build from an @Inject constructor: the application and
 * the activity in front, the one Bus, the shared preferences, the persisted maps and the parts
 * that SpDeviceManagerProvider builds.
 */
@Module
public class SpApplicationModule {

    /** Preferences file the whole app reads and writes. */
    public static final String PREFS_NAME = "SP_PREFS";
    /** File of the access and refresh tokens, keyed by user id. */
    public static final String USER_TO_TOKEN_FILENAME = "user_to_token";

    /**
     * The one instance behind both the Context and the SpApplication bindings; its
     * getCurrentActivity backs the Activity binding.
     */
    private final SpApplication mApplication;

    public SpApplicationModule(SpApplication application) {
        mApplication = application;
    }

    /**
     * Events are posted from Timer, Bluetooth and network threads as well as the main thread.
     * Those from other threads are handed on to the main thread, since the screens that subscribe
     * change their views in their handlers.
     */
    @Provides
    @Singleton
    public Bus providesBus() {
        // Created once for the Bus, outside post, so every hand-off to the main thread goes
        // through this same Handler.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // ThreadEnforcer.ANY turns off Otto's own thread check; the post override below takes over
        // that role by moving each post onto the main thread.
        return new Bus(ThreadEnforcer.ANY) {
            @Override
            public void post(final Object event) {
                // A Timer or Bluetooth thread has no looper or a different one, so a post from
                // there takes the else branch.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    super.post(event);
                } else {
                    // The event is queued on the main looper, so it reaches subscribers after post
                    // has returned. Events queued from one thread keep their order.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // This calls the outer overridden post, now on the main thread, where
                            // the looper check passes and super.post delivers the event.
                            post(event);
                        }
                    });
                }
            }
        };
    }

    @Provides
    @Singleton
    public Context providesContext() {
        return mApplication;
    }

    @Provides
    @Singleton
    public SpApplication providesApplication() {
        return mApplication;
    }

    /**
     * The activity in front at the time of the call.
     */
    @Provides
    public Activity providesActivity() {
        // Null before the first activity is created, or after the one in front is destroyed.
        // Dagger's null check then throws instead of injecting null.
        return mApplication.getCurrentActivity();
    }

    @Provides
    public FragmentManager providesFragmentManager(Activity activity) {
        // The cast throws ClassCastException when the activity in front is not a FragmentActivity.
        // The manager belongs to whatever activity is in front at request time, not to the one
        // that asked.
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }

    @Provides
    @Singleton
    public SharedPreferences proividesSharedPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app. Being a singleton, every holder shares one
        // SharedPreferences object.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Provides
    @Singleton
    public PersistenceMap<String, SpAccountTokenResponse> providesUserToTokenPersistenceMap(Context context) {
        // A singleton, so every reader and writer of tokens works on the same PersistenceMap
        // object.
        return new PersistenceMap<>(USER_TO_TOKEN_FILENAME, context);
    }

    @Provides
    @Singleton
    public PersistenceMap<String, HashMap<String, Wheel>> providesUserToRegisteredWheelMap(Context context) {
        return new PersistenceMap<>(WheelManager.REGISTERED_WHEEL_MAP_FILENAME, context);
    }

    @Provides
    @Singleton
    public PersistenceMap<String, AutoConnector.SavedWheel> providesSavedWheelsMap(Context context) {
        return new PersistenceMap<>(AutoConnector.SAVED_WHEELS_FILENAME, context);
    }

    @Provides
    @Singleton
    @Named(WheelCertificateManager.OWNER_CERT_FILENAME)
    public PersistenceMap<String, HashMap<String, WheelCertificate>> providesUserAuthCerts(Context context) {
        // The @Named qualifier separates this owner map from the guest map, which has the same
        // generic type. A field must carry the same name to receive it.
        return new PersistenceMap<>(WheelCertificateManager.OWNER_CERT_FILENAME, context);
    }

    @Provides
    @Singleton
    @Named(WheelCertificateManager.GUEST_CERT_FILENAME)
    public PersistenceMap<String, HashMap<String, WheelCertificate>> providesmUserGuestCerts(Context context) {
        return new PersistenceMap<>(WheelCertificateManager.GUEST_CERT_FILENAME, context);
    }

    @Provides
    @Singleton
    public PersistenceMap<String, EventLogSummary> providesOfflineSummaryMap(Context context) {
        return new PersistenceMap<>(EventSyncer.PENDING_SUMMARY_FILENAME, context);
    }

    @Provides
    @Singleton
    public SpDeviceConnectionManager providesSpDeviceConnectionManager(SpDeviceManagerProvider provider) {
        // Read from the provider once and then held. If the provider later returned another
        // manager, holders of this binding would keep the first one.
        return provider.getConnectionManager();
    }

    @Provides
    @Singleton
    public SpDeviceCommunicationManager providesSpDeviceCommunicationManager(SpDeviceManagerProvider provider) {
        return provider.getCommunicationManager();
    }

    @Provides
    @Singleton
    public WheelAuthManager providesWheelAuthManager(SpDeviceManagerProvider provider) {
        return provider.getWheelAuthManager();
    }

    @Provides
    @Singleton
    public FirmwareUpdater providesFirmwareUpdater(SpDeviceManagerProvider provider) {
        return provider.getFirmwareUpdater();
    }

    @Provides
    @Singleton
    public DeviceInfoServiceCollector providesDeviceInfoServiceCollector(SpDeviceManagerProvider provider) {
        return provider.getDeviceInfoServiceCollector();
    }
}
