package com.weltatia.mywheel.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN part of {@link CloudServer}: the wheels API (/wheel-api/v2/ wheels, public_wheels,
 * wheel_components, certificates, users, wheel_access_requests, firmware_builds) and the firmware
 * binaries (/files/firmware/). The factory's wheels and firmware builds come from cloud.json;
 * owners, guests, certificates and access requests are kept in memory.
 * <p>
 * Access request status: 1 asked by a rider, 2 granted, 3 denied, 4 an owner's invitation (granted
 * as soon as an account has that e-mail). A granted rider joins the wheel's guest certificate.
 */
final class Wheels {

    static final int REQUESTED = 1;
    static final int GRANTED = 2;
    static final int DENIED = 3;
    static final int INVITED = 4;
    private static final String[] PATCHABLE = {"name", "last_position", "kilometers",
            "current_assist_speed_limit", "current_power_limit"};

    private static final class Cert {
        int id;
        String componentId;
        String bauerSerial;
        int level;
        final List<String> users = new ArrayList<>();
        String created;
        String modified;
    }

    private final CloudServer mServer;
    private final Map<String, JsonObject> mWheels = new LinkedHashMap<>();
    private final Map<String, JsonObject> mComponents = new HashMap<>();
    private final Map<String, String> mComponentWheel = new HashMap<>();
    private final Map<Integer, Cert> mCerts = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> mRequests = new LinkedHashMap<>();
    private int mNextId = 1;

    Wheels(CloudServer server) {
        mServer = server;
    }

    /** The factory's wheels: serial, Bauer serial, limits and each part's versions. */
    void load(JsonArray factory) {
        for (JsonElement e : factory) {
            JsonObject f = e.getAsJsonObject();
            String id = String.valueOf(mNextId++);
            JsonObject w = new JsonObject();
            w.addProperty("url", CloudServer.API_V2 + "wheels/" + id + "/");
            w.addProperty("id", id);
            w.addProperty("created", CloudServer.now());
            w.addProperty("modified", CloudServer.now());
            w.add("serial_number", f.get("serial_number"));
            w.add("name", f.get("serial_number"));
            w.add("current_owner", null);
            w.add("last_position", null);
            w.addProperty("kilometers", 0.0);
            w.add("max_power_limit", f.get("max_power_limit"));
            w.add("current_power_limit", f.get("max_power_limit"));
            w.add("max_assist_speed_limit", f.get("max_assist_speed_limit"));
            w.add("current_assist_speed_limit", f.get("max_assist_speed_limit"));
            JsonArray components = new JsonArray();
            for (Map.Entry<String, JsonElement> part : f.getAsJsonObject("parts").entrySet()) {
                String cid = String.valueOf(mNextId++);
                JsonObject c = part.getValue().getAsJsonObject().deepCopy();
                c.addProperty("url", CloudServer.API_V2 + "wheel_components/" + cid + "/");
                c.addProperty("id", cid);
                c.addProperty("created", CloudServer.now());
                c.addProperty("modified", CloudServer.now());
                c.addProperty("part", part.getKey());
                if (!c.has("serial_number")) {
                    c.add("serial_number", "Bauer".equals(part.getKey()) ? f.get("bauer_serial") : f.get("serial_number"));
                }
                c.add("wheel", w.get("url"));
                components.add(c);
                mComponents.put(cid, c);
                mComponentWheel.put(cid, id);
            }
            w.add("wheel_components", components);
            mWheels.put(id, w);
        }
    }

    JsonObject bySerial(String serial) {
        for (JsonObject w : mWheels.values()) {
            if (serial.equals(w.get("serial_number").getAsString())) {
                return w;
            }
        }
        throw new IllegalArgumentException("no factory wheel " + serial);
    }

    /** Pending invitations for this e-mail are granted when its account appears. */
    void onNewUser(Accounts.User u) {
        for (JsonObject r : mRequests.values()) {
            if (status(r) == INVITED && u.email != null
                    && u.email.equalsIgnoreCase(Accounts.string(r, "requester_email_address"))) {
                grant(r, u);
            }
        }
    }

