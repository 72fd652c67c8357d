/*
 * Turns the fault bitfields of each wheel state into bus events, reporting each fault once per
 * connection. A wheel state event first passes an access-level check, and then each of the seven
 * categories is scanned bit by bit. A newly set bit is added to the reported and UI fault maps and
 * posted as a WheelFaultEvent, and one WheelUiFaultEvent follows for each category that gained a
 * fault. The wheel serial and access level are cached from their own events. A disconnect clears
 * both maps, so faults are reported again on the next connection.
 */
package com.weltatia.mywheel.service.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.models.WheelAccessLevel;
import com.weltatia.mywheel.service.bluetooth.models.WheelState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Built to handle all updates about wheels faults.
 */
@Singleton
public class WheelFaultHandler {

    public static final String LOG_TAG = WheelFaultHandler.class.getSimpleName();

    /**
     * Bit indices 0 through 15 are checked in every category.
     */
    private static final int NUM_FAULT_FLAGS = 16;
    /**
     * These codes key both fault maps and become the category carried by WheelFaultEvent.
     */
    public static final int FAULT_CATEGORY_PROCESSING = 0;
    public static final int FAULT_CATEGORY_PERIPHERAL = 1;
    public static final int FAULT_CATEGORY_SYSTEM = 2;
    public static final int FAULT_CATEGORY_COMM = 3;
    public static final int FAULT_CATEGORY_SENSOR = 4;
    public static final int FAULT_CATEGORY_MOTOR = 5;
    public static final int FAULT_CATEGORY_BATTERY = 6;

    public Context mContext;
    public Bus mBus;
    private String mWheelSerial;
    /**
     * Null until an access-level event arrives. Only UNAUTHORIZED suppresses fault handling, so
     * states seen before any access event are still processed.
     */
    private WheelAccessLevel mAccessLevel;

    /**
     * Maps a category code to the fault indices already posted as WheelFaultEvent in this
     * connection. getWheelFaultMap returns this live map, not a copy.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Set<Integer>> mReportedFaultMap = new HashMap<>();
    /**
     * Keyed the same way, for faults counted toward WheelUiFaultEvent; getFaultMap exposes it
     * live.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Set<Integer>> mUiFaultMap = new HashMap<>();

    @Inject
    public WheelFaultHandler(Context context, Bus bus) {
        mContext = context;
        mBus = bus;
        mBus.register(this);
    }

    @Subscribe
    public void onAccessLevelChange(WheelAuthManager.AccessLevelEvent event) {
        mAccessLevel = event.getAccessLevel();
    }

    @Subscribe
    public void onSerialDiscovered(DeviceInfoServiceCollector.WheelSerialDiscoveredEvent event) {
        mWheelSerial = event.getWheelSerial();
    }

    @Subscribe
    public void onWheelStateRead(WheelDataServiceCollector.WheelStateEvent event) {
        // Ignore wheel faults while unauthorized
        if (mAccessLevel == WheelAccessLevel.UNAUTHORIZED) {
            return;
        }

        handleWheelFaults(event.getWheelState());
    }

    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
        // Only DISCONNECTED clears the maps, so a fault still present after reconnecting is posted
        // again.
        switch (event.getState()) {
            case DISCONNECTED:
                mReportedFaultMap.clear();
                mUiFaultMap.clear();
                break;
        }
    }

    public Map<Integer, Set<Integer>> getWheelFaultMap() {
        return mReportedFaultMap;
    }

    /**
     * Categories are scanned in a fixed order, so one state's events are posted from processing
     * through battery.
     */
    private void handleWheelFaults(WheelState wheelState) {
        handleCategoryFaults(wheelState.getProcessingFaults(), FAULT_CATEGORY_PROCESSING);
        handleCategoryFaults(wheelState.getPeripheralFaults(), FAULT_CATEGORY_PERIPHERAL);
        handleCategoryFaults(wheelState.getSystemFaults(), FAULT_CATEGORY_SYSTEM);
        handleCategoryFaults(wheelState.getCommFaults(), FAULT_CATEGORY_COMM);
        handleCategoryFaults(wheelState.getSensorFaults(), FAULT_CATEGORY_SENSOR);
        handleCategoryFaults(wheelState.getMotorDriveFaults(), FAULT_CATEGORY_MOTOR);
        handleCategoryFaults(wheelState.getBatteryFaults(), FAULT_CATEGORY_BATTERY);
    }

