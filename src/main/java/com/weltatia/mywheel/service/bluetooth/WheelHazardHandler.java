/*
 * Turns the hazard bit fields in each wheel state into bus events. Each state read (skipped while
 * unauthorized) runs three passes over transient, critical and system-response flags, checking all
 * 16 bit positions in each. A newly set bit posts a WheelHazardEvent once. A set bit that counts
 * as a restart fault is also added to mHazardMap, which is posted to the UI in a
 * WheelUiHazardEvent whenever its contents change. mAllReportedHazardMap records what has been
 * posted, a bit that is clear after being posted produces a WheelHazardClearedEvent, and both maps
 * are emptied on disconnect.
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

@Singleton
public class WheelHazardHandler {

	public static final String LOG_TAG = WheelHazardHandler.class.getSimpleName();

	/**
	 * Null until the first AccessLevelEvent arrives, and null is not UNAUTHORIZED, so states read
	 * before then are processed.
	 */
	protected WheelAccessLevel mAccessLevel; // hazards are ignored while unauthorized

	public Context mContext;
	public Bus mBus;

	/**
	 * Both maps are keyed by fault category (13, 14 or 15) with the set of active bit indexes as
	 * the value, and the sets are changed in place.
	 */
	@SuppressLint("UseSparseArrays") protected Map<Integer, Set<Integer>> mHazardMap = new HashMap<>(); //restart hazards shown in the UI
	/**
	 * Filled for any category, restart fault or not; entries leave it only when the wheel
	 * disconnects.
	 */
	@SuppressLint("UseSparseArrays") protected Map<Integer, Set<Integer>> mAllReportedHazardMap = new HashMap<>(); //every hazard reported since connecting
	

	/**
	 * Category codes used as map keys; getFaultCategory maps each FlagType to one of them.
	 */
	public final static int
        FAULT_CATEGORY_CRITICAL_HAZARD = 14,
        FAULT_CATEGORY_TRANSIENT_HAZARD = 13,
    FAULT_CATEGORY_SYSTEM_RESPONSE = 15;

	/**
	 * Bit indexes within a flag word. Transient and critical indexes reuse the same numbers, so an
	 * index only has meaning together with its category. NUM_FAULT_FLAGS bounds the scan in
	 * handleFlags to bits 0 to 15.
	 */
	static final int
        HAZARD_REGEN_TEMP = 0,
        HAZARD_OVERSPEED_DISABLE = 1,
        HAZARD_OVERSPEED_OPEN_RELAY = 2,
        HAZARD_MOTOR_WARM = 3,
        HAZARD_BRIDGE_WARM = 4,
        HAZARD_REVERSE_SPEED = 5,
        HAZARD_INACTIVITY_TIMEOUT = 6,
        HAZARD_ASSIST_SPEED_EXCEEDED = 7,
        HAZARD_ASSIST_MODE_CHANGE_REQUESTED_FAILED = 8,
        HAZARD_ROLLOVER = 9,
        HAZARD_CELL_WARM = 10,
        HAZARD_ASSIST_LOCKED = 11,
        HAZARD_CHARGED_CONNECTED = 12,
        HAZARD_MSG_TO_PHONE_DROPPED = 13,
        HAZARD_MSG_FROM_PHONE_DROPPED = 14,
        CRITICAL_HAZARD_LOW_BATTERY = 0,
        CRITICAL_HAZARD_LOW_BUS_VOLTAGE = 1,
        CRITICAL_HAZARD_MOTOR_OVER_TEMP = 2,
        CRITICAL_HAZARD_BRIDGE_OVER_TEMP = 3,
        CRITICAL_HAZARD_CELL_OVER_TEMP = 5,
        CRITICAL_HAZARD_INERTIAL_ROTATION = 15,
    NUM_FAULT_FLAGS = 16;

	public enum FlagType { CRITICAL, TRANSIENT, SYSTEM_RESPONSE };

	// for dependency injection
	@Inject
	public WheelHazardHandler(Context context, Bus bus) {
		mContext = context;
		mBus = bus;
		// Registering with the Otto bus is what routes the @Subscribe events below to this
		// instance.
		mBus.register(this);
	}

	@Subscribe
	public void onAccessLevelChange(WheelAuthManager.AccessLevelEvent accessLevelEvent) {
		mAccessLevel = accessLevelEvent.getAccessLevel();
	}

	@Subscribe
	public void onWheelStateRead(WheelDataServiceCollector.WheelStateEvent event) {
		if (mAccessLevel != WheelAccessLevel.UNAUTHORIZED) {
			handleWheelHazards(event.getWheelState());
		}
	}
	
	@Subscribe
	public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
		switch(event.getState()) {
		case DISCONNECTED:
			// Because both maps are cleared, hazards still active on the next connection are
			// posted again.
			mHazardMap.clear();
			mAllReportedHazardMap.clear();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * The UI event is posted only when the contents of mHazardMap change, including a fault added
	 * to or cleared from a category already present.
	 */
	protected void handleWheelHazards(WheelState wheelState) {
		// Each set is copied, not just the map: addHazardMap and clearReportedFault change the
		// sets in place, so a shallow copy would share them and the comparison below would miss a
		// fault added to an existing category.
		Map<Integer, Set<Integer>> prevHazards = new HashMap<>();
		for (Map.Entry<Integer, Set<Integer>> entry : mHazardMap.entrySet()) {
			prevHazards.put(entry.getKey(), new HashSet<>(entry.getValue()));
		}
		
		// The passes run in this order, so WheelHazardEvents for transient bits are posted before
		// critical and system-response ones.
		handleFlags(wheelState.getTransientHazardFlags(), FlagType.TRANSIENT);
		handleFlags(wheelState.getCriticalHazardFlags(), FlagType.CRITICAL);
		// System responses arrive as a hex string: "8000" parses to 32768, which is bit 15.
		// Parsing as a long and then casting keeps the low 32 bits, so "FFFFFFFF" becomes -1 (all
		// bits set) instead of overflowing as Integer.parseInt would. A non-hex string throws
		// NumberFormatException.
		handleFlags((int) Long.parseLong(wheelState.getSystemResponses(), 16), FlagType.SYSTEM_RESPONSE);
		
		// Map.equals compares categories and their sets. For example, {14=[0]} before and {14=[0,
		// 2]} after differ, so the event is posted, while an unchanged map posts nothing.
		if (!mHazardMap.equals(prevHazards)) { //something changed
			// The event holds mHazardMap itself, so its contents follow later changes.
			mBus.post(new WheelUiHazardEvent(mHazardMap));
		}
	}

	public void handleFlags(int hazardFlags, FlagType flagType) {
		int category = getFaultCategory(flagType);
		// Every position is visited, so clear bits also reach handleClearedHazard on each read.
		for (int i = 0; i < NUM_FAULT_FLAGS; i++) {
			handleHazard(category, i, hazardFlags, flagType);
		}
	}

	void handleHazard(int category, int hazard, int hazardFlags, FlagType flagType) {
		// run check against flag, see if hazard is active
		if (checkByteUtilsMaskAndFlag(hazard, hazardFlags)) {
			handleActiveHazard(category, hazard, flagType);
		} else { // handle cleared hazard
			handleClearedHazard(category, hazard, flagType);
		}
	}

	boolean checkByteUtilsMaskAndFlag(int hazard, int hazardFlags){
		// True only when every bit of ByteUtils.getMask(hazard) is also set in hazardFlags.
		return (ByteUtils.getMask(hazard).intValue() & hazardFlags) == ByteUtils.getMask(hazard).intValue();
	}

	public void handleActiveHazard(int category, int hazard, FlagType flagType) {
		// tell the user, but only once
		if (!didAlreadyReportFault(category, hazard)){
			// The event carries the bit index and flag type but not the category; recording it in
			// mAllReportedHazardMap afterwards stops repeats on later reads.
			mBus.post(new WheelHazardEvent(hazard, flagType));
			SpLog.i(LOG_TAG, "Notifying user of restart hazard cat: " + category + " haz: " + hazard + " flagtype: " + flagType);
			addHazardToReported(category, hazard);
		}
		// The UI map takes only restart faults, once each. For example, CRITICAL bit 2 gives
		// category 14 and hazard 2, which isRestartFault accepts, while a SYSTEM_RESPONSE bit
		// (category 15) never enters it.
		if (!didAlreadyReportUIFault(category, hazard) && isRestartFault(category, hazard)) {
			SpLog.i(LOG_TAG, "Notifying user of restart hazard cat: " + category + " haz: " + hazard + " flagtype: " + flagType);
			// report to UI only notable restart errors
			addHazardMap(category, hazard);
		}
	}

	public void handleClearedHazard(int category, int hazard, FlagType flagType) {
		if (didAlreadyReportFault(category, hazard)) {
			// only if previously reported
			clearReportedFault(category, hazard);
			// The cleared event carries the category and flag type, not the bit index;
			// clearReportedFault works on mHazardMap, the UI map.
			mBus.post(new WheelHazardClearedEvent(category, flagType));
		}
	}
	
	/**
	 * Restart faults are critical-category bits 0, 1, 2, 3, 5, 9 and 15, plus transient bit 9;
	 * HAZARD_ROLLOVER supplies index 9 in both checks.
	 */
	boolean isRestartFault(int category, int fault){
		return (FAULT_CATEGORY_CRITICAL_HAZARD == category &&
				(fault == CRITICAL_HAZARD_LOW_BATTERY || fault == CRITICAL_HAZARD_LOW_BUS_VOLTAGE ||
						fault == CRITICAL_HAZARD_MOTOR_OVER_TEMP || fault == CRITICAL_HAZARD_BRIDGE_OVER_TEMP ||
						fault == CRITICAL_HAZARD_CELL_OVER_TEMP || fault == HAZARD_ROLLOVER || fault == CRITICAL_HAZARD_INERTIAL_ROTATION)) ||
				(FAULT_CATEGORY_TRANSIENT_HAZARD == category && fault == HAZARD_ROLLOVER);
	}

	public Map<Integer, Set<Integer>> getHazardMap(){
		// Returns the live map, so callers see the handler's state and can change it.
		return mHazardMap;
	}

	public Map<Integer, Set<Integer>> getAllReportedHazardMap(){
		return mAllReportedHazardMap;
	}

	boolean didAlreadyReportFault(int category, int fault){
		Set<Integer> hazardSet = mAllReportedHazardMap.get(category);
		return hazardSet != null && hazardSet.contains(fault);
	}
	
	protected boolean didAlreadyReportUIFault(int category, int fault) {
		Set<Integer> hazardSet = mHazardMap.get(category);
		return hazardSet != null && hazardSet.contains(fault);
	}

	protected void addHazardMap(int category, int fault){
		Set<Integer> faultSet = mHazardMap.get(category);
		// A category's set is created on its first fault and reused from then on.
		if (faultSet == null)
			faultSet = new HashSet<>();
		faultSet.add(fault);
		mHazardMap.put(category, faultSet);
	}

	protected void addHazardToReported(int category, int fault){
		Set<Integer> nextSet = mAllReportedHazardMap.get(category);
		if (nextSet == null)
			nextSet = new HashSet<Integer>();
		nextSet.add(fault);
		mAllReportedHazardMap.put(category, nextSet);
	}

	void clearReportedFault(int category, Integer fault){
		Set<Integer> faultSet = mHazardMap.get(category);
		
		if (faultSet == null) 
			return;
			
		faultSet.remove(fault);
		// An emptied category is removed rather than left as an empty set, so the map compares
		// equal to a snapshot taken before that category appeared.
		if (faultSet.size() == 0)
			mHazardMap.remove(category);
		else
			mHazardMap.put(category, faultSet);
	}

	public static int getFaultCategory(FlagType flagType) {
		switch (flagType) {
			case CRITICAL:
				return FAULT_CATEGORY_CRITICAL_HAZARD;

			case TRANSIENT:
				return FAULT_CATEGORY_TRANSIENT_HAZARD;

			case SYSTEM_RESPONSE:
				return FAULT_CATEGORY_SYSTEM_RESPONSE;
			default:
				// Reached only for a FlagType value not listed above.
				throw new IllegalArgumentException("Undefined hazard type");
		}
	}

	/* BUS EVENTS */
	public static class WheelUiHazardEvent {
		/**
		 * Holds the reference it is given; nothing is copied.
		 */
		@SuppressLint("UseSparseArrays") private Map<Integer, Set<Integer>> reportedHazardMap;
		public WheelUiHazardEvent(Map<Integer, Set<Integer>> reportedHazardMap) {
			this.reportedHazardMap = reportedHazardMap;
		}

		public Map<Integer, Set<Integer>> getReportedHazardMap() {
			return reportedHazardMap;
		}
	}
	
	/**
	 * Posted once per newly active bit; mFlag is the bit index within its flag word.
	 */
	public static class WheelHazardEvent {
		private final int mFlag;
		private final FlagType mType;
		
		WheelHazardEvent(int flag, FlagType type) {
			mFlag = flag;
			mType = type;
		}

        public int getFlag() { return mFlag; }

        public FlagType getType() { 
        	return mType; 
        }
	}
	
	/**
	 * mCategory is the category code from getFaultCategory, not a bit index.
	 */
	public static class WheelHazardClearedEvent {
		private final FlagType mType;
		private final Integer mCategory;

		WheelHazardClearedEvent(int category, FlagType type) {
			mType = type;
			mCategory = category;
		}

		public FlagType getType() { 
        	return mType;
        }

		public int getCategory(){ return mCategory;}
	}
}
