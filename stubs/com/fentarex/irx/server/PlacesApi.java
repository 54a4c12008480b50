/*
 * Part of the replacement backend (IrxServer): the places and categories the pickers search. It
 * stands for the second API's cities, locality and project suggestions, the own backend's
 * subcategories, and the old endpoint's drop-down lists (cities, localities, agents), answering
 * each search from its small gazetteer and the server's users.
 */
package com.fentarex.irx.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class PlacesApi implements IrxServer.Api {

    /** id, name; the ids of the app's own fixed city lists (filters, post forms) */
    static final String[][] CITIES = {{"1047", "Mumbai"}, {"1049", "Pune"}, {"1061", "Bangalore"}, {"1001", "Delhi"}};
    /** id, name, city id */
    static final String[][] LOCALITIES = {{"11", "Andheri", "1047"}, {"12", "Bandra", "1047"}, {"13", "Powai", "1047"},
            {"21", "Kothrud", "1049"}, {"22", "Baner", "1049"}, {"31", "Whitefield", "1061"}, {"32", "Koramangala", "1061"},
            {"41", "Dwarka", "1001"}, {"42", "Saket", "1001"}};
    /** id, name, locality id */
    static final String[][] PROJECTS = {{"101", "Lake Homes", "13"}, {"102", "Sunrise Towers", "11"},
            {"103", "Green Park", "22"}, {"104", "Tech Meadows", "31"}};
    /** id, name, category id ("1" residential, "2" commercial) */
    static final String[][] SUBCATEGORIES = {{"1", "Apartment", "1"}, {"2", "Villa", "1"}, {"3", "Plot", "1"},
            {"4", "Office", "2"}, {"5", "Shop", "2"}, {"6", "Warehouse", "2"}};

    private final IrxServer server;

    PlacesApi(IrxServer server) {
        this.server = server;
    }

    @Override
    public JSONObject route(String path, String method, Map<String, String> q, byte[] body, String contentType) throws Exception {
        switch (path) {
            case "/qdp/realestate/v1/cities":
                return cities();
            case "/qdp/realestate/v1/search/localitySuggest":
                return localities(q.getOrDefault("query", ""), q.getOrDefault("cityId", ""));
            case "/qdp/realestate/v1/search/completionSuggest":
                return completions(q.getOrDefault("term", ""), q.getOrDefault("cityId", ""));
            case "/api/projects/getSubCategories":
                return subcategories(q);
            case "/irx":
                return "IRX_DD_LIST_".equals(q.get("Action")) ? dropDown(q) : null;
        }
        return null;
    }

    static String name(String[][] table, String id) {
        for (String[] row : table) {
            if (row[0].equals(id)) {
                return row[1];
            }
        }
        return "";
    }

    /** The row's parent id (a locality's city, a project's locality), or "". */
    static String parent(String[][] table, String id) {
        for (String[] row : table) {
            if (row[0].equals(id)) {
                return row[2];
            }
        }
        return "";
    }

    private static boolean matches(String name, String term) {
        return name.toLowerCase().contains(term.trim().toLowerCase());
    }

    /** Both shapes the callers read: the city lists, and the suggestion list. */
    private JSONObject cities() throws JSONException {
        JSONArray all = new JSONArray();
        JSONArray data = new JSONArray();
        for (String[] city : CITIES) {
            all.put(new JSONObject().put("id", city[0]).put("name", city[1]));
            data.put(new JSONObject().put("id", city[0]).put("title", city[1]).put("cityId", city[0]).put("city_name", city[1]));
        }
        return new JSONObject().put("allCities", all).put("topCities", all).put("message", "success").put("data", data);
    }

    private JSONObject localities(String term, String cityId) throws JSONException {
        JSONArray data = new JSONArray();
        for (String[] locality : LOCALITIES) {
            if ((cityId.isEmpty() || locality[2].equals(cityId)) && matches(locality[1], term)) {
                data.put(new JSONObject().put("id", locality[0]).put("title", locality[1]).put("cityId", locality[2])
                        .put("city_name", name(CITIES, locality[2])));
            }
        }
        return new JSONObject().put("message", "success").put("data", data);
    }

    /**
     * Localities and projects of the city whose names hold the term, in both shapes the callers read;
     * the city's own name as the term (the feed's post form) asks for all of them.
     */
    private JSONObject completions(String term, String cityId) throws JSONException {
        if (!cityId.isEmpty() && term.trim().equalsIgnoreCase(name(CITIES, cityId))) {
            term = "";
        }
        JSONArray localities = new JSONArray();
        JSONArray projects = new JSONArray();
        JSONArray results = new JSONArray();
        for (String[] locality : LOCALITIES) {
            if ((cityId.isEmpty() || locality[2].equals(cityId)) && matches(locality[1], term)) {
                localities.put(new JSONObject().put("id", locality[0]).put("name", locality[1]));
                results.put(result("", "", locality[0], locality[1], locality[2]));
            }
        }
        for (String[] project : PROJECTS) {
            String city = parent(LOCALITIES, project[2]);
            if ((cityId.isEmpty() || city.equals(cityId)) && matches(project[1], term)) {
                projects.put(new JSONObject().put("id", project[0]).put("name", project[1])
                        .put("locality", name(LOCALITIES, project[2])));
                results.put(result(project[0], project[1], project[2], name(LOCALITIES, project[2]), city));
            }
        }
        return new JSONObject().put("message", "success")
                .put("data", new JSONObject().put("localities", localities).put("projects", projects))
                .put("response", new JSONObject().put("status", "success").put("data", new JSONObject().put("results", results)));
    }

    private static JSONObject result(String projectId, String projectName, String localityId, String localityName,
                                     String cityId) throws JSONException {
        return new JSONObject().put("p_id", projectId).put("p_name", projectName).put("l_id", localityId)
                .put("l_name", localityName).put("city_id", cityId).put("city_name", name(CITIES, cityId));
    }

    private JSONObject subcategories(Map<String, String> q) throws JSONException {
        String category = q.getOrDefault("category_id", "1");
        JSONArray results = new JSONArray();
        for (String[] sub : SUBCATEGORIES) {
            if (sub[2].equals(category) && matches(sub[1], q.getOrDefault("keyword", ""))) {
                results.put(new JSONObject().put("sub_id", sub[0]).put("sub_name", sub[1]));
            }
        }
        return IrxServer.ok(new JSONObject().put("results", results));
    }

    /** The old drop-down lists: cities, a city's localities, or agents, by name; both list shapes. */
    private JSONObject dropDown(Map<String, String> q) throws JSONException {
        String type = q.getOrDefault("type", "");
        String term = q.getOrDefault("q", "");
        JSONArray list = new JSONArray();
        JSONArray records = new JSONArray();
        if ("AGENT".equals(type)) {
            synchronized (server) {
                for (Map<String, String> user : server.users) {
                    if (matches(user.getOrDefault("contact_name", ""), term)) {
                        add(list, records, user.get("id"), user.get("contact_name"), user.getOrDefault("company_name", ""), type);
                    }
                }
            }
        } else {
            String parent = q.getOrDefault("parent", "");
            for (String[] row : "CITY".equals(type) ? CITIES : LOCALITIES) {
                if (matches(row[1], term) && ("CITY".equals(type) || parent.isEmpty() || row[2].equals(parent))) {
                    add(list, records, row[0], row[1], "", type);
                }
            }
        }
        return new JSONObject().put("LIST", list).put("RECORD_LIST", records);
    }

    private static void add(JSONArray list, JSONArray records, String id, String name, String desc, String type) throws JSONException {
        list.put(new JSONObject().put("_id", id).put("name", name));
        records.put(new JSONObject().put("id", id).put("name", name).put("title", name).put("desc", desc).put("type", type));
    }
}
