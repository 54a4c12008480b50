/*
 * A small working replacement for the app's backend, which is not here: its REST API (login,
 * users, profiles, log-out, favourites, messages...), the second API's app token, and the
 * image-upload host; each area's own endpoints are in a class of their own beside this one (Api).
 * It keeps its data in memory and answers in the envelopes the app parses. Tests and the start
 * command run it on loopback; the app reaches it through the "irx.server" setting.
 */
package com.fentarex.irx.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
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

    /** An area's endpoints: its answer to a path it knows, null for any other. */
    interface Api {
        JSONObject route(String path, String method, Map<String, String> q, byte[] body, String contentType) throws Exception;
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    final List<Map<String, String>> users = new ArrayList<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();
    /** Favourites: id, user_id, fav_type ("1" property, "2" requirement, "4" feed), entity_id. */
    final List<Map<String, String>> favourites = new ArrayList<>();
    /** Messages sent: id, from_id, from_name, to_id, to_name, to_type, shared_id, shared_name, shared_type, text, time. */
    final List<Map<String, String>> messages = new ArrayList<>();
    private final List<Api> apis = new ArrayList<>();
    private int lastId;
    /** App api versions: older than the minimum must update, older than the latest may (AccountApi). */
    public volatile int minimumApi, latestApi;

    public IrxServer(int port) throws IOException {
        apis.add(new PlacesApi(this));
        apis.add(new AccountApi(this));
        apis.add(new GroupApi(this));
        apis.add(new FeedApi(this));
        apis.add(new ListingApi(this));
        apis.add(new AgentApi(this));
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
        if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
            q.putAll(query(new String(body, StandardCharsets.UTF_8)));
        }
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
        AccountApi.askForUpdate(this, q, answer, ex.getResponseHeaders());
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
                return deviceToken(q);
            case "/qdp/app/auth/access_token":
                return accessToken(new JSONObject(new String(body, StandardCharsets.UTF_8)));
            case "/upload":
                return upload(body, contentType);
            case "/api/users/favourites/post":
            case "/api/users/favourites/delete":
                return favourite(path.endsWith("post"), q);
            case "/api/getMsgTemp":
                return session(q) == null ? invalidSession() : messageTemplate(q);
            case "/api/sendMsg":
                return sendMessage(q);
        }
        for (Api api : apis) {
            JSONObject answer = api.route(path, method, q, body, contentType);
            if (answer != null) {
                return answer;
            }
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
        if (user == session(q)) {
            result.put("facebook_token", user.getOrDefault("facebook_token", ""));
        }
        result.put("city", new JSONObject().put("id", user.getOrDefault("city_id", "")).put("name", user.getOrDefault("city_name", "")));
        result.put("location", new JSONObject().put("id", user.getOrDefault("location_id", "")).put("name", user.getOrDefault("location_name", "")));
        api(AgentApi.class).profile(session(q), user, result);
        return ok(new JSONObject().put("result", result));
    }

    /** Keeps the device's notification token on the user. */
    private JSONObject deviceToken(Map<String, String> q) throws JSONException {
        Map<String, String> user = session(q);
        if (user == null) {
            return invalidSession();
        }
        user.put("device_token", q.getOrDefault("device_token", ""));
        return ok(new JSONObject());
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
    JSONObject upload(byte[] body, String contentType) throws JSONException {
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

    /** Adding takes the entity's id and answers the favourite's; removing takes the favourite's and answers "0". */
    private JSONObject favourite(boolean add, Map<String, String> q) throws JSONException {
        Map<String, String> user = session(q);
        if (user == null) {
            return invalidSession();
        }
        String type = q.getOrDefault("fav_type", "");
        String id = q.getOrDefault("fav_id", "");
        if (add) {
            String existing = favouriteId(user.get("id"), type, id);
            if (!"0".equals(existing)) {
                return ok(new JSONObject().put("fav_id", existing));
            }
            Map<String, String> favourite = new HashMap<>();
            favourite.put("id", newId());
            favourite.put("user_id", user.get("id"));
            favourite.put("fav_type", type);
            favourite.put("entity_id", id);
            favourites.add(favourite);
            return ok(new JSONObject().put("fav_id", favourite.get("id")));
        }
        favourites.removeIf(f -> f.get("id").equals(id) && f.get("user_id").equals(user.get("id")));
        return ok(new JSONObject().put("fav_id", "0"));
    }

    /** The user's favourite of that entity, or "0". */
    synchronized String favouriteId(String userId, String type, String entityId) {
        for (Map<String, String> f : favourites) {
            if (f.get("user_id").equals(userId) && f.get("fav_type").equals(type) && f.get("entity_id").equals(entityId)) {
                return f.get("id");
            }
        }
        return "0";
    }

    synchronized int favouriteCount(String type, String entityId) {
        int count = 0;
        for (Map<String, String> f : favourites) {
            if (f.get("fav_type").equals(type) && f.get("entity_id").equals(entityId)) {
                count++;
            }
        }
        return count;
    }

    /** The message's parts, made from what it is about. */
    private JSONObject messageTemplate(Map<String, String> q) throws JSONException {
        StringBuilder about = new StringBuilder();
        for (String key : new String[]{"buy_rent", "bedroom", "sub_cat", "category", "project_name", "location_name", "budget"}) {
            String value = q.getOrDefault(key, "");
            if (!value.isEmpty() && !"null".equals(value)) {
                about.append(about.length() > 0 ? ", " : "").append(value);
            }
        }
        String body = about.length() > 0 ? "About <b>" + about + "</b>" : q.getOrDefault("text", "");
        return ok(new JSONObject().put("message", new JSONObject().put("header", "Hi " + q.getOrDefault("to_name", "") + ",")
                .put("body", body).put("footer", q.getOrDefault("from_name", "") + ", " + q.getOrDefault("from_company", ""))));
    }

    private JSONObject sendMessage(Map<String, String> q) throws JSONException {
        Map<String, String> user = session(q);
        if (user == null) {
            return invalidSession();
        }
        Map<String, String> message = new HashMap<>();
        for (String key : new String[]{"to_id", "to_name", "to_type", "shared_id", "shared_name", "shared_type", "text"}) {
            message.put(key, q.getOrDefault(key, ""));
        }
        message.put("id", newId());
        message.put("from_id", user.get("id"));
        message.put("from_name", user.getOrDefault("contact_name", ""));
        message.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        if ("Network".equals(message.get("to_type"))) {
            // A broadcast reaches each agent of the sender's network as a message from the sender.
            for (Map<String, String> c : api(AgentApi.class).connections) {
                Map<String, String> agent = findUser("id", c.get("connection_id"));
                if (c.get("user_id").equals(user.get("id")) && agent != null) {
                    Map<String, String> copy = new HashMap<>(message);
                    copy.put("id", newId());
                    copy.put("to_id", agent.get("id"));
                    copy.put("to_name", agent.getOrDefault("contact_name", ""));
                    copy.put("to_type", "Agent");
                    messages.add(copy);
                }
            }
        }
        messages.add(message);
        return ok(new JSONObject().put("message", "Message sent to " + message.get("to_name")));
    }

    /** One page of a list, as the list screens read it: page and limit from the query. */
    static JSONObject page(List<JSONObject> records, Map<String, String> q) throws JSONException {
        int limit = Integer.parseInt(q.getOrDefault("limit", "15"));
        int from = Math.max(0, Integer.parseInt(q.getOrDefault("page", "1")) - 1) * limit;
        JSONArray results = new JSONArray();
        for (int i = from; i < Math.min(records.size(), from + limit); i++) {
            results.put(records.get(i));
        }
        return ok(new JSONObject().put("results", results).put("paginator", new JSONObject().put("total", records.size())));
    }

    /** The area's endpoints, for another area that reads its store. */
    <T extends Api> T api(Class<T> kind) {
        for (Api api : apis) {
            if (kind.isInstance(api)) {
                return kind.cast(api);
            }
        }
        return null;
    }

    /** A new record id, unique across the server's stores. */
    synchronized String newId() {
        return String.valueOf(++lastId + 1000);
    }

    Map<String, String> session(Map<String, String> q) {
        String id = sessions.get(q.getOrDefault("token", ""));
        return id != null && id.equals(q.get("user_id")) ? findUser("id", id) : null;
    }

    private String newPassword() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("response", new JSONObject().put("status", "SUCCESS").put("data", data));
    }

    static JSONObject fail(String code, String message) throws JSONException {
        return new JSONObject().put("response", new JSONObject().put("status", "fail").put("status_code", code)
                .put("data", new JSONObject().put("message", message)));
    }

    static JSONObject invalidSession() throws JSONException {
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
