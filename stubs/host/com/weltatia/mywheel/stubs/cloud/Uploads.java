/*
 * Keeps upload URLs, stored objects, trips, event logs and push tokens in memory for CloudServer.
 * Requests under /s3/ skip the account checks and are allowed only by a token that signedUrl
 * issued for that key; all other requests need a caller that the account part accepts.
 */
package com.weltatia.mywheel.stubs.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * STAND-IN part of {@link CloudServer}: upload URLs (/wheel-api/v2/upload/), the uploaded objects
 * themselves (/s3/..., signed URLs, gzip bodies kept as sent), trips, event logs and push tokens.
 */
final class Uploads {

    private static final class StoredObject {
        byte[] bytes;
        boolean gzip;
        String contentType;
    }

    private static final class Owned {
        final String userId;
        final JsonObject json;

        Owned(String userId, JsonObject json) {
            this.userId = userId;
            this.json = json;
        }
    }

    private final CloudServer mServer;
    private final Map<String, String> mSignatures = new HashMap<>();   // key -> signature
    private final Map<String, StoredObject> mObjects = new HashMap<>();
    private final Map<String, Owned> mTrips = new LinkedHashMap<>();
    private final List<Owned> mEventLogs = new ArrayList<>();
    private final List<Owned> mPushTokens = new ArrayList<>();

    Uploads(CloudServer server) {
        mServer = server;
    }

    void handle(CloudServer.Exchange ex) throws IOException {
        if (ex.path.startsWith("/s3/")) {
            object(ex);
            return;
        }
        Accounts.User caller = mServer.mAccounts.caller(ex);
        if (mServer.mAccounts.refuse(ex, caller)) {
            return;
        }
        String[] seg = ex.segments("/wheel-api/v2/");
        String id = seg.length > 1 ? seg[1] : null;
        String key = seg[0] + (id == null ? " " : " id ") + ex.method;
        switch (key) {
            case "upload POST": {
                JsonObject body = ex.jsonBody();
                String type = Accounts.string(body, "upload_type");
                String typeId = Accounts.string(body, "type_id");
                if (!"trips".equals(type) && !"events".equals(type) || typeId == null) {
                    ex.json(400, CloudServer.error("upload_type trips or events and a type_id are needed"));
                    break;
                }
                String objectKey = type + "/" + caller.id + "/" + typeId + ".json";
                JsonObject out = body.deepCopy();
                out.addProperty("key", objectKey);
                out.addProperty("url", signedUrl(objectKey, true));
                ex.json(201, out);
                break;
            }
            case "trips POST": {
                JsonObject trip = ex.jsonBody();
                String tripId = Accounts.string(trip, "id");
                if (tripId == null) {
                    ex.json(400, CloudServer.error("id is needed"));
                } else if (mTrips.containsKey(tripId) && !mTrips.get(tripId).userId.equals(caller.id)) {
                    ex.json(409, CloudServer.error("trip id taken"));
                } else {
                    trip.addProperty("user", Wheels.userUrl(caller));
                    mTrips.put(tripId, new Owned(caller.id, trip));
                    ex.json(201, view(trip));
                }
                break;
            }
            case "trips GET": {
                List<JsonObject> mine = new ArrayList<>();
                for (Owned t : mTrips.values()) {
                    if (t.userId.equals(caller.id)) {
                        mine.add(view(t.json));
                    }
                }
                mine.sort(Comparator.comparing((JsonObject t) -> String.valueOf(Accounts.string(t, "start"))).reversed());
                ex.json(200, CloudServer.page(ex, mine));
                break;
            }
            case "trips id GET":
            case "trips id DELETE": {
                Owned t = mTrips.get(id);
                if (t == null || !t.userId.equals(caller.id)) {
                    ex.json(404, CloudServer.error("Not found."));
                } else if (ex.method.equals("GET")) {
                    ex.json(200, view(t.json));
                } else {
                    mTrips.remove(id);
                    mObjects.remove(Accounts.string(t.json, "details"));
                    ex.send(204, "application/json", new byte[0], null);
                }
                break;
            }
            case "event_logs POST": {
                JsonObject log = ex.jsonBody();
                mEventLogs.add(new Owned(caller.id, log));
                ex.json(201, log);
                break;
            }
            case "push_tokens POST": {
                JsonObject token = ex.jsonBody();
                mPushTokens.removeIf(t -> String.valueOf(Accounts.string(t.json, "token")).equals(Accounts.string(token, "token")));
                mPushTokens.add(new Owned(caller.id, token));
                ex.json(201, token);
                break;
            }
            default:
                ex.json(404, CloudServer.error("Not found: " + ex.method + " " + ex.path));
        }
    }

