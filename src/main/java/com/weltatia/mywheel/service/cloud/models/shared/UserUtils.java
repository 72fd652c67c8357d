package com.weltatia.mywheel.service.cloud.models.shared;

import com.google.gson.JsonElement;
import com.weltatia.mywheel.service.cloud.api_client.SpGson;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;

import java.util.Locale;

public class UserUtils {

    private static final String EMPLOYEE_EMAIL_SUFFIX = "@weltatia.com";

    /**
     * Employees are told apart by the domain of their e-mail address.
     */
    public static boolean isUserWeltatiaEmployee(User user) {
        return user.email != null
                && user.email.toLowerCase(Locale.US).endsWith(EMPLOYEE_EMAIL_SUFFIX);
    }

    /**
     * The flag under key is stored as config.json gives a feature: true or false for everyone, or
     * a list of groups, of which the user must be in one (User.groups). Nothing stored means the
     * feature is off.
     */
    public static boolean userIsInGroupForKey(User user, String key, SharedPrefUtils sharedPrefUtils) {
        String stored = sharedPrefUtils.getString(key, "");
        if (stored.isEmpty()) {
            return false;
        }
        JsonElement flag = SpGson.getGson().fromJson(stored, JsonElement.class);
        if (flag.isJsonPrimitive()) {
            return flag.getAsBoolean();
        }
        if (!flag.isJsonArray() || user == null || user.groups == null) {
            return false;
        }
        for (JsonElement group : flag.getAsJsonArray()) {
            if (user.groups.contains(group.getAsString())) {
                return true;
            }
        }
        return false;
    }
}
