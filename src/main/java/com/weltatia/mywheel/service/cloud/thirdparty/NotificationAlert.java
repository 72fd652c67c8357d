/*
 * Gson model of the alert JSON, mapping hyphenated keys onto fields; args fills placeholders in
 * notification text.
 */
package com.weltatia.mywheel.service.cloud.thirdparty;

import com.google.gson.annotations.SerializedName;

public class NotificationAlert {
    public String title;
    @SerializedName("loc-key")
    public String key;
    @SerializedName("loc-args")
    public String[] args;
    @SerializedName("action-loc-key")
    public String action;
}
