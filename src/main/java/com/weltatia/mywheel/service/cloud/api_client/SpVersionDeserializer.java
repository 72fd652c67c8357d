package com.weltatia.mywheel.service.cloud.api_client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.weltatia.mywheel.service.SpVersionConfig;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Reads only the "android" block. It must hold recommended_version, minimum_version and features,
 * or deserialize throws.
 */
class SpVersionDeserializer implements JsonDeserializer<SpVersionConfig> {

    @Override
    public SpVersionConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final SpVersionConfig config = new SpVersionConfig();
        final JsonObject androidObject = json.getAsJsonObject().getAsJsonObject("android");

        config.setRecommendedVersion(androidObject.getAsJsonPrimitive("recommended_version").getAsString());
        config.setMinVersion(androidObject.getAsJsonPrimitive("minimum_version").getAsString());

        // Each feature is either a boolean or an array of group names. A boolean goes to the plain
        // setter. An array makes getAsJsonPrimitive throw, so the catch stores the list through
        // the matching Groups setter, and only one of the two setters runs per feature. features
        // must be present: the catch branches read it too, so a null features object throws out of
        // deserialize.
        final JsonObject featuresObject = androidObject.getAsJsonObject("features");

        // these all follow a similar structure:
        // default setting is boolean:
        //   boolean (true) - enabled for all
        //   boolean (false) - disabled for all
        // override allows access based on group:
        //   array => [ "group1", "group2", "group3" ], - allowed for a list of groups

        try {
            // applies to all
            boolean recommendUpdates = featuresObject.getAsJsonPrimitive("recommend_updates").getAsBoolean();
            config.setRecommendUpdate(recommendUpdates);
        } catch (Exception ex) {
            // override allows access based on group
            List<String> groups = SpGson.getGson().fromJson(
                    featuresObject.getAsJsonArray("recommend_updates"),
                    new TypeToken<List<String>>() {}.getType());
            // A missing key also ends up here, after the null primitive throws.
            config.setRecommendUpdateGroups(groups);
        }

        try {
            // applies to all
            boolean eBraking  = featuresObject.getAsJsonPrimitive("electronic_braking").getAsBoolean();
            config.setEBraking(eBraking);
        } catch (Exception ex) {
            // override allows access based on group
            List<String> groups = SpGson.getGson().fromJson(
                    featuresObject.getAsJsonArray("electronic_braking"),
                    new TypeToken<List<String>>() {}.getType());
            config.setEBrakingGroups(groups);
        }

        try {
            // applies to all
            boolean betaUser = featuresObject.getAsJsonPrimitive("android_beta_test_group").getAsBoolean();
            config.setBetaUser(betaUser);
        } catch (Exception ex) {
            // override allows access based on group
            List<String> groups = SpGson.getGson().fromJson(
                    featuresObject.getAsJsonArray("android_beta_test_group"),
                    new TypeToken<List<String>>() {}.getType());
            config.setBetaGroups(groups);
        }

        return config;
    }
}
