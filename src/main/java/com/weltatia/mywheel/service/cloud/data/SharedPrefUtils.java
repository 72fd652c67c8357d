package com.weltatia.mywheel.service.cloud.data;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.models.wheel.FirmwareBuild;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * An interface on top of {@link SharedPreferences} to save values to a predetermined file and to
 * retrieve a given value if it exists.
 */
@Singleton
public class SharedPrefUtils {

    /**
     * These strings are the keys stored on disk. Renaming one leaves any value saved under the old
     * key unreachable.
     */
    private final String USER = "user";
    private final String PREVIOUS_USER = "pervious_user";
    private final String PREVIOUS_SEARCHES = "PREVIOUS_SEARCHES";
    private final String AVATAR_FILE_NAME = "AVATAR_FILE_NAME";
    private final String PROMPTED_MAC_ADDRESSES = "PROMPTED_MAC_ADDRESSES";
    private final String INITIAL_TOTAL_ODOMETER = "INITIAL_TOTAL_ODOMETER";
    private final String HAS_SENT_ONE_HUNDRED_MILE_NOTIFICATION =
            "HAS_SENT_ONE_HUNDRED_MILE_NOTIFICATION";
    private String NUMBER_OF_RIDES = "NUMBER OF RIDES";
    private final String HAS_INTERACTED_WITH_MODE_ICON = "HAS_INTERACTED_WITH_MODE_ICON";
    private SharedPreferences mSharedPreferences;

