/*
 * Answers Mapbox-style geocoding requests from a fixed list of places. A query made of two numbers
 * is sorted by squared, latitude-scaled distance, and any other query is sorted by how many of its
 * words appear in the place name.
 */
package com.weltatia.mywheel.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * STAND-IN part of {@link CloudServer}: Mapbox geocoding v5 (GET /geocoding/v5/{mode}/{query}.json)
 * over the places in cloud.json. A query of "longitude,latitude" is a reverse lookup (nearest
 * first); any other text is a forward search ranked by how many of its words a place name holds.
 * "types" filters by place type; "limit" caps the answer (5 by default).
 */
final class Places {

    private Places() {
    }

    static void handle(CloudServer.Exchange ex, JsonArray places) throws IOException {
        String[] seg = ex.segments("/geocoding/v5/");
        String token = ex.query.get("access_token");
        if (token == null || token.isEmpty()) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Not Authorized - No Token");
            ex.json(401, error);
            return;
        }
        if (seg.length != 2 || !seg[1].endsWith(".json")) {
            ex.json(404, CloudServer.error("Not Found"));
            return;
        }
        String query = java.net.URLDecoder.decode(seg[1].substring(0, seg[1].length() - 5), "UTF-8");
        String types = ex.query.get("types");
        int limit = ex.query.containsKey("limit") ? Integer.parseInt(ex.query.get("limit")) : 5;

        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            if (types == null || types.contains(p.get("place_type").getAsString())) {
                hits.add(p);
            }
        }
        JsonArray queryEcho = new JsonArray();
        String[] lonLat = query.split(",");
        if (lonLat.length == 2 && isNumber(lonLat[0]) && isNumber(lonLat[1])) {
            double lon = Double.parseDouble(lonLat[0].trim());
            double lat = Double.parseDouble(lonLat[1].trim());
            queryEcho.add(lon);
            queryEcho.add(lat);
            hits.sort(Comparator.comparingDouble(p -> distance(p, lon, lat)));
        } else {
            String[] words = query.toLowerCase(Locale.ROOT).split("[\\s,]+");
            for (String w : words) {
                queryEcho.add(w);
            }
            // Places that match none of the words are dropped, so a misspelled word finds nothing.
            // Mapbox, by contrast, matches loosely.
            hits.removeIf(p -> score(p, words) == 0);
            hits.sort(Comparator.comparingInt((JsonObject p) -> score(p, words)).reversed());
        }

        JsonArray features = new JsonArray();
        for (JsonObject p : hits.subList(0, Math.min(limit, hits.size()))) {
            JsonObject f = new JsonObject();
            f.addProperty("id", p.get("place_type").getAsString() + "." + Math.abs(p.get("place_name").getAsString().hashCode()));
            f.addProperty("type", "Feature");
            JsonArray placeType = new JsonArray();
            placeType.add(p.get("place_type"));
            f.add("place_type", placeType);
            // Every feature reports a relevance of 1, unlike Mapbox, which gives a score between 0
            // and 1 for how well it matched.
            f.addProperty("relevance", 1);
            f.add("text", p.get("text"));
            f.add("place_name", p.get("place_name"));
            f.add("center", p.get("center"));
            JsonObject geometry = new JsonObject();
            geometry.addProperty("type", "Point");
            geometry.add("coordinates", p.get("center"));
            f.add("geometry", geometry);
            f.add("properties", new JsonObject());
            features.add(f);
        }
        JsonObject out = new JsonObject();
        out.addProperty("type", "FeatureCollection");
        out.add("query", queryEcho);
        out.add("features", features);
        out.addProperty("attribution", "Places of the cloud stand-in");
        ex.json(200, out);
    }

    private static int score(JsonObject place, String[] words) {
        String name = place.get("place_name").getAsString().toLowerCase(Locale.ROOT);
        int score = 0;
        for (String w : words) {
            if (!w.isEmpty() && name.contains(w)) {
                score++;
            }
        }
        return score;
    }

    private static double distance(JsonObject place, double lon, double lat) {
        JsonArray c = place.getAsJsonArray("center");
        double dx = (c.get(0).getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
        double dy = c.get(1).getAsDouble() - lat;
        return dx * dx + dy * dy;
    }

    private static boolean isNumber(String s) {
        return s.trim().matches("-?\\d+(\\.\\d+)?");
    }
}
