package com.weltatia.mywheel.service.cloud.api_client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The app's shared Gson for JSON outside the API clients: saved wheels, push payloads, error
 * bodies and config groups. Dates use the API's format.
 */
public class SpGson {

    private static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .create();

    public static Gson getGson() {
        return GSON;
    }
}
