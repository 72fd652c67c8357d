package com.weltatia.mywheel.service.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.ForegroundServiceManager;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.models.WheelAccessLevel;
import com.weltatia.mywheel.service.cloud.api_client.SpGson;
import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripRecordManager;
import com.weltatia.mywheel.sharedui.common.ConnectionFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class is responsible for tracking the current/last used wheel's mac address and provide
 * access to that information.
 *
 * Autoconnecting will be done whenever possible.
 * We auto-connect to, in this order:
 * 1. Wheel flashing firmware:
 *      If firmware is being flashed, autoconnect should connect to this wheel.
 * 2. Riding wheel:
 *      The wheel used for the current trip.
 * 3. Wheel selected for autoconnect:
 *      The wheel the user picked to auto-connect to.
 */
@Singleton
public class AutoConnector {

    protected ForegroundServiceManager mServiceManager;
    protected Bus mBus;
    protected SharedPrefUtils mSharedPrefUtils;
    protected Context mContext;

    /**
     * Keyed by MAC address. Each value keeps the last known name for that address.
     */
    protected PersistenceMap<String, SavedWheel> mSavedWheels; // will contain wheels user has connected to from app

    /**
     * Set when a trip starts while no device is recorded. setRidingWheel clears it.
     */
    private boolean mPendingTripStartedEvent = false;

    public final static String PREF_KEY_AUTOCONNECT_WHEEL = "PREF_KEY_AUTOCONNECT_WHEEL";
    private final static String PREF_KEY_RIDING_WHEEL = "PREF_KEY_RIDING_WHEEL";
    private final static String PREF_KEY_UPDATING_WHEEL = "PREF_KEY_UPDATING_WHEEL";
    public final static String SAVED_WHEELS_FILENAME = "saved_wheels";

    protected BluetoothDevice mBluetoothDevice;

    @Inject
    public AutoConnector(Context context,
                         Bus bus,
                         SharedPrefUtils sharedPrefUtils,
                         PersistenceMap<String, SavedWheel> savedWheelsMap,
                         ForegroundServiceManager serviceManager) {

        mContext = context;
        mBus = bus;
        mSharedPrefUtils = sharedPrefUtils;
        mServiceManager = serviceManager;
        mSavedWheels = savedWheelsMap;
        // This runs before registering with mBus, while no device is recorded yet, so any stored
        // active wheel triggers a connection request.
        connectToActiveWheel();

        mBus.register(this);
    }

    @Subscribe
    public void onAccessLevelChange(WheelAuthManager.AccessLevelEvent event) {
        // Any access level other than UNAUTHORIZED counts as connected and records the device.
        if (event.getAccessLevel() != WheelAccessLevel.UNAUTHORIZED) {
            mBluetoothDevice = event.getDevice();

            SavedWheel wheel = new SavedWheel(mBluetoothDevice.getName(), mBluetoothDevice.getAddress());
            saveWheel(wheel);

            // Completes a trip that started while no device was recorded. setRidingWheel then
            // clears the flag.
            if (mPendingTripStartedEvent) {
                setRidingWheel(wheel);
            }
        }
    }

    @Subscribe
    public void onSaveAutoConnectWheelEvent(ConnectionFragment.UserSetDefaultWheelFromPromptEvent event) {
        SavedWheel wheel = new SavedWheel(event.getName(), event.getMacAddress());
        saveWheel(wheel);
        saveAutoConnectWheel(wheel);
    }

