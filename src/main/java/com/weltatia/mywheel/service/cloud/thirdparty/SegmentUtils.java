/*
 * Static helpers that send analytics screens and events through the Segment `Analytics` instance
 * obtained from a `Context`. Most helpers build a `Properties` map, set one or two keys from the
 * constants below, and call `track`. `tagScreen` also keeps the previous and current screen names
 * in two static fields, which every caller shares and which the two getters read. Nothing is
 * cached between calls except those two fields.
 */
package com.weltatia.mywheel.service.cloud.thirdparty;

import android.content.Context;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;

/**
 * Holds only static members, so all state is global to the process.
 */
public class SegmentUtils {

    // Category
    public static final String PROFILE_CATEGORY = "PROFILE_CATEGORY";
    public static final String LOGIN_CATEGORY = "LOGIN_CATEGORY";
    public static final String RIDE_CATEGORY = "RIDE_CATEGORY";

    // Event
    public static final String USER_SEARCH_EVENT = "User search event";
    public static final String USER_LOGIN_EVENT = "User login event";
    public static final String USER_OPENED_MOST_RECENT_TRIP = "User opened most recent trip";
    public static final String USER_OPENED_PREVIOUS_TRIP = "User opened previous trip";
    public static final String USER_SHARED_TRIP = "User shared trip";
    public static final String USER_SCROLLED_TRIP_DATA = "User scrolled trip data";
    public static final String USER_RECORDED_NEW_TRIP = "User recorded new trip";


    // Keys
    public static final String SEGMENT_INTENT_KEY = "SEGMENT_INTENT_KEY";

    // Parameters for search event
    public static final String NUMBER_OF_SEARCH_RESULTS = "Partners in Search";

    // Parameters for login event
    public static final String LOGIN_TYPE = "Login Method";
    public static final String SUCCESS = "Success";

    //Autoconnect event
    public static final String AUTOCONNECT_STATE_CHANGED = "Autoconnect State Changed";
    public static final String ENABLED = "enabled";
    public static final String DISABLED = "disabled";

    //Props
    public static final String NEW_STATE = "new state";

    public static final String ONE_WEEK = "1 to 7 Days";
    public static final String TWO_WEEKS = "8 to 14 Days";
    public static final String ONE_MONTH = "15 to 31 Days";
    public static final String OVER_ONE_MONTH = ">31 Days";
    public static final String SAME_DAY = "Same Day";

    //Riding
    public static final String USER_UPDATED_MAX_SPEED = "user updated max assist value";
    public static final String MODE_CHANGED = "Mode changed";
    public static final String MODE_CHANGE_FAILED = "Mode change failed";
    public static final String CONGRATS_ON_ONE_HUNDRED = "User reached 100 miles notification";
    public static final String ALREADY_PASSED_ONE_HUNDRED = "User between 100 and 500 miles notification";

    //Autoconnect
    public static final String CONNECT_TO_WHEEL = "Connection to Wheel Initiated";
    public static final String AUTOCONNECT = "Autoconnect";
    public static final String MANUAL = "Manual";
    public static final String METHOD = "method";

    /**
     * Both are null until the first `tagScreen` call, so `getCurrentScreen` and
     * `getPreviousScreen` return null before then.
     */
    private static String mPrevious;
    private static String mCurrent;
    public static final String USER_SEARCHED_WHEELS_WITHOUT_LOCATION = "Wheel search - no location";
    public static final String USERS_NETWORK_STATE_CHANGED = "USERS_NETWORK_STATE_CHANGED";
    /**
     * Private, unlike the other event names, so it is only sent through
     * `trackUserDisconnectedFromWheel`.
     */
    private static final String USER_DISCONNECTED_FROM_WHEEL = "User Disconnected From Wheel";

    public static final String TILT_CALIBRATION_SUCCESS = "tilt calibration succeeded";
    public static final String TILT_CALIBRATION_FAILED = "tilt calibration failed";

    /**
     * Util to tag segment screen. Updates the screen tracking variables and sends tracking
     * event to API.
     * @param screenName a String that represents the screen the user has navigated to
     * @param context a Context to do many things
     */
    public static synchronized void tagScreen(String screenName, String currentScreen, Context context){
        // The shift must happen before `mCurrent` is overwritten, or the previous screen would be
        // lost. After tagging "A" then "B", previous is "A" and current is "B".
        mPrevious = mCurrent;
        mCurrent = currentScreen;
        // Only `currentScreen` is recorded as current; `screenName` is passed to `screen` but not
        // stored.
        Analytics.with(context).screen(screenName, mCurrent);
    }

    /**
     * Util to tag segment event with props
     * @param eventName key name of event
     * @param props Properties param
     * @param context Context for Analytics instance
     */
    public static void tagEvent(String eventName, Properties props, Context context){
        Analytics.with(context).track(eventName, props);
    }