    @Inject
    public SharedPrefUtils(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    /**
     * Each save uses its own editor and apply(), so the in-memory value changes at once and the
     * disk write happens later. Two saves in a row are not written as one unit.
     */
    public void save(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void save(String key, int value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void save(String key, boolean value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A null value throws NullPointerException on unboxing. The raw bits are stored as a long, for
     * example 1.0 becomes 4607182418800017408. Read it back with getLong and
     * Double.longBitsToDouble, not getFloat.
     */
    public void save(String key, Double value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // There is not a method to store a double in SharedPreferences, so
        // first convert to a long before storing.
        editor.putLong(key, Double.doubleToRawLongBits(value));
        editor.apply();
    }

    public void save(String key, float value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public void save(String key, long value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * SharedPreferences throws ClassCastException if the key was saved with a different type than
     * the getter asks for.
     */
    public String getString(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return mSharedPreferences.getFloat(key, defaultValue);
    }

    public boolean getBool(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * defaultValue is unboxed, so it must not be null.
     */
    public Long getLong(String key, Long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    void saveUser(User user) {
        save(USER, new Gson().toJson(user));
    }

    public User getUser() {
        // Gson returns null for the empty default, so a missing user gives null without reaching
        // the catch. The catch only handles stored JSON that won't parse.
        String userJson = getString(USER, "");
        try {
            return new Gson().fromJson(userJson, User.class);
        } catch (Exception e) {
            // Do nothing - likely a GSON exception when parsing.  Return null as default.
            SpLog.d(SharedPrefUtils.class.getSimpleName(), "GSON Parse Exception when retrieving" +
                    " user from SharedPrefs, likely no previous user exists");
        }
        return null;
    }

    public void savePreviousSearches(List<String> previousSearches) {
        save(PREVIOUS_SEARCHES, new Gson().toJson(previousSearches));
    }

    /*This may return null if there are no previous search*/
    public List<String> getPreviousSearches() {
        // The empty default makes Gson return null, so callers get null, not an empty list, when
        // nothing was saved.
        String previousSearchesJson = getString(PREVIOUS_SEARCHES, "");
        try {
            return new Gson().fromJson(previousSearchesJson, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            // Do nothing - likely a GSON exception when parsing.  Return null as default.
            SpLog.d(SharedPrefUtils.class.getSimpleName(), "GSON Parse Exception when retrieving" +
                    " Previous Searches from SharedPrefs, likely no previous searches exists");
        }
        return null;
    }

    /**
     * The raw user id is the key, so it shares the key space with every other entry in this file.
     */
    void saveModeForUser(String userId, String mode) {
        save(userId, mode);
    }

    public String getModeForUserId(String userId) {
        // Falls back to the standard mode when no mode was saved for this id.
        return getString(userId, LocalMode.MODE_NAME_STANDARD);
    }

    /**
     * Null until an avatar file was downloaded, so the screens show the placeholder avatar.
     */
    String getAvatarFilename() {
        return getString(AVATAR_FILE_NAME, null);
    }

    void saveAvatarFileName(String avatarFilename) {
        save(AVATAR_FILE_NAME, avatarFilename);
    }

    void savePreviousUser(User user) {
        save(PREVIOUS_USER, new Gson().toJson(user));
    }

    public User getPreviousUser() {
        String previousUserJson = getString(PREVIOUS_USER, "");
        try {
            return new Gson().fromJson(previousUserJson, User.class);
        } catch (Exception e) {
            // Do nothing - likely a GSON exception when parsing.  Return null as default.
            SpLog.d(SharedPrefUtils.class.getSimpleName(), "GSON Parse Exception when retrieving" +
                    " user from SharedPrefs, likely no previous user exists");
        }
        return null;
    }

    /**
     * Retrieve the latest list of firmware builds from {@link SharedPreferences}.
     * <p>
     * Using the build group name passed in, look for the group of builds stored under that key
     * in SharedPrefs and return the list of all of them.  They may be empty.
     *
     * @param buildGroup The name of the build group.
     * @return A list of the stored builds (which may be empty).
     */
    public List<FirmwareBuild> getLatestFirmwareUpdates(String buildGroup) {
        // Starts empty, so a missing key or bad JSON gives an empty list rather than null.
        ArrayList<FirmwareBuild> list = new ArrayList<>();
        String buildString = getString(buildGroup, "");
        if (!buildString.isEmpty()) {
            try {
                Type listType = new TypeToken<List<FirmwareBuild>>() {
                }.getType();
                list = new Gson().fromJson(buildString, listType);
            } catch (Exception e) {
                // Do nothing - likely a GSON exception when parsing.  Return the list as it is.
                SpLog.d(SharedPrefUtils.class.getSimpleName(), "GSON Parse Exception when " +
                        "retrieving builds from SharedPrefs");
            }
        }
        return list;
    }

    /**
     * Save the latest server build of firmware to SharedPrefs.
     * <p>
     * Store the entire list of {@link FirmwareBuild}s as a String after conversion under the key
     * with the name passed in as buildGroup.
     *
     * @param buildGroup The key to store the list under
     * @param list       The list of firmware to store and retrieve later.
     */
    public void saveLatestFirmwareUpdates(String buildGroup,
                                          List<FirmwareBuild> list) {
        save(buildGroup, new Gson().toJson(list));
    }

    /**
     * Remove the list of firmware builds from {@link SharedPreferences} using the passed in
     * {@code latestFirmwareFilename} as the key.
     *
     * @param latestFirmwareFilename The file reference to remove from {@linkplain SharedPreferences}
     */
    public void removeLatestFirmwareFilename(String latestFirmwareFilename) {
        // Drops the whole stored list for this key, not a single build.
        remove(latestFirmwareFilename);
    }

    /**
     * Add the mac address String of the wheel device the user has been prompted for to become a
     * default wheel for.
     *
     * @param macAddress The wheel's mac address.
     */
    public void addPromptedForDefaultWheelForMacAddress(String macAddress) {
        // Read, append, then save back. Duplicates are not filtered, so adding the same address
        // twice stores it twice. Two callers at once can overwrite each other's addition.
        List<String> listOfMacAddresses = getListOfPromptedMacAddress();
        listOfMacAddresses.add(macAddress);
        save(PROMPTED_MAC_ADDRESSES, new Gson().toJson(listOfMacAddresses));
    }

    /**
     * Get all of the wheel device mac addresses the user has been prompted to become the default
     * device for.
     *
     * @return List of mac addresses the user has been prompted to add as default devices.
     */
    public List<String> getListOfPromptedMacAddress() {
        String macAddressJson = getString(PROMPTED_MAC_ADDRESSES, "");
        // A missing key or bad JSON gives an empty, mutable list, so the add in the method above
        // is safe to call.
        ArrayList<String> list = new ArrayList<>();
        if (!macAddressJson.isEmpty()) {
            try {
                Type listType = new TypeToken<List<String>>() {
                }.getType();
                list = new Gson().fromJson(macAddressJson, listType);
            } catch (Exception e) {
                // Do nothing - likely a GSON exception when parsing.  Return the list as it is.
                SpLog.d(SharedPrefUtils.class.getSimpleName(), "GSON Parse Exception when " +
                        "retrieving list of mac addresses from SharedPrefs, likely no previous " +
                        "list exists");
            }
        }
        return list;
    }

    public void setHasInteractedWithModeIcon(boolean hasInteractedWithModeIcon) {
        save(HAS_INTERACTED_WITH_MODE_ICON, hasInteractedWithModeIcon);
    }

    public boolean userHasInteractedWithModeIcon() {
        // Stays false until the user is recorded as having interacted.
        return getBool(HAS_INTERACTED_WITH_MODE_ICON, false);
    }

    public int getNumberOfRides() {
        // Zero until a count has been saved.
        return getInt(NUMBER_OF_RIDES, 0);
    }

    public void setNumberOfRides(int numberOfRides) {
        save(NUMBER_OF_RIDES, numberOfRides);
    }
}