    void handle(CloudServer.Exchange ex) throws IOException {
        if (ex.path.startsWith("/files/firmware/")) {
            firmwareBinary(ex);
            return;
        }
        String[] seg = ex.segments("/wheel-api/v2/");
        String kind = seg.length > 0 ? seg[0] : "";
        String id = seg.length > 1 ? seg[1] : null;
        if (kind.equals("public_wheels") && id != null && ex.method.equals("GET")) {
            JsonObject w = find(id);
            if (w == null) {
                ex.json(404, CloudServer.error("Not found."));
            } else {
                JsonObject check = new JsonObject();
                check.add("serial_number", w.get("serial_number"));
                check.add("id", w.get("id"));
                check.addProperty("ownable", w.get("current_owner").isJsonNull());
                ex.json(200, check);
            }
            return;
        }
        if (kind.equals("firmware_builds") && ex.method.equals("GET")) {
            ex.json(200, CloudServer.page(ex, firmwareBuilds(ex.query)));
            return;
        }
        Accounts.User caller = mServer.mAccounts.caller(ex);
        if (mServer.mAccounts.refuse(ex, caller)) {
            return;
        }
        String me = userUrl(caller);
        String key = kind + (id == null ? " " : " id ") + ex.method;
        switch (key) {
            case "wheels GET": {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject w : mWheels.values()) {
                    if (me.equals(owner(w)) || isGuest(w, me)) {
                        mine.add(w);
                    }
                }
                ex.json(200, CloudServer.page(ex, mine));
                break;
            }
            case "wheels id PATCH":
                patchWheel(ex, find(id), caller);
                break;
            case "wheel_components id PATCH": {
                JsonObject c = mComponents.get(id);
                JsonObject w = c == null ? null : mWheels.get(mComponentWheel.get(id));
                if (c == null || !(me.equals(owner(w)) || isGuest(w, me))) {
                    ex.json(404, CloudServer.error("Not found."));
                } else {
                    JsonObject body = ex.jsonBody();
                    for (String f : new String[]{"firmware_version", "hardware_version"}) {
                        if (body.has(f) && !body.get(f).isJsonNull()) {
                            c.add(f, body.get(f));
                        }
                    }
                    c.addProperty("modified", CloudServer.now());
                    ex.json(200, c);
                }
                break;
            }
            case "certificates GET": {
                List<JsonObject> mine = new ArrayList<>();
                for (Cert c : mCerts.values()) {
                    JsonObject w = mWheels.get(mComponentWheel.get(c.componentId));
                    if (c.users.contains(me) || (c.level == WheelCertificates.GUEST && me.equals(owner(w)))) {
                        mine.add(json(c));
                    }
                }
                ex.json(200, CloudServer.page(ex, mine));
                break;
            }
            case "certificates id PATCH":
                patchCert(ex, mCerts.get(parse(id)), me);
                break;
            case "users GET": {
                JsonObject w = mWheels.get(mComponentWheel.get(ex.query.get("component")));
                if (w == null || !(me.equals(owner(w)) || isGuest(w, me))) {
                    ex.json(404, CloudServer.error("Not found."));
                    break;
                }
                List<JsonObject> users = new ArrayList<>();
                for (Cert c : mCerts.values()) {
                    if (c.componentId.equals(ex.query.get("component"))) {
                        for (String url : c.users) {
                            users.add(nameOnly(url));
                        }
                    }
                }
                ex.json(200, CloudServer.page(ex, users));
                break;
            }
            case "wheel_access_requests GET": { // the requests on the caller's wheels, for the owner to answer
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject r : mRequests.values()) {
                    JsonObject w = find(idOf(Accounts.string(r, "wheel")));
                    if (w != null && me.equals(owner(w))) {
                        mine.add(r);
                    }
                }
                ex.json(200, CloudServer.page(ex, mine));
                break;
            }
            case "wheel_access_requests POST":
                createRequest(ex, caller);
                break;
            case "wheel_access_requests id PATCH":
                patchRequest(ex, mRequests.get(parse(id)), caller);
                break;
            default:
                ex.json(404, CloudServer.error("Not found: " + ex.method + " " + ex.path));
        }
    }

    /** Registration (current_owner) or an owner's or guest's edit of the wheel's own fields. */
    private void patchWheel(CloudServer.Exchange ex, JsonObject w, Accounts.User caller) throws IOException {
        String me = userUrl(caller);
        JsonObject body = ex.jsonBody();
        if (w == null) {
            ex.json(404, CloudServer.error("Not found."));
        } else if (body.has("current_owner")) {
            if (!owner(w).isEmpty()) {
                ex.json(409, CloudServer.error("This wheel is already registered."));
            } else if (!caller.verified) {
                ex.json(403, CloudServer.error("Verify your e-mail address before registering a wheel."));
            } else {
                register(w, caller);
                ex.json(200, w);
            }
        } else if (!me.equals(owner(w)) && !isGuest(w, me)) {
            ex.json(404, CloudServer.error("Not found."));
        } else {
            for (String f : PATCHABLE) {
                if (body.has(f) && !body.get(f).isJsonNull()) {
                    w.add(f, body.get(f));
                }
            }
            w.addProperty("modified", CloudServer.now());
            ex.json(200, w);
        }
    }

    void register(JsonObject w, Accounts.User owner) {
        w.addProperty("current_owner", userUrl(owner));
        w.addProperty("modified", CloudServer.now());
        Cert c = cert(bauer(w), WheelCertificates.OWNER);
        c.users.clear();
        c.users.add(userUrl(owner));
    }

    /** Only the owner may take riders off a certificate; nobody is added this way. */
    private void patchCert(CloudServer.Exchange ex, Cert c, String me) throws IOException {
        JsonObject w = c == null ? null : mWheels.get(mComponentWheel.get(c.componentId));
        if (c == null || !me.equals(owner(w))) {
            ex.json(404, CloudServer.error("Not found."));
            return;
        }
        JsonArray users = ex.jsonBody().getAsJsonArray("users");
        List<String> kept = new ArrayList<>();
        for (JsonElement u : users == null ? new JsonArray() : users) {
            if (!c.users.contains(u.getAsString())) {
                ex.json(400, CloudServer.error("Riders are added through access requests."));
                return;
            }
            kept.add(u.getAsString());
        }
        c.users.retainAll(kept);
        c.modified = CloudServer.now();
        ex.json(200, json(c));
    }

    private void createRequest(CloudServer.Exchange ex, Accounts.User caller) throws IOException {
        JsonObject body = ex.jsonBody();
        JsonObject w = find(idOf(Accounts.string(body, "wheel")));
        int status = body.has("status") ? body.get("status").getAsInt() : REQUESTED;
        String email = Accounts.string(body, "requester_email_address");
        String me = userUrl(caller);
        if (w == null || owner(w).isEmpty()) {
            ex.json(400, CloudServer.error("Unknown or unregistered wheel."));
            return;
        }
        if (status == INVITED ? !me.equals(owner(w)) : status != REQUESTED || me.equals(owner(w))) {
            ex.json(400, CloudServer.error("Only a rider can ask, and only the owner can invite."));
            return;
        }
        int id = mNextId++;
        JsonObject r = new JsonObject();
        r.addProperty("url", CloudServer.API_V2 + "wheel_access_requests/" + id + "/");
        r.addProperty("id", String.valueOf(id));
        r.add("wheel", w.get("url"));
        r.addProperty("status", status);
        r.addProperty("requester", status == INVITED ? null : me);
        r.addProperty("requester_email_address", email != null ? email : caller.email);
        r.addProperty("created", CloudServer.now());
        r.addProperty("modified", CloudServer.now());
        mRequests.put(id, r);
        if (status == INVITED) {
            Accounts.User invitee = email == null ? null : mServer.mAccounts.byEmail(email);
            if (invitee != null) {
                grant(r, invitee);
            }
        }
        ex.json(201, r);
    }

    private void patchRequest(CloudServer.Exchange ex, JsonObject r, Accounts.User caller) throws IOException {
        JsonObject w = r == null ? null : find(idOf(Accounts.string(r, "wheel")));
        int status = ex.jsonBody().has("status") ? ex.jsonBody().get("status").getAsInt() : 0;
        if (r == null || w == null || !userUrl(caller).equals(owner(w))) {
            ex.json(404, CloudServer.error("Not found."));
        } else if (status(r) != REQUESTED || (status != GRANTED && status != DENIED)) {
            ex.json(400, CloudServer.error("Only an open request can be granted (2) or denied (3)."));
        } else {
            if (status == GRANTED) {
                grant(r, mServer.mAccounts.user(idOf(Accounts.string(r, "requester"))));
            } else {
                r.addProperty("status", DENIED);
            }
            r.addProperty("modified", CloudServer.now());
            ex.json(200, r);
        }
    }

    private void grant(JsonObject r, Accounts.User rider) {
        JsonObject w = find(idOf(Accounts.string(r, "wheel")));
        Cert c = cert(bauer(w), WheelCertificates.GUEST);
        if (!c.users.contains(userUrl(rider))) {
            c.users.add(userUrl(rider));
        }
        c.modified = CloudServer.now();
        r.addProperty("status", GRANTED);
        r.addProperty("requester", userUrl(rider));
        r.addProperty("modified", CloudServer.now());
    }

    /** The wheel's certificate at that level, made on first use. */
    private Cert cert(JsonObject bauer, int level) {
        for (Cert c : mCerts.values()) {
            if (c.componentId.equals(bauer.get("id").getAsString()) && c.level == level) {
                return c;
            }
        }
        Cert c = new Cert();
        c.id = mNextId++;
        c.componentId = bauer.get("id").getAsString();
        c.bauerSerial = bauer.get("serial_number").getAsString();
        c.level = level;
        c.created = c.modified = CloudServer.now();
        mCerts.put(c.id, c);
        return c;
    }

    private JsonObject json(Cert c) {
        JsonObject out = new JsonObject();
        out.addProperty("url", CloudServer.API_V2 + "certificates/" + c.id + "/");
        out.addProperty("id", String.valueOf(c.id));
        out.addProperty("wheel_component", CloudServer.API_V2 + "wheel_components/" + c.componentId + "/");
        out.addProperty("access_level", c.level);
        JsonArray users = new JsonArray();
        for (String u : c.users) {
            users.add(u);
        }
        out.add("users", users);
        out.addProperty("certificate", WheelCertificates.hex(WheelCertificates.make(c.bauerSerial, c.level, c.id)));
        out.addProperty("created", c.created);
        out.addProperty("modified", c.modified);
        return out;
    }

    /** The rider as the guest list shows it; username carries the user id. */
    private JsonObject nameOnly(String userUrl) {
        Accounts.User u = mServer.mAccounts.user(idOf(userUrl));
        JsonObject out = new JsonObject();
        out.addProperty("url", userUrl);
        out.addProperty("username", u.id);
        out.add("first_name", u.profile.get("firstName"));
        return out;
    }

    /**
     * The factory's builds for the part versions asked: per part the newest build for this Bauer
     * hardware that the asking app version may install (min_app), the app picking those that differ
     * from what the wheel runs.
     */
    private List<JsonObject> firmwareBuilds(Map<String, String> q) {
        Map<String, JsonObject> newest = new LinkedHashMap<>();
        for (JsonElement e : mServer.mData.getAsJsonArray("firmware")) {
            JsonObject b = e.getAsJsonObject();
            String hardware = Accounts.string(b, "bauer_hardware");
            String minApp = Accounts.string(b, "min_app");
            if ((hardware != null && !hardware.equals(q.get("bauer_hardware")))
                    || (minApp != null && compare(minApp, q.getOrDefault("android_app", "")) > 0)) {
                continue;
            }
            String part = b.get("part").getAsString();
            if (!newest.containsKey(part) || compare(b.get("version").getAsString(),
                    newest.get(part).get("version").getAsString()) > 0) {
                newest.put(part, b);
            }
        }
        List<JsonObject> builds = new ArrayList<>();
        for (JsonObject b : newest.values()) {
            String file = b.get("part").getAsString() + "-" + b.get("version").getAsString() + ".bin";
            JsonObject out = new JsonObject();
            out.addProperty("part", b.get("part").getAsString());
            out.add("version", b.get("version"));
            out.add("notes", b.get("notes"));
            out.addProperty("encrypted_binary", CloudServer.WHEELS_HOST + "/files/firmware/" + file);
            builds.add(out);
        }
        return builds;
    }

    /**
     * A build's binary, made from its part and version. Bauer firmware: a 10-byte erase command
     * ('E', the payload length as 4 bytes big-endian, 5 zero bytes) and then the payload, 2048
     * bytes (32 blocks of 64) starting with the version in ASCII, zero-padded to 64 bytes. BLE
     * script: 1024 bytes (64 blocks of 16) starting with the version, zero-padded to 16 bytes.
     * The rest is filler from SHA-256 of the name. ETag: the MD5 in quotes.
     */
    private void firmwareBinary(CloudServer.Exchange ex) throws IOException {
        String file = ex.path.substring("/files/firmware/".length());
        int dash = file.indexOf('-');
        String part = dash < 0 ? "" : file.substring(0, dash);
        String version = dash < 0 || !file.endsWith(".bin") ? "" : file.substring(dash + 1, file.length() - 4);
        boolean known = false;
        for (JsonElement e : mServer.mData.getAsJsonArray("firmware")) {
            known |= part.equals(Accounts.string(e.getAsJsonObject(), "part"))
                    && version.equals(Accounts.string(e.getAsJsonObject(), "version"));
        }
        if (!known) {
            ex.json(404, CloudServer.error("Not found."));
            return;
        }
        boolean ble = part.equals("BLE");
        byte[] payload = filler(file, ble ? 1024 : 2048);
        byte[] v = version.getBytes(StandardCharsets.US_ASCII);
        int head = ble ? 16 : 64;
        for (int i = 0; i < head; i++) {
            payload[i] = i < v.length ? v[i] : 0;
        }
        byte[] bytes = payload;
        if (!ble) {
            bytes = new byte[10 + payload.length];
            bytes[0] = 'E';
            for (int i = 0; i < 4; i++) {
                bytes[1 + i] = (byte) (payload.length >> (24 - 8 * i));
            }
            System.arraycopy(payload, 0, bytes, 10, payload.length);
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("ETag", "\"" + CloudServer.md5(bytes) + "\"");
        ex.send(200, "application/octet-stream", bytes, headers);
    }

    private static byte[] filler(String seed, int length) {
        try {
            byte[] out = new byte[length];
            byte[] block = seed.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < length; i += 32) {
                block = MessageDigest.getInstance("SHA-256").digest(block);
                System.arraycopy(block, 0, out, i, Math.min(32, length - i));
            }
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Compares dotted versions by number ("2.10.0" after "2.9.1"); a "+build" suffix is ignored. */
    static int compare(String a, String b) {
        String[] x = a.split("\\+")[0].split("\\.");
        String[] y = b.split("\\+")[0].split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** By id, or by serial number as the registration prompt's wheel id may be either. */
    private JsonObject find(String idOrSerial) {
        if (idOrSerial == null) {
            return null;
        }
        JsonObject w = mWheels.get(idOrSerial);
        for (JsonObject candidate : mWheels.values()) {
            if (w == null && idOrSerial.equals(candidate.get("serial_number").getAsString())) {
                w = candidate;
            }
        }
        return w;
    }

    private JsonObject bauer(JsonObject w) {
        for (JsonElement c : w.getAsJsonArray("wheel_components")) {
            if ("Bauer".equals(c.getAsJsonObject().get("part").getAsString())) {
                return c.getAsJsonObject();
            }
        }
        throw new IllegalStateException("wheel without Bauer part");
    }

    private boolean isGuest(JsonObject w, String userUrl) {
        for (Cert c : mCerts.values()) {
            if (c.componentId.equals(bauer(w).get("id").getAsString()) && c.level == WheelCertificates.GUEST
                    && c.users.contains(userUrl)) {
                return true;
            }
        }
        return false;
    }

    private static String owner(JsonObject w) {
        return w.get("current_owner").isJsonNull() ? "" : w.get("current_owner").getAsString();
    }

    private static int status(JsonObject r) {
        return r.get("status").getAsInt();
    }

    private static int parse(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String userUrl(Accounts.User u) {
        return CloudServer.API_V2 + "users/" + u.id + "/";
    }

    /** The last part of a resource URL, as the app's getIdFromUrl reads it. */
    static String idOf(String url) {
        if (url == null) {
            return null;
        }
        String[] parts = url.split("/");
        return parts[parts.length - 1];
    }
}
