/*
 * Part of the replacement backend (IrxServer): agents' groups. It keeps the groups, their members
 * (with role and join state) and what was shared into them, and answers my groups, trending groups
 * with name search, a group's detail, create, edit and delete, apply, add and remove members, admin
 * role, accept and reject of join requests, the pending requests of my groups, the agents that can
 * be added to a group, and sharing a property or requirement into a group (shareMyEntity, or the
 * message the app sends to the group). Members are the server's users.
 */
package com.fentarex.irx.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class GroupApi implements IrxServer.Api {

    /** Groups: id, name, city_id, photo_url, owner_id, created_time. */
    private final List<Map<String, String>> groups = new ArrayList<>();
    /** Members: group_id, user_id, user_role ("A" admin, "U"), status ("A" member, "P" applied, "R" rejected), requested_time. */
    private final List<Map<String, String>> members = new ArrayList<>();
    /** Shares: id, group_id, user_id, shared_id, shared_name, shared_type ("Property", "Requirement"). */
    private final List<Map<String, String>> shares = new ArrayList<>();

    private final IrxServer server;

    GroupApi(IrxServer server) {
        this.server = server;
    }

    @Override
    public JSONObject route(String path, String method, Map<String, String> q, byte[] body, String contentType) throws Exception {
        switch (path) {
            case "/api/user/groups":
            case "/api/groups":
            case "/api/groups/show":
            case "/api/groups/update":
            case "/api/groups/delete":
            case "/api/users/groups":
            case "/api/users/groups/addMember":
            case "/api/users/groups/deleteMember":
            case "/api/users/groups/updateMember":
            case "/api/getPendingRequests":
            case "/api/agents/getAgentsToAddInGroup":
            case "/api/shareMyEntity":
                break;
            default:
                return null;
        }
        Map<String, String> user = server.session(q);
        if (user == null) {
            return IrxServer.invalidSession();
        }
        String me = user.get("id");
        switch (path) {
            case "/api/user/groups":
                return myGroups(me, q);
            case "/api/groups":
                return "POST".equals(method) ? create(user, q) : trending(me, q);
            case "/api/getPendingRequests":
                return pendingRequests(me, q);
            case "/api/agents/getAgentsToAddInGroup":
                return agentsToAdd(me, q);
        }
        // The rest act on one group: "id" in accept and reject, "group_id" elsewhere, "to_id" in a share.
        String groupId = q.containsKey("group_id") ? q.get("group_id") : q.containsKey("id") ? q.get("id") : q.get("to_id");
        Map<String, String> group = find(groups, "id", groupId);
        if (group == null) {
            return IrxServer.fail("404", "No such group");
        }
        switch (path) {
            case "/api/groups/show":
                return IrxServer.ok(new JSONObject().put("result", detail(group, me)));
            case "/api/users/groups":
                return apply(group, me);
            case "/api/shareMyEntity":
                return share(group, me, q);
            case "/api/users/groups/deleteMember":
                return removeMember(group, me, q.getOrDefault("member_id", ""));
        }
        if (!"A".equals(role(group, me))) {
            return IrxServer.fail("403", "Only the group's admins can do this.");
        }
        switch (path) {
            case "/api/groups/update":
                return update(group, q);
            case "/api/groups/delete":
                groups.remove(group);
                members.removeIf(m -> m.get("group_id").equals(groupId));
                return IrxServer.ok(new JSONObject().put("message", "Group " + group.get("name") + " deleted."));
            case "/api/users/groups/addMember":
                return addMember(group, q.getOrDefault("member_id", ""));
            default:
                return updateMember(group, q);
        }
    }

    private JSONObject create(Map<String, String> user, Map<String, String> q) throws JSONException {
        String name = q.getOrDefault("name", "").trim();
        if (name.isEmpty()) {
            return IrxServer.fail("406", "Please enter Group Name");
        }
        Map<String, String> group = new HashMap<>();
        group.put("id", server.newId());
        group.put("name", name);
        group.put("city_id", q.getOrDefault("city_id", ""));
        group.put("photo_url", q.getOrDefault("cdn_url", ""));
        group.put("owner_id", user.get("id"));
        group.put("created_time", now());
        groups.add(group);
        join(group.get("id"), user.get("id"), "A", "A");
        for (String id : q.getOrDefault("participants", "").split(",")) {
            Map<String, String> agent = server.findUser("id", id.trim());
            if (agent != null && status(group, agent.get("id")) == null) {
                join(group.get("id"), agent.get("id"), "U", "A");
            }
        }
        return IrxServer.ok(new JSONObject().put("id", group.get("id")).put("message", "Group created successfully."));
    }

    /** Name, city and photo; an empty city or photo keeps the old one. */
    private JSONObject update(Map<String, String> group, Map<String, String> q) throws JSONException {
        String name = q.getOrDefault("name", "").trim();
        if (name.isEmpty()) {
            return IrxServer.fail("406", "Please enter Group Name");
        }
        group.put("name", name);
        if (!blank(q.get("city_id"))) {
            group.put("city_id", q.get("city_id"));
        }
        if (!blank(q.get("cdn_url"))) {
            group.put("photo_url", q.get("cdn_url"));
        }
        return IrxServer.ok(new JSONObject().put("message", "Group updated successfully."));
    }

    private JSONObject apply(Map<String, String> group, String me) throws JSONException {
        if (status(group, me) != null) {
            return IrxServer.fail("406", "You have already applied to " + group.get("name") + ".");
        }
        join(group.get("id"), me, "U", "P");
        return IrxServer.ok(new JSONObject().put("message", "Your request to join " + group.get("name") + " has been sent."));
    }

    private JSONObject addMember(Map<String, String> group, String memberId) throws JSONException {
        Map<String, String> agent = server.findUser("id", memberId);
        if (agent == null) {
            return IrxServer.fail("404", "No such agent");
        }
        Map<String, String> member = membership(group, memberId);
        if (member == null) {
            join(group.get("id"), memberId, "U", "A");
        } else if ("A".equals(member.get("status"))) {
            return IrxServer.fail("406", agent.get("contact_name") + " is already a member.");
        } else {
            member.put("status", "A");
        }
        return IrxServer.ok(new JSONObject().put("message", agent.get("contact_name") + " added to " + group.get("name") + "."));
    }

    /** Leaving (my own id) or, for an admin, removing a member; the last admin can't leave. */
    private JSONObject removeMember(Map<String, String> group, String me, String memberId) throws JSONException {
        Map<String, String> member = membership(group, memberId);
        if (!memberId.equals(me) && !"A".equals(role(group, me))) {
            return IrxServer.fail("403", "Only the group's admins can do this.");
        }
        if (member == null || !"A".equals(member.get("status"))) {
            return IrxServer.fail("404", "Not a member of " + group.get("name"));
        }
        if ("A".equals(member.get("user_role")) && count(group, "A", "A") == 1) {
            return IrxServer.fail("406", "Make another member admin first.");
        }
        members.remove(member);
        Map<String, String> agent = server.findUser("id", memberId);
        return IrxServer.ok(new JSONObject().put("message", memberId.equals(me) ? "You left " + group.get("name") + "."
                : agent.get("contact_name") + " removed from " + group.get("name") + "."));
    }

    /** The admin role ("user_role"), or the answer to a join request ("status" A or R). */
    private JSONObject updateMember(Map<String, String> group, Map<String, String> q) throws JSONException {
        Map<String, String> member = membership(group, q.getOrDefault("member_id", ""));
        if (member == null) {
            return IrxServer.fail("404", "No such member");
        }
        String name = server.findUser("id", member.get("user_id")).get("contact_name");
        String role = q.getOrDefault("user_role", "");
        if (!role.isEmpty()) {
            if (!"A".equals(member.get("status"))) {
                return IrxServer.fail("406", name + " is not a member of " + group.get("name") + ".");
            }
            if ("U".equals(role) && "A".equals(member.get("user_role")) && count(group, "A", "A") == 1) {
                return IrxServer.fail("406", "A group needs an admin.");
            }
            member.put("user_role", role);
            return IrxServer.ok(new JSONObject().put("message", name + ("A".equals(role) ? " is now an admin." : " is no longer an admin.")));
        }
        if (!"P".equals(member.get("status"))) {
            return IrxServer.fail("406", "This request has already been answered.");
        }
        String status = q.getOrDefault("status", "");
        if (!"A".equals(status) && !"R".equals(status)) {
            return IrxServer.fail("406", "Unknown answer");
        }
        member.put("status", status);
        return IrxServer.ok(new JSONObject().put("message", "A".equals(status) ? name + " joined " + group.get("name") + "."
                : "The request of " + name + " was rejected."));
    }

    private JSONObject share(Map<String, String> group, String me, Map<String, String> q) throws JSONException {
        if (!"A".equals(status(group, me))) {
            return IrxServer.fail("403", "Only members can share into " + group.get("name") + ".");
        }
        Map<String, String> share = new HashMap<>();
        share.put("id", server.newId());
        share.put("group_id", group.get("id"));
        share.put("user_id", me);
        for (String key : new String[]{"shared_id", "shared_name", "shared_type"}) {
            share.put(key, q.getOrDefault(key, ""));
        }
        shares.add(share);
        return IrxServer.ok(new JSONObject().put("message", share.get("shared_name") + " shared with " + group.get("name") + "."));
    }

    private JSONObject myGroups(String me, Map<String, String> q) throws JSONException {
        List<JSONObject> records = new ArrayList<>();
        for (Map<String, String> group : groups) {
            if ("A".equals(status(group, me)) && matches(group.get("name"), q.get("keyword"))) {
                records.add(summary(group, me));
            }
        }
        return IrxServer.page(records, q);
    }

    /** All groups whose name holds the keyword (or "name"), most members first. */
    private JSONObject trending(String me, Map<String, String> q) throws JSONException {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> group : groups) {
            if (matches(group.get("name"), q.get("keyword")) && matches(group.get("name"), q.get("name"))) {
                found.add(group);
            }
        }
        found.sort((a, b) -> count(b, "A", null) - count(a, "A", null));
        List<JSONObject> records = new ArrayList<>();
        for (Map<String, String> group : found) {
            records.add(summary(group, me));
        }
        return IrxServer.page(records, q);
    }

    /** Join requests to the groups I am admin of. */
    private JSONObject pendingRequests(String me, Map<String, String> q) throws JSONException {
        List<JSONObject> records = new ArrayList<>();
        for (Map<String, String> member : members) {
            Map<String, String> group = find(groups, "id", member.get("group_id"));
            Map<String, String> agent = server.findUser("id", member.get("user_id"));
            if ("P".equals(member.get("status")) && "A".equals(role(group, me)) && agent != null) {
                records.add(new JSONObject().put("id", member.get("group_id") + "-" + member.get("user_id"))
                        .put("title", "<b>" + agent.get("contact_name") + "</b> wants to join <b>" + group.get("name") + "</b>")
                        .put("requested_time", member.get("requested_time"))
                        .put("photo_url", agent.getOrDefault("photo_url", ""))
                        .put("group_id", group.get("id")).put("grp_id", group.get("id"))
                        .put("requested_by", agent.get("id")).put("member_id", agent.get("id")).put("type", "join"));
            }
        }
        return IrxServer.page(records, q);
    }

    /** Agents other than me who are not members of the group, in the city and with the keyword asked. */
    private JSONObject agentsToAdd(String me, Map<String, String> q) throws JSONException {
        Map<String, String> group = find(groups, "id", q.getOrDefault("group_id", ""));
        String city = q.get("city_id");
        List<JSONObject> records = new ArrayList<>();
        synchronized (server) {
            for (Map<String, String> agent : server.users) {
                String status = group == null ? null : status(group, agent.get("id"));
                if (!agent.get("id").equals(me) && !"A".equals(status)
                        && (blank(city) || city.equals(agent.get("city_id")))
                        && (matches(agent.get("contact_name"), q.get("keyword")) || matches(agent.get("company_name"), q.get("keyword")))) {
                    records.add(agent(agent).put("joinStatus", status == null ? "" : status));
                }
            }
        }
        return IrxServer.page(records, q);
    }

    /** A group as the lists read it, with the viewer's join state. */
    private JSONObject summary(Map<String, String> group, String me) throws JSONException {
        Map<String, String> owner = server.findUser("id", group.get("owner_id"));
        String status = status(group, me);
        JSONArray agents = new JSONArray();
        for (Map<String, String> member : members) {
            if (member.get("group_id").equals(group.get("id")) && "A".equals(member.get("status"))) {
                agents.put(agent(server.findUser("id", member.get("user_id"))));
            }
        }
        return new JSONObject().put("id", group.get("id")).put("name", group.get("name"))
                .put("photo_url", group.get("photo_url"))
                .put("city", new JSONObject().put("id", group.get("city_id")).put("name", PlacesApi.name(PlacesApi.CITIES, group.get("city_id"))))
                .put("owner", new JSONObject().put("id", owner.get("id")).put("contact_name", owner.get("contact_name")))
                .put("contact_name", owner.get("contact_name"))
                .put("memberCount", String.valueOf(agents.length()))
                .put("propCount", String.valueOf(shareCount(group, "Property")))
                .put("reqCount", String.valueOf(shareCount(group, "Requirement")))
                .put("created_time", group.get("created_time"))
                .put("joinStatus", status == null ? "" : status)
                .put("agents", agents);
    }

    /** The detail: the summary with the members' roles and my role. */
    private JSONObject detail(Map<String, String> group, String me) throws JSONException {
        JSONObject result = summary(group, me);
        JSONArray agents = result.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            JSONObject agent = agents.getJSONObject(i);
            agent.put("pivot", new JSONObject().put("user_role", role(group, agent.getString("id"))));
        }
        return result.put("userRole", "A".equals(status(group, me)) ? role(group, me) : "")
                .put("adminCount", String.valueOf(count(group, "A", "A")));
    }

    private JSONObject agent(Map<String, String> user) throws JSONException {
        JSONObject agent = new JSONObject();
        for (String key : new String[]{"id", "contact_name", "company_name", "mobile_number", "email_address", "photo_url"}) {
            agent.put(key, user.getOrDefault(key, ""));
        }
        String city = user.getOrDefault("city_id", "");
        return agent.put("location", new JSONObject().put("name", user.getOrDefault("location_name", "")))
                .put("city", new JSONObject().put("id", city).put("name", PlacesApi.name(PlacesApi.CITIES, city)));
    }

    private void join(String groupId, String userId, String role, String status) {
        Map<String, String> member = new HashMap<>();
        member.put("group_id", groupId);
        member.put("user_id", userId);
        member.put("user_role", role);
        member.put("status", status);
        member.put("requested_time", now());
        members.add(member);
    }

    private Map<String, String> membership(Map<String, String> group, String userId) {
        for (Map<String, String> member : members) {
            if (member.get("group_id").equals(group.get("id")) && member.get("user_id").equals(userId)) {
                return member;
            }
        }
        return null;
    }

    /** The user's join state in the group ("A", "P", "R"), or null. */
    private String status(Map<String, String> group, String userId) {
        Map<String, String> member = membership(group, userId);
        return member == null ? null : member.get("status");
    }

    /** The member's role ("A" or "U"), or "" for one who is not a member. */
    private String role(Map<String, String> group, String userId) {
        Map<String, String> member = group == null ? null : membership(group, userId);
        return member == null || !"A".equals(member.get("status")) ? "" : member.get("user_role");
    }

    /** Members in that state, with that role unless role is null. */
    private int count(Map<String, String> group, String status, String role) {
        int count = 0;
        for (Map<String, String> member : members) {
            if (member.get("group_id").equals(group.get("id")) && member.get("status").equals(status)
                    && (role == null || member.get("user_role").equals(role))) {
                count++;
            }
        }
        return count;
    }

    /** The properties or requirements shared into the group: by shareMyEntity or by a message sent to it (sendMsg, to_type "Group"). */
    private int shareCount(Map<String, String> group, String type) {
        Set<String> shared = new HashSet<>();
        for (Map<String, String> share : shares) {
            if (share.get("group_id").equals(group.get("id")) && share.get("shared_type").equalsIgnoreCase(type)) {
                shared.add(share.get("shared_id"));
            }
        }
        for (Map<String, String> message : server.messages) {
            if ("Group".equals(message.get("to_type")) && message.get("to_id").equals(group.get("id"))
                    && message.get("shared_type").equalsIgnoreCase(type)) {
                shared.add(message.get("shared_id"));
            }
        }
        return shared.size();
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> row : rows) {
            if (row.get(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty() || "null".equals(value);
    }

    private static boolean matches(String text, String term) {
        return blank(term) || (text != null && text.toLowerCase().contains(term.trim().toLowerCase()));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
