/*
 * Checks sharing from a group's detail screen. Each test creates its own users and group over the
 * server's API, logs in, opens the group from the GROUPS tab, picks one of its own properties or
 * requirements in a share dialog and sends the prepared message. The outcome is read from the
 * message the server recorded and from the group's counts, both through the API and on a fresh
 * opening of the group. The helpers run in that order: openGroup answers the CreateGroup detail,
 * row waits for a share list's load, and send completes the message dialog.
 */
package com.fentarex.irx.android.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.gui.SharePropertyOnGroupDialogFragment;
import com.fentarex.irx.android.common.gui.ShareRequirementOnGroupDialogFragment;
import com.fentarex.irx.android.groups.gui.CreateGroup;
import com.fentarex.irx.android.groups.gui.MyGroupFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Sharing one of my properties or requirements into a group, from the group's detail. */
public class GroupShareTest extends AppTest {

    /**
     * Every user of this class gets this password, so logIn needs only the mobile number from the
     * user's map.
     */
    private static final String PASSWORD = "secret";

    /** A user numbered n (01-99) of this class's range. */
    private static Map<String, String> agent(String n) {
        // The two-digit n completes the mobile number, e.g. "01" gives 9876500701, so each n names
        // a different user.
        return addUser("agent" + n + "@share.example", "98765007" + n, PASSWORD);
    }

    /** The owner's group with one more member; answers its id. */
    private static String group(Map<String, String> owner, String name, Map<String, String> member) throws Exception {
        // The body is form-encoded by hand: spaces in the name become '+', the city is fixed and
        // participants holds the one member's id; the request is sent as the owner.
        return data(api(owner, "POST", "groups", "name=" + name.replace(" ", "+") + "&city_id=1047&cdn_url=&participants="
                + member.get("id"))).getString("id");
    }

