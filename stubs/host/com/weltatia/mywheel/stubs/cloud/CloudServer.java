package com.weltatia.mywheel.stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN: a small in-memory HTTPS server that plays the app's cloud back end (account, wheels,
 * S3 uploads, config CDN, partner hubs) and the Mapbox geocoding API, on 127.0.0.1:443, for tests
 * and the start command only. The host names reach it through stubs/host/hosts
 * (-Djdk.net.hosts.file); its key is stubs/host/cloud.p12, whose certificate the app ships as
 * res/raw/account_weltatia and which stubs/host/cloud-trust.p12 holds for the JVM's default
 * trust (-Djavax.net.ssl.trustStore, for the clients that use the platform's trust: file
 * downloads and Mapbox). Config, partner hubs, places, factory wheels and firmware builds come
 * from stubs/host/cloud.json; everything else is state kept while it runs.
 * <p>
 * The e-mails it would send are written to its log ({@link #mail()}), one line each with the
 * link a run can open as a deep link.
 */
public final class CloudServer {

    static final String DIR = "stubs/host/";
    static final String WHEELS_HOST = "https://wheels.vendor.example";
    static final String ACCOUNT_HOST = "https://account.vendor.example";
    static final String CDN_HOST = "https://cdn.vendor.example";
    static final String API_V2 = WHEELS_HOST + "/wheel-api/v2/";
    static final int PAGE_SIZE = 20;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static CloudServer sServer;

    private HttpsServer mHttps;
    final JsonObject mData;
    final List<String> mMail = Collections.synchronizedList(new ArrayList<String>());
    final Accounts mAccounts = new Accounts(this);
    final Wheels mWheels = new Wheels(this);
    final Uploads mUploads = new Uploads(this);

    private CloudServer() throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DIR + "cloud.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        mWheels.load(mData.getAsJsonArray("wheels"));
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized CloudServer start() {
        if (sServer == null) {
            AndroidCaStore.install();
            try {
                CloudServer server = new CloudServer();
                server.bind();
                sServer = server;
            } catch (Exception e) {
                throw new IllegalStateException("cloud stand-in failed to start", e);
            }
        }
        return sServer;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.mHttps.stop(0);
            sServer = null;
        }
    }

    /** Lines written for each e-mail the server would have sent, oldest first. */
    public List<String> mail() {
        synchronized (mMail) {
            return new ArrayList<>(mMail);
        }
    }

    /** The last e-mailed link whose path holds the given part (e.g. "/email/verify"), or null. */
    public String lastLink(String pathPart) {
        List<String> mail = mail();
        for (int i = mail.size() - 1; i >= 0; i--) {
            String link = mail.get(i).substring(mail.get(i).lastIndexOf(' ') + 1);
            if (link.contains(pathPart)) {
                return link;
            }
        }
        return null;
    }

    /** Creates an e-mail account as signup would; returns the user's id. */
    public synchronized String seedUser(String email, String password, boolean verified,
                                        boolean acceptedPrivacyPolicy) {
        return mAccounts.seed(email, password, verified, acceptedPrivacyPolicy);
    }

    /** Makes the user the owner of the factory wheel with that serial, as registration would. */
    public synchronized void seedOwner(String userId, String wheelSerial) {
        mWheels.register(mWheels.bySerial(wheelSerial), mAccounts.user(userId));
    }

    /** The firmware version the account holds for a part ("Bauer", "BLE", ...) of that wheel. */
    public synchronized String firmwareVersion(String wheelSerial, String part) {
        for (JsonElement c : mWheels.bySerial(wheelSerial).getAsJsonArray("wheel_components")) {
            if (part.equals(c.getAsJsonObject().get("part").getAsString())) {
                return Accounts.string(c.getAsJsonObject(), "firmware_version");
            }
        }
        return null;
    }

    private void bind() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "cloud.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        // The first TLS provider: under Robolectric that is Conscrypt, whose EC parameters the JDK's
        // own TLS engine cannot start with.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        // Other runs on this machine may hold the port for a while (up to two minutes here).
        for (int attempt = 0; ; attempt++) {
            try {
                // The address the hosts file gives the app's host names (127.0.0.1 unless a run
                // points them at another loopback address).
                mHttps = HttpsServer.create(new InetSocketAddress(
                        InetAddress.getByName("account.vendor.example"), 443), 50);
                break;
            } catch (BindException e) {
                if (attempt == 240) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        mHttps.setHttpsConfigurator(new HttpsConfigurator(tls));
        mHttps.createContext("/", this::handle);
        mHttps.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        }));
        mHttps.start();
    }

    private void handle(HttpExchange http) throws IOException {
        Exchange ex = new Exchange(http);
        try {
            synchronized (this) {
                route(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.json(500, error("server error: " + e));
        }
        http.close();
    }

    private void route(Exchange ex) throws IOException {
        String path = ex.path;
        String host = ex.header("Host");
        if ((path.startsWith("/files/firmware/") || path.endsWith("/avatar.png"))
                && (host == null || !host.startsWith("cdn."))) {
            // File downloads are served by the CDN host: the API hosts send them on with 303.
            String query = ex.http.getRequestURI().getRawQuery();
            Map<String, String> location = new LinkedHashMap<>();
            location.put("Location", CDN_HOST + path + (query == null ? "" : "?" + query));
            ex.send(303, "text/plain", new byte[0], location);
        } else if (path.startsWith("/api/v1/") || path.equals("/email/verify")) {
            mAccounts.handle(ex);
        } else if (path.startsWith("/files/firmware/")) {
            mWheels.handle(ex);
        } else if (path.startsWith("/wheel-api/v2/upload/") || path.startsWith("/wheel-api/v2/trips/")
                || path.startsWith("/wheel-api/v2/event_logs/") || path.startsWith("/wheel-api/v2/push_tokens/")
                || path.startsWith("/s3/")) {
            mUploads.handle(ex);
        } else if (path.startsWith("/wheel-api/v2/")) {
            mWheels.handle(ex);
        } else if (path.equals("/production/config.json")) {
            ex.json(200, mData.get("config"));
        } else if (path.equals("/support/hubs_events")) {
            JsonObject hubs = new JsonObject();
            hubs.addProperty("type", "FeatureCollection");
            hubs.add("features", mData.get("hubs"));
            ex.json(200, hubs);
        } else if (path.startsWith("/geocoding/v5/")) {
            Places.handle(ex, mData.getAsJsonArray("places"));
        } else {
            ex.json(404, error("Not found: " + ex.method + " " + path));
        }
    }

    /** One page of a list in the wheels API form, with absolute next/previous links. */
    static JsonObject page(Exchange ex, List<JsonObject> all) {
        int page = ex.query.containsKey("page") ? Integer.parseInt(ex.query.get("page")) : 1;
        int from = Math.min((page - 1) * PAGE_SIZE, all.size());
        int to = Math.min(from + PAGE_SIZE, all.size());
        JsonObject out = new JsonObject();
        out.addProperty("count", all.size());
        out.addProperty("next", to < all.size() ? pageUrl(ex, page + 1) : null);
        out.addProperty("previous", page > 1 ? pageUrl(ex, page - 1) : null);
        JsonArray results = new JsonArray();
        for (JsonObject item : all.subList(from, to)) {
            results.add(item);
        }
        out.add("results", results);
        return out;
    }

    private static String pageUrl(Exchange ex, int page) {
        StringBuilder url = new StringBuilder(WHEELS_HOST).append(ex.path).append("?page=").append(page);
        for (Map.Entry<String, String> q : ex.query.entrySet()) {
            if (!"page".equals(q.getKey())) {
                url.append('&').append(q.getKey()).append('=').append(q.getValue());
            }
        }
        return url.toString();
    }

    static JsonObject error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("detail", message);
        return body;
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request: its method, path, query, body and the reply helpers. */
    static final class Exchange {
        final HttpExchange http;
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;

        Exchange(HttpExchange http) throws IOException {
            this.http = http;
            method = http.getRequestMethod();
            path = http.getRequestURI().getRawPath();
            String rawQuery = http.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            body = readAll(http.getRequestBody());
        }

        String header(String name) {
            return http.getRequestHeaders().getFirst(name);
        }

        boolean gzipped() {
            return "gzip".equalsIgnoreCase(header("Content-Encoding"));
        }

        /** The body as sent, unzipped when it came gzipped. */
        byte[] plainBody() throws IOException {
            return gzipped() ? readAll(new GZIPInputStream(new ByteArrayInputStream(body))) : body;
        }

        JsonObject jsonBody() throws IOException {
            String text = new String(plainBody(), StandardCharsets.UTF_8);
            return text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }

        /** Path segments after the given prefix, e.g. "wheels/12/" after "/wheel-api/v2/". */
        String[] segments(String prefix) {
            String rest = path.substring(prefix.length());
            return rest.isEmpty() ? new String[0] : rest.split("/");
        }

        void json(int code, JsonElement body) throws IOException {
            send(code, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8), null);
        }

        void send(int code, String type, byte[] bytes, Map<String, String> headers) throws IOException {
            http.getResponseHeaders().set("Content-Type", type);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    http.getResponseHeaders().set(h.getKey(), h.getValue());
                }
            }
            boolean empty = bytes.length == 0 || "HEAD".equals(method);
            http.sendResponseHeaders(code, empty ? -1 : bytes.length);
            if (!empty) {
                try (OutputStream out = http.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (IOException e) {
                return s;
            }
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
