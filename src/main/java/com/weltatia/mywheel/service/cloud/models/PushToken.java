/*
 * Payload for registering a device push token; construction fixes the OS to Android and marks the
 * token active.
 */
package com.weltatia.mywheel.service.cloud.models;

public class PushToken {
    public final String token;
    public final String token_os;
    public final boolean is_active;

    public PushToken(String token) {
        this.token = token;
        token_os = "Android";
        is_active = true;
    }
}