    public static void tagModeChangedEvent(String modeName, Context context) {
        Properties properties = new Properties();
        // Sends the mode name under the literal key "mode", which is not one of the constants
        // above.
        properties.putValue("mode", modeName);
        Analytics.with(context).track(MODE_CHANGED, properties);
    }

    public static void tagModeChangeFailedEvent(String modeName, Context context) {
        Properties properties = new Properties();
        properties.putValue("mode", modeName);
        Analytics.with(context).track(MODE_CHANGE_FAILED, properties);
    }

    /**
     * Util to tag segment event with no props
     * @param eventName key name of event
     * @param context Context for Analytics instance
     */
    public static void tagEvent(String eventName, Context context){
        // Delegates with null properties instead of an empty `Properties`.
        tagEvent(eventName, null, context);
    }

    public static void userOpenedMostRecentTripEvent(Context context) {
        Analytics.with(context).track(USER_OPENED_MOST_RECENT_TRIP);
    }

    public static void userOpenedPreviousTrip(String timeFromTrip, Context context) {
        Properties props = new Properties();
        // The caller's string goes under "age" unchanged; no bucketing happens here.
        props.putValue("age", timeFromTrip);
        Analytics.with(context).track(USER_OPENED_PREVIOUS_TRIP, props);
    }

    public static void userSharedTrip(Context context) {
        Analytics.with(context).track(USER_SHARED_TRIP);
    }

    public static void userScrolledTripData(Context context) {
        Analytics.with(context).track(USER_SCROLLED_TRIP_DATA);
    }

    public static void userRecordedNewTripData(Context context) {
        Analytics.with(context).track(USER_RECORDED_NEW_TRIP);
    }

    public static String getCurrentScreen() {
        return mCurrent;
    }

    public static String getPreviousScreen() {return mPrevious;}

    public static void userUpdatedMaxSpeedAssist(Double increaseAmount, Context context) {
        Properties props = new Properties();
        // The single-argument `putValue` returns the `Properties`, so the built map is passed
        // straight to `track`.
        Analytics.with(context).track(USER_UPDATED_MAX_SPEED, props.putValue(increaseAmount));
    }

    // Util Methods
    public static void userLoginEvent(SpUserManager.LoginType loginType, boolean success, Context context) {
        Properties props = new Properties();
        // Needs a non-null `loginType`, since `toString` is called on it.
        props.putValue(LOGIN_TYPE, loginType.toString());
        // The boolean is stored as is, under the key "Success".
        props.putValue(SUCCESS, success);
        Analytics.with(context).track(USER_LOGIN_EVENT, props);
    }

    public static void userSearchOnPartnerLocatorEvent(int found, Context context) {
        Properties props = new Properties();
        // Stores the raw result count, so zero results is still sent as 0.
        props.putValue(NUMBER_OF_SEARCH_RESULTS, found);
        Analytics.with(context).track(USER_SEARCH_EVENT, props);
    }

    public static void wheelSearchWithNoLocation(Context context) {
        Analytics.with(context).track(USER_SEARCHED_WHEELS_WITHOUT_LOCATION);

    }

    public static void networkStateChangeEvent(Context context) {
        Analytics.with(context).track(USERS_NETWORK_STATE_CHANGED);
    }

    public static void trackUserDisconnectedFromWheel(Context context) {
        Analytics.with(context).track(USER_DISCONNECTED_FROM_WHEEL);
    }

    public static void connectionInitiatedWithAutoconnect(Context context) {
        Properties props = new Properties();
        props.putValue(METHOD, AUTOCONNECT);
        Analytics.with(context).track(CONNECT_TO_WHEEL, props);
    }

    public static void connectionInitiatedManually(Context context) {
        Properties props = new Properties();
        props.putValue(METHOD, MANUAL);
        Analytics.with(context).track(CONNECT_TO_WHEEL, props);
    }

    public static void autoconnectStateChanged(boolean isOn, Context context) {
        Properties props = new Properties();
        // The boolean becomes one of two strings. For example, `isOn` true sends {"new state":
        // "enabled"} and false sends {"new state": "disabled"}.
        if (isOn) {
            props.putValue(NEW_STATE, ENABLED);
        } else {
            props.putValue(NEW_STATE, DISABLED);
        }
        Analytics.with(context).track(AUTOCONNECT_STATE_CHANGED, props);
    }

    public static void calibratedForRecumbentBike(boolean success, String errorMessage, Context context){
        // A success carries no properties, and `errorMessage` is not read on this path.
        if (success) {
            Analytics.with(context).track(TILT_CALIBRATION_SUCCESS);
        }else {
            Properties props = new Properties();
            // Uses the map's `put` instead of `putValue`. On the failure path `errorMessage` must
            // be non-null, because `toLowerCase` on null throws `NullPointerException`.
            props.put("reason", errorMessage.toLowerCase());
            Analytics.with(context).track(TILT_CALIBRATION_FAILED, props);
        }
    }
}