    /**
     * Listen wheel connection state, and update mBluetoothDevice accordingly
     */
    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
        switch (event.getState()) {
            case DISCONNECTED:
                // Cleared first, as connectToActiveWheel asks for a connection only while no
                // device is recorded.
                boolean wasConnected = isConnected();
                mBluetoothDevice = null;
                if (!event.isUserInitiated()) {
                    // reconnect if this was not a user-initiated disconnect
                    if (wasConnected) {
                        connectToActiveWheel();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onBtStateChange(SpDeviceConnectionManager.BluetoothStateEvent event) {
        if (event.isOn()) {
            connectToActiveWheel();
        }
    }

    @Subscribe
    public void onLogout(SpUserManager.UserLogoutEvent event) {
        // Logout clears the autoconnect entry and the saved wheels. The riding and updating
        // entries stay stored.
        mSharedPrefUtils.save(PREF_KEY_AUTOCONNECT_WHEEL, "");
        mSavedWheels.clear();
    }

    @Subscribe
    public void onWheelNameChange(WheelAuthManager.WheelNameChangeEvent event) {
        SavedWheel wheel = new SavedWheel(event.wheel.name, event.address);
        // Overwrites any stored entry for this address, even one with a name, unlike saveWheel.
        mSavedWheels.put(event.address, wheel);
    }

    @Subscribe
    public void onTripStartedEvent(TripRecordManager.TripStartedEvent event) {
        if (mBluetoothDevice != null) {
            setRidingWheel(new SavedWheel(mBluetoothDevice.getName(), mBluetoothDevice.getAddress()));
        } else {
            // when the next authorized access level event comes in,
            // we set the riding wheel to the mBluetoothDevice
            mPendingTripStartedEvent = true;
        }
    }

    @Subscribe
    public void onTripEndedEvent(TripRecordManager.TripEndedEvent event) {
        // Also clears a pending trip flag and reconnects, falling back to the updating or
        // autoconnect wheel.
        setRidingWheel(null);
    }

    /**
     * Produces the current autoconnect wheel for new subscribers.
     *
     * @return event with the autoconnect wheel's name, or a {@code null} name if there is none.
     */
    @Produce
    public AutoConnectEvent produceAuto() {
        SavedWheel savedWheel = getAutoconnectWheel();
        return (savedWheel == null) ? new AutoConnectEvent(null) : new AutoConnectEvent(savedWheel.name);
    }

    public static class AutoConnectEvent {
        public final String name; // The name - may be {@code null}.

        public AutoConnectEvent(String name) {
            this.name = name;
        }
    }

    public static class AutoConnectRequestEvent {
        private String mMacAddress;

        AutoConnectRequestEvent(String macAddress) {
            mMacAddress = macAddress;
        }

        public String getMacAddress() {
            return mMacAddress;
        }
    }

    /**
     * Persist wheel that should be auto connected too
     */
    public void setAutoconnectWheel(SavedWheel wheel) {
        // Stops the service and clears only the autoconnect entry. Unlike connectToActiveWheel, it
        // does not check for a riding or updating wheel first.
        if (wheel == null) {
            // no auto connect wheel
            mServiceManager.stopService(ForegroundServiceManager.ForegroundService.AUTOCONNECT);
            // An empty string marks "no wheel". The getters treat an empty value and a missing one
            // alike and return null.
            mSharedPrefUtils.save(PREF_KEY_AUTOCONNECT_WHEEL, "");

            mBus.post(new AutoConnectEvent(null));

        } else {
            saveAutoConnectWheel(wheel);
            connectToActiveWheel();
        }
    }

    void saveAutoConnectWheel(SavedWheel wheel) {
        mSharedPrefUtils.save(PREF_KEY_AUTOCONNECT_WHEEL, SpGson.getGson().toJson(wheel));
    }

    public SavedWheel getAutoconnectWheel() {
        String savedWheelJson = mSharedPrefUtils.getString(PREF_KEY_AUTOCONNECT_WHEEL, null);
        return (savedWheelJson == null || "".equals(savedWheelJson)) ? null :
                SpGson.getGson().fromJson(savedWheelJson, SavedWheel.class);
    }

    SavedWheel getRidingWheel() {
        SpLog.d(AutoConnector.class.getSimpleName(), "Attempting to retrieve riding wheel");
        String savedWheelJson = mSharedPrefUtils.getString(PREF_KEY_RIDING_WHEEL, null);
        return (savedWheelJson == null || "".equals(savedWheelJson)) ? null :
                SpGson.getGson().fromJson(savedWheelJson, SavedWheel.class);
    }

    void setRidingWheel(SavedWheel wheel) {
        // Cleared first so that a later access-level event cannot overwrite the wheel set here.
        mPendingTripStartedEvent = false;

        if (wheel == null) {
            SpLog.d(AutoConnector.class.getSimpleName(), "Set riding wheel to null");
            mSharedPrefUtils.save(PREF_KEY_RIDING_WHEEL, "");
        } else {
            SpLog.d(AutoConnector.class.getSimpleName(), "Set riding wheel to "+wheel.name);
            mSharedPrefUtils.save(PREF_KEY_RIDING_WHEEL, SpGson.getGson().toJson(wheel));
        }

        connectToActiveWheel();
    }

    SavedWheel getUpdatingWheel() {
        SpLog.d(AutoConnector.class.getSimpleName(), "Attempting to retrieve updating wheel");
        String savedWheelJson = mSharedPrefUtils.getString(PREF_KEY_UPDATING_WHEEL, null);
        return (savedWheelJson == null || "".equals(savedWheelJson)) ? null :
                SpGson.getGson().fromJson(savedWheelJson, SavedWheel.class);
    }

    void setUpdatingWheel(SavedWheel wheel) {
        if (wheel == null) {
            SpLog.d(AutoConnector.class.getSimpleName(), "Set updating wheel to null");
            mSharedPrefUtils.save(PREF_KEY_UPDATING_WHEEL, "");
        } else {
            SpLog.d(AutoConnector.class.getSimpleName(), "Set updating wheel to "+wheel.name);
            mSharedPrefUtils.save(PREF_KEY_UPDATING_WHEEL, SpGson.getGson().toJson(wheel));
        }

        connectToActiveWheel();
    }

    /**
     * Returns the updating wheel, riding wheel, or autoconnect wheel in this order.
     */
    public SavedWheel getActiveWheel() {
        // A stored updating wheel hides the riding and autoconnect wheels until it is set to null.
        SavedWheel activeWheel = getUpdatingWheel();

        if (activeWheel == null) {
            activeWheel = getRidingWheel();
        }

        if (activeWheel == null) {
            activeWheel = getAutoconnectWheel();
        }

        return activeWheel;
    }

    SavedWheel getSavedWheel(String macAddress) {
        SavedWheel savedWheel = mSavedWheels.get(macAddress);

        if (savedWheel == null) {
            return null;

        } else {
            return savedWheel;
        }
    }

    public String getName(String macAddress) {
        SavedWheel savedWheel = mSavedWheels.get(macAddress);

        if (savedWheel == null) {
            return null;

        } else {
            return savedWheel.name;
        }
    }

    public List<SavedWheel> getSavedWheels() {
        // Returns a new list on each call, in the order of the map's entry set.
        List<SavedWheel> savedWheelsList = new ArrayList<>();
        for (Map.Entry<String, SavedWheel> entry : mSavedWheels.entrySet()) {
            savedWheelsList.add(entry.getValue());
        }

        return savedWheelsList;
    }

    /**
     * Calling this function will cause the controller to forget a wheel
     */
    public void forgetWheel(SavedWheel wheel) {
        // Removes the wheel from the saved wheels only. The stored autoconnect, riding and
        // updating entries are unchanged.
        mSavedWheels.remove(wheel.getMacAddress());
    }

    /**
     * Requests a connection to the active wheel, or stops the autoconnect service if there is none.
     */
    public void connectToActiveWheel() {
        SpLog.d(AutoConnector.class.getSimpleName(), "Attempting to connect to a wheel");
        SavedWheel wheel = getActiveWheel();
        // An AutoConnectEvent is posted in both branches, so listeners always get the current name
        // or null.
        if (wheel == null) {
            // no autoconnect wheel
            mBus.post(new AutoConnectEvent(null));
            mServiceManager.stopService(ForegroundServiceManager.ForegroundService.AUTOCONNECT);
        } else {
            // only request a connection when no wheel is connected
            if (mBluetoothDevice == null) {
                mBus.post(new AutoConnectRequestEvent(wheel.getMacAddress()));
            }
            mBus.post(new AutoConnectEvent(wheel.getName()));
            mServiceManager.startAutoConnectService();
        }
    }

    void saveWheel(SavedWheel wheel) {
        // A named wheel always replaces the stored entry, while an unnamed one is added only for a
        // new address. Example: with ("A", X) stored, saving (null, X) keeps "A".
        if (wheel != null) {
            if (wheel.getName() != null) {
                mSavedWheels.put(wheel.macAddress, wheel);
            } else {
                if (!mSavedWheels.contains(wheel.macAddress)) {
                    mSavedWheels.put(wheel.macAddress, wheel);
                }
            }
        }
    }

    /**
     * Tells you if the driver is connected to a wheel or not
     *
     * @return true if driver is connected to wheel, false otherwise
     */
    public boolean isConnected() {
        return mBluetoothDevice != null;
    }

    /**
     * Gets the wheel currently connected, if no wheel is connected returns null
     *
     * @return wheel the driver is connected to, null otherwise
     */
    public SavedWheel getConnectedWheel() {
        if (!isConnected()) {
            return null;
        }
        // Null when the connected device's address was never saved or has been forgotten.
        SavedWheel wheel = mSavedWheels.get(mBluetoothDevice.getAddress());
        return wheel;
    }

    public static class SavedWheel implements Serializable {
        private String name;
        private String macAddress;

        public SavedWheel(String name, String macAddress) {
            this.name = name;
            this.macAddress = macAddress;
        }

        public String getName() {
            return name;
        }

        String getMacAddress() {
            return macAddress;
        }

        @Override
        public String toString() {
            // Returns the name, which may be null.
            return name;
        }
    }

}
