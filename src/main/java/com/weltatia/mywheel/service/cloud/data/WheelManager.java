/*
 * Keeps a per-user cache of registered wheels, keyed by user id and then by serial number, and
 * keeps it in step with the backend. Otto bus handlers record the current user and the connected
 * wheel's serial and send firmware changes straight to the API. They update the matching cached
 * wheel from config, trip, name and tire events, flagging most of these edits as
 * hasOfflineChanges. syncWheels patches flagged wheels on a worker thread, waits for every reply
 * and then replaces the user's cache with the server's list. mIsSyncing, set in syncWheels and
 * cleared in the download callbacks, keeps syncs from overlapping, and results go back out as bus
 * events.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.bluetooth.WheelDataServiceCollector;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.IAndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.SpCallback;
import com.weltatia.mywheel.service.cloud.data.trips.TripRecordManager;
import com.weltatia.mywheel.service.cloud.models.ApiV2ListResponse;
import com.weltatia.mywheel.service.cloud.models.GeoJsonPoint;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelComponent;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.service.phone.NetworkMonitor;
import com.weltatia.mywheel.ui.PopupHandler;
import com.weltatia.mywheel.ui.settings.SettingsTireFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit2.Response;

@Singleton
public class WheelManager {
    private static final String LOG_TAG = WheelManager.class.getSimpleName();
    public static final String REGISTERED_WHEEL_MAP_FILENAME = "registered_wheels";
    /**
     * True from the start of syncWheels until a download callback runs. While it is set,
     * syncWheels returns at once and onWheelConfig ignores incoming values.
     */
    protected boolean mIsSyncing = false;
    protected User mCurrentUser;
    /**
     * Serial from the last WheelSerialDiscoveredEvent; the firmware, config and trip handlers use
     * it as the key to find the connected wheel.
     */
    protected String mWheelSerial;
    protected String mWheelName;
    /**
     * Maps user id to that user's wheels keyed by serial number. downloadAllWheels replaces a
     * user's whole inner map, while updateWheel writes single wheels into it.
     */
    protected PersistenceMap<String, HashMap<String, Wheel>> mUserToRegisteredWheelMap;
    public IAndroidApiClient mAndroidApiClient;
    public Bus mBus;
    public Context mContext;

    /**
     * Posted by registerWheel when the current user is not verified. wheelId carries the serial
     * that was passed to registerWheel.
     */
    public static class VerificationRequiredEvent {
        public final String reason;
        public final String wheelId;
        public final String wheelAddress;

        public VerificationRequiredEvent(String reason, String wheelId, String wheelAddress) {
            this.reason = reason;
            this.wheelId = wheelId;
            this.wheelAddress = wheelAddress;
        }
    }

    /**
     * Posted after each successful download. pendingConnectAddress is null for syncs and holds the
     * address given to registerWheel after a registration.
     */
    public static class WheelUpdateEvent {
        public final String userId;
        public final Wheel[] wheels;
        public final String pendingConnectAddress;

        public WheelUpdateEvent(String userId, Wheel[] wheels, String pendingConnectAddress) {
            this.userId = userId;
            this.wheels = wheels;
            this.pendingConnectAddress = pendingConnectAddress;
        }
    }

    public static class WheelSyncFailedEvent {
    }

    @Inject
    public WheelManager(
            AndroidApiClient androidApiClient,
            Bus bus,
            Context context,
            PersistenceMap<String, HashMap<String, Wheel>> userToRegisteredWheelMap) {
        mAndroidApiClient = androidApiClient;
        mBus = bus;
        mContext = context;
        mUserToRegisteredWheelMap = userToRegisteredWheelMap;
        mBus.register(this);
    }

    /**
     * Any network change starts a sync. syncWheels returns early when there is no user or a sync
     * is already running, so repeated events don't stack.
     */
    @Subscribe
    public void onNetworkChange(NetworkMonitor.NetworkChangeEvent event) {
        syncWheels();
    }

    // Pull the wheel name from the connected device
    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
        switch (event.getState()) {
            case CONNECTED:
                mWheelName = event.getDevice().getName();
                break;
        }
    }

    @Subscribe
    public void onWheelSerialUpdate(DeviceInfoServiceCollector.WheelSerialDiscoveredEvent event) {
        mWheelSerial = event.getWheelSerial();
    }

    /**
     * A new user changes the key used by every lookup, so a sync is started to fill that user's
     * wheels. A property change below only swaps the reference.
     */
    @Subscribe
    public void onUserChanged(SpUserManager.NewUserEvent event) {
        mCurrentUser = event.getUser();
        syncWheels();
    }

    @Subscribe
    public void onUserUpdate(SpUserManager.UserPropertyChangedEvent event) {
        mCurrentUser = event.getUser();
    }

    // Update the bauer component on the backend if the version has changed
    @Subscribe
    public void onFirmwareRead(DeviceInfoServiceCollector.FirmwareVersionReadEvent event) {
        Wheel matchingWheel = getWheelForSerial(mWheelSerial);
        if (matchingWheel == null) {
            SpLog.i(LOG_TAG, "Can't find model matching serial " + mWheelSerial);
            return;
        }
        WheelComponent bauerComponent = matchingWheel.getBauerComponent();
        String fwVersion = event.getFirmwareVersion();
        // Patches only when the reported version is non-empty, the cached wheel has a bauer
        // component with a version, and the two versions differ. For example, a cached 1.2 with
        // 1.3 reported sends a patch and syncs on success; 1.3 reported against 1.3, or against a
        // null cached version, sends nothing.
        if (fwVersion != null && !"".equals(fwVersion)
                && bauerComponent != null
                && bauerComponent.getFirmwareVersion() != null
                && !fwVersion.equals(bauerComponent.getFirmwareVersion())) {
            WheelComponent componentToPatch = new WheelComponent();
            componentToPatch.setFirmwareVersion(fwVersion);
            mAndroidApiClient.patchWheelComponent(bauerComponent.id, componentToPatch, new SpCallback<Void>(false) {
                @Override
                public void onActualFailure(Throwable t) {
                    SpLog.i(LOG_TAG, "Unable to update bauer firmware version", t);
                }

                @Override
                public void onActualSuccess(Response<Void> response) {
                    syncWheels(); // Sync it down, since we changed it
                }
            });
        }
    }

    // Update the tuneable config info. This should not trigger a sync.
    @Subscribe
    public void onWheelConfig(WheelDataServiceCollector.WheelConfigDataEvent configEvent) {
        Double powerLimit = configEvent.getWheelConfigData().getAssistPowerLimit();
        Double assistLimit = configEvent.getWheelConfigData().getAssistSpeedLimit();

        // Readings are dropped during a sync, because the download is about to replace the user's
        // map and an edit made now would be overwritten.
        if (!mIsSyncing) {
            Wheel matchingWheel = getWheelForSerial(mWheelSerial);
            if (matchingWheel == null) {
                SpLog.i(LOG_TAG, "Can't find model matching serial " + mWheelSerial);
                return;
            }

            boolean shouldPersist = false;
            // The power limit is taken only if it differs and stays strictly below
            // max_power_limit. With a max of 500, a reading of 300 against a stored 250 is kept,
            // while a reading of 500 or 600 is ignored. The assist speed limit is taken whenever
            // it differs.
            if (!powerLimit.equals(matchingWheel.current_power_limit) && powerLimit < matchingWheel.max_power_limit) {
                shouldPersist = true;
                matchingWheel.current_power_limit = powerLimit;
            }
            if (!assistLimit.equals(matchingWheel.current_assist_speed_limit)) {
                shouldPersist = true;
                matchingWheel.current_assist_speed_limit = assistLimit;
            }

            // The flag makes the next sync, started by some other event, include this wheel in its
            // patch round.
            if (shouldPersist) {
                matchingWheel.hasOfflineChanges = true;
                updateWheel(matchingWheel);
            }
        }
    }

    @Subscribe
    public void onTripEnded(TripRecordManager.TripEndedEvent event) {
        // Without a serial there is no key for the cache lookup, so the trip data is dropped.
        if (mWheelSerial == null) {
            SpLog.i(LOG_TAG, "Unable to update last wheel point, no serial read");
            return;
        }

        Wheel matchingWheel = getWheelForSerial(mWheelSerial);
        if (matchingWheel == null) {
            SpLog.i(LOG_TAG, "Can't find model matching serial " + mWheelSerial);
            return;
        }

        // Location and odometer are each copied only when the event carries them, but the wheel is
        // flagged and synced either way.
        if (event.getLastLocation() != null) {
            matchingWheel.last_position = new GeoJsonPoint(event.getLastLocation());
        }
        if (event.getTotalOdo() != null) {
            matchingWheel.kilometers = event.getTotalOdo();
        }
        matchingWheel.hasOfflineChanges = true;
        updateWheel(matchingWheel);
        // Since the wheel was just flagged, this sync patches it before downloading. If a sync is
        // already running, the flag waits for a later sync.
        syncWheels();

        SegmentUtils.userRecordedNewTripData(mContext);
    }

    @Subscribe
    public void onWheelNameChange(WheelAuthManager.WheelNameChangeEvent event) {
        // The event's own wheel object is flagged and stored, replacing the cached entry with the
        // same serial number.
        String toastText = String.format(mContext.getString(R.string.changed_wheel_name), event.wheel.name);
        mBus.post(new PopupHandler.ToastEvent(toastText));
        event.wheel.hasOfflineChanges = true;
        updateWheel(event.wheel);
        syncWheels();
    }

    @Subscribe
    public void onTireSizeChangeEvent(SettingsTireFragment.TireSizeChangeEvent event) {
        // hasOfflineChanges is not set here, so the sync patches this wheel only if the event's
        // wheel already carries the flag.
        updateWheel(event.getWheel());
        syncWheels();
    }

    /**
     * synchronized makes the null-user check and the test and setting of mIsSyncing atomic between
     * callers. With flagged wheels it starts a patch round whose latch counts one per wheel;
     * otherwise it downloads at once. For example, two flagged wheels give a latch of 2, and one
     * failed patch plus one successful patch still bring it to zero, so the download runs.
     */
    public synchronized void syncWheels() {
        if (null == mCurrentUser) {
            return;
        }
        if (mIsSyncing) {
            return;
        }
        mIsSyncing = true;
        List<Wheel> wheelsWithOfflineChanges = getWheelsWithOfflineChanges();
        if (wheelsWithOfflineChanges.size() != 0) {
            CountDownLatch patchLatch = new CountDownLatch(wheelsWithOfflineChanges.size());
            patchWheels(mCurrentUser.getUserId(), wheelsWithOfflineChanges, patchLatch);
        } else {
            downloadAllWheels(mCurrentUser.getUserId(), null);
        }
    }

    /**
     * Runs on a new thread because latch.await blocks until the patch callbacks have fired. Each
     * callback counts down once, on success or failure, so the latch count must equal the list
     * size or the await never returns.
     */
    protected void patchWheels(final String userId, final List<Wheel> wheels, final CountDownLatch latch) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final Wheel wheel : wheels) {
                    // Only the name, last position, odometer and the two current limits are
                    // copied; the patch object's other fields stay at their defaults.
                    Wheel patchObject = new Wheel();
                    patchObject.name = wheel.name;
                    patchObject.last_position = wheel.last_position;
                    patchObject.kilometers = wheel.kilometers;
                    patchObject.current_assist_speed_limit = wheel.current_assist_speed_limit;
                    patchObject.current_power_limit = wheel.current_power_limit;

                    mAndroidApiClient.patchWheel(wheel.id, patchObject, new SpCallback<Void>(false) {
                        @Override
                        public void onActualFailure(Throwable t) {
                            SpLog.i(LOG_TAG, "Unable to patch wheel", t);
                            latch.countDown();
                        }

                        @Override
                        public void onActualSuccess(Response<Void> response) {
                            latch.countDown();
                        }
                    });
                }

                try {
                    // An interrupt is only logged and the download still runs, so its callback
                    // still clears mIsSyncing.
                    latch.await();
                } catch (InterruptedException e) {
                    SpLog.e(LOG_TAG, "latch interrupted while patching wheels", e);
                }

                downloadAllWheels(userId, null);
            }
        }).start();
    }

    /**
     * On success, the user's whole inner map is replaced with the server list keyed by serial, so
     * cached wheels missing from the response are dropped. mIsSyncing is cleared in both callbacks
     * after the event is posted.
     */
    protected void downloadAllWheels(final String userId, final String pendingConnectAddress) {
        mAndroidApiClient.getWheels(new SpCallback<ApiV2ListResponse<Wheel>>(false) {
            @Override
            public void onActualSuccess(Response<ApiV2ListResponse<Wheel>> response) {
                mUserToRegisteredWheelMap.put(userId, getWheelHashMapFromList(response.body().results));
                mBus.post(new WheelUpdateEvent(userId, response.body().results, pendingConnectAddress));
                mIsSyncing = false;
            }

            @Override
            public void onActualFailure(Throwable t) {
                SpLog.i(LOG_TAG, "Unable to download wheels", t);
                mBus.post(new WheelSyncFailedEvent());
                mIsSyncing = false;
            }
        });
    }

    /**
     * Does nothing when there is no current user. An unverified user gets a
     * VerificationRequiredEvent instead of a request. After a successful registration it shows a
     * toast and downloads with the address, which reaches listeners as pendingConnectAddress; a
     * failure is only logged.
     */
    public void registerWheel(final String serial, final String address) {
        if (mCurrentUser != null) {
            if (!mCurrentUser.isVerified()) {
                mBus.post(new VerificationRequiredEvent(mContext.getString(R.string.verify_before_register), serial, address));
            } else {
                mAndroidApiClient.registerWheel(mCurrentUser.getUserId(), serial, new SpCallback<ApiV2ListResponse<Wheel>>(false) {
                    @Override
                    public void onActualFailure(Throwable t) {
                        SpLog.i(LOG_TAG, "Unable to register wheel", t);
                    }

                    @Override
                    public void onActualSuccess(Response<ApiV2ListResponse<Wheel>> response) {
                        mBus.post(new PopupHandler.ToastEvent(mContext.getString(R.string.register_wheel_success)));
                        downloadAllWheels(mCurrentUser.getUserId(), address);
                    }
                });
            }
        }
    }

    /**
     * Returns null when the map or the user is missing. It is a direct key lookup because inner
     * maps are keyed by serial number.
     */
    public Wheel getWheelForSerial(String serial) {
        Wheel wheelToReturn = null;

        if (mUserToRegisteredWheelMap != null && mCurrentUser != null) {
            Map<String, Wheel> userWheels = mUserToRegisteredWheelMap.get(mCurrentUser.getUserId());
            wheelToReturn = userWheels == null ? null : userWheels.get(serial);
        }

        return wheelToReturn;
    }

    /**
     * Ids and bauer serials are not map keys, so this lookup and the next one scan the user's
     * wheels. They return the first match, or null when nothing matches or the user has no map.
     */
    public Wheel getWheelForId(String id) {
        Map<String, Wheel> userWheels = mUserToRegisteredWheelMap.get(mCurrentUser.getUserId());

        if (userWheels != null) {
            for (Map.Entry<String, Wheel> wheelEntry : userWheels.entrySet()) {
                if (id.equals(wheelEntry.getValue().id)) {
                    return wheelEntry.getValue();
                }
            }
        }

        return null;
    }

    public Wheel getWheelForBauerSerial(String bauerSerial) {
        Map<String, Wheel> userWheels = mUserToRegisteredWheelMap.get(mCurrentUser.getUserId());

        if (userWheels != null) {
            for (Map.Entry<String, Wheel> wheelEntry : userWheels.entrySet()) {
                if (bauerSerial.equals(wheelEntry.getValue().getBauerSerial())) {
                    return wheelEntry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Stores the wheel under its serial number, replacing any entry with that serial. It then puts
     * the inner map back under the user id so the change passes through the PersistenceMap's put.
     * If the user has no map yet, the change is logged and dropped.
     */
    protected void updateWheel(Wheel wheel) {
        HashMap<String, Wheel> userWheels = mUserToRegisteredWheelMap.get(mCurrentUser.getUserId());
        if (userWheels == null) {
            SpLog.i(LOG_TAG, "Error: attempting to update a wheel when user has none");
        } else {
            userWheels.put(wheel.getSerialNumber(), wheel);
            mUserToRegisteredWheelMap.put(mCurrentUser.getUserId(), userWheels);
        }
    }

    /**
     * syncWheels uses this list's size both to choose patching over a plain download and as the
     * latch count.
     */
    public List<Wheel> getWheelsWithOfflineChanges() {
        List<Wheel> wheelsWithOfflineChanges = new ArrayList<>();
        Map<String, Wheel> userWheels = mUserToRegisteredWheelMap.get(mCurrentUser.getUserId());
        if (userWheels == null || userWheels.size() == 0) {
            return wheelsWithOfflineChanges;
        }

        for (Map.Entry<String, Wheel> wheelEntry : userWheels.entrySet()) {
            if (wheelEntry.getValue().hasOfflineChanges) {
                wheelsWithOfflineChanges.add(wheelEntry.getValue());
            }
        }

        return wheelsWithOfflineChanges;
    }

    public Set<Wheel> getWheelsForCurrentUser(boolean mustBeOwner) {
        Set<Wheel> wheels = new HashSet<>();
        if (mCurrentUser != null) {
            Map<String, Wheel> userWheels = mUserToRegisteredWheelMap.get(mCurrentUser.getUserId());

            if (userWheels != null) {
                for (Map.Entry<String, Wheel> wheel : userWheels.entrySet()) {
                    // With mustBeOwner set, wheels whose current_owner is null or does not end in
                    // the user id are skipped. Without it, all of the user's wheels are returned.
                    if ((mustBeOwner
                            && wheel.getValue().current_owner != null
                            && !AndroidApiClient.getIdFromUrl(wheel.getValue().current_owner).equals(mCurrentUser.getUserId())) || (mustBeOwner && wheel.getValue().current_owner == null)) {
                        continue;
                    }
                    wheels.add(wheel.getValue());
                }
            }
        }
        return wheels;
    }

    /* Utility Functions */
    private static HashMap<String, Wheel> getWheelHashMapFromList(Wheel[] wheels) {
        HashMap<String, Wheel> wheelHashMap = new HashMap<>();
        for (Wheel wheel : wheels) {
            wheelHashMap.put(wheel.getSerialNumber(), wheel);
        }
        return wheelHashMap;
    }
}
