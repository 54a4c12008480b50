/*
 * Drives the app's group screens end to end under Robolectric against a test server. Each test
 * seeds agents and groups through direct API calls, logs one agent in, taps through the screens,
 * then checks both what the views show and what the server now holds. The helpers build on one
 * another: texts flattens a view tree into "|"-joined visible strings, rows and row find list
 * entries by that text, and openGroup, pickCity, addPeople, search and confirm wrap the taps and
 * waits each screen needs. Each test takes its own two-digit agent numbers, and its searches use
 * prefixes only its own agents share.
 */
package com.fentarex.irx.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.IRecordAdapter;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.gui.IrxPendingInvitationFragment;
import com.fentarex.irx.android.groups.gui.AddPrticpints;
import com.fentarex.irx.android.groups.gui.ApplyTrendingGroups;
import com.fentarex.irx.android.groups.gui.CreateGroup;
import com.fentarex.irx.android.groups.gui.ManageGroup;
import com.fentarex.irx.android.groups.gui.MyGroupFragment;
import com.fentarex.irx.android.widget.CustomDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class GroupTest extends AppTest {

    /**
     * Every account made by agent shares this one password, so logIn can always pass the same
     * constant.
     */
    private static final String PASSWORD = "secret";

    /** A user numbered n (01-99) of this class's range. */
    private static Map<String, String> agent(String n) {
        // n is a two-digit string joined onto both identifiers, so agent("41") gets a mobile
        // number ending in "41". The tests then expect that account's display name to be "Agent "
        // plus the whole mobile number, for example "Agent 9876500541". Callers read "id",
        // "email_address" and "mobile_number" from the returned map.
        return addUser("agent" + n + "@group.example", "98765005" + n, PASSWORD);
    }

    /** The logged-in user's session. */
    private static String[] me() {
        // APP.ID and APP.TOKEN belong to whoever logIn last signed in, so this is only meaningful
        // after logIn. It has the same shape as session(...), so it can be passed to call and to
        // the helpers below.
        return new String[]{APP.ID, APP.TOKEN};
    }

    /**
     * Sends the owner's session with an empty cdn_url, so the group starts without a photo. It
     * returns the new group's id from response.data.id; an answer lacking those keys makes
     * getJSONObject throw a JSONException.
     */
    private static String createGroup(String[] owner, String name, String cityId, Map<String, String>... members) throws Exception {
        StringBuilder participants = new StringBuilder();
        for (Map<String, String> member : members) {
            // The comma is added only once the buffer holds an id. Members with ids a and b give
            // "a,b", and no members give an empty string.
            participants.append(participants.length() > 0 ? "," : "").append(member.get("id"));
        }
        return call("POST", "groups", owner, "name", name, "city_id", cityId, "participants", participants.toString(),
                "cdn_url", "").getJSONObject("response").getJSONObject("data").getString("id");
    }

    /** The group as the session's user sees it on the server. */
    private static JSONObject group(String[] viewer, String groupId) throws Exception {
        // The answer depends on the viewer: joinStatus is read through the applicant's own session
        // in pendingInvitationsAcceptOneAndRejectOne.
        return call("GET", "groups/show", viewer, "group_id", groupId).getJSONObject("response").getJSONObject("data").getJSONObject("result");
    }

    /** Ids of the group's members, as the server lists them. */
    private static List<String> memberIds(String[] viewer, String groupId) throws Exception {
        // Ids keep the server's order. The owner is among them, which is why a group made with two
        // members counts 3 in createGroupWithCityPhotoAndParticipants.
        List<String> ids = new ArrayList<>();
        JSONArray agents = group(viewer, groupId).getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            ids.add(agents.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    /** Opens the GROUPS tab wherever it stands among the tabs. */
    private static MyGroupFragment groupsTab(MainActivity main) {
        openTab(main, MyGroupFragment.class);
        // The wait requires the singleton to belong to this MainActivity and to be resumed, so an
        // instance left from an earlier activity cannot satisfy it. The method returns
        // getInstance() afresh rather than a reference captured earlier.
        waitUntil(() -> MyGroupFragment.getInstance() != null && MyGroupFragment.getInstance().getActivity() == main
                && MyGroupFragment.getInstance().isResumed());
        frames();
        return MyGroupFragment.getInstance();
    }

    /**
     * The rows of a list: a recycler view's laid-out rows, or the rows a list's adapter makes (the
     * group's member list only grows to show them all when drawn).
     */
    private static List<View> rows(View list) {
        frames();
        List<View> rows = new ArrayList<>();
        // ListView is handled apart because its children are only the rows on screen, and a grown
        // member list would otherwise be cut short.
        if (list instanceof ListView) {
            ListView listView = (ListView) list;
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                // getView with a null convertView builds a new view for each adapter item, so
                // these rows are not the views attached to the list.
                rows.add(listView.getAdapter().getView(i, null, listView));
            }
        } else {
            // For a RecyclerView, a pager or any other group, only the children currently laid out
            // count; items scrolled out of view are missed.
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                rows.add(((ViewGroup) list).getChildAt(i));
            }
        }
        return rows;
    }

    /** The row whose texts include the text. */
    private static View row(View list, String text) {
        // Matching is by substring of the "|"-joined text, and the first match wins. A name that
        // is a prefix of another, such as "Agent 987650051" against "Agent 9876500511", can
        // therefore match the wrong row, which is why callers pass full names.
        for (View row : rows(list)) {
            if (texts(row).contains(text)) {
                return row;
            }
        }
        // The failure message carries the whole list's text to show what was there instead.
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /** The visible texts in the view, each followed by "|"; a list's by its rows. */
    private static String texts(View view) {
        // Returning early skips the view's whole subtree, so labels inside a hidden container
        // never appear. INVISIBLE views count as hidden as well as GONE ones.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // This also catches TextView subclasses such as buttons, EditTexts and checkboxes. A row
        // holding a name, an owner and a city yields "name|owner|city|".
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString() + "|";
        }
        StringBuilder all = new StringBuilder();
        // Checked before the ViewGroup case, because a ListView is itself a ViewGroup; going
        // through rows makes every adapter item count, not just those on screen.
        if (view instanceof ListView) {
            for (View row : rows(view)) {
                all.append(texts(row));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static void waitForText(View view, String text) {
        try {
            // Any AssertionError from waitUntil is rethrown with the view's current texts, with
            // the original kept as the cause.
            waitUntil(() -> texts(view).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + texts(view), e);
        }
    }

    /** Opens a group from the GROUPS tab's list. */
    private static CreateGroup openGroup(MyGroupFragment tab, String name) {
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.list_view);
        // The tab's list fills asynchronously, so the row is awaited before it is clicked.
        waitForText(list, name);
        row(list, name).performClick();
        // The same CreateGroup class serves both the new-group form and the detail of an existing
        // group. From the list it opens on the tab's own fragment manager.
        return loaded(shown(tab.getFragmentManager(), CreateGroup.class));
    }

    /** The group detail, once the server's answer has filled it. */
    private static CreateGroup loaded(CreateGroup detail) {
        // The owner line "Group created by" is used as the sign that the group's data has reached
        // the screen.
        waitForText(detail.getView().findViewById(R.id.txv_group_owner), "Group created by");
        return detail;
    }

    /** Picks the city in the city picker the field opens. */
    private static void pickCity(Fragment screen, int fieldId, String city) {
        // Each attempt clicks the field and takes the CustomDialog it shows. If the city list has
        // no adapter or no rows yet, the attempt dismisses that picker and returns false, so the
        // next attempt opens a fresh one. Once the list has rows, checking the city's box is the
        // selection the tests rely on.
        waitUntil(() -> {
            screen.getView().findViewById(fieldId).performClick();
            CustomDialog picker = shown(screen.getFragmentManager(), CustomDialog.class);
            ListView cities = (ListView) picker.getView().findViewById(R.id.list);
            if (cities.getAdapter() != null && cities.getAdapter().getCount() > 0) {
                ((CheckBox) row(cities, city).findViewById(R.id.checkBox1)).setChecked(true);
                return true;
            }
            // Dismissing before retrying keeps pickers from stacking up on the fragment manager.
            picker.dismiss();
            return false;
        });
        frames();
    }

    /**
     * Takes a photo with the camera, crops and uploads it on the photo screen the app opened; then
     * the main screen comes back.
     */
    private static void uploadPhoto() throws Exception {
        // A one-element array lets the lambda store the intent, because a lambda may only capture
        // effectively final locals.
        android.content.Intent[] intent = new android.content.Intent[1];
        // getNextStartedActivity takes one queued intent per call, so the loop waits until the app
        // has actually started the photo screen.
        waitUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ProfilePictureActivity.class.getName(), intent[0].getComponent().getClassName());
        // The photo screen is built from the very intent the app sent, so its extras arrive as
        // sent. setup() takes it through create, start and resume.
        ActivityController<ProfilePictureActivity> screen = Robolectric.buildActivity(ProfilePictureActivity.class, intent[0]).setup();
        ProfilePictureActivity picture = screen.get();
        takePhoto(picture, Color.BLUE);
        // Clicking Button02 sets off the crop and upload; the loop below then waits for the screen
        // to finish.
        picture.findViewById(R.id.Button02).performClick();
        // The main screen comes back as soon as the photo screen finishes, before later answers.
        long end = System.currentTimeMillis() + 20000;
        while (!picture.isFinishing()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // The lifecycle is stepped by hand in the order a real return takes: the photo screen
        // pauses, MainActivity resumes, and then the photo screen stops and is destroyed.
        screen.pause();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(MainActivity.getInstance());
        screen.stop().destroy();
        // Any other started-activity intents still queued are dropped, so a later uploadPhoto
        // waits only for a new one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Searches the agents or groups screen's list once its first load has answered. */
    private static void search(Fragment screen, String module, String query) {
        // The adapter for the module must be either a JRecordAdapter or an IRecordAdapter; any
        // other type fails with a ClassCastException inside idle.
        Object adapter = APP.getAdapter(module);
        BooleanSupplier idle = () -> adapter instanceof JRecordAdapter ? !((JRecordAdapter) adapter).isLoading() : !((IRecordAdapter) adapter).isLoading();
        // Waiting for the first load keeps that load from landing after, and overwriting, the
        // search's results. setQuery with submit true then runs the search.
        waitUntil(idle);
        ((SearchView) screen.getView().findViewById(R.id.search_view)).setQuery(query, true);
        waitUntil(idle);
    }

    /** Opens the group screen's agent search and searches it for the query. */
    private static AddPrticpints addPeople(CreateGroup screen, String query) {
        // The agent search opens on the group screen's fragment manager and loads through the
        // "GROUPAGENT" adapter.
        screen.getView().findViewById(R.id.add_people).performClick();
        AddPrticpints agents = shown(screen.getFragmentManager(), AddPrticpints.class);
        search(agents, "GROUPAGENT", query);
        return agents;
    }

    /** Long-presses the member's row in the group's member list. */
    private static void longPress(CreateGroup detail, String name) {
        ListView members = (ListView) detail.getView().findViewById(R.id.list_view);
        List<View> rows = rows(members);
        // The index of the matching adapter row is passed as both position and id.
        for (int i = 0; i < rows.size(); i++) {
            if (texts(rows.get(i)).contains(name)) {
                // The long-press listener is called directly instead of a touch being simulated.
                // getOnItemLongClickListener returns null when no listener is set, which would
                // throw here.
                members.getOnItemLongClickListener().onItemLongClick(members, rows.get(i), i, i);
                return;
            }
        }
        throw new AssertionError("no member " + name);
    }

    /** Answers yes to the confirmation the action asks. */
    private static void confirm(Runnable action) {
        // The latest alert is remembered by reference, so the wait ends only once the action has
        // shown a different dialog. If the action shows none, waitUntil gives up.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void myGroupsShowOnTheGroupsTab() throws Exception {
        Map<String, String> owner = agent("01");
        Map<String, String> member = agent("02");
        createGroup(session(owner), "Harbour Brokers", "1047", member, agent("03"));

        // Logs in with the member's email; the other tests log in with the mobile number.
        MyGroupFragment tab = groupsTab(logIn(member.get("email_address"), PASSWORD));
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.list_view);
        waitForText(list, "Harbour Brokers");
        // The row reads the group's name, its owner's display name and its city's name, in that
        // order.
        assertEquals("Harbour Brokers|Agent 9876500501|Mumbai|", texts(row(list, "Harbour Brokers")));
    }

    @Test
    public void createGroupWithCityPhotoAndParticipants() throws Exception {
        Map<String, String> owner = agent("10");
        Map<String, String> first = agent("11");
        Map<String, String> second = agent("12");
        first.put("city_id", "1049");
        second.put("city_id", "1049");
        MainActivity main = logIn(owner.get("mobile_number"), PASSWORD);
        MyGroupFragment tab = groupsTab(main);
        // The menu's create item opens an empty CreateGroup form on the tab's fragment manager.
        shadowOf(main).clickMenuItem(R.id.menu_create);
        CreateGroup form = shown(tab.getFragmentManager(), CreateGroup.class);
        View create = form.getView().findViewById(R.id.btn_create_save);
        // With no name filled in, saving shows this toast.
        assertEquals("Please enter Group Name", toastAfter(create::performClick, null));

        ((EditText) form.getView().findViewById(R.id.group_name)).setText("Pune Partners");
        pickCity(form, R.id.location, "Pune");
        form.getView().findViewById(R.id.profile_image).performClick();
        uploadPhoto();
        // The prefix "Agent 987650051" matches agents 10 to 19, which here are only the owner and
        // the two participants. Waiting for the second participant's row shows that the results
        // have arrived.
        AddPrticpints agents = addPeople(form, "Agent 987650051");
        RecyclerView found = (RecyclerView) agents.getView().findViewById(R.id.list_view);
        waitForText(found, "Agent 9876500512");
        row(found, "Agent 9876500511").findViewById(R.id.imgInterested).performClick();
        row(found, "Agent 9876500512").findViewById(R.id.imgInterested).performClick();
        // After the search is dismissed, both picks must show in the form's own list before
        // saving.
        agents.dismiss();
        waitForText(form.getView().findViewById(R.id.list_view), "Agent 9876500512");

        frames();
        create.performClick();
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.list_view);
        waitForText(list, "Pune Partners");
        // Taking results[0] works because this freshly made owner has just this one group.
        JSONObject group = call("GET", "user/groups", me()).getJSONObject("response").getJSONObject("data")
                .getJSONArray("results").getJSONObject(0);
        assertEquals("Pune Partners", group.getString("name"));
        assertEquals("Pune", group.getJSONObject("city").getString("name"));
        // A photo_url under the test server's media path shows the upload reached the server.
        assertTrue(group.getString("photo_url").startsWith(server.url() + "media/"));
        List<String> members = memberIds(me(), group.getString("id"));
        // Three members: the owner and the two picked participants.
        assertEquals(3, members.size());
        assertTrue(members.contains(first.get("id")) && members.contains(second.get("id")));
    }

    @Test
    public void groupDetailShowsMembersAndTheAdminEditsIt() throws Exception {
        Map<String, String> owner = agent("20");
        String id = createGroup(session(owner), "Bay View Agents", "1047", agent("21"), agent("22"));
        MainActivity main = logIn(owner.get("mobile_number"), PASSWORD);
        MyGroupFragment tab = groupsTab(main);
        CreateGroup detail = openGroup(tab, "Bay View Agents");
        View screen = detail.getView();
        // The owner gets the editable view: an "Edit Group" title, the owner line, and a count of
        // "3 of 200" for the owner plus two members.
        assertEquals("Edit Group", text(screen, R.id.toolbar_title));
        assertTrue(text(screen, R.id.txv_group_owner).startsWith("Group created by Agent 9876500520  On: "));
        assertEquals("3 of 200", text(screen, R.id.add_people_count));
        assertEquals("Mumbai", text(screen, R.id.location));
        String members = texts(screen.findViewById(R.id.list_view));
        assertTrue(members, members.contains("Agent 9876500521") && members.contains("Agent 9876500522"));

        ((EditText) screen.findViewById(R.id.group_name)).setText("Bay View Realtors");
        pickCity(detail, R.id.location, "Delhi");
        screen.findViewById(R.id.btn_create_save).performClick();
        // Saving closes the detail, so the server is checked only once the fragment is gone.
        waitUntil(() -> !detail.isAdded());
        JSONObject group = group(me(), id);
        assertEquals("Bay View Realtors", group.getString("name"));
        assertEquals("Delhi", group.getJSONObject("city").getString("name"));

        // Reopening under the new name also shows that the tab's list picked up the rename.
        openGroup(tab, "Bay View Realtors").getView().findViewById(R.id.profile_image).performClick();
        uploadPhoto();
        // The check is made after the reopened detail is removing or gone, which follows the
        // upload.
        waitUntil(() -> CreateGroup.getInstance().isRemoving() || !CreateGroup.getInstance().isAdded());
        assertTrue(group(me(), id).getString("photo_url").startsWith(server.url() + "media/"));
    }

    @Test
    public void addAndRemoveParticipants() throws Exception {
        Map<String, String> owner = agent("30");
        Map<String, String> leaving = agent("31");
        Map<String, String> newcomer = agent("33");
        newcomer.put("city_id", "1047");
        String id = createGroup(session(owner), "Lakeside Circle", "1047", leaving, agent("32"));
        MainActivity main = logIn(owner.get("mobile_number"), PASSWORD);
        CreateGroup detail = openGroup(groupsTab(main), "Lakeside Circle");

        AddPrticpints agents = addPeople(detail, "Agent 987650053");
        RecyclerView found = (RecyclerView) agents.getView().findViewById(R.id.list_view);
        waitForText(found, "Agent 9876500533");
        // The prefix matches agents 30 to 39, yet only the newcomer is listed, so the owner and
        // current members are left out of the search results.
        assertEquals("Agent 9876500533|Homes Ltd|ADD|", texts(found));
        row(found, "Agent 9876500533").findViewById(R.id.imgInterested).performClick();
        waitUntil(() -> texts(detail.getView().findViewById(R.id.list_view)).contains("Agent 9876500533"));
        // Unlike the new-group form, where picks wait for the save, on an existing group the tap
        // alone puts the agent on the server.
        assertTrue(memberIds(me(), id).contains(newcomer.get("id")));
        agents.dismiss();

        View remove = row(detail.getView().findViewById(R.id.list_view), "Agent 9876500531").findViewById(R.id.imgInterested);
        // In the admin's member list the same view that reads ADD in a search reads REMOVE.
        assertEquals("REMOVE", ((TextView) remove).getText().toString());
        confirm(remove::performClick);
        waitUntil(() -> !texts(detail.getView().findViewById(R.id.list_view)).contains("Agent 9876500531"));
        assertFalse(memberIds(me(), id).contains(leaving.get("id")));

        // An agent whose own request to join was turned down is added all the same.
        Map<String, String> turnedDown = agent("34");
        turnedDown.put("city_id", "1047");
        // The agent applies with their own session, and the owner then sets that request's status
        // to "R".
        call("POST", "users/groups", session(turnedDown), "group_id", id, "member_id", turnedDown.get("id"));
        call("PUT", "users/groups/updateMember", session(owner), "id", id, "member_id", turnedDown.get("id"), "status", "R");
        RecyclerView rejected = (RecyclerView) addPeople(detail, "Agent 9876500534").getView().findViewById(R.id.list_view);
        waitForText(rejected, "Agent 9876500534|Homes Ltd|ADD|");
        row(rejected, "Agent 9876500534").findViewById(R.id.imgInterested).performClick();
        waitUntil(() -> texts(detail.getView().findViewById(R.id.list_view)).contains("Agent 9876500534"));
        assertTrue(memberIds(me(), id).contains(turnedDown.get("id")));
    }

    @Test
    public void adminMakesAMemberAdminAndTakesItBack() throws Exception {
        Map<String, String> owner = agent("40");
        Map<String, String> member = agent("41");
        String id = createGroup(session(owner), "Hilltop Homes", "1047", member, agent("42"));
        MainActivity main = logIn(owner.get("mobile_number"), PASSWORD);
        CreateGroup detail = openGroup(groupsTab(main), "Hilltop Homes");

        longPress(detail, "Agent 9876500541");
        // The long press opens a dialog whose groupagent_markadmin entry toggles admin rights; its
        // label shows which way the next tap goes.
        TextView admin = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.groupagent_markadmin);
        assertEquals("make group admin", admin.getText().toString());
        admin.performClick();
        waitForText(detail.getView().findViewById(R.id.list_view), "Agent 9876500541|Admin|");
        // adminCount goes from 1 to 2 and, below, back to 1, with the owner counted.
        assertEquals("2", group(me(), id).getString("adminCount"));

        longPress(detail, "Agent 9876500541");
        admin = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.groupagent_markadmin);
        assertEquals("remove group admin", admin.getText().toString());
        admin.performClick();
        waitUntil(() -> !texts(detail.getView().findViewById(R.id.list_view)).contains("Agent 9876500541|Admin|"));
        assertEquals("1", group(me(), id).getString("adminCount"));
    }

    @Test
    public void exitAGroupAndDeleteOneIOwn() throws Exception {
        Map<String, String> me = agent("50");
        Map<String, String> other = agent("51");
        String[] others = session(other);
        // The logged-in agent is a plain member of theirs and the owner of mine.
        String theirs = createGroup(others, "River Side Deals", "1047", me, agent("52"));
        String mine = createGroup(session(me), "Garden Estates", "1047", other, agent("53"));
        MainActivity main = logIn(me.get("mobile_number"), PASSWORD);
        MyGroupFragment tab = groupsTab(main);
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.list_view);

        CreateGroup detail = openGroup(tab, "River Side Deals");
        // Exiting asks for confirmation; afterwards the group leaves the tab's list and the
        // server's member list.
        confirm(detail.getView().findViewById(R.id.group_exit)::performClick);
        waitUntil(() -> !texts(list).contains("River Side Deals"));
        assertFalse(memberIds(others, theirs).contains(me.get("id")));

        detail = openGroup(tab, "Garden Estates");
        // The owner gets no exit button; only delete is offered.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.group_exit).getVisibility());
        confirm(detail.getView().findViewById(R.id.group_delete)::performClick);
        waitUntil(() -> !texts(list).contains("Garden Estates"));
        // After the deletion even a former member gets a 404 for the group.
        assertEquals("404", call("GET", "groups/show", others, "group_id", mine).getJSONObject("response").getString("status_code"));
    }

    @Test
    public void trendingGroupsSearchedByNameAndAppliedTo() throws Exception {
        Map<String, String> owner = agent("60");
        String[] owners = session(owner);
        String id = createGroup(owners, "Zephyr Traders", "1061", agent("61"), agent("62"));
        createGroup(owners, "Zenith Brokers", "1061", agent("63"), agent("64"));
        // Agent 65 belongs to neither group, so both appear as groups to apply to.
        MainActivity main = logIn(agent("65").get("mobile_number"), PASSWORD);
        MyGroupFragment tab = groupsTab(main);
        // The trending search is reached through the manage-group menu and then its
        // apply_tranding_layout entry.
        shadowOf(main).clickMenuItem(R.id.menu_manage_group);
        ManageGroup manage = shown(tab.getFragmentManager(), ManageGroup.class);
        manage.getView().findViewById(R.id.apply_tranding_layout).performClick();
        ApplyTrendingGroups trending = shown(manage.getFragmentManager(), ApplyTrendingGroups.class);

        search(trending, "TRENDINGGROUP", "Zephyr Traders");
        ListView list = (ListView) trending.getView().findViewById(R.id.list_view);
        // Searching the full name leaves exactly one row, so "Zenith Brokers" from the same owner
        // is filtered out.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = row(list, "Zephyr Traders");
        // The row reads name, owner, city, the APPLY action, the member count 3 and the word
        // "members".
        assertEquals("Zephyr Traders|Agent 9876500560|Bangalore|APPLY|3|members|", texts(row));
        row.findViewById(R.id.apply_tv).performClick();
        waitForText(row, "Applied");
        // results[0] is the only pending request for this owner's groups.
        JSONObject request = call("GET", "getPendingRequests", owners).getJSONObject("response").getJSONObject("data")
                .getJSONArray("results").getJSONObject(0);
        assertEquals(id, request.getString("grp_id"));
        assertEquals(APP.ID, request.getString("member_id"));
        // joinStatus is read with the applicant's own session, which logIn left in APP.
        assertEquals("P", group(me(), id).getString("joinStatus"));
    }

    @Test
    public void pendingInvitationsAcceptOneAndRejectOne() throws Exception {
        Map<String, String> owner = agent("70");
        Map<String, String> accepted = agent("73");
        Map<String, String> rejected = agent("74");
        String id = createGroup(session(owner), "Metro Circle", "1047", agent("71"), agent("72"));
        // Two outside agents apply with their own sessions before the owner logs in.
        call("POST", "users/groups", session(accepted), "group_id", id, "member_id", accepted.get("id"));
        call("POST", "users/groups", session(rejected), "group_id", id, "member_id", rejected.get("id"));
        MainActivity main = logIn(owner.get("mobile_number"), PASSWORD);

        shadowOf(main).clickMenuItem(R.id.menu_pending_invitation);
        IrxPendingInvitationFragment invitations = shown(main.getSupportFragmentManager(), IrxPendingInvitationFragment.class);
        ListView list = (ListView) invitations.getView().findViewById(R.id.lv_pending_invitation);
        // Waiting for the later applicant's line shows that both invitations have loaded.
        waitForText(list, "Agent 9876500574 wants to join Metro Circle");
        row(list, "Agent 9876500573 wants").findViewById(R.id.txv_accept).performClick();
        waitUntil(() -> !texts(list).contains("Agent 9876500573"));
        assertTrue(memberIds(me(), id).contains(accepted.get("id")));
        waitForText(list, "Agent 9876500574 wants");
        row(list, "Agent 9876500574 wants").findViewById(R.id.txv_reject).performClick();
        waitUntil(() -> !texts(list).contains("Agent 9876500574"));
        assertEquals("R", group(session(rejected), id).getString("joinStatus"));
        // Four members: the owner, the two initial members and the accepted applicant.
        assertEquals(4, memberIds(me(), id).size());
    }

    @Test
    public void aTrendingPageAppliesInOneTapAndMyGroupsStillOpenAsMember() throws Exception {
        Map<String, String> me = agent("80");
        createGroup(session(agent("81")), "Coral Homes", "1047", me, agent("82"));
        String id = createGroup(session(agent("83")), "Orchard Realty", "1001", agent("84"), agent("85"), agent("86"),
                agent("87"), agent("88"));
        MyGroupFragment tab = groupsTab(logIn(me.get("mobile_number"), PASSWORD));

        // The trending pager is read through the ViewGroup branch of rows, so only pages already
        // laid out can be found.
        View pages = tab.getView().findViewById(R.id.trending_pager);
        waitForText(pages, "Orchard Realty");
        View page = row(pages, "Orchard Realty");
        assertTrue(texts(page), texts(page).contains("Orchard Realty|Delhi|0  Properties|0  Requirements|"));
        page.findViewById(R.id.lnr_trending_info_container).performClick();
        // Opened from a trending page, the detail sits on the tab's child fragment manager, not on
        // the one openGroup uses.
        CreateGroup detail = loaded(shown(tab.getChildFragmentManager(), CreateGroup.class));
        TextView apply = (TextView) detail.getView().findViewById(R.id.group_apply);
        assertEquals("APPLY", apply.getText().toString());
        // A non-member sees APPLY and no exit button.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.group_exit).getVisibility());
        apply.performClick();
        waitUntil(() -> "Applied".contentEquals(apply.getText()));
        assertEquals("P", group(me(), id).getString("joinStatus"));
        detail.dismiss();

        detail = openGroup(tab, "Coral Homes");
        // In a group the agent already belongs to, exit shows and apply is hidden.
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.group_exit).getVisibility());
        assertEquals(View.GONE, detail.getView().findViewById(R.id.group_apply).getVisibility());
    }

    @Test
    public void createGroupNeedsACityAndTwoParticipants() throws Exception {
        MainActivity main = logIn(agent("90").get("mobile_number"), PASSWORD);
        MyGroupFragment tab = groupsTab(main);
        // The new_group_tv view opens the same CreateGroup form as the menu's create item.
        tab.getView().findViewById(R.id.new_group_tv).performClick();
        CreateGroup form = shown(tab.getFragmentManager(), CreateGroup.class);
        View create = form.getView().findViewById(R.id.btn_create_save);
        ((EditText) form.getView().findViewById(R.id.group_name)).setText("Solo Group");
        // The checks run in order: name, then location, then at least two participants.
        assertEquals("Please enter location", toastAfter(create::performClick, null));
        pickCity(form, R.id.location, "Mumbai");
        assertEquals("Please add at least 2 Participants", toastAfter(create::performClick, null));
        // Neither refused save created a group on the server.
        assertEquals(0, call("GET", "user/groups", me()).getJSONObject("response").getJSONObject("data")
                .getJSONArray("results").length());
    }

    @Test
    public void aMemberSeesTheGroupReadOnlyAndTheServerKeepsTheAdminsRights() throws Exception {
        Map<String, String> owner = agent("91");
        Map<String, String> me = agent("92");
        String[] owners = session(owner);
        String id = createGroup(owners, "Sunset Agents", "1047", me, agent("93"));
        CreateGroup detail = openGroup(groupsTab(logIn(me.get("mobile_number"), PASSWORD)), "Sunset Agents");
        View screen = detail.getView();
        assertEquals("Group Detail", text(screen, R.id.toolbar_title));
        // A plain member sees none of the save, add, delete or apply controls.
        for (int hidden : new int[]{R.id.btn_create_save, R.id.add_people, R.id.group_delete, R.id.group_apply}) {
            assertEquals(View.GONE, screen.findViewById(hidden).getVisibility());
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.group_exit).getVisibility());
        assertFalse(screen.findViewById(R.id.group_name).isEnabled());
        assertFalse(texts(screen.findViewById(R.id.list_view)).contains("REMOVE"));
        // Comparing the latest dialog by reference shows that the long press opened no new dialog
        // for a member.
        Dialog before = ShadowDialog.getLatestDialog();
        longPress(detail, "Agent 9876500593");
        assertTrue(before == ShadowDialog.getLatestDialog());

        // The server refuses a member's rename with status 403.
        JSONObject refused = call("PUT", "groups/update", me(), "group_id", id, "name", "Mine Now");
        assertEquals("403", refused.getJSONObject("response").getString("status_code"));
        // The owner, the only admin, cannot remove themselves and is told to make another admin
        // first.
        refused = call("PUT", "users/groups/deleteMember", owners, "group_id", id, "member_id", owner.get("id"));
        assertEquals("Make another member admin first.", refused.getJSONObject("response").getJSONObject("data").getString("message"));
        assertEquals("Sunset Agents", group(me(), id).getString("name"));
    }

    @Test
    public void trendingGroupsShowMyJoinState() throws Exception {
        Map<String, String> me = agent("94");
        String[] mine = session(me);
        String[] owners = session(agent("95"));
        createGroup(owners, "Quartz Member", "1047", me, agent("96"));
        // Three of the four groups are made with one member each.
        String applied = createGroup(owners, "Quartz Applied", "1047", agent("97"));
        String rejected = createGroup(owners, "Quartz Rejected", "1047", agent("98"));
        createGroup(owners, "Quartz Open", "1047", agent("99"));
        call("POST", "users/groups", mine, "group_id", applied, "member_id", me.get("id"));
        call("POST", "users/groups", mine, "group_id", rejected, "member_id", me.get("id"));
        call("PUT", "users/groups/updateMember", owners, "id", rejected, "member_id", me.get("id"), "status", "R");
        // A second application to the group that rejected the agent is refused with status 406.
        assertEquals("406", call("POST", "users/groups", mine, "group_id", rejected, "member_id", me.get("id"))
                .getJSONObject("response").getString("status_code"));

        MainActivity main = logIn(me.get("mobile_number"), PASSWORD);
        MyGroupFragment tab = groupsTab(main);
        shadowOf(main).clickMenuItem(R.id.menu_manage_group);
        ManageGroup manage = shown(tab.getFragmentManager(), ManageGroup.class);
        manage.getView().findViewById(R.id.apply_tranding_layout).performClick();
        ApplyTrendingGroups trending = shown(manage.getFragmentManager(), ApplyTrendingGroups.class);
        // The lower-case query still finds all four capitalised group names, so the search ignores
        // case.
        search(trending, "TRENDINGGROUP", "quartz");
        ListView list = (ListView) trending.getView().findViewById(R.id.list_view);
        waitUntil(() -> list.getAdapter().getCount() == 4);
        // Each row's label shows the viewer's state: Member, Applied, Rejected, or APPLY for a
        // group not yet applied to.
        assertTrue(texts(row(list, "Quartz Member")).contains("|Member|"));
        assertTrue(texts(row(list, "Quartz Applied")).contains("|Applied|"));
        assertTrue(texts(row(list, "Quartz Rejected")).contains("|Rejected|"));
        assertTrue(texts(row(list, "Quartz Open")).contains("|APPLY|"));
    }
}
