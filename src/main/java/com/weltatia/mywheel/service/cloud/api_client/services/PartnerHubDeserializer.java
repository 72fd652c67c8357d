/*
 * Gson deserializer that turns one GeoJSON feature into a PartnerHub: text fields and flags come
 * from its properties object, the location from geometry.coordinates. Each field is read on its
 * own and falls back to an empty string, false or a null location when absent or malformed, so one
 * bad field does not fail the whole hub.
 */
package com.weltatia.mywheel.service.cloud.api_client.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.models.GeoJsonPoint;
import com.weltatia.mywheel.service.cloud.models.GeoPoint;
import com.weltatia.mywheel.service.cloud.models.PartnerHub;

import java.lang.reflect.Type;

public class PartnerHubDeserializer implements JsonDeserializer<PartnerHub> {

    @Override
    public PartnerHub deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A missing properties member gives null here; the helpers then catch the resulting
        // exception and return their defaults.
        JsonObject properties = json.getAsJsonObject().getAsJsonObject("properties");

        GeoJsonPoint location = null;

        try {
            // GeoJSON orders coordinates longitude first, so [-122.4, 37.7] becomes latitude 37.7
            // and longitude -122.4.
            final JsonArray coordinates = json.getAsJsonObject().getAsJsonObject("geometry").getAsJsonArray("coordinates");
            GeoPoint geoPoint = new GeoPoint();
            geoPoint.setLatitude(coordinates.get(1).getAsDouble());
            geoPoint.setLongitude(coordinates.get(0).getAsDouble());

            location = new GeoJsonPoint(geoPoint);
        } catch (Exception e) {
            // Any failure reading geometry, such as a missing member or an array shorter than two,
            // leaves location null and is logged at info level with the hub's name.
            SpLog.i(PartnerHubDeserializer.class.getSimpleName(), "Partner Hub Missing GeoJson " + parseJsonForString(properties, "Weltatia_Location_Name"), e);
        }

        // Arguments are positional, so each key must stay in the slot matching the PartnerHub
        // constructor's parameter order.
        return new PartnerHub(
                parseJsonForString(properties, "type"),
                parseJsonForString(properties, "Weltatia_Location_Name"),
                parseJsonForString(properties, "Location_Unique_ID"),
                parseJsonForString(properties, "Location_Status"),
                parseJsonForString(properties, "Street_Address"),
                parseJsonForString(properties, "City"),
                parseJsonForString(properties, "State_Code"),
                parseJsonForString(properties, "Postal_Code"),
                parseJsonForBoolean(properties, "OffersTestRide"),
                parseJsonForBoolean(properties, "OffersService"),
                location,
                parseJsonForString(properties, "Location_Website"),
                parseJsonForString(properties, "Location_Phone"),
                parseJsonForString(properties, "Location_Email"),
                parseJsonForString(properties, "addressSearchString")
        );
    }

    private String parseJsonForString(JsonObject properties, String param) {
        String retVal;

        try {
             // An absent key yields null and a non-primitive value fails the cast; both end in the
             // catch. Numbers come back as text, so 5 gives "5".
             retVal = properties.getAsJsonPrimitive(param).getAsString();
        } catch (Exception e) {
            retVal = "";
        }

        return retVal;
    }

    private boolean parseJsonForBoolean(JsonObject properties, String param) {
        boolean retVal;

        try {
            // Absent, JSON null or non-primitive values fall back to false.
            retVal = properties.getAsJsonPrimitive(param).getAsBoolean();
        } catch (Exception e) {
            retVal = false;
        }

        return retVal;
    }
}
