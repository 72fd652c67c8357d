package com.weltatia.mywheel.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN part of {@link CloudServer}: the account host (/api/v1/..., /email/verify). Users,
 * their passwords, linked Facebook/Google identities, access and refresh tokens, e-mail
 * verification and password reset tokens, all in memory. The token a Facebook or Google sign-in
 * stand-in hands over is taken as that identity.
 */
final class Accounts {

    /** What a user without a picture of their own shows; the app knows it and skips its download. */
    private static final String DEFAULT_AVATAR = "https://weltatia.s3.amazonaws.com/profile/weltatia.png";

    /** Access tokens live an hour, as a real token endpoint would grant them. */
    private static final long TOKEN_LIFE_MS = 60 * 60 * 1000L;

    // Field names of the user JSON that the server owns; the rest is what the app saves.
    static final String F_ID = "_id";
    static final String F_EMAIL = "email";
    static final String F_VERIFIED = "verified";
    static final String F_AVATAR = "avatar";
    static final String F_CREATED = "createdAt";
    static final String F_POLICY = "privacyPolicy";
    static final String F_POLICY_ACCEPTED = "accepted";
    static final String F_POLICY_MODIFIED = "modifiedAt";

    static final class User {
        String id;
        String email;
        String password;
        boolean verified;
        final Map<String, String> logins = new LinkedHashMap<>(); // provider -> identity
        JsonObject profile = new JsonObject();
        byte[] avatar;
        String avatarEtag;
    }

    private static final class Token {
        String userId;
        long expires;
    }

    private final CloudServer mServer;
    final Map<String, User> mUsers = new LinkedHashMap<>();
    private final Map<String, Token> mAccessTokens = new HashMap<>();
    private final Map<String, String> mRefreshTokens = new HashMap<>();
    private final Map<String, String> mVerifyTokens = new HashMap<>();  // token -> user id
    private final Map<String, String> mResetTokens = new HashMap<>();   // token -> user id

    Accounts(CloudServer server) {
        mServer = server;
    }

    User user(String id) {
        return mUsers.get(id);
    }