    /** Opens my group from the GROUPS tab and waits for its detail. */
    private static CreateGroup openGroup(MainActivity main, String name) {
        openTab(main, MyGroupFragment.class);
        waitUntil(() -> MyGroupFragment.getInstance() != null && MyGroupFragment.getInstance().isResumed());
        frames();
        // The tab's fragment is reached through its static instance, only once it is resumed.
        RecyclerView list = (RecyclerView) MyGroupFragment.getInstance().getView().findViewById(R.id.list_view);
        View[] row = new View[1];
        waitUntil(() -> {
            frames();
            // Only rows present as children are scanned, so each poll runs frames() and looks
            // again; with repeated names the last match wins.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text(list.getChildAt(i), R.id.group_name).equals(name)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        // The detail is looked up in the tab fragment's own manager.
        CreateGroup detail = shown(MyGroupFragment.getInstance().getFragmentManager(), CreateGroup.class);
        ListView members = (ListView) detail.getView().findViewById(R.id.list_view);
        // The detail counts as ready once the member list has rows and the property count has
        // text; without this the count assertions could read an empty field.
        waitUntil(() -> members.getAdapter() != null && members.getAdapter().getCount() > 0
                && !text(detail.getView(), R.id.txv_property_count).isEmpty());
        return detail;
    }

    /** The list's row at the position, once the adapter's load has answered with that many rows. */
    private static View row(RecyclerView list, int count, int position) {
        JRecordAdapter adapter = (JRecordAdapter) list.getAdapter();
        // Needs both a finished load and the exact count, e.g. 15 for a first page;
        // findViewHolderForAdapterPosition gives null for a position with no laid-out holder,
        // hence frames() before it.
        waitUntil(() -> !adapter.isLoading() && adapter.getItemCount() == count);
        frames();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Sends the message the share row opened, as its template came, and waits for the server's answer. */
    private static void send(MainActivity main, String groupName) {
        View dialog = messageDialog(main);
        // The message header is prefilled from the group's name.
        assertEquals("Hi " + groupName + ",", text(dialog, R.id.edt_msg_header));
        dialog.findViewById(R.id.verified_ok).performClick();
        // The toast names the group; waiting for it means lastMessage is read only after the send
        // has been answered.
        waitUntil(() -> ("Message sent to " + groupName).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareMyPropertyIntoMyGroup() throws Exception {
        Map<String, String> me = agent("01");
        String groupId = group(me, "Share Circle", agent("02"));
        String propertyId = property(me, "city_id=1047&location_id=11&category=1&sub_cat=1&type=2"
                + "&budget=5000000&bedroom=2&super_area=900&size_unit=0&price_unit=0");
        MainActivity main = logIn(me.get("mobile_number"), PASSWORD);
        CreateGroup detail = openGroup(main, "Share Circle");
        // Before the share, the group shows no properties.
        assertEquals("0", text(detail.getView(), R.id.txv_property_count));

        detail.getView().findViewById(R.id.propshare).performClick();
        SharePropertyOnGroupDialogFragment share = shown(main.getSupportFragmentManager(), SharePropertyOnGroupDialogFragment.class);
        View row = row((RecyclerView) share.getView().findViewById(R.id.agent_property), 1, 0);
        // Property rows are labelled "ID: PR" plus the property's id.
        assertEquals("ID: PR" + propertyId, text(row, R.id.project_id));
        row.findViewById(R.id.tv_share_property).performClick();
        send(main, "Share Circle");

        Map<String, String> sent = lastMessage();
        assertEquals("Group", sent.get("to_type"));
        assertEquals(groupId, sent.get("to_id"));
        assertEquals(propertyId, sent.get("shared_id"));
        assertEquals("Property", sent.get("shared_type"));
        JSONObject group = data(api(me, "GET", "groups/show", "group_id=" + groupId)).getJSONObject("result");
        assertEquals("1", group.getString("propCount"));
        assertEquals("0", group.getString("reqCount"));
        // The open detail keeps its old count, so both are dismissed and the group opened again,
        // which now reads 1.
        share.dismiss();
        detail.dismiss();
        assertEquals("1", text(openGroup(main, "Share Circle").getView(), R.id.txv_property_count));
    }

    /** The list is shared by every opening: one posted since the last opening is listed. */
    @Test
    public void shareMyRequirementIntoMyGroup() throws Exception {
        Map<String, String> me = agent("03");
        String groupId = group(me, "Wanted Circle", agent("04"));
        MainActivity main = logIn(me.get("mobile_number"), PASSWORD);
        CreateGroup detail = openGroup(main, "Wanted Circle");
        detail.getView().findViewById(R.id.reqshare).performClick();
        AppCompatDialogFragment share = shown(main.getSupportFragmentManager(), ShareRequirementOnGroupDialogFragment.class);
        // With no requirements the share list shows an empty-state line instead of rows.
        waitUntil(() -> share.getView().findViewById(R.id.row_count_layout).getVisibility() == View.VISIBLE);
        assertEquals("You have not posted any requirement yet", text(share.getView(), R.id.row_count));
        share.dismiss();
        frames();

        // Posted after the first share dialog closed, so the next opening must list it.
        String requirementId = requirement(me, "city_id=1047&location_id=11&category=1&sub_cat=1&type=1"
                + "&minbudget=4000000&maxbudget=6000000");
        detail.getView().findViewById(R.id.reqshare).performClick();
        AppCompatDialogFragment again = shown(main.getSupportFragmentManager(), ShareRequirementOnGroupDialogFragment.class);
        View row = row((RecyclerView) again.getView().findViewById(R.id.agent_requirement), 1, 0);
        assertEquals("ID: RQ" + requirementId, text(row, R.id.project_id));
        // Once a row is present the empty-state line is hidden.
        assertEquals(View.GONE, again.getView().findViewById(R.id.row_count_layout).getVisibility());
        row.findViewById(R.id.tv_share_requirement).performClick();
        send(main, "Wanted Circle");

        Map<String, String> sent = lastMessage();
        assertEquals("Group", sent.get("to_type"));
        assertEquals(groupId, sent.get("to_id"));
        assertEquals(requirementId, sent.get("shared_id"));
        assertEquals("Requirement", sent.get("shared_type"));
        assertEquals("1", data(api(me, "GET", "groups/show", "group_id=" + groupId)).getJSONObject("result").getString("reqCount"));
        again.dismiss();
        detail.dismiss();
        assertEquals("1", text(openGroup(main, "Wanted Circle").getView(), R.id.txv_requirement_count));
    }

    /** A second page follows the first when the list is scrolled, the first page not repeated. */
    @Test
    public void myPropertiesPageOnInTheShareList() throws Exception {
        Map<String, String> me = agent("05");
        group(me, "Paging Circle", agent("06"));
        Set<String> posted = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            // Budgets 5000000 to 5000015 keep the sixteen properties distinct.
            posted.add(property(me, "city_id=1047&location_id=11&category=1&sub_cat=1&type=2"
                    + "&budget=" + (5000000 + i) + "&super_area=900&size_unit=0&price_unit=0"));
        }
        MainActivity main = logIn(me.get("mobile_number"), PASSWORD);
        openGroup(main, "Paging Circle").getView().findViewById(R.id.propshare).performClick();
        SharePropertyOnGroupDialogFragment share = shown(main.getSupportFragmentManager(), SharePropertyOnGroupDialogFragment.class);
        RecyclerView list = (RecyclerView) share.getView().findViewById(R.id.agent_property);
        // The first page holds 15 of the 16.
        row(list, 15, 0);
        // Position 14 is the last row of the first page; scrolling there starts the load of the
        // next page.
        list.scrollToPosition(14);
        JRecordAdapter adapter = (JRecordAdapter) list.getAdapter();
        waitUntil(() -> !adapter.isLoading() && adapter.getItemCount() > 15);
        frames();
        Set<String> listed = new HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            listed.add(adapter.getList().getJSONObject(i).getString("id"));
        }
        // A count of 16 with ids equal to the 16 posted means the second page added exactly the
        // missing property; a repeated first page would push the count past 16.
        assertEquals(16, adapter.getItemCount());
        assertEquals(posted, listed);
    }
}
