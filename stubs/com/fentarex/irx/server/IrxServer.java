/*
 * A small working replacement for the app's backend, which is not here: its REST API (login,
 * users, profiles, log-out...), the second API's app token, and the image-upload host. It keeps
 * its data in memory and answers in the envelopes the app parses. Tests and the start command run
 * it on loopback; the app reaches it through the "irx.server" setting.
 */
package com.fentarex.irx.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class IrxServer {

    /** The apps the second API knows, by id, with their secrets. */
    private static final Map<Integer, String> APPS = Map.of(1001, "irx-app-secret");
    private static final String APP_DEVELOPER_EMAIL = "dev-account@mail.example";

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final List<Map<String, String>> users = new ArrayList<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();

    public IrxServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a user as sign-up does; the fields are the sign-up parameters, plus "password". */
    public synchronized Map<String, String> addUser(Map<String, String> fields) {
        Map<String, String> user = new HashMap<>(fields);
        user.put("id", String.valueOf(users.size() + 1));
        users.add(user);
        return user;
    }

    public synchronized Map<String, String> findUser(String key, String value) {
        for (Map<String, String> user : users) {
            if (value != null && !value.isEmpty() && value.equalsIgnoreCase(user.get(key))) {
                return user;
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        JSONObject answer;
        try {
            if (path.startsWith("/media/") && media.containsKey(path.substring(7))) {
                send(ex, 200, "image/jpeg", media.get(path.substring(7)));
                return;
            }
            answer = route(path, ex.getRequestMethod(), q, body, ex.getRequestHeaders().getFirst("Content-Type"));
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (answer == null) {
            send(ex, 404, "text/plain", ("No such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JSONObject route(String path, String method, Map<String, String> q, byte[] body,
                                          String contentType) throws Exception {
        switch (path) {
            case "/api/login":
                return login(q);
            case "/api/users":
                return signUp(q);
            case "/api/requestpassword":
                return requestPassword(q);
            case "/api/users/edit":
            case "/api/agents/show":
                return profile(q);
            case "/api/logout":
                return logout(q);
            case "/api/users/updateDeviceToken":
                return session(q) == null ? invalidSession() : ok(new JSONObject());
            case "/qdp/app/auth/access_token":
                return accessToken(new JSONObject(new String(body, StandardCharsets.UTF_8)));
            case "/upload":
                return upload(body, contentType);
        }
        return null;
    }

    private JSONObject login(Map<String, String> q) throws JSONException {
        Map<String, String> user;
        if ("1".equals(q.get("sl"))) {
            user = findUser("facebook_id", q.get("facebook_id"));
            if (user == null) {
                return fail("404", "No account is linked to this Facebook login. Please sign up.");
            }
        } else {
            user = findUser("email_address", q.get("username"));
            if (user == null) {
                user = findUser("mobile_number", q.get("username"));
            }
            if (user == null || !user.get("password").equals(q.get("password"))) {
                return fail("401", "Invalid username or password");
            }
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, user.get("id"));
        JSONObject answer = ok(new JSONObject().put("user_id", user.get("id")));
        answer.getJSONObject("response").put("token", token);
        return answer;
    }

    private JSONObject signUp(Map<String, String> q) throws JSONException {
        String email = q.getOrDefault("email_address", "");
        String mobile = q.getOrDefault("mobile_number", "");
        if (email.isEmpty() || mobile.isEmpty() || q.getOrDefault("contact_name", "").isEmpty()) {
            return fail("406", "Name, email and mobile are required");
        }
        if (findUser("email_address", email) != null || findUser("mobile_number", mobile) != null) {
            return fail("406", "Email or mobile is already registered");
        }
        Map<String, String> fields = new HashMap<>(q);
        fields.put("photo_url", q.getOrDefault("cdn_url", ""));
        fields.put("password", newPassword());
        Map<String, String> user = addUser(fields);
        return ok(new JSONObject().put("user_id", user.get("id")).put("message", "Welcome " + user.get("contact_name")
                + "! Your password " + user.get("password") + " has been sent to " + email + "."));
    }

    private JSONObject requestPassword(Map<String, String> q) throws JSONException {
        Map<String, String> user = findUser("email_address", q.get("username"));
        if (user == null) {
            user = findUser("mobile_number", q.get("username"));
        }
        if (user == null) {
            return fail("404", "No account for " + q.get("username"));
        }
        user.put("password", newPassword());
        return ok(new JSONObject().put("message", "A new password " + user.get("password")
                + " has been sent to " + user.get("email_address") + "."));
    }

    private JSONObject profile(Map<String, String> q) throws JSONException {
        if (session(q) == null) {
            return invalidSession();
        }
        Map<String, String> user = findUser("id", q.get("profile_id"));
        if (user == null) {
            return fail("404", "No such agent");
        }
        JSONObject result = new JSONObject();
        for (String key : new String[]{"id", "contact_name", "company_name", "email_address", "mobile_number",
                "photo_url", "facebook_id", "address1", "address2"}) {
            result.put(key, user.getOrDefault(key, ""));
        }
        result.put("city", new JSONObject().put("id", user.getOrDefault("city_id", "")).put("name", user.getOrDefault("city_name", "")));
        result.put("location", new JSONObject().put("id", user.getOrDefault("location_id", "")).put("name", user.getOrDefault("location_name", "")));
        return ok(new JSONObject().put("result", result));
    }

    private JSONObject logout(Map<String, String> q) throws JSONException {
        if (session(q) == null) {
            return invalidSession();
        }
        sessions.remove(q.get("token"));
        return ok(new JSONObject());
    }

    /** The second API's app token: the signature must be today's HMAC of the app's secret. */
    private JSONObject accessToken(JSONObject request) throws Exception {
        int appId = request.optInt("appId");
        String secret = APPS.get(appId);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        if (secret == null || !hmacSha1(APP_DEVELOPER_EMAIL + appId + date, secret).equals(request.optString("signature"))) {
            return new JSONObject().put("message", "Invalid app signature");
        }
        return new JSONObject().put("message", "success").put("data", new JSONObject()
                .put("tokenId", 1 + random.nextInt(1 << 30)).put("token", Long.toHexString(random.nextLong())));
    }

    /** The image host: keeps the first file part and answers with its URL. */
    private JSONObject upload(byte[] body, String contentType) throws JSONException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        if (start < 4 || end < 0) {
            return new JSONObject().put("status", "FAILURE").put("data", new JSONObject().put("message", "No file sent"));
        }
        String name = (media.size() + 1) + "_sm.png";
        byte[] file = text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
        media.put(name, file);
        media.put(name.replace("_sm.png", ".png"), file);
        return new JSONObject().put("status", "SUCCESS").put("data", new JSONObject().put("fileurl", url() + "media/" + name));
    }

    private Map<String, String> session(Map<String, String> q) {
        String id = sessions.get(q.getOrDefault("token", ""));
        return id != null && id.equals(q.get("user_id")) ? findUser("id", id) : null;
    }

    private String newPassword() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("response", new JSONObject().put("status", "SUCCESS").put("data", data));
    }

    private static JSONObject fail(String code, String message) throws JSONException {
        return new JSONObject().put("response", new JSONObject().put("status", "fail").put("status_code", code)
                .put("data", new JSONObject().put("message", message)));
    }

    private static JSONObject invalidSession() throws JSONException {
        return new JSONObject().put("message", "INVALID SESSION");
    }

    private static String hmacSha1(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes())) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
