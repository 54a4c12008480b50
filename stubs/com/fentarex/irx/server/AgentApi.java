/*
 * Part of the replacement backend (IrxServer): the agents. It lists the server's users as agents
 * (paged, by the search city, the keyword and the agent filter), keeps each user's network (the
 * agents they added), answers the profile's network state for the viewer, and takes the
 * invitations the old endpoint sends for contacts. An agent who linked Facebook counts as
 * verified. The filter's property criteria are met by an agent's own properties, and the property
 * and requirement counts are the agent's listings (ListingApi's store).
 */
package com.fentarex.irx.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AgentApi implements IrxServer.Api {

    /** The agent filter's keys that describe properties, sent with pf=1. */
    private static final String[] PROPERTY_KEYS = {"project_id", "location_id", "category_id", "sub_cat", "buy_rent",
            "minsize", "maxsize", "minPrice", "maxPrice", "minbhk", "maxbhk"};

    private final IrxServer server;
    /** Networks: id, user_id (whose network), connection_id (the agent added). */
    final List<Map<String, String>> connections = new ArrayList<>();
    /** Invitations sent: id, user_id, mode ("sms" or "email"), contact (the number or address). */
    final List<Map<String, String>> invitations = new ArrayList<>();

    AgentApi(IrxServer server) {
        this.server = server;
    }

    @Override
    public JSONObject route(String path, String method, Map<String, String> q, byte[] body, String contentType) throws Exception {
        switch (path) {
            case "/api/agents":
                return agents(q);
            case "/api/user/connections":
                return network(q);
            case "/api/users/connections":
                return connect(q, true);
            case "/api/users/connections/delete":
                return connect(q, false);
            case "/irx":
                return "IRX_INVITATION".equals(q.get("Action")) ? invite(q) : null;
        }
        return null;
    }

    /** The agents other than the viewer in the search city that match the keyword and the filter. */
    private JSONObject agents(Map<String, String> q) throws JSONException {
        Map<String, String> me = server.session(q);
        if (me == null) {
            return IrxServer.invalidSession();
        }
        String city = q.getOrDefault("city_id", "");
        List<JSONObject> records = new ArrayList<>();
        for (Map<String, String> agent : new ArrayList<>(server.users)) {
            if (agent != me && (city.isEmpty() || city.equals(agent.get("city_id"))) && hasKeyword(agent, q)
                    && (!"1".equals(q.get("pf")) || !hasPropertyCriteria(q) || hasMatchingProperty(agent, q))) {
                records.add(record(me, agent));
            }
        }
        return IrxServer.page(records, q);
    }

    /** The viewer's network, in the order the agents were added; the keyword narrows it. */
    private JSONObject network(Map<String, String> q) throws JSONException {
        Map<String, String> me = server.session(q);
        if (me == null) {
            return IrxServer.invalidSession();
        }
        List<JSONObject> records = new ArrayList<>();
        for (Map<String, String> c : connections) {
            Map<String, String> agent = server.findUser("id", c.get("connection_id"));
            if (c.get("user_id").equals(me.get("id")) && agent != null && hasKeyword(agent, q)) {
                records.add(record(me, agent));
            }
        }
        return IrxServer.page(records, q);
    }

    /** Adds the agent to the viewer's network (net_id the connection's id) or removes it (net_id ""). */
    private JSONObject connect(Map<String, String> q, boolean add) throws JSONException {
        Map<String, String> me = server.session(q);
        if (me == null) {
            return IrxServer.invalidSession();
        }
        Map<String, String> agent = server.findUser("id", q.get("connection_id"));
        if (agent == null) {
            return IrxServer.fail("404", "No such agent");
        }
        if (agent == me) {
            return IrxServer.fail("406", "You cannot add yourself to your network");
        }
        String netId = netId(me, agent);
        if (!add) {
            connections.removeIf(c -> c.get("id").equals(netId));
            return IrxServer.ok(new JSONObject().put("net_id", ""));
        }
        if (!netId.isEmpty()) {
            return IrxServer.ok(new JSONObject().put("net_id", netId));
        }
        Map<String, String> c = new HashMap<>();
        c.put("id", server.newId());
        c.put("user_id", me.get("id"));
        c.put("connection_id", agent.get("id"));
        connections.add(c);
        return IrxServer.ok(new JSONObject().put("net_id", c.get("id")));
    }

    /** The old endpoint's invitation: the mode names the parameter that holds the contact. */
    private JSONObject invite(Map<String, String> q) throws JSONException {
        Map<String, String> session = new HashMap<>();
        session.put("token", q.getOrDefault("TOKEN", ""));
        session.put("user_id", q.getOrDefault("MY_ID", ""));
        Map<String, String> me = server.session(session);
        if (me == null) {
            return IrxServer.invalidSession();
        }
        String mode = q.containsKey("email") ? "email" : "sms";
        String contact = q.getOrDefault(mode, "").trim();
        if (contact.isEmpty()) {
            return new JSONObject().put("message", "No number or address to invite");
        }
        Map<String, String> invitation = new HashMap<>();
        invitation.put("id", server.newId());
        invitation.put("user_id", me.get("id"));
        invitation.put("mode", mode);
        invitation.put("contact", contact);
        invitations.add(invitation);
        return new JSONObject().put("INVITATION", new JSONObject(invitation));
    }

    /** The viewer's network state of the profile's agent (IrxServer.profile). */
    void profile(Map<String, String> viewer, Map<String, String> agent, JSONObject result) throws JSONException {
        result.put("net_id", viewer == null ? "" : netId(viewer, agent));
    }

    /** The id of the viewer's connection to the agent, or "". */
    private String netId(Map<String, String> viewer, Map<String, String> agent) {
        for (Map<String, String> c : connections) {
            if (c.get("user_id").equals(viewer.get("id")) && c.get("connection_id").equals(agent.get("id"))) {
                return c.get("id");
            }
        }
        return "";
    }

    private JSONObject record(Map<String, String> viewer, Map<String, String> agent) throws JSONException {
        JSONObject record = new JSONObject();
        for (String key : new String[]{"id", "contact_name", "company_name", "mobile_number", "email_address",
                "address1", "address2", "photo_url"}) {
            record.put(key, agent.getOrDefault(key, ""));
        }
        record.put("city", new JSONObject().put("id", agent.getOrDefault("city_id", "")).put("name", agent.getOrDefault("city_name", "")));
        record.put("location", new JSONObject().put("id", agent.getOrDefault("location_id", ""))
                .put("name", agent.getOrDefault("location_name", "")));
        boolean verified = !agent.getOrDefault("facebook_id", "").isEmpty();
        JSONArray details = new JSONArray();
        if (verified) {
            details.put(detail("phone", agent.getOrDefault("mobile_number", "")));
            details.put(detail("email", agent.getOrDefault("email_address", "")));
            if (!agent.getOrDefault("location_name", "").isEmpty()) {
                details.put(detail("location", agent.get("location_name") + ", " + agent.getOrDefault("city_name", "")));
            }
            details.put(detail("facebook", "Facebook"));
        }
        record.put("status", verified ? "Verified" : "");
        record.put("verified", details);
        int count = 0;
        for (Map<String, String> c : connections) {
            if (c.get("user_id").equals(agent.get("id"))) {
                count++;
            }
        }
        record.put("conn_count", String.valueOf(count));
        ListingApi listings = server.api(ListingApi.class);
        record.put("prop_count", String.valueOf(listings.count(listings.properties, agent.get("id"))));
        record.put("req_count", String.valueOf(listings.count(listings.requirements, agent.get("id"))));
        record.put("net_id", netId(viewer, agent));
        return record;
    }

    private static JSONObject detail(String key, String value) throws JSONException {
        return new JSONObject().put("key", key).put("value", value);
    }

    /** The keyword in the agent's name, company or place (any case); an empty one matches all. */
    private static boolean hasKeyword(Map<String, String> agent, Map<String, String> q) {
        String keyword = q.getOrDefault("keyword", "").trim().toLowerCase();
        for (String key : new String[]{"contact_name", "company_name", "location_name", "city_name"}) {
            if (agent.getOrDefault(key, "").toLowerCase().contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasPropertyCriteria(Map<String, String> q) {
        for (String key : PROPERTY_KEYS) {
            if (!q.getOrDefault(key, "").isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Whether one of the agent's properties meets the filter. */
    private boolean hasMatchingProperty(Map<String, String> agent, Map<String, String> q) {
        return server.api(ListingApi.class).hasMatchingProperty(agent.get("id"), q);
    }
}
