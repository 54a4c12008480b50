/*
 * Part of the replacement backend (IrxServer): the account's own endpoints. It saves the profile
 * from the account settings (users/update), answers the conversation and chat lists that the app
 * asks for at the bare base URL, built from the messages IrxServer stores from sendMsg, and asks
 * old app versions to update (the server's minimumApi and latestApi against the "api" sent).
 */
package com.fentarex.irx.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AccountApi implements IrxServer.Api {

    private final IrxServer server;

    AccountApi(IrxServer server) {
        this.server = server;
    }

    @Override
    public JSONObject route(String path, String method, Map<String, String> q, byte[] body, String contentType) throws Exception {
        switch (path) {
            case "/api/users/update":
                return update(q);
            case "/api/":
                // The chat list names the other agent; the conversation list does not.
                return q.containsKey("agent_id") ? chat(q) : conversations(q);
        }
        return null;
    }

    /** Saves the profile as the form sends it; a new photo comes as cdn_url. */
    private JSONObject update(Map<String, String> q) throws JSONException {
        Map<String, String> user = server.session(q);
        if (user == null) {
            return IrxServer.invalidSession();
        }
        Map<String, String> email = server.findUser("email_address", q.get("email_address"));
        Map<String, String> mobile = server.findUser("mobile_number", q.get("mobile_number"));
        if ((email != null && email != user) || (mobile != null && mobile != user)) {
            return IrxServer.fail("406", "Email or mobile is already registered");
        }
        for (String key : new String[]{"contact_name", "company_name", "email_address", "mobile_number",
                "address1", "facebook_id", "facebook_token", "city_id", "location_id"}) {
            user.put(key, q.getOrDefault(key, ""));
        }
        user.put("city_name", PlacesApi.name(PlacesApi.CITIES, user.get("city_id")));
        user.put("location_name", PlacesApi.name(PlacesApi.LOCALITIES, user.get("location_id")));
        if (!q.getOrDefault("cdn_url", "").isEmpty()) {
            user.put("photo_url", q.get("cdn_url"));
        }
        return IrxServer.ok(new JSONObject().put("message", "Profile updated"));
    }

    /** Messages between two agents (to_type "Agent"), oldest first. */
    private List<Map<String, String>> messagesWith(String userId, String otherId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> m : server.messages) {
            if ("Agent".equals(m.get("to_type")) && (otherId == null
                    ? userId.equals(m.get("from_id")) || userId.equals(m.get("to_id"))
                    : userId.equals(m.get("from_id")) && otherId.equals(m.get("to_id"))
                    || otherId.equals(m.get("from_id")) && userId.equals(m.get("to_id")))) {
                list.add(m);
            }
        }
        return list;
    }

    /** One row per agent the user has messages with, newest first: that agent and the last message. */
    private JSONObject conversations(Map<String, String> q) throws JSONException {
        Map<String, String> user = server.session(q);
        if (user == null) {
            return IrxServer.invalidSession();
        }
        String me = user.get("id");
        Map<String, JSONObject> rows = new LinkedHashMap<>();
        for (Map<String, String> m : messagesWith(me, null)) {
            boolean mine = me.equals(m.get("from_id"));
            String other = mine ? m.get("to_id") : m.get("from_id");
            Map<String, String> agent = server.findUser("id", other);
            boolean unseen = rows.containsKey(other) && rows.get(other).optInt("unseen") == 1
                    || !mine && !"1".equals(m.get("seen"));
            rows.remove(other);
            rows.put(other, new JSONObject().put("from_id", other)
                    .put("from_name", agent != null ? agent.getOrDefault("contact_name", "") : m.get(mine ? "to_name" : "from_name"))
                    .put("image_url", agent != null ? agent.getOrDefault("photo_url", "") : "")
                    .put("message", m.get("text")).put("unseen", unseen ? 1 : 0));
        }
        List<JSONObject> list = new ArrayList<>(rows.values());
        Collections.reverse(list);
        return withRecordList(IrxServer.page(list, q));
    }

    /** The messages with one agent, a page counted from the newest, oldest first; they are seen now. */
    private JSONObject chat(Map<String, String> q) throws JSONException {
        Map<String, String> user = server.session(q);
        if (user == null) {
            return IrxServer.invalidSession();
        }
        List<JSONObject> list = new ArrayList<>();
        for (Map<String, String> m : messagesWith(user.get("id"), q.get("agent_id"))) {
            if (m.get("to_id").equals(user.get("id"))) {
                m.put("seen", "1");
            }
            list.add(new JSONObject().put("id", m.get("id")).put("from_id", m.get("from_id"))
                    .put("from_name", m.get("from_name")).put("time", m.get("time")).put("message", m.get("text")));
        }
        Collections.reverse(list);
        JSONObject answer = IrxServer.page(list, q);
        JSONArray page = answer.getJSONObject("response").getJSONObject("data").getJSONArray("results");
        JSONArray oldestFirst = new JSONArray();
        for (int i = page.length() - 1; i >= 0; i--) {
            oldestFirst.put(page.get(i));
        }
        answer.getJSONObject("response").getJSONObject("data").put("results", oldestFirst);
        return withRecordList(answer);
    }

    /** The chat list reads the records at the top as RECORD_LIST; the conversation list reads either. */
    private static JSONObject withRecordList(JSONObject answer) throws JSONException {
        return answer.put("RECORD_LIST", answer.getJSONObject("response").getJSONObject("data").getJSONArray("results"));
    }

    /**
     * Asks an app whose "api" is older than the server's minimum to update (the api header, which
     * forces it), and one older than the latest to consider it (status_code 1002).
     */
    static void askForUpdate(IrxServer server, Map<String, String> q, JSONObject answer, Map<String, List<String>> headers) {
        int api;
        try {
            api = Integer.parseInt(q.getOrDefault("api", ""));
        } catch (NumberFormatException e) {
            return;
        }
        if (api < server.minimumApi) {
            headers.put("api", Collections.singletonList(String.valueOf(server.latestApi)));
        } else if (api < server.latestApi) {
            JSONObject status = answer.optJSONObject("response") != null ? answer.optJSONObject("response") : answer;
            if (!status.has("status_code")) {
                try {
                    status.put("status_code", "1002");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