    User byEmail(String email) {
        for (User u : mUsers.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /** The user the request's bearer token names, or null (any "Bearer [weltatia ]" form). */
    User caller(CloudServer.Exchange ex) {
        String auth = ex.header("Authorization");
        if (auth == null) {
            return null;
        }
        Token token = mAccessTokens.get(auth.substring(auth.lastIndexOf(' ') + 1));
        return token == null || token.expires < System.currentTimeMillis() ? null : mUsers.get(token.userId);
    }

    /** Sends the 401 the app's refresh interceptor looks for; true when it did. */
    boolean refuse(CloudServer.Exchange ex, User caller) throws IOException {
        if (caller != null) {
            return false;
        }
        String auth = ex.header("Authorization");
        String token = auth == null ? "" : auth.substring(auth.lastIndexOf(' ') + 1);
        Token known = mAccessTokens.get(token);
        String why = token.isEmpty() || "null".equals(token) ? "Authentication credentials were not provided."
                : known != null ? "Token is expired" : "Token is invalid";
        ex.json(401, ex.path.startsWith("/api/") ? fail(401, why) : CloudServer.error(why));
        return true;
    }

    String seed(String email, String password, boolean verified, boolean accepted) {
        User u = create(email, password);
        u.verified = verified;
        if (accepted) {
            acceptPolicy(u, true);
        }
        return u.id;
    }

    void handle(CloudServer.Exchange ex) throws IOException {
        String p = ex.path;
        String m = ex.method;
        if (p.equals("/api/v1/signup") && m.equals("POST")) {
            signup(ex);
        } else if (p.equals("/api/v1/oauth/token") && m.equals("POST")) {
            token(ex);
        } else if ((p.equals("/api/v1/oauth/fb") || p.equals("/api/v1/oauth/google")) && m.equals("POST")) {
            social(ex, p.endsWith("fb") ? "facebook" : "google");
        } else if (p.equals("/api/v1/oauth/token") && m.equals("DELETE")) {
            User caller = caller(ex);
            if (!refuse(ex, caller)) {
                mAccessTokens.keySet().removeIf(t -> mAccessTokens.get(t).userId.equals(caller.id));
                mRefreshTokens.values().removeIf(caller.id::equals);
                ex.json(200, ok(null));
            }
        } else if (p.equals("/api/v1/users/me")) {
            me(ex);
        } else if (p.equals("/api/v1/users/me/avatar") && m.equals("POST")) {
            avatarUpload(ex);
        } else if (p.startsWith("/api/v1/users/") && p.endsWith("/avatar.png") && m.equals("GET")) {
            User u = mUsers.get(ex.segments("/api/v1/users/")[0]);
            if (u == null || u.avatar == null) {
                ex.json(404, fail(404, "No avatar"));
            } else {
                Map<String, String> headers = new HashMap<>();
                headers.put("ETag", "\"" + u.avatarEtag + "\"");
                ex.send(200, "image/png", u.avatar, headers);
            }
        } else if (p.equals("/email/verify") && m.equals("POST")) {
            String userId = mVerifyTokens.remove(string(ex.jsonBody(), "token"));
            if (userId == null) {
                ex.json(400, fail(400, "Verification token is invalid"));
            } else {
                mUsers.get(userId).verified = true;
                ex.json(200, ok(null));
            }
        } else if (p.equals("/api/v1/actions/resend-verification-email") && m.equals("POST")) {
            User u = byEmail(string(ex.jsonBody(), "email"));
            if (u == null || u.verified) {
                ex.json(400, fail(400, u == null ? "No such user" : "Already verified"));
            } else {
                sendVerification(u);
                ex.json(200, ok(null));
            }
        } else if (p.equals("/api/v1/actions/request-change-password") && m.equals("POST")) {
            User u = byEmail(string(ex.jsonBody(), "email"));
            if (u == null) {
                ex.json(404, fail(404, "No such user"));
            } else {
                String token = newToken();
                mResetTokens.put(token, u.id);
                mail("password reset", u, "/password/change?token=" + token + "&username=" + enc(u.email));
                ex.json(200, ok(null));
            }
        } else if (p.equals("/api/v1/actions/validate-change-password-token") && m.equals("GET")) {
            boolean valid = mResetTokens.containsKey(ex.query.get("token"));
            ex.json(valid ? 200 : 400, valid ? ok(null) : fail(400, "Token is invalid or expired"));
        } else if (p.equals("/api/v1/actions/change-password") && m.equals("POST")) {
            JsonObject body = ex.jsonBody();
            String userId = mResetTokens.get(string(body, "token"));
            String password = string(body, "password");
            if (userId == null) {
                ex.json(400, fail(400, "Token is invalid or expired"));
            } else if (password == null || password.length() < 6) {
                ex.json(400, fail(400, "Password too short"));
            } else {
                mResetTokens.remove(string(body, "token"));
                mUsers.get(userId).password = password;
                ex.json(200, ok(null));
            }
        } else {
            ex.json(404, fail(404, "Not found: " + m + " " + p));
        }
    }

    private void signup(CloudServer.Exchange ex) throws IOException {
        JsonObject body = ex.jsonBody();
        String email = string(body, "username");
        String password = string(body, "password");
        if (email == null || !email.contains("@") || password == null || password.length() < 6) {
            ex.json(400, fail(400, "A valid e-mail and a password of 6 or more characters are needed"));
        } else if (byEmail(email) != null) {
            ex.json(409, fail(409, "An account with this e-mail already exists"));
        } else {
            User u = create(email, password);
            sendVerification(u);
            ex.json(201, tokens(u));
        }
    }

    private void token(CloudServer.Exchange ex) throws IOException {
        JsonObject body = ex.jsonBody();
        String refresh = string(body, "refresh_token");
        if (refresh != null || "refresh_token".equals(string(body, "grant_type"))) {
            String userId = mRefreshTokens.remove(refresh);
            if (userId == null) {
                ex.json(401, fail(401, "Refresh token is invalid"));
            } else {
                ex.json(200, tokens(mUsers.get(userId)));
            }
            return;
        }
        User u = byEmail(string(body, "username"));
        if (u == null || u.password == null || !u.password.equals(string(body, "password"))) {
            ex.json(401, fail(401, "Invalid e-mail or password"));
        } else {
            ex.json(200, tokens(u));
        }
    }

    private void social(CloudServer.Exchange ex, String provider) throws IOException {
        String identity = string(ex.jsonBody(), provider.equals("facebook") ? "access_token" : "id_token");
        if (identity == null || identity.isEmpty()) {
            ex.json(401, fail(401, "No " + provider + " token"));
            return;
        }
        User u = null;
        for (User candidate : mUsers.values()) {
            if (identity.equals(candidate.logins.get(provider))) {
                u = candidate;
            }
        }
        if (u == null) {
            String email = identity.contains("@") ? identity : null;
            u = email == null ? null : byEmail(email);
            if (u == null) {
                u = create(email, null);
            }
            u.logins.put(provider, identity);
            u.verified = u.email != null; // the provider vouches for the address
        }
        ex.json(200, tokens(u));
    }

    private void me(CloudServer.Exchange ex) throws IOException {
        User caller = caller(ex);
        if (refuse(ex, caller)) {
            return;
        }
        if (ex.method.equals("PUT")) {
            JsonObject sent = ex.jsonBody();
            for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
                String k = e.getKey();
                if (k.equals(F_POLICY)) {
                    JsonElement accepted = e.getValue().isJsonObject()
                            ? e.getValue().getAsJsonObject().get(F_POLICY_ACCEPTED) : null;
                    if (accepted != null && !accepted.isJsonNull()) {
                        acceptPolicy(caller, accepted.getAsBoolean());
                    }
                } else if (k.equals(F_EMAIL) && e.getValue().isJsonPrimitive()) {
                    String email = e.getValue().getAsString();
                    if (!email.equalsIgnoreCase(String.valueOf(caller.email)) && byEmail(email) == null) {
                        caller.email = email;
                        caller.verified = false;
                        sendVerification(caller);
                    }
                } else if (!k.equals(F_ID) && !k.equals(F_VERIFIED) && !k.equals(F_AVATAR)
                        && !k.equals(F_CREATED) && !k.equals("accounts")) {
                    caller.profile.add(k, e.getValue());
                }
            }
        } else if (!ex.method.equals("GET")) {
            ex.json(405, fail(405, "Method not allowed"));
            return;
        }
        ex.json(200, ok(json(caller)));
    }

    private void avatarUpload(CloudServer.Exchange ex) throws IOException {
        User caller = caller(ex);
        if (refuse(ex, caller)) {
            return;
        }
        byte[] png = Multipart.part(ex.header("Content-Type"), ex.plainBody(), "picture");
        if (png == null || png.length == 0) {
            ex.json(400, fail(400, "No picture part"));
            return;
        }
        caller.avatar = png;
        caller.avatarEtag = CloudServer.md5(png);
        ex.json(200, ok(new JsonPrimitive(avatarUrl(caller))));
    }

    /** The user as GET users/me?populate=accounts returns it. */
    JsonObject json(User u) {
        JsonObject out = u.profile.deepCopy();
        out.addProperty(F_ID, u.id);
        out.addProperty(F_EMAIL, u.email);
        out.addProperty(F_VERIFIED, u.verified);
        out.addProperty(F_AVATAR, u.avatar == null ? DEFAULT_AVATAR : avatarUrl(u));
        JsonArray accounts = new JsonArray();
        if (u.password != null) {
            accounts.add(account("email", u.email));
        }
        for (Map.Entry<String, String> login : u.logins.entrySet()) {
            accounts.add(account(login.getKey(), login.getValue()));
        }
        out.add("accounts", accounts);
        return out;
    }

    private static JsonObject account(String provider, String identity) {
        JsonObject a = new JsonObject();
        a.addProperty("provider", provider);
        a.addProperty("identity", identity);
        return a;
    }

    private String avatarUrl(User u) {
        return CloudServer.ACCOUNT_HOST + "/api/v1/users/" + u.id + "/avatar.png?v=" + u.avatarEtag;
    }

    private User create(String email, String password) {
        User u = new User();
        u.id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        u.email = email;
        u.password = password;
        u.profile.addProperty(F_CREATED, CloudServer.now());
        JsonObject policy = new JsonObject();
        policy.addProperty(F_POLICY_ACCEPTED, false);
        policy.add(F_POLICY_MODIFIED, null);
        u.profile.add(F_POLICY, policy);
        mUsers.put(u.id, u);
        mServer.mWheels.onNewUser(u);
        return u;
    }

    private void acceptPolicy(User u, boolean accepted) {
        JsonObject policy = new JsonObject();
        policy.addProperty(F_POLICY_ACCEPTED, accepted);
        policy.addProperty(F_POLICY_MODIFIED, CloudServer.now());
        u.profile.add(F_POLICY, policy);
    }

    private void sendVerification(User u) {
        if (u.email == null) {
            return;
        }
        String token = newToken();
        mVerifyTokens.values().remove(u.id);
        mVerifyTokens.put(token, u.id);
        mail("verify e-mail", u, "/email/verify?token=" + token + "&email=" + enc(u.email));
    }

    private void mail(String what, User u, String pathAndQuery) {
        String line = "mail to " + u.email + " (" + what + "): " + CloudServer.ACCOUNT_HOST + pathAndQuery;
        mServer.mMail.add(line);
        System.out.println("[cloud stand-in] " + line);
    }

    private JsonObject tokens(User u) {
        String access = newToken();
        String refresh = newToken();
        Token t = new Token();
        t.userId = u.id;
        t.expires = System.currentTimeMillis() + TOKEN_LIFE_MS;
        mAccessTokens.put(access, t);
        mRefreshTokens.put(refresh, u.id);
        JsonObject out = new JsonObject();
        out.addProperty("access_token", access);
        out.addProperty("refresh_token", refresh);
        out.addProperty("token_type", "Bearer");
        out.addProperty("expires_in", TOKEN_LIFE_MS / 1000);
        return out;
    }

    /** The wrapped answer of the account host: success flag, code, message and payload. */
    static JsonObject ok(JsonElement payload) {
        JsonObject out = wrapper(true, 200, "OK");
        out.add("payload", payload);
        return out;
    }

    static JsonObject fail(int code, String message) {
        return wrapper(false, code, message);
    }

    private static JsonObject wrapper(boolean success, int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("success", success);
        JsonObject codeObject = new JsonObject();
        codeObject.addProperty("code", code);
        out.add("code", codeObject);
        out.addProperty("msg", message);
        return out;
    }

    /** The body's string at that key, or null. */
    static String string(JsonObject body, String key) {
        JsonElement v = body.get(key);
        return v != null && v.isJsonPrimitive() ? v.getAsString() : null;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }
}