    /**
     * Generate a callback for every new fault we encounter within this category, but
     * do not repeat pre-existing faults.
     * @param category fault category
     */
    private void handleCategoryFaults(int faultByte, int category) {
        // WheelUiFaultEvent is posted whenever a UI fault is added, also to a category already
        // present.
        boolean uiFaultAdded = false;
        for (int faultNumber = 0; faultNumber < NUM_FAULT_FLAGS; faultNumber++) {
            // While no serial is known, every bit is skipped and nothing is recorded. A fault
            // present then is reported only by a later state that arrives after the serial event.
            if ((faultByte & ByteUtils.getMask(faultNumber)) == ByteUtils.getMask(faultNumber)
                    && mWheelSerial != null) {
                if (!didAlreadyReportFault(category, faultNumber)) {
                    addReportedFault(category, faultNumber);
                    SpLog.i(LOG_TAG, "Notifying user of fault cat: " + category + " fault: " + faultNumber);
                    mBus.post(new WheelFaultEvent(category, faultNumber));
                }

                if (!didAlreadyReportUIFault(category, faultNumber)) {
                    addUIFault(category, faultNumber);
                    uiFaultAdded = true;
                }
            }
        }

        // Example: bits 1 and 3 newly set in one category give two WheelFaultEvents but one
        // WheelUiFaultEvent. A later state with the same bits posts nothing.
        if (uiFaultAdded) {
            SpLog.i(LOG_TAG, "Notifying User of Faults");
            mBus.post(new WheelUiFaultEvent());
        }
    }

    private boolean didAlreadyReportFault(int category, int faultNumber) {
        final Set<Integer> reportedFaultsInCategory = mReportedFaultMap.get(category);
        return reportedFaultsInCategory != null && reportedFaultsInCategory.contains(faultNumber);
    }

    private boolean didAlreadyReportUIFault(int category, int faultNumber) {
        final Set<Integer> faultsInCategory = mUiFaultMap.get(category);
        return faultsInCategory != null && faultsInCategory.contains(faultNumber);
    }

    private void addReportedFault(int category, int fault) {
        Set<Integer> reportedFaultsInCategory = mReportedFaultMap.get(category);
        // A category with no entry yet gets a new set, which the put below stores; for an existing
        // set, the put stores the same set again.
        if (reportedFaultsInCategory == null) {
            reportedFaultsInCategory = new HashSet<>();
        }

        reportedFaultsInCategory.add(fault);
        mReportedFaultMap.put(category, reportedFaultsInCategory);
    }

    private void addUIFault(int category, int fault) {
        Set<Integer> faultsInCategory = mUiFaultMap.get(category);

        if (faultsInCategory == null) {
            faultsInCategory = new HashSet<>();
        }

        faultsInCategory.add(fault);
        mUiFaultMap.put(category, faultsInCategory);
    }

    public Map<Integer, Set<Integer>> getFaultMap() {
        return mUiFaultMap;
    }

    public static class WheelFaultEvent {
        private final int mCategory;
        private final int mFaultNumber;

        public WheelFaultEvent(int category, int faultNumber) {
            mCategory = category;
            mFaultNumber = faultNumber;
        }

        public int getCategory() {
            return mCategory;
        }

        public int getFaultNumber() {
            return mFaultNumber;
        }
    }

    /**
     * Holds no data; the current faults are available from getFaultMap.
     */
    public static class WheelUiFaultEvent {
    }
}