    /** PUT stores the body as sent (gzip included) under a signed key; GET serves it back. */
    private void object(CloudServer.Exchange ex) throws IOException {
        String objectKey = ex.path.substring("/s3/".length());
        String signature = ex.query.get("X-Amz-Signature");
        // The signature is a random token stored per key and compared as text. S3 instead computes
        // it from the request, so here a matching token works for any method and never expires.
        if (signature == null || !signature.equals(mSignatures.get(objectKey))) {
            ex.send(403, "application/xml", "<Error><Code>AccessDenied</Code></Error>".getBytes(), null);
        } else if (ex.method.equals("PUT")) {
            StoredObject o = new StoredObject();
            o.bytes = ex.body;
            o.gzip = ex.gzipped();
            o.contentType = ex.header("Content-Type");
            mObjects.put(objectKey, o);
            Map<String, String> headers = new HashMap<>();
            headers.put("ETag", "\"" + CloudServer.md5(ex.body) + "\"");
            ex.send(200, "application/xml", new byte[0], headers);
        } else if (ex.method.equals("GET") && mObjects.containsKey(objectKey)) {
            StoredObject o = mObjects.get(objectKey);
            String accept = ex.header("Accept-Encoding");
            // A stored gzip body is unzipped here when the client does not accept gzip, whereas S3
            // returns the stored bytes unchanged.
            boolean sendGzip = o.gzip && accept != null && accept.contains("gzip");
            byte[] bytes = o.gzip && !sendGzip
                    ? CloudServer.Exchange.readAll(new GZIPInputStream(new ByteArrayInputStream(o.bytes))) : o.bytes;
            Map<String, String> headers = new HashMap<>();
            headers.put("ETag", "\"" + CloudServer.md5(o.bytes) + "\"");
            if (sendGzip) {
                headers.put("Content-Encoding", "gzip");
            }
            ex.send(200, o.contentType == null ? "application/json" : o.contentType, bytes, headers);
        } else {
            ex.send(404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(), null);
        }
    }

    private String signedUrl(String objectKey, boolean fresh) {
        if (fresh || !mSignatures.containsKey(objectKey)) {
            // Each upload request issues a new token, so URLs handed out earlier for that key stop
            // working. Real presigned URLs stay valid until they expire.
            mSignatures.put(objectKey, UUID.randomUUID().toString().replace("-", ""));
        }
        return CloudServer.WHEELS_HOST + "/s3/" + objectKey + "?X-Amz-Signature=" + mSignatures.get(objectKey);
    }

    /** A stored trip as the API returns it: details as a signed URL, times in ISO form. */
    private JsonObject view(JsonObject trip) {
        JsonObject out = trip.deepCopy();
        String details = Accounts.string(trip, "details");
        if (details != null && mSignatures.containsKey(details)) {
            out.addProperty("details", signedUrl(details, false));
        }
        for (Map.Entry<String, JsonElement> e : trip.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) {
                String v = e.getValue().getAsString();
                if (v.matches("\\d{4}-\\d\\d-\\d\\dT.*[+-]\\d{4}")) {
                    out.addProperty(e.getKey(), v.substring(0, v.length() - 2) + ":" + v.substring(v.length() - 2));
                }
            }
        }
        return out;
    }
}
