package com.weltatia.mywheel.service.phone;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.weltatia.mywheel.service.cloud.models.shared.User;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * PhoneStatusManager is used to get the status of the user and their phone.
 */
public class PhoneStatusManager {

    private static final String LOG_TAG = PhoneStatusManager.class.getSimpleName();

    private static final String PHONE_NAME_STRING = "'s Phone";
    private static final String DEFAULT_PHONE_NAME = "No Name";
    private static final String HEADER_DELIMITER = "/";

    /**
     * Gets the string for the User-Agent header to be sent up to the server
     *
     * @param context A valid context
     * @return A string representing the headers
     */
    public static String getUserAgent(Context context, User userInfo) {
        // Builds
        // email-or-"No+Name"/userId/Android/release/manufacturer/model/package/versionName/, with
        // a trailing slash. With no user the second field is empty, e.g. "No+Name//Android/...".
        StringWriter userAgent = new StringWriter();
        try {

            // Email
            if (userInfo != null && userInfo.email != null) {
                // Each field is URL-encoded, so a "/" inside a value becomes "%2F" and cannot be
                // mistaken for a delimiter. An "@" becomes "%40".
                userAgent.append(encode(userInfo.email)).append(HEADER_DELIMITER);
            } else {
                userAgent.append(encode(DEFAULT_PHONE_NAME)).append(HEADER_DELIMITER);
            }

            // User ID
            userAgent.append(userInfo != null ? encode(userInfo.getUserId()) : "").append(HEADER_DELIMITER);

            // OS type
            userAgent.append(encode("Android")).append(HEADER_DELIMITER);

            // OS Version
            userAgent.append(encode(Build.VERSION.RELEASE)).append(HEADER_DELIMITER);

            // Phone Brand
            userAgent.append(encode(Build.MANUFACTURER)).append(HEADER_DELIMITER);

            // Phone type
            userAgent.append(encode(Build.MODEL)).append(HEADER_DELIMITER);

            // App package name
            userAgent.append(encode(context.getPackageName())).append(HEADER_DELIMITER);

            // App version name
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, the result ends right after the package name and its
            // slash.
            userAgent.append(encode(pInfo.versionName)).append(HEADER_DELIMITER);

            userAgent.append(encode(""));
        } catch (UnsupportedEncodingException e) {
            //Ignore
        } catch (PackageManager.NameNotFoundException e) {
        }
        // On either exception, whatever was appended before the failure is returned.
        return userAgent.toString();
    }

    /**
     * Url Encode the string to handle any illegal characters.
     *
     * @param input The string to encode
     * @return The encoded string
     * @throws UnsupportedEncodingException
     */
    private static String encode(String input) throws UnsupportedEncodingException {
        // Null fields encode to an empty string, so the field count stays fixed.
        if (input != null) {
            return URLEncoder.encode(input, "UTF-8");
        }
        return "";
    }
}
