/*
 * Part of the replacement backend (IrxServer): the news feed. It keeps the posts, their comments and
 * shares, lists the feed page by page for the search it gets (keyword, city, poster), with each
 * post's counts and the asking user's like and share, and stands for the attribute-detection host,
 * which reads rooms, intent, unit type, price and place out of the posted text.
 */
package com.fentarex.irx.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FeedApi implements IrxServer.Api {

    /** The favourite and share type of a feed post. */
    private static final String FEED = "4";
    /** The post fields the form sends and the list gives back. */
    private static final String[] POST_FIELDS = {"title", "type", "desc", "url", "thumb_url", "user_thumb_url", "city_id",
            "created_time", "priority", "isad", "isactive", "feed_city", "feed_project", "feed_location", "company_name"};

    private final IrxServer server;
    /** Posts, oldest first: id, user_id, user_name and the POST_FIELDS. */
    private final List<Map<String, String>> posts = new ArrayList<>();
    /** Comments, oldest first: id, user_id, entity_id, comment, created_time. */
    private final List<Map<String, String>> comments = new ArrayList<>();
    /** Shares: id, user_id, entity_type, entity_id. */
    private final List<Map<String, String>> shares = new ArrayList<>();

    FeedApi(IrxServer server) {
        this.server = server;
    }

    @Override
    public JSONObject route(String path, String method, Map<String, String> q, byte[] body, String contentType) throws Exception {
        switch (path) {
            case "/api/getTimelineContent":
                return server.session(q) == null ? IrxServer.invalidSession() : timeline(server.session(q), q);
            case "/api/timelineContents":
                return server.session(q) == null ? IrxServer.invalidSession() : post(server.session(q), q);
            case "/api/comments":
                if (server.session(q) == null) {
                    return IrxServer.invalidSession();
                }
                return "POST".equals(method) ? comment(server.session(q), q) : comments(q);
            case "/api/users/shares":
                return server.session(q) == null ? IrxServer.invalidSession() : share(server.session(q), q);
            case "/detect/detectAttributes":
                return detect(new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("keywords"));
        }
        return null;
    }

    /** The feed, newest first: posts holding the keyword, of the search city or of none, and of the poster asked for. */
    private JSONObject timeline(Map<String, String> user, Map<String, String> q) throws JSONException {
        String keyword = q.getOrDefault("keyword", "").trim().toLowerCase();
        String city = q.getOrDefault("city_id", "");
        String poster = q.getOrDefault("profile_id", "");
        List<JSONObject> records = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Map<String, String> post = posts.get(i);
            String text = (post.get("title") + " " + post.get("desc") + " " + post.get("user_name")).toLowerCase();
            String postCity = post.get("feed_city");
            if (text.contains(keyword) && (poster.isEmpty() || poster.equals(post.get("user_id")))
                    && (city.isEmpty() || city.equals(postCity) || postCity.isEmpty() || "0".equals(postCity))) {
                records.add(record(user, post));
            }
        }
        return IrxServer.page(records, q);
    }

    private JSONObject record(Map<String, String> user, Map<String, String> post) throws JSONException {
        JSONObject record = new JSONObject();
        for (Map.Entry<String, String> field : post.entrySet()) {
            record.put(field.getKey(), field.getValue());
        }
        Map<String, String> poster = server.findUser("id", post.get("user_id"));
        record.put("user_company_name", poster == null ? "" : poster.getOrDefault("company_name", ""));
        String id = post.get("id");
        record.put("fav_id", server.favouriteId(user.get("id"), FEED, id));
        record.put("like_count", String.valueOf(server.favouriteCount(FEED, id)));
        String sharedId = "0";
        int shareCount = 0;
        for (Map<String, String> share : shares) {
            if (share.get("entity_type").equals(FEED) && share.get("entity_id").equals(id)) {
                shareCount++;
                if (share.get("user_id").equals(user.get("id"))) {
                    sharedId = share.get("id");
                }
            }
        }
        record.put("shared_id", sharedId);
        record.put("share_count", String.valueOf(shareCount));
        List<JSONObject> postComments = commentsOf(id);
        record.put("comment_count", String.valueOf(postComments.size()));
        if (!postComments.isEmpty()) {
            record.put("comments", postComments.get(0));
        }
        return record;
    }

    private JSONObject post(Map<String, String> user, Map<String, String> q) throws JSONException {
        if (q.getOrDefault("title", "").trim().isEmpty()) {
            return IrxServer.fail("406", "A post needs a title");
        }
        Map<String, String> post = new HashMap<>();
        for (String field : POST_FIELDS) {
            post.put(field, q.getOrDefault(field, ""));
        }
        post.put("id", server.newId());
        post.put("user_id", user.get("id"));
        post.put("user_name", user.getOrDefault("contact_name", ""));
        if (post.get("created_time").isEmpty()) {
            post.put("created_time", now());
        }
        posts.add(post);
        return IrxServer.ok(new JSONObject().put("id", post.get("id")));
    }

    private Map<String, String> findPost(String id) {
        for (Map<String, String> post : posts) {
            if (post.get("id").equals(id)) {
                return post;
            }
        }
        return null;
    }

    /** A post's comments, newest first, each with its writer. */
    private List<JSONObject> commentsOf(String postId) throws JSONException {
        List<JSONObject> records = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Map<String, String> comment = comments.get(i);
            if (comment.get("entity_id").equals(postId)) {
                Map<String, String> writer = server.findUser("id", comment.get("user_id"));
                JSONObject agent = new JSONObject().put("id", comment.get("user_id"));
                for (String key : new String[]{"contact_name", "company_name", "photo_url"}) {
                    agent.put(key, writer == null ? "" : writer.getOrDefault(key, ""));
                }
                records.add(new JSONObject().put("id", comment.get("id")).put("comment", comment.get("comment"))
                        .put("created_time", comment.get("created_time")).put("agent", agent));
            }
        }
        return records;
    }

    private JSONObject comments(Map<String, String> q) throws JSONException {
        if (!FEED.equals(q.get("entity_type")) || findPost(q.getOrDefault("entity_id", "")) == null) {
            return IrxServer.fail("404", "No such feed");
        }
        return IrxServer.page(commentsOf(q.get("entity_id")), q);
    }

    /** A comment on a feed post ("timeline"). */
    private JSONObject comment(Map<String, String> user, Map<String, String> q) throws JSONException {
        Map<String, String> post = findPost(q.getOrDefault("entity_id", ""));
        if (!"timeline".equals(q.get("entity_name")) || post == null) {
            return IrxServer.fail("404", "No such feed");
        }
        String text = q.getOrDefault("comment", "").trim();
        if (text.isEmpty()) {
            return IrxServer.fail("406", "Please write a comment");
        }
        Map<String, String> comment = new HashMap<>();
        comment.put("id", server.newId());
        comment.put("user_id", user.get("id"));
        comment.put("entity_id", post.get("id"));
        comment.put("comment", text);
        comment.put("created_time", now());
        comments.add(comment);
        return IrxServer.ok(new JSONObject().put("message", "Your comment on \"" + post.get("title") + "\" is posted"));
    }

    private JSONObject share(Map<String, String> user, Map<String, String> q) throws JSONException {
        String type = q.getOrDefault("entity_type", "");
        String id = q.getOrDefault("entity_id", "");
        if (FEED.equals(type) && findPost(id) == null) {
            return IrxServer.fail("404", "No such feed");
        }
        Map<String, String> share = new HashMap<>();
        share.put("id", server.newId());
        share.put("user_id", user.get("id"));
        share.put("entity_type", type);
        share.put("entity_id", id);
        shares.add(share);
        return IrxServer.ok(new JSONObject().put("shared_id", share.get("id")));
    }

    private static final Pattern ROOMS = Pattern.compile("(\\d+)\\s*(bhk|rk|bed)", Pattern.CASE_INSENSITIVE);
    private static final Pattern PRICE = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(cr|crore|crores|lac|lacs|lakh|lakhs|k)?\\b",
            Pattern.CASE_INSENSITIVE);

    /** The attribute-detection host: what the text says of rooms, intent, unit type, price and place. */
    private JSONObject detect(String text) throws JSONException {
        String lower = text.toLowerCase();
        JSONObject attributes = new JSONObject();
        Matcher rooms = ROOMS.matcher(text);
        if (rooms.find()) {
            attributes.put("attribute_No_of_Rooms", new JSONArray().put(rooms.group(1) + " " + rooms.group(2).toUpperCase()));
        }
        String intent = lower.matches(".*\\b(rent|lease)\\b.*") ? "Rent"
                : lower.matches(".*\\b(sell|sale)\\b.*") ? "Sell" : lower.matches(".*\\bbuy\\b.*") ? "Buy" : "";
        if (!intent.isEmpty()) {
            attributes.put("attribute_intent", new JSONArray().put(intent));
        }
        for (String[] sub : PlacesApi.SUBCATEGORIES) {
            if (lower.contains(sub[1].toLowerCase())) {
                attributes.put("attribute_unitType", new JSONArray().put(sub[1]));
                break;
            }
        }
        JSONObject price = new JSONObject().put("priceDetected", "false");
        Matcher amount = PRICE.matcher(rooms.replaceAll(""));
        while (amount.find()) {
            String unit = amount.group(2) == null ? "" : amount.group(2).toLowerCase();
            double value = Double.parseDouble(amount.group(1)) * (unit.startsWith("cr") ? 10000000 : unit.startsWith("la") ? 100000
                    : unit.equals("k") ? 1000 : 1);
            if (value >= 1000) {
                price.put("priceDetected", "true").put("approxPrice", String.valueOf((long) value));
                break;
            }
        }
        JSONObject location = new JSONObject();
        String cityId = "";
        for (String[] city : PlacesApi.CITIES) {
            if (lower.contains(city[1].toLowerCase())) {
                cityId = city[0];
                location.put("city", new JSONObject().put("id", city[0]).put("name", city[1]));
                break;
            }
        }
        for (String[] locality : PlacesApi.LOCALITIES) {
            if (lower.contains(locality[1].toLowerCase()) && (cityId.isEmpty() || cityId.equals(locality[2]))) {
                location.put("locality", new JSONObject().put("name", locality[1]));
                if (cityId.isEmpty()) {
                    location.put("city", new JSONObject().put("id", locality[2]).put("name", PlacesApi.name(PlacesApi.CITIES, locality[2])));
                }
                break;
            }
        }
        return new JSONObject().put("attributes", attributes).put("price", price).put("location", location);
    }

    private static String now() {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
