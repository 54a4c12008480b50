/*
 * Part of the replacement backend (IrxServer): the store of properties and requirements, their
 * photos, and the matching between them. Lists are filtered, and matches found (of one record,
 * or of all a user's records: the leads), by one rule (matches): city, project or locality, buy
 * or rent, category and subcategory, and the budget, area and bedroom ranges, with areas compared
 * in square feet. Records are answered with the fields the list, detail and form screens read:
 * the agent from the server's users, the viewer's favourite id, and the place names from
 * PlacesApi's tables.
 */
package com.fentarex.irx.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ListingApi implements IrxServer.Api {

    /** The area units of the app's unit list, by code, in square feet. */
    static final String[] AREA_UNITS = {"Sq. Ft", "Sq. Yd", "Sq. M", "Acre", "Hectare", "Bigha", "Marla", "Kanal",
            "Biswa", "Ground", "Cent"};
    private static final double[] SQ_FT = {1, 9, 10.7639, 43560, 107639, 27000, 272.25, 5445, 1350, 2400, 435.6};
    private static final String[] CATEGORIES = {"", "Residential", "Commercial"};

    private final IrxServer server;
    /** Stored as posted: id, user_id, created_time and the post parameters. */
    final List<Map<String, String>> properties = new ArrayList<>();
    final List<Map<String, String>> requirements = new ArrayList<>();
    /** Property photos: id, entity_id, path; a property's first photo is its cover. */
    final List<Map<String, String>> photos = new ArrayList<>();

    ListingApi(IrxServer server) {
        this.server = server;
    }

    @Override
    public JSONObject route(String path, String method, Map<String, String> q, byte[] body, String contentType) throws Exception {
        switch (path) {
            case "/api/properties":
            case "/api/properties/getUserProperties":
            case "/api/properties/show":
            case "/api/properties/update":
            case "/api/properties/delete":
            case "/api/media":
            case "/api/media/delete":
            case "/api/getRequirementsForProperty":
            case "/api/getPropertiesForRequirement":
            case "/api/getRequirementsForPropertiesOfUser":
            case "/api/getPropertiesForRequirementsOfUser":
            case "/api/requirements":
            case "/api/requirements/getUserRequirements":
            case "/api/requirements/update":
            case "/api/requirements/delete":
                break;
            case "/api/users/favourites/get":
                // the favourite properties ("1") and requirements ("2"); other kinds are not listings
                if ("1".equals(q.get("fav_type")) || "2".equals(q.get("fav_type"))) {
                    break;
                }
                return null;
            default:
                return null;
        }
        Map<String, String> user = server.session(q);
        if (user == null) {
            return IrxServer.invalidSession();
        }
        String me = user.get("id");
        switch (path) {
            case "/api/properties":
                if ("POST".equals(method)) {
                    return postProperty(me, q);
                }
                return IrxServer.page(list(properties, me, q, ""), q);
            case "/api/properties/getUserProperties":
                return IrxServer.page(list(properties, me, q, q.getOrDefault("profile_id", "")), q);
            case "/api/properties/show":
            case "/api/properties/update":
                Map<String, String> property = find(properties, q.get("property_id"));
                if (property == null) {
                    return IrxServer.fail("404", "No such property");
                }
                if ("PUT".equals(method)) {
                    return updateProperty(me, property, q);
                }
                return IrxServer.ok(new JSONObject().put("result", record(property, me, true)));
            case "/api/properties/delete":
                return delete(properties, me, q.get("property_id"), "Property deleted");
            case "/api/media":
                return "POST".equals(method) ? uploadPhoto(me, q, body, contentType) : photos(q.getOrDefault("entity_id", ""));
            case "/api/media/delete":
                return deletePhoto(me, q.getOrDefault("media_id", ""));
            case "/api/getRequirementsForProperty":
                return matches(find(properties, q.get("id")), requirements, me, q);
            case "/api/getPropertiesForRequirement":
                return matches(find(requirements, q.get("id")), properties, me, q);
            case "/api/getRequirementsForPropertiesOfUser":
                return leads(properties, requirements, me, q);
            case "/api/getPropertiesForRequirementsOfUser":
                return leads(requirements, properties, me, q);
            case "/api/requirements":
                if ("POST".equals(method)) {
                    return postRequirement(me, q);
                }
                return IrxServer.page(list(requirements, me, q, ""), q);
            case "/api/requirements/getUserRequirements":
                return IrxServer.page(list(requirements, me, q, q.getOrDefault("profile_id", "")), q);
            case "/api/requirements/update":
                Map<String, String> requirement = find(requirements, q.get("requirement_id"));
                if (requirement == null) {
                    return IrxServer.fail("404", "No such requirement");
                }
                if ("PUT".equals(method)) {
                    return updateRequirement(me, requirement, q);
                }
                return IrxServer.ok(new JSONObject().put("result", record(requirement, me, false)));
            case "/api/requirements/delete":
                return delete(requirements, me, q.get("requirement_id"), "Requirement deleted");
            default:
                return favourites(me, q);
        }
    }

    // ---------------------------------------------------------------- properties and requirements

    private static final String[] PROPERTY_KEYS = {"city_id", "location_id", "project_id", "region_id", "category",
            "sub_cat", "type", "budget", "price_unit", "bedroom", "super_area", "size_unit"};
    private static final String[] REQUIREMENT_KEYS = {"city_id", "location_id", "project_id", "region_id", "category",
            "sub_cat", "type", "minbhk", "maxbhk", "minbudget", "maxbudget", "minsize", "maxsize", "size_unit"};

    /** The form's required fields, as its checks ask for them. */
    private static String missing(Map<String, String> q, String... keys) {
        for (String key : keys) {
            if (value(q, key).isEmpty()) {
                return key;
            }
        }
        return value(q, "location_id").isEmpty() && value(q, "project_id").isEmpty() ? "location_id" : null;
    }

    private JSONObject postProperty(String me, Map<String, String> q) throws JSONException {
        String missing = missing(q, "city_id", "category", "sub_cat", "type", "budget", "super_area");
        if (missing != null) {
            return IrxServer.fail("406", "Please send " + missing);
        }
        Map<String, String> property = newRecord(me, q, PROPERTY_KEYS);
        properties.add(0, property);
        if (!value(q, "cdn_url").isEmpty()) {
            addPhoto(property.get("id"), value(q, "cdn_url"));
        }
        return IrxServer.ok(new JSONObject().put("id", property.get("id")).put("property_id", property.get("id"))
                .put("message", "Property posted"));
    }

    private JSONObject updateProperty(String me, Map<String, String> property, Map<String, String> q) throws JSONException {
        if (!me.equals(property.get("user_id"))) {
            return IrxServer.fail("403", "This property is not yours");
        }
        String missing = missing(q, "city_id", "category", "sub_cat", "type", "budget", "super_area");
        if (missing != null) {
            return IrxServer.fail("406", "Please send " + missing);
        }
        for (String key : PROPERTY_KEYS) {
            property.put(key, value(q, key));
        }
        return IrxServer.ok(new JSONObject().put("id", property.get("id")).put("message", "Property updated"));
    }

    private JSONObject postRequirement(String me, Map<String, String> q) throws JSONException {
        String missing = missing(q, "city_id", "category", "sub_cat", "type", "maxbudget");
        if (missing != null) {
            return IrxServer.fail("406", "Please send " + missing);
        }
        Map<String, String> requirement = newRecord(me, q, REQUIREMENT_KEYS);
        requirements.add(0, requirement);
        return IrxServer.ok(new JSONObject().put("id", requirement.get("id")).put("requirement_id", requirement.get("id"))
                .put("message", "Requirement posted"));
    }

    private JSONObject updateRequirement(String me, Map<String, String> requirement, Map<String, String> q) throws JSONException {
        if (!me.equals(requirement.get("user_id"))) {
            return IrxServer.fail("403", "This requirement is not yours");
        }
        String missing = missing(q, "city_id", "category", "sub_cat", "type", "maxbudget");
        if (missing != null) {
            return IrxServer.fail("406", "Please send " + missing);
        }
        for (String key : REQUIREMENT_KEYS) {
            requirement.put(key, value(q, key));
        }
        return IrxServer.ok(new JSONObject().put("id", requirement.get("id")).put("message", "Requirement updated"));
    }

    private Map<String, String> newRecord(String me, Map<String, String> q, String[] keys) {
        Map<String, String> record = new HashMap<>();
        for (String key : keys) {
            record.put(key, value(q, key));
        }
        record.put("id", server.newId());
        record.put("user_id", me);
        record.put("created_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        return record;
    }

    private JSONObject delete(List<Map<String, String>> store, String me, String id, String message) throws JSONException {
        Map<String, String> record = find(store, id);
        if (record == null) {
            return IrxServer.fail("404", "No such record");
        }
        if (!me.equals(record.get("user_id"))) {
            return IrxServer.fail("403", "This record is not yours");
        }
        store.remove(record);
        if (store == properties) {
            photos.removeIf(p -> p.get("entity_id").equals(id));
        }
        return IrxServer.ok(new JSONObject().put("message", message));
    }

    private static Map<String, String> find(List<Map<String, String>> store, String id) {
        for (Map<String, String> record : store) {
            if (record.get("id").equals(id)) {
                return record;
            }
        }
        return null;
    }

    /** A list: the owner's records (any city), or all records the query's search and filter keys match. */
    private List<JSONObject> list(List<Map<String, String>> store, String me, Map<String, String> q, String owner)
            throws JSONException {
        boolean ofProperties = store == properties;
        Map<String, String> filter = ofProperties ? filter(q, "minPrice", "maxPrice") : filter(q, "minbudget", "maxbudget");
        String keyword = value(q, "keyword").toLowerCase(Locale.ENGLISH);
        List<JSONObject> records = new ArrayList<>();
        for (Map<String, String> stored : store) {
            boolean listed = owner.isEmpty()
                    ? matches(ofProperties ? propertyFacts(stored) : requirementFacts(stored), filter)
                    : owner.equals(stored.get("user_id"));
            JSONObject record = listed ? record(stored, me, ofProperties) : null;
            if (record != null && (keyword.isEmpty() || words(record).contains(keyword))) {
                records.add(record);
            }
        }
        return records;
    }

    /** How many records of the store the user holds. */
    int count(List<Map<String, String>> store, String userId) {
        int count = 0;
        for (Map<String, String> stored : store) {
            if (stored.get("user_id").equals(userId)) {
                count++;
            }
        }
        return count;
    }

    /** Whether one of the user's properties meets the list filter of the query (the agent filter). */
    boolean hasMatchingProperty(String userId, Map<String, String> q) {
        Map<String, String> filter = filter(q, "minPrice", "maxPrice");
        for (Map<String, String> property : properties) {
            if (property.get("user_id").equals(userId) && matches(propertyFacts(property), filter)) {
                return true;
            }
        }
        return false;
    }

    /** The records of the other store that match this one, by the lists' rule; other agents' only. */
    private JSONObject matches(Map<String, String> of, List<Map<String, String>> store, String me, Map<String, String> q)
            throws JSONException {
        if (of == null) {
            return IrxServer.fail("404", "No such record");
        }
        boolean ofProperty = store == requirements;
        List<JSONObject> records = new ArrayList<>();
        for (Map<String, String> other : store) {
            if (other.get("user_id").equals(of.get("user_id"))) {
                continue;
            }
            boolean match = ofProperty ? matches(propertyFacts(of), requirementFacts(other))
                    : matches(propertyFacts(other), requirementFacts(of));
            if (match) {
                records.add(record(other, me, !ofProperty));
            }
        }
        return IrxServer.page(records, q);
    }

    /**
     * My leads: the other agents' records of the store that match any of the user's own records
     * (of the other kind), by the same rule as the matching of one record; each listed once.
     */
    private JSONObject leads(List<Map<String, String>> mine, List<Map<String, String>> store, String me,
                             Map<String, String> q) throws JSONException {
        boolean ofProperties = store == properties;
        List<JSONObject> records = new ArrayList<>();
        for (Map<String, String> other : store) {
            if (other.get("user_id").equals(me)) {
                continue;
            }
            for (Map<String, String> own : mine) {
                if (own.get("user_id").equals(me) && (ofProperties ? matches(propertyFacts(other), requirementFacts(own))
                        : matches(propertyFacts(own), requirementFacts(other)))) {
                    records.add(record(other, me, ofProperties));
                    break;
                }
            }
        }
        return IrxServer.page(records, q);
    }

    /** The user's favourites of the type that still exist. */
    private JSONObject favourites(String me, Map<String, String> q) throws JSONException {
        String type = value(q, "fav_type");
        List<JSONObject> records = new ArrayList<>();
        for (Map<String, String> favourite : server.favourites) {
            Map<String, String> record = favourite.get("user_id").equals(me) && favourite.get("fav_type").equals(type)
                    ? find("1".equals(type) ? properties : requirements, favourite.get("entity_id")) : null;
            if (record != null) {
                records.add(record(record, me, "1".equals(type)));
            }
        }
        return IrxServer.page(records, q);
    }

    // ---------------------------------------------------------------- the matching rule

    /** A property's facts: each range is its one value; bedrooms only where it has them. */
    private static Map<String, String> propertyFacts(Map<String, String> p) {
        Map<String, String> facts = place(p);
        facts.put("side", side(p.get("type")));
        facts.put("min_budget", p.get("budget"));
        facts.put("max_budget", p.get("budget"));
        facts.put("min_area", sqFt(p.get("super_area"), p.get("size_unit")));
        facts.put("max_area", facts.get("min_area"));
        facts.put("min_bhk", p.get("bedroom"));
        facts.put("max_bhk", p.get("bedroom"));
        return facts;
    }

    private static Map<String, String> requirementFacts(Map<String, String> r) {
        Map<String, String> facts = place(r);
        facts.put("side", side(r.get("type")));
        facts.put("min_budget", r.get("minbudget"));
        facts.put("max_budget", r.get("maxbudget"));
        facts.put("min_area", sqFt(r.get("minsize"), r.get("size_unit")));
        facts.put("max_area", sqFt(r.get("maxsize"), r.get("size_unit")));
        facts.put("min_bhk", r.get("minbhk"));
        facts.put("max_bhk", r.get("maxbhk"));
        return facts;
    }

    /** A list filter, from the keys the PropertySearch and LeadSearch beans send. */
    private static Map<String, String> filter(Map<String, String> q, String minPrice, String maxPrice) {
        Map<String, String> facts = new HashMap<>();
        facts.put("city", value(q, "city_id"));
        facts.put("project", value(q, "project_id"));
        facts.put("locality", value(q, "location_id"));
        facts.put("category", value(q, "category_id"));
        facts.put("subcategory", value(q, "sub_cat"));
        facts.put("side", side(value(q, "buy_rent")));
        facts.put("min_budget", value(q, minPrice));
        facts.put("max_budget", value(q, maxPrice));
        facts.put("min_area", sqFt(value(q, "minsize"), value(q, "size_unit")));
        facts.put("max_area", sqFt(value(q, "maxsize"), value(q, "size_unit")));
        facts.put("min_bhk", value(q, "minbhk"));
        facts.put("max_bhk", value(q, "maxbhk"));
        return facts;
    }

    private static Map<String, String> place(Map<String, String> r) {
        Map<String, String> facts = new HashMap<>();
        facts.put("city", value(r, "city_id"));
        facts.put("project", value(r, "project_id"));
        facts.put("locality", locality(r));
        facts.put("category", value(r, "category"));
        facts.put("subcategory", value(r, "sub_cat"));
        return facts;
    }

    /** Codes 1 (buy) and 2 (sell) are the two sides of a sale; 3 is rent; anything else is either. */
    private static String side(String type) {
        return "1".equals(type) || "2".equals(type) ? "sale" : "3".equals(type) ? "rent" : "";
    }

    /**
     * Whether the item (a property or requirement) meets the criteria (a requirement or a list
     * filter). Each criterion counts only when given: the city, the project (else the locality,
     * a project's being its locality's), category, subcategory and side, each one of the given
     * (comma-separated) values; budget, area and bedrooms overlap the given range.
     */
    static boolean matches(Map<String, String> item, Map<String, String> criteria) {
        String[] keys = criteria.get("project").isEmpty()
                ? new String[]{"city", "locality", "category", "subcategory", "side"}
                : new String[]{"city", "project", "category", "subcategory", "side"};
        for (String key : keys) {
            if (!criteria.get(key).isEmpty() && !oneOf(item.get(key), criteria.get(key))) {
                return false;
            }
        }
        return overlap(item, criteria, "budget") && overlap(item, criteria, "area") && overlap(item, criteria, "bhk");
    }

    private static boolean oneOf(String value, String values) {
        for (String v : values.split(",")) {
            if (v.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the item's range meets the criteria's; an item without the figure meets no bound. */
    private static boolean overlap(Map<String, String> item, Map<String, String> criteria, String figure) {
        Double min = number(criteria.get("min_" + figure));
        Double max = number(criteria.get("max_" + figure));
        Double itemMin = number(item.get("min_" + figure));
        Double itemMax = number(item.get("max_" + figure));
        if (min == null && max == null) {
            return true;
        }
        if (itemMin == null && itemMax == null) {
            return false;
        }
        return (min == null || itemMax == null || itemMax >= min) && (max == null || itemMin == null || itemMin <= max);
    }

    /** A figure, or null when none is given ("0" and "" mean no bound, as the forms send them). */
    private static Double number(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return d == 0 ? null : d;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String sqFt(String area, String unit) {
        Double a = number(area == null ? "" : area);
        if (a == null) {
            return "";
        }
        int code = unitCode(unit);
        return String.valueOf(a * SQ_FT[code]);
    }

    private static int unitCode(String unit) {
        try {
            int code = Integer.parseInt(unit);
            return code >= 0 && code < SQ_FT.length ? code : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String locality(Map<String, String> r) {
        String locality = value(r, "location_id");
        return locality.isEmpty() ? PlacesApi.parent(PlacesApi.PROJECTS, value(r, "project_id")) : locality;
    }

    // ---------------------------------------------------------------- photos

    private void addPhoto(String propertyId, String path) {
        Map<String, String> photo = new HashMap<>();
        photo.put("id", server.newId());
        photo.put("entity_id", propertyId);
        photo.put("path", path);
        photos.add(photo);
    }

    private List<Map<String, String>> photosOf(String propertyId) {
        List<Map<String, String>> of = new ArrayList<>();
        for (Map<String, String> photo : photos) {
            if (photo.get("entity_id").equals(propertyId)) {
                of.add(photo);
            }
        }
        return of;
    }

    /** The list screens tell "no photos" by the message "Data not found". */
    private JSONObject photos(String propertyId) throws JSONException {
        JSONArray results = new JSONArray();
        for (Map<String, String> photo : photosOf(propertyId)) {
            results.put(new JSONObject().put("id", photo.get("id")).put("path", photo.get("path")));
        }
        return IrxServer.ok(new JSONObject().put("message", results.length() == 0 ? "Data not found" : "")
                .put("results", results));
    }

    /** Keeps the sent file on the image host and adds it to the owner's property. */
    private JSONObject uploadPhoto(String me, Map<String, String> q, byte[] body, String contentType) throws JSONException {
        Map<String, String> property = find(properties, q.get("entity_id"));
        if (property == null || !me.equals(property.get("user_id"))) {
            return IrxServer.fail("403", "No property of yours to add photos to");
        }
        if (contentType == null || !contentType.contains("boundary=")) {
            return IrxServer.fail("406", "No file sent");
        }
        JSONObject stored = server.upload(body, contentType);
        if (!stored.has("data") || !stored.getJSONObject("data").has("fileurl")) {
            return IrxServer.fail("406", "No file sent");
        }
        addPhoto(property.get("id"), stored.getJSONObject("data").getString("fileurl"));
        Map<String, String> photo = photos.get(photos.size() - 1);
        return IrxServer.ok(new JSONObject().put("message", "Image uploaded").put("media_id", photo.get("id"))
                .put("media_url", photo.get("path")));
    }

    private JSONObject deletePhoto(String me, String mediaId) throws JSONException {
        Map<String, String> photo = find(photos, mediaId);
        Map<String, String> property = photo == null ? null : find(properties, photo.get("entity_id"));
        if (property == null || !me.equals(property.get("user_id"))) {
            return IrxServer.fail("404", "No such photo of yours");
        }
        photos.remove(photo);
        return IrxServer.ok(new JSONObject().put("message", "Image deleted"));
    }

    // ---------------------------------------------------------------- records as the screens read them

    private JSONObject record(Map<String, String> r, String viewer, boolean property) throws JSONException {
        JSONObject o = new JSONObject();
        String category = value(r, "category");
        String subcategory = PlacesApi.name(PlacesApi.SUBCATEGORIES, value(r, "sub_cat"));
        String unit = AREA_UNITS[unitCode(value(r, "size_unit"))];
        String type = value(r, "type");
        o.put("id", r.get("id"));
        o.put("sys_id", (property ? "PR" : "RQ") + r.get("id"));
        o.put("user_id", r.get("user_id"));
        o.put("created_time", r.get("created_time"));
        o.put("category_id", category);
        o.put("category", "1".equals(category) || "2".equals(category) ? CATEGORIES[Integer.parseInt(category)] : "");
        o.put("sub_cat_id", value(r, "sub_cat"));
        o.put("sub_cat", subcategory);
        o.put("type_id", type);
        o.put("type", "3".equals(type) ? "Rent" : property ? "Sell" : "Buy");
        o.put("size_unit_id", value(r, "size_unit"));
        o.put("size_unit", unit);
        if (property) {
            String bedroom = value(r, "bedroom");
            o.put("bedroom", bedroom);
            o.put("budget", value(r, "budget"));
            o.put("price_unit", value(r, "price_unit"));
            o.put("super_area", value(r, "super_area"));
            o.put("title", (bedroom.isEmpty() ? "" : bedroom + " BHK ") + subcategory + ("3".equals(type) ? " for Rent" : " for Sale"));
            List<Map<String, String>> photos = photosOf(r.get("id"));
            o.put("photo_url", photos.isEmpty() ? "" : photos.get(0).get("path"));
        } else {
            for (String key : new String[]{"minbhk", "maxbhk", "minbudget", "maxbudget", "minsize", "maxsize"}) {
                o.put(key, value(r, key));
            }
            String bhk = range(value(r, "minbhk"), value(r, "maxbhk"));
            o.put("bedroom", bhk);
            o.put("budget", range(value(r, "minbudget"), value(r, "maxbudget")));
            String area = range(value(r, "minsize"), value(r, "maxsize"));
            o.put("super_area", area.isEmpty() ? "null" : area + " " + unit);
            o.put("title", (bhk.isEmpty() ? "" : bhk + " BHK ") + subcategory + ("3".equals(type) ? " to rent" : " to buy"));
        }
        String cityId = value(r, "city_id");
        String localityId = locality(r);
        String projectId = value(r, "project_id");
        o.put("city_id", cityId);
        o.put("city_name", PlacesApi.name(PlacesApi.CITIES, cityId));
        o.put("city", new JSONObject().put("id", cityId).put("name", PlacesApi.name(PlacesApi.CITIES, cityId)));
        o.put("location", new JSONObject().put("id", localityId).put("name", PlacesApi.name(PlacesApi.LOCALITIES, localityId)));
        o.put("project", new JSONObject().put("id", projectId).put("name", PlacesApi.name(PlacesApi.PROJECTS, projectId)));
        o.put("agent", agent(r.get("user_id")));
        o.put("fav_id", server.favouriteId(viewer, property ? "1" : "2", r.get("id")));
        return o;
    }

    private JSONObject agent(String id) throws JSONException {
        Map<String, String> user = server.findUser("id", id);
        JSONObject agent = new JSONObject().put("id", id);
        for (String key : new String[]{"contact_name", "company_name", "mobile_number", "email_address", "photo_url", "status"}) {
            agent.put(key, user == null ? "" : user.getOrDefault(key, ""));
        }
        return agent;
    }

    /** The text a keyword is looked for in. */
    private static String words(JSONObject record) throws JSONException {
        return (record.getString("title") + " " + record.getString("sys_id") + " " + record.getJSONObject("location").getString("name")
                + " " + record.getJSONObject("project").getString("name") + " " + record.getJSONObject("agent").getString("contact_name")
                + " " + record.getJSONObject("agent").getString("company_name")).toLowerCase(Locale.ENGLISH);
    }

    private static String range(String min, String max) {
        return min.isEmpty() || min.equals(max) ? max : max.isEmpty() ? min : min + " - " + max;
    }

    private static String value(Map<String, String> m, String key) {
        String v = m.get(key);
        return v == null || "null".equals(v) ? "" : v.trim();
    }
}
