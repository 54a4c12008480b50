/*
 * Robolectric tests of the agent features against the AppTest server: the agents list with paging,
 * keyword search and filter dialog, agent search, profiles and their listing tabs, matching
 * properties, the network, calls, messages, broadcasts, verified badges and contact invitations.
 * Helpers create agents whose mobile, email and password come from a short number, open the agents
 * tab, read its adapter and rows, and answer confirm dialogs. api, network and agentStore read the
 * server directly to check what the app sent. The nested Contacts provider supplies two phone
 * contacts for the invitation tests.
 */
package com.fentarex.irx.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentarex.irx.android.agent.adapter.IrxAgentAdapter;
import com.fentarex.irx.android.agent.gui.AgentFragment;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.IRXMatchingPropertyAdapter;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.gui.IRXMatchingPropertyFragment;
import com.fentarex.irx.android.common.gui.IrxAgentVerifiedFargment;
import com.fentarex.irx.android.common.gui.IrxMsgShareDialogFragment;
import com.fentarex.irx.android.contact.gui.ContactsListActivity;
import com.fentarex.irx.android.widget.CustomDialog;
import com.fentarex.irx.android.widget.IComboBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgentTest extends AppTest {

    @Rule
    public final TestRule realSpinnerSelection = realSpinnerSelection();

    /** An agent of the city (1047 Mumbai, 1049 Pune); n is the last two digits of the mobile number. */
    private static Map<String, String> agent(String n, String cityId, String company) {
        // n must be two digits: for example, "45" gives mobile 9876500445 and a matching email
        // built from n.
        return agent("agent" + n + "@agent.example", "98765004" + n, cityId, company);
    }

    private static Map<String, String> agent(String email, String mobile, String cityId, String company) {
        // The password is "pass" plus the mobile from index 8 on, so 9876500445 gives pass45.
        Map<String, String> user = addUser(email, mobile, "pass" + mobile.substring(8));
        user.put("city_id", cityId);
        // Any id other than 1047 is given Pune's name.
        user.put("city_name", "1047".equals(cityId) ? "Mumbai" : "Pune");
        user.put("company_name", company);
        return user;
    }

    /** Opens the AGENTS tab and waits for its first page. */
    private static AgentFragment agentsTab(MainActivity main) {
        AgentFragment tab = openTab(main, AgentFragment.class);
        // Waits for both the view and the end of the adapter's first load, so callers see a
        // settled list.
        waitUntil(() -> tab.getView() != null && !adapter(tab).isLoading());
        return tab;
    }

    private static RecyclerView list(AgentFragment tab) {
        return (RecyclerView) tab.getView().findViewById(R.id.list_agent);
    }

    private static IrxAgentAdapter adapter(AgentFragment tab) {
        return (IrxAgentAdapter) list(tab).getAdapter();
    }

    /** The row view at an adapter position (0 is the header), laid out. */
    private static View row(AgentFragment tab, int position) {
        return row(list(tab), position);
    }

    private static void search(AgentFragment tab, String keyword) {
        ((SearchView) tab.getView().findViewById(R.id.search_view)).setQuery(keyword, true);
        waitUntil(() -> !adapter(tab).isLoading());
    }

    /**
     * Collects each loaded record's contact_name into a set, so order and duplicates are lost;
     * tests compare sets.
     */
    private static Set<String> names(AgentFragment tab) {
        Set<String> names = new HashSet<>();
        JSONArray records = adapter(tab).getList();
        for (int i = 0; i < records.length(); i++) {
            names.add(records.optJSONObject(i).optString("contact_name"));
        }
        return names;
    }

    @Test
    public void listShowsTheCitysAgentsPageByPageAndTheKeywordNarrowsIt() {
        // Sixteen Mumbai agents of one company (numbers 10 to 25), more than the 15 that make one
        // page.
        for (int i = 10; i < 26; i++) {
            agent(String.valueOf(i), "1047", "Paging Homes");
        }
        Map<String, String> inPune = agent("26", "1049", "Paging Homes");
        // The searcher, number 27, is in the same city and company, so the results must leave the
        // searcher out.
        AgentFragment tab = agentsTab(logIn(agent("27", "1047", "Paging Homes")));
        // Before the search the total depends on other agents, so only the header's shape is
        // checked.
        assertTrue(text(row(tab, 0), R.id.list_header_count).matches("We found \\d+ agents in Mumbai"));

        // The company finds the 16 other agents of Mumbai, not the one of Pune nor me.
        search(tab, "paging homes");
        assertEquals("We found 16 agents in Mumbai", text(row(tab, 0), R.id.list_header_count));
        // The header counts all 16 matches, while the first page holds only 15.
        assertEquals(15, adapter(tab).getList().length());
        View first = row(tab, 1);
        assertEquals("Agent 9876500410", text(first, R.id.group_name));
        // The row's location line shows the agent's company.
        assertEquals("Paging Homes", text(first, R.id.location_name));
        assertEquals("0", text(first, R.id.txv_connection_count));

        // Scrolling to the end loads the second page.
        row(tab, 15);
        // Laying out position 15, the last record of page one after the header, triggers the load
        // of page two.
        waitUntil(() -> adapter(tab).getList().length() == 16);
        assertEquals("Agent 9876500425", text(row(tab, 16), R.id.group_name));
        assertFalse(names(tab).contains(inPune.get("contact_name")));
        assertFalse(names(tab).contains("Agent 9876500427"));
    }

    /** Picks the city in the filter's city combo, as a tap on its row does. */
    private static void pickCity(Activity activity, View dialog, String name) {
        // The combo opens its picker as a framework fragment, not a support one. The loop scans
        // each of them for a list and clicks the row whose text1 equals the name.
        dialog.findViewById(R.id.city).performClick();
        // Idling the main looper lets the picker's transaction commit before the fragments are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            ListView list = f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.list);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (name.equals(text(row, R.id.text1))) {
                    list.performItemClick(row, i, i);
                    shadowOf(Looper.getMainLooper()).idle();
                    // The combo must show the picked name, which proves the click reached it.
                    assertEquals(name, ((IComboBox) dialog.findViewById(R.id.city)).getText().toString());
                    return;
                }
            }
        }
        // Fails when no open picker lists the name.
        throw new AssertionError("No city " + name);
    }

    @Test
    public void filterSetsTheCityAndResetClearsIt() {
        Map<String, String> mumbai = agent("30", "1047", "Filter Estates");
        Map<String, String> pune1 = agent("31", "1049", "Filter Estates");
        Map<String, String> pune2 = agent("32", "1049", "Filter Estates");
        MainActivity main = logIn(agent("33", "1047", "Filter Estates"));
        AgentFragment tab = agentsTab(main);
        search(tab, "Filter Estates");
        // Only the Mumbai agent is found, because the search is limited to the searcher's city.
        assertEquals(Set.of(mumbai.get("contact_name")), names(tab));

        // The filter's city replaces the search city.
        View dialog = filterDialog(tab, "AgentFilter");
        pickCity(main, dialog, "Pune");
        dialog.findViewById(R.id.btn_dialog_apply).performClick();
        Set<String> pune = Set.of(pune1.get("contact_name"), pune2.get("contact_name"));
        waitUntil(() -> !adapter(tab).isLoading() && names(tab).equals(pune));
        // The results are the Pune agents, yet the header still names the search city.
        assertEquals("We found 2 agents in Mumbai", text(row(tab, 0), R.id.list_header_count));

        // Reopened, it shows the city; reset and close bring back the search city.
        dialog = filterDialog(tab, "AgentFilter");
        assertEquals("Pune", text(dialog, R.id.city));
        dialog.findViewById(R.id.btn_dialog_reset).performClick();
        // Reset empties the combo at once, before anything is applied.
        assertEquals("", text(dialog, R.id.city));
        dialog.findViewById(R.id.btn_dialog_close).performClick();
        // Closing after a reset reloads with only the search city and keyword.
        waitUntil(() -> !adapter(tab).isLoading() && names(tab).equals(Set.of(mumbai.get("contact_name"))));
        // A single result uses the singular "agent".
        assertEquals("We found 1 agent in Mumbai", text(row(tab, 0), R.id.list_header_count));

        // Recreated with the city list open, the screen restores that list by its class alone; it
        // closes unshown. (The filter below it is closed first: its own restore is another case.)
        filterDialog(tab, "AgentFilter").findViewById(R.id.city).performClick();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AgentFilter")).dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        // Main is recreated as on a configuration change, using the controller read by reflection
        // from its shadow through AppTest's field helper.
        MainActivity turned = ((ActivityController<MainActivity>) field(shadowOf(main), "controller")).recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No framework fragment is left after the restore, so the city list did not come back on
        // screen.
        assertEquals(0, turned.getFragmentManager().getFragments().size());
    }

    @Test
    public void searchAnAgentByNameOpensTheProfile() {
        Map<String, String> wanted = agent("40", "1049", "Search Realty");
        // A unique name makes the search match only this agent, even though it is in another city.
        wanted.put("contact_name", "Zubin Quasar");
        MainActivity main = logIn(agent("41", "1047", "Search Realty"));
        AgentFragment tab = agentsTab(main);

        tab.getView().findViewById(R.id.btn_search_agent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The agent search is a framework DialogFragment found by its tag.
        android.app.DialogFragment picker = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("AgentSearch");
        ((EditText) picker.getView().findViewById(R.id.search_box)).setText("quasar");
        ListView list = (ListView) picker.getView().findViewById(R.id.list);
        // Typing starts an asynchronous lookup; the wait ends once any row arrives.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // Only agents are listed.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Zubin Quasar", text(row, R.id.text1));
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a row closes the picker before the profile opens.
        assertFalse(picker.isAdded());

        ProfileFragment profile = next(ProfileFragment.class);
        assertEquals(wanted.get("id"), profile.getID());
        // The company appears only after the server's details arrive, so it is polled; the name is
        // then checked directly.
        waitUntil(() -> text(profile.findViewById(android.R.id.content), R.id.location_name).equals("Search Realty"));
        assertEquals("Zubin Quasar", text(profile.findViewById(android.R.id.content), R.id.name));
    }

    /** Gets from the server's API as the user, as another device of theirs would. */
    private static JSONObject api(Map<String, String> user, String path, String query) throws Exception {
        // A GET; the four-argument api in AppTest sends the request as the user.
        return api(user, "GET", path, query);
    }

    /** The names in the user's network, as the server keeps it. */
    private static List<String> network(Map<String, String> user) throws Exception {
        // Reads only the first page of 15, enough for the small networks these tests build. Names
        // keep the server's order.
        JSONArray results = api(user, "user/connections", "page=1&limit=15").getJSONObject("response")
                .getJSONObject("data").getJSONArray("results");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            names.add(results.getJSONObject(i).getString("contact_name"));
        }
        return names;
    }

    /** A store of the server's agent endpoints, which the app reads nowhere. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> agentStore(String name) {
        // Finds, by reflection on the server's apis list, the object whose class is named AgentApi
        // and returns its field of the given name, such as invitations.
        for (Object api : (List<Object>) field(server, "apis")) {
            if (api.getClass().getSimpleName().equals("AgentApi")) {
                return (List<Map<String, String>>) field(api, name);
            }
        }
        throw new AssertionError("no agent endpoints");
    }

    /** Opens the profile from the agent's row of the list and waits for the server's details. */
    private static ProfileFragment profileOf(AgentFragment tab, int position) {
        row(tab, position).performClick();
        return loaded(next(ProfileFragment.class));
    }

    private static ProfileFragment loaded(ProfileFragment profile) {
        // An empty mobile means the server's details have not arrived yet, so the wait polls until
        // they do.
        waitUntil(() -> !profile.getMobile().isEmpty());
        return profile;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> tabTitles(ProfileFragment profile) {
        TabLayout tabs = (TabLayout) profile.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** Presses Yes on the confirm dialog shown last, after checking its message. */
    private static void confirm(String message) {
        // Idles first, so a dialog posted by the click is showing before it is read. Idles again
        // afterwards, so the work started by Yes runs.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the profile's tab at the page, once it holds the count given. */
    private static RecyclerView profileTab(ProfileFragment profile, int page, int listId, int count) {
        ((ViewPager) profile.findViewById(R.id.fragment_view_pager)).setCurrentItem(page);
        // The list may not exist until its page is shown, hence the first wait.
        waitUntil(() -> profile.findViewById(listId) != null);
        RecyclerView list = (RecyclerView) profile.findViewById(listId);
        // Waits for both the count and the end of loading, so later checks see the final contents.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && !((JRecordAdapter) list.getAdapter()).isLoading());
        return list;
    }

    private static Set<String> ids(RecyclerView list) {
        return ids(((JRecordAdapter) list.getAdapter()).getList());
    }

    @Test
    public void profileShowsTheAgentAndMineComesFromTheMenu() throws Exception {
        Map<String, String> other = agent("45", "1047", "Profile Homes");
        Map<String, String> me = agent("46", "1047", "Profile Homes");
        // the other agent's listings: a flat in Mumbai, an office and a wanted shop in Pune
        String flat = property(other, "city_id=1047&location_id=11&category=1&sub_cat=1&type=2&budget=5000000&bedroom=2&super_area=900&size_unit=0");
        String office = property(other, "city_id=1049&location_id=21&category=2&sub_cat=4&type=3&budget=90000&super_area=2000&size_unit=0");
        String shop = requirement(other, "city_id=1049&location_id=21&category=2&sub_cat=5&type=3&minbudget=80000&maxbudget=100000");
        MainActivity main = logIn(me);
        AgentFragment tab = agentsTab(main);
        search(tab, "Profile Homes");
        // The row counts the agent's listings.
        assertEquals("2", text(row(tab, 1), R.id.txv_property_count));
        assertEquals("1", text(row(tab, 1), R.id.txv_requirement_count));
        // The main property and requirement lists load in the background. Their totals are taken
        // after both finish, so the profile can be shown to leave them unchanged.
        waitUntil(() -> !((JRecordAdapter) APP.getAdapter(APP.MODULE.PROPERTY.name())).isLoading()
                && !((JRecordAdapter) APP.getAdapter(APP.MODULE.REQUIREMENT.name())).isLoading());
        int properties = APP.PROPERTY_COUNT;
        int requirements = APP.REQUIREMENT_COUNT;

        ProfileFragment profile = profileOf(tab, 1);
        assertEquals(other.get("id"), profile.getID());
        assertEquals("Agent 9876500445", text(profile, R.id.name));
        assertEquals("Profile Homes", text(profile, R.id.location_name));
        // Another agent's profile hides the phone and edit, offers follow, and has no Network tab.
        assertEquals(View.GONE, profile.findViewById(R.id.phone_number).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.edit).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.menu_follow).getVisibility());
        assertEquals(Arrays.asList("Properties", "Requirements"), tabTitles(profile));

        // Its tabs list its listings, without my edit and delete buttons; the main lists' totals stay.
        RecyclerView propertyList = profileTab(profile, 0, R.id.agent_property, 2);
        // Both of the agent's properties are listed, whatever their city.
        assertEquals(Set.of(flat, office), ids(propertyList));
        // newest first
        View flatRow = row(propertyList, 1);
        // The older flat is at row 1, and its title is built from bedrooms, sub-category and sale
        // type.
        assertEquals("2 BHK Apartment for Sale", text(flatRow, com.google.android.gms.R.id.text1));
        assertEquals(View.GONE, flatRow.findViewById(R.id.footer_layout).getVisibility());
        RecyclerView requirementList = profileTab(profile, 1, R.id.agent_requirement, 1);
        assertEquals(Set.of(shop), ids(requirementList));
        assertEquals("Shop to rent", text(row(requirementList, 0), com.google.android.gms.R.id.text1));
        assertEquals(View.GONE, row(requirementList, 0).findViewById(R.id.footer_layout).getVisibility());
        assertEquals(properties, APP.PROPERTY_COUNT);
        assertEquals(requirements, APP.REQUIREMENT_COUNT);

        // Back closes the profile with its own transition.
        profile.findViewById(R.id.back).performClick();
        assertTrue(profile.isFinishing());
        // Back also sets the pull-down enter animation for the transition.
        assertEquals(R.anim.pull_down_from_top, shadowOf(profile).getPendingTransitionEnterAnimationResourceId());

        // My own profile comes from the main menu and shows my mobile and email, edit and the
        // Network tab, without follow.
        shadowOf(main).clickMenuItem(R.id.menu_my_profile);
        ProfileFragment mine = loaded(next(ProfileFragment.class));
        assertEquals(me.get("id"), mine.getID());
        assertEquals("9876500446", text(mine, R.id.phone_number));
        assertEquals("agent46@agent.example", text(mine, R.id.email_address));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.edit).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.menu_follow).getVisibility());
        assertEquals(Arrays.asList("Properties", "Requirements", "Network"), tabTitles(mine));
    }

    /** Opens the matching properties of the requirement of the row and waits for their first answer. */
    private static IRXMatchingPropertyAdapter matchingProperties(View row) {
        // The previous static instance is kept, so the wait can tell the newly opened fragment
        // from an old one.
        IRXMatchingPropertyFragment before = IRXMatchingPropertyFragment.getInstance();
        row.findViewById(R.id.img_match).performClick();
        waitUntil(() -> IRXMatchingPropertyFragment.getInstance() != before && IRXMatchingPropertyFragment.getInstance().getView() != null);
        waitUntil(() -> !IRXMatchingPropertyFragment.adapter.isLoading());
        // The adapter is read through the fragment's static field once its first answer has
        // loaded.
        return IRXMatchingPropertyFragment.adapter;
    }

    @Test
    public void matchingPropertiesOfMyRequirementStartAtTheFirstPageAfterAFailedOne() throws Exception {
        // An explicit email and mobile keep these agents apart from the two-digit ones.
        Map<String, String> me = agent("agent02@agent2.example", "9876500802", "1047", "Match Homes");
        Map<String, String> seller = agent("agent03@agent2.example", "9876500803", "1047", "Match Homes");
        // plots to buy in Whitefield for 61.23 to 61.27 lakh, and one for sale
        String plots = "city_id=1061&location_id=31&category=1&sub_cat=3&type=1&minbudget=6123000&maxbudget=6127000";
        // Two identical requirements. The first is deleted on the server while the list still
        // shows it.
        String gone = requirement(me, plots);
        requirement(me, plots);
        String plot = property(seller, "city_id=1061&location_id=31&category=1&sub_cat=3&type=2&budget=6125000&super_area=1200&size_unit=0");
        MainActivity main = logIn(me);
        shadowOf(main).clickMenuItem(R.id.menu_my_profile);
        ProfileFragment mine = loaded(next(ProfileFragment.class));
        // Requirements are listed newest first with no header, so row 1 is the deleted one and row
        // 0 the other.
        RecyclerView list = profileTab(mine, 1, R.id.agent_requirement, 2);

        // The requirement deleted from another device has no matches to show; closed, the next one lists its match.
        api(me, "PUT", "requirements/delete", "requirement_id=" + gone);
        // The deleted requirement's matching list comes back empty.
        assertEquals(0, matchingProperties(row(list, 1)).getCount());
        // Closed with back before the next one opens. That next list must start again from page
        // one and show the plot.
        IRXMatchingPropertyFragment.getInstance().getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        JSONArray matches = matchingProperties(row(list, 0)).getList();
        assertEquals(1, matches.length());
        assertEquals(plot, matches.getJSONObject(0).getString("id"));
    }

    /** The Network tab of my profile, with its list once it holds the count given. */
    private static RecyclerView myNetwork(ProfileFragment mine, int count) {
        // Network is the third tab (page 2) and only exists on my own profile.
        return profileTab(mine, 2, R.id.agent_network, count);
    }

    @Test
    public void addAgentsToMyNetworkAndRemoveThem() throws Exception {
        Map<String, String> a = agent("50", "1047", "Network Realty");
        Map<String, String> b = agent("51", "1047", "Network Realty");
        Map<String, String> me = agent("52", "1047", "Network Realty");
        MainActivity main = logIn(me);
        AgentFragment tab = agentsTab(main);
        search(tab, "Network Realty");

        // The row's Network button adds the agent at once.
        toastAfter(() -> row(tab, 1).findViewById(R.id.imgInterested).performClick(), "Added to your network");
        // An added row's record gains a net_id; an empty net_id means the agent is not in my
        // network.
        assertFalse(adapter(tab).getList().optJSONObject(0).optString("net_id").isEmpty());
        assertEquals(Arrays.asList(a.get("contact_name")), network(me));

        // So does the profile's follow button.
        ProfileFragment profile = profileOf(tab, 2);
        toastAfter(() -> profile.findViewById(R.id.menu_follow).performClick(), "Added to your network");
        assertEquals(Arrays.asList(a.get("contact_name"), b.get("contact_name")), network(me));

        // My network lists both; its remove button asks first.
        shadowOf(main).clickMenuItem(R.id.menu_my_profile);
        ProfileFragment mine = loaded(next(ProfileFragment.class));
        RecyclerView list = myNetwork(mine, 2);
        // My network lists the agents in the order they were added, so the second one is at row 1.
        assertEquals(b.get("contact_name"), text(row(list, 1), R.id.group_name));
        row(list, 1).findViewById(R.id.imgInterested).performClick();
        toastAfter(() -> confirm("Do you want to remove " + b.get("contact_name") + " from your Network"),
                "Removed from your network");
        // The row leaves the list only after the confirmed removal reaches the server.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList(a.get("contact_name")), network(me));

        // The list's button removes after the confirm too.
        row(tab, 1).findViewById(R.id.imgInterested).performClick();
        toastAfter(() -> confirm("Do you want to remove " + a.get("contact_name") + " from your Network"),
                "Removed from your network");
        assertEquals(new ArrayList<String>(), network(me));
    }

    @Test
    public void callAnAgentAndSendAMessageAboutThem() throws Exception {
        Map<String, String> agent = agent("60", "1047", "Call Homes");
        MainActivity main = logIn(agent("61", "1047", "Call Homes"));
        AgentFragment tab = agentsTab(main);
        search(tab, "Call Homes");

        // The call is confirmed, then the dialer gets the number.
        addDialer();
        row(tab, 1).findViewById(R.id.imgCall).performClick();
        confirm("Do you want to call Agent 9876500460");
        // ACTION_DIAL only fills in the number; it places no call.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:9876500460", call.getDataString());

        // The message names the agent; it reaches the agent's conversations.
        row(tab, 1).findViewById(R.id.imgChat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IrxMsgShareDialogFragment message = (IrxMsgShareDialogFragment) main.getSupportFragmentManager().findFragmentByTag("MsgShareFragment");
        // The header is filled asynchronously with the agent's name.
        waitUntil(() -> text(message.getView(), R.id.edt_msg_header).equals("Hi Agent 9876500460,"));
        ((EditText) message.getView().findViewById(R.id.edt_msg)).setText("Shall we share the Andheri listing?");
        message.getView().findViewById(R.id.verified_ok).performClick();
        waitUntil(() -> !message.isAdded());
        assertEquals("Message sent to Agent 9876500460", ShadowToast.getTextOfLatestToast());
        // The agent's conversation list (empty path) shows the message first, from me. It joins
        // the header, the body and my name with company, separated by newlines.
        JSONObject conversation = api(agent, "", "page=1&limit=15").getJSONArray("RECORD_LIST").getJSONObject(0);
        assertEquals("Agent 9876500461", conversation.getString("from_name"));
        assertEquals("Hi Agent 9876500460,\nShall we share the Andheri listing?\nAgent 9876500461, Call Homes",
                conversation.getString("message"));

        // On the agent's profile, after another profile was opened and closed, the message opens there.
        ProfileFragment profile = profileOf(tab, 1);
        shadowOf(main).clickMenuItem(R.id.menu_my_profile);
        // Opening and closing my profile in between checks that the message dialog still opens in
        // the agent's profile, under that profile's own fragment manager.
        loaded(next(ProfileFragment.class)).findViewById(R.id.back).performClick();
        profile.findViewById(R.id.menu_email).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IrxMsgShareDialogFragment fromProfile = (IrxMsgShareDialogFragment) profile.getSupportFragmentManager().findFragmentByTag("MsgShareFragment");
        waitUntil(() -> text(fromProfile.getView(), R.id.edt_msg_header).equals("Hi Agent 9876500460,"));
    }

    @Test
    public void verifiedBadgesOfAListedAgent() {
        Map<String, String> verified = agent("65", "1047", "Badge Homes");
        // A linked SDK id and a location give this agent the full set of verified details.
        verified.put("facebook_id", "fb-65");
        verified.put("location_name", "Andheri");
        agent("66", "1047", "Badge Homes");
        MainActivity main = logIn(agent("67", "1047", "Badge Homes"));
        AgentFragment tab = agentsTab(main);
        search(tab, "Badge Homes");
        // The other agent's badge area is INVISIBLE, not GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, row(tab, 2).findViewById(R.id.rl_verified_container).getVisibility());

        View badges = row(tab, 1).findViewById(R.id.rl_verified_container);
        assertEquals(View.VISIBLE, badges.getVisibility());
        badges.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IrxAgentVerifiedFargment shown = null;
        // The badge dialog is found as the added IrxAgentVerifiedFargment among the support
        // fragments.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof IrxAgentVerifiedFargment && f.isAdded()) {
                shown = (IrxAgentVerifiedFargment) f;
            }
        }
        ListView list = (ListView) shown.getView().findViewById(R.id.agent_verified);
        List<String> details = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            details.add(text(list.getAdapter().getView(i, null, list), R.id.verified_text));
        }
        // The details are the mobile, the email, the location with its city, and the linked
        // account.
        assertEquals(Arrays.asList("9876500465", "agent65@agent.example", "Andheri, Mumbai", "Facebook"), details);
        shown.getView().findViewById(R.id.verified_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isAdded());
    }

    /** The phone's contacts: phone numbers and e-mail addresses, and their filter by name. */
    public static class Contacts extends ContentProvider {
        /** In the order of their names, as the list asks. */
        private static final String[][] PEOPLE = {{"2", "Meera Contact", "9876500472", "meera@contacts.example"},
                {"1", "Ravi Contact", "9876500471", "ravi@contacts.example"}};

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded successfully.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A path holding /emails/ returns addresses, any other path returns phone numbers. A
            // /filter/ path takes its last segment, lower-cased, as a name filter. Without one the
            // filter is "", which every name contains.
            boolean email = uri.getPath().contains("/emails/");
            String filter = uri.getPath().contains("/filter/") ? uri.getLastPathSegment().toLowerCase() : "";
            // The rows fill the requested projection in the order id, name, value, so the query
            // must ask for three columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] person : PEOPLE) {
                if (person[1].toLowerCase().contains(filter)) {
                    cursor.addRow(new Object[]{person[0], person[1], email ? person[3] : person[2]});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type and no writes: the tests only query.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void inviteAgentsFromTheContacts() {
        // Registers the provider under the contacts authority and grants the read permission the
        // list needs.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Map<String, String> me = agent("70", "1047", "Invite Homes");
        MainActivity main = logIn(me);

        shadowOf(main).clickMenuItem(R.id.menu_invite_agents);
        ContactsListActivity contacts = next(ContactsListActivity.class);
        ListView list = (ListView) contacts.findViewById(R.id.contacts_list);
        // Both contacts load asynchronously, and the first row is the first entry of PEOPLE.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View meera = list.getAdapter().getView(0, null, list);
        assertEquals("Meera Contact", text(meera, android.R.id.text1));
        assertEquals("9876500472", text(meera, android.R.id.text2));

        // A tap on the contact sends the invitation and confirms it in a dialog.
        assertEquals("Invitation sent to Meera Contact", dialogAfter(() -> list.performItemClick(meera, 0, 0)));
        // The newest stored invitation must carry my id, the sms mode and the contact's phone
        // number.
        Map<String, String> invitation = agentStore("invitations").get(agentStore("invitations").size() - 1);
        assertEquals(me.get("id"), invitation.get("user_id"));
        assertEquals("sms", invitation.get("mode"));
        assertEquals("9876500472", invitation.get("contact"));
    }

    @Test
    public void broadcastToMyNetwork() throws Exception {
        Map<String, String> me = agent("75", "1047", "Broadcast Homes");
        Map<String, String> member = agent("76", "1047", "Broadcast Homes");
        Map<String, String> outsider = agent("77", "1047", "Broadcast Homes");
        api(me, "POST", "users/connections", "connection_id=" + member.get("id"));
        MainActivity main = logIn(me);

        // Broadcast opens the same message dialog, addressed to My Network.
        shadowOf(main).clickMenuItem(R.id.menu_broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        IrxMsgShareDialogFragment message = (IrxMsgShareDialogFragment) main.getSupportFragmentManager().findFragmentByTag("MsgShareFragment");
        waitUntil(() -> text(message.getView(), R.id.edt_msg_header).equals("Hi My Network,"));
        ((EditText) message.getView().findViewById(R.id.edt_msg)).setText("Open house in Powai on Sunday");
        message.getView().findViewById(R.id.verified_ok).performClick();
        waitUntil(() -> !message.isAdded());
        assertEquals("Message sent to My Network", ShadowToast.getTextOfLatestToast());
        // lastMessage reads the server's newest stored message, addressed to the Network type.
        Map<String, String> sent = lastMessage();
        assertEquals(me.get("id"), sent.get("from_id"));
        assertEquals("Network", sent.get("to_type"));
        assertEquals("Hi My Network,\nOpen house in Powai on Sunday\nAgent 9876500475, Broadcast Homes", sent.get("text"));

        // It reaches my network's agent as a message from me, and no one else.
        JSONObject conversation = api(member, "", "page=1&limit=15").getJSONArray("RECORD_LIST").getJSONObject(0);
        assertEquals("Agent 9876500475", conversation.getString("from_name"));
        // Filtered by agent_id, the member's conversation with me holds exactly the sent text.
        assertEquals(sent.get("text"), api(member, "", "agent_id=" + me.get("id") + "&page=1&limit=15")
                .getJSONArray("RECORD_LIST").getJSONObject(0).getString("message"));
        // The outsider receives nothing.
        assertEquals(0, api(outsider, "", "page=1&limit=15").getJSONArray("RECORD_LIST").length());
    }

    /** Picks the row with the label in the picker the field opens. */
    private static void pick(MainActivity main, View field, String label) {
        // The field opens a CustomDialog among the support fragments. The row whose text1 equals
        // the label is clicked, then the looper is idled so the pick takes effect.
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomDialog && f.isAdded()) {
                ListView list = (ListView) f.getView().findViewById(R.id.list);
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    if (label.equals(text(row, R.id.text1))) {
                        list.performItemClick(row, i, i);
                        shadowOf(Looper.getMainLooper()).idle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("No " + label + " to pick");
    }

    @Test
    public void filterRulesPricesBedroomsCategoryAndAnEmptyFilter() throws Exception {
        Map<String, String> agent = agent("80", "1047", "Rules Realty");
        // The second agent has an explicit email and mobile, and owns the 1 BHK copy of the flat.
        Map<String, String> other = agent("agent01@agent2.example", "9876500801", "1047", "Rules Realty");
        // a 2 BHK flat for 50 lakh, and a 1 BHK one
        String flat = "city_id=1047&location_id=11&category=1&sub_cat=1&type=2&budget=5000000&bedroom=2&super_area=900&size_unit=0";
        property(agent, flat);
        property(other, flat.replace("bedroom=2", "bedroom=1"));
        MainActivity main = logIn(agent("81", "1047", "Rules Realty"));
        AgentFragment tab = agentsTab(main);
        // With no match, the header says no agent and row_count stays visible.
        search(tab, "No Such Realty");
        assertEquals("We found no agent in Mumbai", text(row(tab, 0), R.id.list_header_count));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.row_count).getVisibility());
        search(tab, "Rules Realty");
        Set<String> both = Set.of(agent.get("contact_name"), other.get("contact_name"));
        assertEquals(both, names(tab));

        View dialog = filterDialog(tab, "AgentFilter");
        // Prices read as they are, in lakhs and in crores.
        ((EditText) dialog.findViewById(R.id.edt_min_price)).setText("1234");
        // Below one lakh the label shows the plain number; 2500000 is 25.0 lakh; 12345678 is 1.23
        // crore, with two decimals.
        assertEquals("1234.0", text(dialog, R.id.tv_min_budget_label));
        ((EditText) dialog.findViewById(R.id.edt_min_price)).setText("2500000");
        assertEquals("25.0 Lacs", text(dialog, R.id.tv_min_budget_label));
        ((EditText) dialog.findViewById(R.id.edt_max_price)).setText("12345678");
        assertEquals("1.23 Cr", text(dialog, R.id.tv_max_budget_label));

        // A minimum above the maximum, or a maximum below the minimum, is refused.
        Spinner min = (Spinner) dialog.findViewById(R.id.sp_min_bhk);
        Spinner max = (Spinner) dialog.findViewById(R.id.sp_max_bhk);
        // Max BHK at 2, then min at 3, is refused with a toast and min falls back to position 0.
        // The reverse check below does the same for max.
        max.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        min.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Min BHK Size Should Be Smaller Or Equal To Max BHK", ShadowToast.getTextOfLatestToast());
        assertEquals(0, min.getSelectedItemPosition());
        min.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        max.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Max BHK Size Should Be Greater Or Equal To Min BHK", ShadowToast.getTextOfLatestToast());
        assertEquals(0, max.getSelectedItemPosition());

        // Commercial property has no bedrooms.
        pick(main, dialog.findViewById(R.id.category), "Commercial");
        assertEquals(View.GONE, dialog.findViewById(R.id.bhk_layout).getVisibility());
        pick(main, dialog.findViewById(R.id.category), "Residential");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bhk_layout).getVisibility());

        // Applied (residential, 2 BHK or more, 25 lakh to 1.23 crore), only the agent holding such a property is left.
        dialog.findViewById(R.id.btn_dialog_apply).performClick();
        // Only the owner of the 2 BHK flat meets the applied filter.
        waitUntil(() -> !adapter(tab).isLoading() && names(tab).equals(Set.of(agent.get("contact_name"))));

        // Reset and applied, nothing is filtered: the search city and keyword still hold.
        dialog = filterDialog(tab, "AgentFilter");
        // Reopening keeps the applied values, and reset then clears them.
        assertEquals("2500000", text(dialog, R.id.edt_min_price));
        dialog.findViewById(R.id.btn_dialog_reset).performClick();
        assertEquals("", text(dialog, R.id.edt_min_price));
        assertEquals("", text(dialog, R.id.category));
        dialog.findViewById(R.id.btn_dialog_apply).performClick();
        waitUntil(() -> tab.getFragmentManager().findFragmentByTag("AgentFilter") == null && !adapter(tab).isLoading());
        assertEquals(both, names(tab));
        assertEquals("We found 2 agents in Mumbai", text(row(tab, 0), R.id.list_header_count));

        // A reset clears a picked place: only the agent of an office in Bandra rents.
        Map<String, String> renter = agent("82", "1047", "Rules Realty");
        property(renter, "city_id=1047&location_id=12&category=2&sub_cat=4&type=3&budget=90000&super_area=2000&size_unit=0");
        dialog = filterDialog(tab, "AgentFilter");
        // The place is picked, then reset clears it, so only the rent filter holds and only the
        // renter matches.
        pick(main, dialog.findViewById(R.id.project), null, "Andheri, Mumbai");
        dialog.findViewById(R.id.btn_dialog_reset).performClick();
        dialog.findViewById(R.id.available_for_rent).performClick();
        apply(tab, dialog, renter.get("contact_name"));
        // Reopened, a picked place stays applied: no one rents in Andheri.
        dialog = filterDialog(tab, "AgentFilter");
        dialog.findViewById(R.id.btn_dialog_reset).performClick();
        // Picked after the reset, the place stays and both flat owners match. Adding rent on
        // reopening leaves no one.
        pick(main, dialog.findViewById(R.id.project), null, "Andheri, Mumbai");
        apply(tab, dialog, agent.get("contact_name"), other.get("contact_name"));
        dialog = filterDialog(tab, "AgentFilter");
        dialog.findViewById(R.id.available_for_rent).performClick();
        apply(tab, dialog);

        // Reopened, the area unit stays: 95 to 105 square yards hold both flats, and only one has 2 bedrooms.
        dialog = filterDialog(tab, "AgentFilter");
        dialog.findViewById(R.id.btn_dialog_reset).performClick();
        ((Spinner) dialog.findViewById(R.id.area_unit)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.edt_min_area)).setText("95");
        ((EditText) dialog.findViewById(R.id.edt_max_area)).setText("105");
        // 900 sq ft is 100 square yards (9 sq ft each), within 95 to 105, so both flats match.
        apply(tab, dialog, agent.get("contact_name"), other.get("contact_name"));
        dialog = filterDialog(tab, "AgentFilter");
        assertEquals("Sq. Yd", ((Spinner) dialog.findViewById(R.id.area_unit)).getSelectedItem());
        ((Spinner) dialog.findViewById(R.id.sp_min_bhk)).setSelection(2);
        apply(tab, dialog, agent.get("contact_name"));
    }

    /** Applies the open filter and waits for the list to hold exactly the agents named. */
    private static void apply(AgentFragment tab, View dialog, String... expected) {
        // Idles so that pending spinner and text changes settle before apply. The wait covers the
        // dialog closing, the reload and the exact set of names.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btn_dialog_apply).performClick();
        Set<String> names = new HashSet<>(Arrays.asList(expected));
        waitUntil(() -> tab.getFragmentManager().findFragmentByTag("AgentFilter") == null && !adapter(tab).isLoading()
                && names(tab).equals(names));
    }

    @Test
    public void networkRulesCountsStateFromTheServerAndOneConnectionPerAgent() throws Exception {
        Map<String, String> a = agent("85", "1047", "Circle Homes");
        Map<String, String> b = agent("86", "1047", "Circle Homes");
        Map<String, String> me = agent("87", "1047", "Circle Homes");
        // a has b and me in its network; I added b from another device.
        api(a, "POST", "users/connections", "connection_id=" + b.get("id"));
        api(a, "POST", "users/connections", "connection_id=" + me.get("id"));
        String netId = api(me, "POST", "users/connections", "connection_id=" + b.get("id"))
                .getJSONObject("response").getJSONObject("data").getString("net_id");
        AgentFragment tab = agentsTab(logIn(me));
        search(tab, "Circle Homes");

        // A row counts the agent's own network, and knows mine.
        assertEquals("2", text(row(tab, 1), R.id.txv_connection_count));
        assertEquals("0", text(row(tab, 2), R.id.txv_connection_count));
        // In my list, the first agent's record has no net_id, while the second's carries my
        // connection's id.
        assertEquals("", adapter(tab).getList().optJSONObject(0).optString("net_id"));
        assertEquals(netId, adapter(tab).getList().optJSONObject(1).optString("net_id"));

        // Adding again keeps the one connection.
        assertEquals(netId, api(me, "POST", "users/connections", "connection_id=" + b.get("id"))
                .getJSONObject("response").getJSONObject("data").getString("net_id"));
        assertEquals(Arrays.asList(b.get("contact_name")), network(me));

        // The profile knows it too, and its button then removes.
        ProfileFragment profile = profileOf(tab, 2);
        // Follow shows the done icon for an agent already in my network. It removes without a
        // confirm and switches back to the add icon.
        assertEquals(R.drawable.ic_done_white_24dp,
                shadowOf(((ImageView) profile.findViewById(R.id.menu_follow)).getDrawable()).getCreatedFromResId());
        toastAfter(() -> profile.findViewById(R.id.menu_follow).performClick(), "Removed from your network");
        assertEquals(R.drawable.irx_icon_add_white_outline,
                shadowOf(((ImageView) profile.findViewById(R.id.menu_follow)).getDrawable()).getCreatedFromResId());
        assertEquals(new ArrayList<String>(), network(me));
        // Removing my connection leaves the first agent's own network untouched.
        assertEquals(2, network(a).size());
    }

    @Test
    public void theContactsSearchNarrowsTheListToInvite() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Map<String, String> me = agent("90", "1047", "Invite Homes");
        logIn(me);

        // A search intent carrying the query, as the system search sends it, opens the contacts
        // list already filtered.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), ContactsListActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ravi");
        ContactsListActivity results = Robolectric.buildActivity(ContactsListActivity.class, search).setup().get();
        assertEquals("Search results for \"ravi\"", results.getTitle().toString());
        ListView list = (ListView) results.findViewById(R.id.contacts_list);
        // The filter matches one contact, whose phone number is then checked on the stored
        // invitation.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View ravi = list.getAdapter().getView(0, null, list);
        assertEquals("Ravi Contact", text(ravi, android.R.id.text1));
        assertEquals("Invitation sent to Ravi Contact", dialogAfter(() -> list.performItemClick(ravi, 0, 0)));
        Map<String, String> invitation = agentStore("invitations").get(agentStore("invitations").size() - 1);
        assertEquals(me.get("id"), invitation.get("user_id"));
        assertEquals("9876500471", invitation.get("contact"));
    }
}
