/*
 * Robolectric tests that drive the app's requirement screens against a server shared by all tests:
 * the REQUIREMENTS tab with its keyword search, paging and filter dialog, the favourite star,
 * messaging, posting, editing and deleting from the profile, matching properties, My Leads and My
 * Favourites. Each test first creates agents and records through the server API, then logs one
 * agent in and works the views, waiting on adapters' isLoading before asserting. Later checks read
 * the server back through api(...). Helpers here wrap tab lookup, search and filter steps so that
 * each test reads as a sequence of user actions.
 */
package com.fentarex.irx.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentarex.irx.android.agent.adapter.AgentRequirementAdapter;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.common.adapter.IRXMatchingPropertyAdapter;
import com.fentarex.irx.android.common.adapter.IRXMyFavPropertyAdapter;
import com.fentarex.irx.android.common.adapter.IRXMyFavRequirementAdapter;
import com.fentarex.irx.android.common.adapter.MyLeadsPropertyAdapter;
import com.fentarex.irx.android.common.adapter.MyLeadsRequirementAdapter;
import com.fentarex.irx.android.common.gui.AddPropertyOrRequirementActivity;
import com.fentarex.irx.android.common.gui.IRXMatchingPropertyFragment;
import com.fentarex.irx.android.common.gui.IrxMachingProReqActivity;
import com.fentarex.irx.android.common.gui.IrxMyFavoritesPropertyFragment;
import com.fentarex.irx.android.common.gui.IrxMyFavoritesRequirementFragment;
import com.fentarex.irx.android.common.gui.IrxPostRequirementFragment;
import com.fentarex.irx.android.common.gui.MyLeadsPropertyFragment;
import com.fentarex.irx.android.common.gui.MyLeadsRequirementFragment;
import com.fentarex.irx.android.requirement.adapter.RequirementAdapter;
import com.fentarex.irx.android.requirement.gui.RequirementFragment;
import com.fentarex.irx.android.widget.swipegesture.SwipeFlingAdapterView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Tests here create their own agents with distinct two-digit suffixes, and their searches and
 * budgets keep them apart from other tests' records on the same server.
 */
public class RequirementTest extends AppTest {

    /**
     * JUnit applies this rule around each test; the spinner-based filter and BHK checks below
     * depend on it.
     */
    @Rule
    public final TestRule realSpinnerSelection = realSpinnerSelection();

    /** A 2 to 3 BHK flat to buy in Andheri, Mumbai, for 40 to 60 lakh, of 800 to 1000 sq. ft. */
    private static final String FLAT = "city_id=1047&location_id=11&category=1&sub_cat=1&type=1&minbhk=2&maxbhk=3"
            + "&minbudget=4000000&maxbudget=6000000&minsize=800&maxsize=1000&size_unit=0";

    /** An agent of Mumbai; n is the last two digits of the mobile number. */
    private static Map<String, String> agent(String n) {
        // The contact_name and id keys that tests read from the returned map come from addUser;
        // only the city is added here.
        Map<String, String> user = addUser("agent" + n + "@requirement.example", "98765003" + n, "pass" + n);
        // The city is set to the one FLAT and the tab headers use, so each agent's list and filter
        // run in Mumbai.
        user.put("city_id", "1047");
        user.put("city_name", "Mumbai");
        return user;
    }

    /** Opens the REQUIREMENTS tab and waits for its first page. */
    private static RequirementFragment requirementsTab(MainActivity main) {
        // openTab returns the fragment, but the pager check confirms the visible page is really
        // the REQUIREMENTS tab and not another one of the same class.
        RequirementFragment tab = openTab(main, RequirementFragment.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals("REQUIREMENTS", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        // The view is null until the fragment is laid out, so it is checked before the adapter is
        // reached through it.
        waitUntil(() -> tab.getView() != null && !adapter(tab).isLoading());
        return tab;
    }

    /**
     * The cast holds only while the tab's list is bound to RequirementAdapter; another adapter
     * would throw ClassCastException here.
     */
    private static RequirementAdapter adapter(RequirementFragment tab) {
        return (RequirementAdapter) list(tab).getAdapter();
    }

    private static RecyclerView list(RequirementFragment tab) {
        return (RecyclerView) tab.getView().findViewById(R.id.list_property);
    }

    /** The row view at a position of the tab's list (0 is the header), laid out. */
    private static View row(RequirementFragment tab, int position) {
        return row(list(tab), position);
    }

    /**
     * The header row carries the "We found N requirements in <city>" count that the tests compare
     * against.
     */
    private static String header(RequirementFragment tab) {
        return text(row(tab, 0), R.id.list_header_count);
    }

    /**
     * Submitting the query (second argument true) triggers a reload; the wait stops only once that
     * load has finished.
     */
    private static void search(RequirementFragment tab, String keyword) {
        ((SearchView) tab.getView().findViewById(R.id.search_view)).setQuery(keyword, true);
        waitUntil(() -> !adapter(tab).isLoading());
    }

    /**
     * Lets id lists be compared without regard to the order in which the server returns them.
     */
    private static Set<String> set(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    /**
     * Throws ClassCastException if the dialog is not an android.app.AlertDialog.
     */
    private static String message(Dialog dialog) {
        return shadowOf((android.app.AlertDialog) dialog).getMessage().toString();
    }

    /**
     * Sixteen Mumbai requirements and one elsewhere give a search result larger than one 15-record
     * page.
     */
    @Test
    public void listShowsTheCitysRequirementsPageByPageAndTheKeywordNarrowsIt() throws Exception {
        Map<String, String> buyer = agent("01");
        for (int i = 0; i < 16; i++) {
            // Each copy gets a different maximum budget (6000000 to 6000015), so the sixteen
            // records are distinct.
            requirement(buyer, FLAT.replace("maxbudget=6000000", "maxbudget=" + (6000000 + i)));
        }
        // Same buyer but city_id 1049, so a search by the buyer's name still has to leave it out
        // of Mumbai's list.
        requirement(buyer, FLAT.replace("city_id=1047&location_id=11", "city_id=1049&location_id=22"));
        RequirementFragment tab = requirementsTab(logIn(agent("02")));
        // Before searching, the count covers every agent's Mumbai requirements on the shared
        // server, so only the pattern is checked.
        assertTrue(header(tab).matches("We found \\d+ requirements in Mumbai"));

        // The buyer's name finds only the buyer's requirements in the search city (not Pune's).
        search(tab, buyer.get("contact_name"));
        assertEquals("We found 16 requirements in Mumbai", header(tab));
        // The header counts all 16, but the adapter holds only the first page of 15.
        assertEquals(15, adapter(tab).getList().length());
        View first = row(tab, 1);
        assertEquals(buyer.get("contact_name"), text(first, R.id.group_name));
        assertEquals("2 - 3 BHK Apartment to buy", text(first, R.id.text1));
        assertEquals("Andheri, Apartment to buy", text(first, R.id.txv_buy_sell_type));
        assertEquals("800 - 1000 Sq. Ft", text(first, R.id.area));

        // Scrolling to the end loads the second page, whose one record is the list's last row.
        row(tab, 15);
        // Laying out row 15 above, the last of the first page since row 0 is the header, triggers
        // loading the next page; with 16 records that page has just one, so the list reaches 16
        // and that record becomes row 16.
        waitUntil(() -> adapter(tab).getList().length() == 16);
        assertEquals(buyer.get("contact_name"), text(row(tab, 16), R.id.group_name));

        // Words nothing has leave only the header.
        search(tab, "no such words");
        // One item left means only the header row, the count's singular/"no" wording is shown as
        // well.
        assertEquals(1, adapter(tab).getItemCount());
        assertEquals("We found no requirement in Mumbai", header(tab));
    }
    /** Opens the filter, resets it, sets it, applies it and waits for the list to hold exactly the ids. */
    private static void filter(RequirementFragment tab, Consumer<View> settings, String... expected) {
        // The manager is taken before the dialog opens, so the wait below can see the dialog's
        // fragment leave it.
        android.support.v4.app.FragmentManager fm = tab.getFragmentManager();
        View dialog = filterDialog(tab, "RequirementFilter");
        // Resetting first makes each call start from an empty filter, whatever an earlier call
        // left applied.
        dialog.findViewById(R.id.btn_dialog_reset).performClick();
        settings.accept(dialog);
        // Lets posted work from the settings, such as spinner selection listeners, run before
        // Apply reads the fields.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btn_dialog_apply).performClick();
        // Waits for three things together: the dialog gone, loading done, and exactly the expected
        // ids listed; a stale list from before Apply would fail the last one.
        waitUntil(() -> fm.findFragmentByTag("RequirementFilter") == null && !adapter(tab).isLoading()
                && ids(adapter(tab).getList()).equals(set(expected)));
        // The header's wording turns singular for one result, e.g. "We found 1 requirement in
        // Mumbai".
        assertEquals("We found " + expected.length + (expected.length == 1 ? " requirement" : " requirements") + " in Mumbai",
                header(tab));
    }

    /** Requirements of one buyer for the filter tests: a, b, c, d as below. */
    private static String[] filterRequirements(Map<String, String> buyer) throws Exception {
        // All four are in Mumbai, so the Mumbai header always counts only the records the filter
        // keeps within this buyer's search.
        return new String[]{
                // a 2 to 3 BHK flat to buy in Andheri for 40 to 60 lakh
                requirement(buyer, FLAT),
                // a 1 BHK flat to rent in Andheri for 20 to 30 thousand
                requirement(buyer, "city_id=1047&location_id=11&category=1&sub_cat=1&type=3&minbhk=1&maxbhk=1&minbudget=20000&maxbudget=30000"),
                // an office to buy in Bandra for 80 lakh to 1 crore
                requirement(buyer, "city_id=1047&location_id=12&category=2&sub_cat=4&type=1&minbudget=8000000&maxbudget=10000000&minsize=1500&maxsize=2500&size_unit=0"),
                // a 4 to 5 BHK villa to buy in the Lake Homes project, Powai, for 1.5 to 2.5 crore
                requirement(buyer, "city_id=1047&project_id=101&category=1&sub_cat=2&type=1&minbhk=4&maxbhk=5&minbudget=15000000&maxbudget=25000000")};
    }

    /**
     * Searching by the buyer's name first limits the list to the four filter records.
     */
    @Test
    public void filterNarrowsTheListAndResetClearsIt() throws Exception {
        Map<String, String> buyer = agent("03");
        String[] r = filterRequirements(buyer);
        MainActivity main = logIn(agent("04"));
        RequirementFragment tab = requirementsTab(main);
        search(tab, buyer.get("contact_name"));

        // To buy, with a budget that meets 50 to 90 lakh.
        filter(tab, dialog -> {
            // Buy drops the rental r[1]; a 50 to 90 lakh range overlaps the flat's 40 to 60 and
            // the office's 80 to 100 lakh, but not the villa's 150 to 250, leaving r[0] and r[2].
            dialog.findViewById(R.id.available_for_buy).performClick();
            ((EditText) dialog.findViewById(R.id.edt_min_price)).setText("5000000");
            ((EditText) dialog.findViewById(R.id.edt_max_price)).setText("9000000");
        }, r[0], r[2]);

        // Reset, then close.
        View dialog = filterDialog(tab, "RequirementFilter");
        // The reopened dialog still shows the applied minimum, so applied settings persist across
        // openings.
        assertEquals("5000000", text(dialog, R.id.edt_min_price));
        dialog.findViewById(R.id.btn_dialog_reset).performClick();
        assertEquals("", text(dialog, R.id.edt_min_price));
        // Closing after a reset brings the list back to all four records.
        dialog.findViewById(R.id.btn_dialog_close).performClick();
        waitUntil(() -> !adapter(tab).isLoading() && ids(adapter(tab).getList()).size() == 4);
        assertEquals("We found 4 requirements in Mumbai", header(tab));

        // Reopened, a picked place stays applied; after a reset it is gone.
        filter(tab, d -> pick(main, d.findViewById(R.id.project), null, "Andheri, Mumbai"), r[0], r[1]);
        // Reopened without a reset: adding Buy to the kept Andheri pick narrows to the flat to
        // buy.
        dialog = filterDialog(tab, "RequirementFilter");
        dialog.findViewById(R.id.available_for_buy).performClick();
        dialog.findViewById(R.id.btn_dialog_apply).performClick();
        waitUntil(() -> !adapter(tab).isLoading() && ids(adapter(tab).getList()).equals(set(r[0])));
        // Reset after picking Bandra must drop it, or the Andheri rental r[1] would not be listed.
        filter(tab, d -> {
            pick(main, d.findViewById(R.id.project), null, "Bandra, Mumbai");
            d.findViewById(R.id.btn_dialog_reset).performClick();
            d.findViewById(R.id.available_for_rent).performClick();
        }, r[1]);
    }

    /**
     * Works the same four records as above through budget edges, rent, a project's place, an area
     * unit and the BHK spinners.
     */
    @Test
    public void filterRulesRangesMeetRentProjectAndTheBedroomChecks() throws Exception {
        Map<String, String> buyer = agent("05");
        String[] r = filterRequirements(buyer);
        MainActivity main = logIn(agent("06"));
        RequirementFragment tab = requirementsTab(main);
        // Each filter call resets first, so each one below stands alone unless a dialog is
        // reopened without it.
        search(tab, buyer.get("contact_name"));

        // A range that only touches the filter's meets it: the flat's 60 lakh, the office's 80.
        filter(tab, dialog -> {
            ((EditText) dialog.findViewById(R.id.edt_min_price)).setText("6000000");
            ((EditText) dialog.findViewById(R.id.edt_max_price)).setText("8000000");
        }, r[0], r[2]);
        // Only r[1] has type 3, the rental.
        filter(tab, dialog -> dialog.findViewById(R.id.available_for_rent).performClick(), r[1]);
        // Powai holds the villa through its project.
        filter(tab, dialog -> pick(main, dialog.findViewById(R.id.project), null, "Powai, Mumbai"), r[3]);
        // 170 to 200 square yards are 1530 to 1800 square feet. Reopened, the unit stays: from 100, the flat meets them too.
        filter(tab, dialog -> {
            ((Spinner) dialog.findViewById(R.id.area_unit)).setSelection(1);
            ((EditText) dialog.findViewById(R.id.edt_min_area)).setText("170");
            ((EditText) dialog.findViewById(R.id.edt_max_area)).setText("200");
        }, r[2]);
        // Reopened without reset, so the 200 Sq. Yd maximum and the unit stay; the new minimum of
        // 100 Sq. Yd is 900 sq. ft, and 900 to 1800 now overlaps the flat's 800 to 1000 as well as
        // the office's 1500 to 2500.
        View reopened = filterDialog(tab, "RequirementFilter");
        // The villa and the rental have no size, so neither is listed by an area filter.
        assertEquals("Sq. Yd", ((Spinner) reopened.findViewById(R.id.area_unit)).getSelectedItem());
        ((EditText) reopened.findViewById(R.id.edt_min_area)).setText("100");
        reopened.findViewById(R.id.btn_dialog_apply).performClick();
        // With max BHK set before min, the min ≤ max check never fires; 3 to 4 overlaps the flat's
        // 2 to 3 and the villa's 4 to 5, not the 1 BHK rental.
        waitUntil(() -> !adapter(tab).isLoading() && ids(adapter(tab).getList()).equals(set(r[0], r[2])));
        // 3 to 4 bedrooms meet 2 to 3 and 4 to 5; the office has none.
        filter(tab, dialog -> {
            ((Spinner) dialog.findViewById(R.id.sp_max_bhk)).setSelection(4);
            ((Spinner) dialog.findViewById(R.id.sp_min_bhk)).setSelection(3);
        }, r[0], r[3]);

        // A minimum above the maximum is refused and cleared.
        View dialog = filterDialog(tab, "RequirementFilter");
        // A reset gives a blank filter, so only the max BHK chosen next applies.
        dialog.findViewById(R.id.btn_dialog_reset).performClick();
        Spinner min = (Spinner) dialog.findViewById(R.id.sp_min_bhk);
        ((Spinner) dialog.findViewById(R.id.sp_max_bhk)).setSelection(2);
        // Idling after each selection lets its listener run in turn; the check on min happens only
        // after max is already 2.
        shadowOf(Looper.getMainLooper()).idle();
        min.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Min 3 against max 2 is refused with this toast.
        assertEquals("Min BHK Size Should Be Smaller Or Equal To Max BHK", ShadowToast.getTextOfLatestToast());
        // The refused minimum is put back to the first position, i.e. no minimum.
        assertEquals(0, min.getSelectedItemPosition());
        dialog.findViewById(R.id.btn_dialog_apply).performClick();
        // With only max 2 BHK: the 2 to 3 flat and the 1 BHK rental meet it; the 4 to 5 villa and
        // the office, which has no BHK, do not.
        waitUntil(() -> !adapter(tab).isLoading() && ids(adapter(tab).getList()).equals(set(r[0], r[1])));
    }
    /**
     * The tests use type "1" for property favourites and "2" for requirement favourites.
     */
    private static JSONArray favourites(Map<String, String> user, String type) throws Exception {
        return data(api(user, "GET", "users/favourites/get", "fav_type=" + type)).getJSONArray("results");
    }

    /**
     * The viewer also posts a requirement, so the last part can try to star the viewer's own row.
     */
    @Test
    public void starAddsAndRemovesTheFavouriteButNotOnMyOwn() throws Exception {
        Map<String, String> buyer = agent("07");
        String id = requirement(buyer, FLAT);
        Map<String, String> me = agent("08");
        requirement(me, FLAT);
        RequirementFragment tab = requirementsTab(logIn(me));
        search(tab, buyer.get("contact_name"));
        // The star is a TextView whose left compound drawable shows the state.
        TextView star = (TextView) row(tab, 1).findViewById(R.id.imgInterested);

        // The first click adds without a dialog; the toast and the filled icon confirm it.
        star.performClick();
        waitUntil(() -> getString(R.string.requirement_added_to_fav).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.irx_icon_star_blue_filled, shadowOf(star.getCompoundDrawables()[0]).getCreatedFromResId());
        JSONArray favourites = favourites(me, "2");
        assertEquals(1, favourites.length());
        // The server's favourite list holds exactly this requirement's id.
        assertEquals(id, favourites.getJSONObject(0).getString("id"));

        // Removing asks first, naming the agent.
        Dialog remove = shown(star::performClick);
        assertEquals("Do you want to remove this requirement from your list of favourites? " + buyer.get("contact_name"),
                message(remove));
        // A second click on the same star asks first; yes(...) confirms it, then the outline icon
        // and an empty server list show it was removed.
        yes(remove);
        waitUntil(() -> getString(R.string.requirement_removed_from_fav).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.irx_icon_star_blue_outline, shadowOf(star.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(0, favourites(me, "2").length());

        // My own requirement is not starred.
        search(tab, me.get("contact_name"));
        // Row 1 is now the viewer's own requirement; the click gives a toast, and the server list
        // stays empty.
        row(tab, 1).findViewById(R.id.imgInterested).performClick();
        assertEquals(getString(R.string.my_own_posted_requirement), ShadowToast.getTextOfLatestToast());
        assertEquals(0, favourites(me, "2").length());
    }

    /**
     * The chat icon opens a message dialog prefilled from the requirement and sends it.
     */
    @Test
    public void messageAboutARequirementShowsTheTemplateAndReachesTheServer() throws Exception {
        Map<String, String> buyer = agent("09");
        String id = requirement(buyer, FLAT);
        Map<String, String> me = agent("10");
        MainActivity main = logIn(me);
        RequirementFragment tab = requirementsTab(main);
        search(tab, buyer.get("contact_name"));
        row(tab, 1).findViewById(R.id.imgChat).performClick();
        View dialog = messageDialog(main);
        assertEquals("Hi " + buyer.get("contact_name") + ",", text(dialog, R.id.edt_msg_header));
        // The template lists the requirement's fields in order: type, BHK range, subcategory,
        // category, place and the raw budget range.
        assertEquals("About Buy, 2 - 3, Apartment, Residential, Andheri, 4000000 - 6000000", text(dialog, R.id.edt_msg));

        dialog.findViewById(R.id.verified_ok).performClick();
        waitUntil(() -> ("Message sent to " + buyer.get("contact_name")).equals(ShadowToast.getTextOfLatestToast()));
        // The sent message carries the sender, the receiver and the shared requirement's id, type
        // and title.
        Map<String, String> sent = lastMessage();
        assertEquals(buyer.get("id"), sent.get("to_id"));
        assertEquals(me.get("id"), sent.get("from_id"));
        assertEquals(id, sent.get("shared_id"));
        assertEquals("Requirement", sent.get("shared_type"));
        assertEquals("2 - 3 BHK Apartment to buy", sent.get("shared_name"));
    }
    /**
     * Returns null when the field shows no error, so assertEquals can compare it directly.
     */
    private static String error(View form, int id) {
        CharSequence error = ((EditText) form.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Each Done below shows which check the form runs first on the current input.
     */
    @Test
    public void postARequirementAsTheFormChecksThenItIsListed() throws Exception {
        Map<String, String> me = agent("11");
        MainActivity main = logIn(me);
        RequirementFragment tab = requirementsTab(main);
        tab.getView().findViewById(R.id.btn_post).performClick();
        AddPropertyOrRequirementActivity post = next(AddPropertyOrRequirementActivity.class);
        // Page 1 of the post pager is the requirement form, opened from the tab's post button.
        assertEquals(1, ((ViewPager) post.findViewById(R.id.pager)).getCurrentItem());
        View form = IrxPostRequirementFragment.getInstance().getView();
        // The city is prefilled from the agent's Mumbai.
        assertEquals("Mumbai", text(form, R.id.city));

        // Refused: no project or locality, no budget, a minimum above the maximum.
        shadowOf(post).clickMenuItem(R.id.menu_done);
        // With the form empty, the project-or-locality error shows first.
        assertEquals("Please select project or locality.", error(form, R.id.project));
        pick(post, form.findViewById(R.id.project), "Powai", "Powai");
        pick(post, form.findViewById(R.id.category), null, "Residential");
        settle();
        pick(post, form.findViewById(R.id.subcategory), null, "Apartment");
        type(form, R.id.edt_min_bhk, "3");
        type(form, R.id.edt_max_bhk, "2");
        shadowOf(post).clickMenuItem(R.id.menu_done);
        // With BHK 3 to 2 and no budget, the missing budget is reported before the BHK order.
        assertEquals("Please enter budget.", error(form, R.id.edt_max_price));
        type(form, R.id.edt_min_price, "7000000");
        type(form, R.id.edt_max_price, "6000000");
        shadowOf(post).clickMenuItem(R.id.menu_done);
        // With both budgets present (70 to 60 lakh), the BHK order is checked before the budget
        // order.
        assertEquals("Max BHK should be greater or equal to min BHK.", error(form, R.id.edt_max_bhk));
        type(form, R.id.edt_max_bhk, "3");
        shadowOf(post).clickMenuItem(R.id.menu_done);
        // Only after BHK is valid (3 to 3) does the budget order error appear.
        assertEquals("Max budget should be greater or equal to min budget.", error(form, R.id.edt_max_price));
        // No refused Done has reached the server: the agent still has no requirements.
        assertEquals(0, data(api(me, "GET", "requirements/getUserRequirements", "profile_id=" + me.get("id"))).getJSONArray("results").length());

        type(form, R.id.edt_min_price, "5000000");
        shadowOf(post).clickMenuItem(R.id.menu_done);
        // A valid Done posts and finishes the activity; the toast confirms the post.
        waitUntil(post::isFinishing);
        assertEquals(getString(R.string.requirement_posted), ShadowToast.getTextOfLatestToast());

        // Listed.
        search(tab, me.get("contact_name"));
        assertEquals("We found 1 requirement in Mumbai", header(tab));
        View row = row(tab, 1);
        // With min and max BHK both 3, the title shows a single "3 BHK".
        assertEquals("3 BHK Apartment to buy", text(row, R.id.text1));
        assertEquals("Powai, Apartment to buy", text(row, R.id.txv_buy_sell_type));
        // The price line is the rupee symbol followed by the raw budget range.
        assertEquals(getString(R.string.rupee_symbol) + " 5000000 - 6000000", text(row, R.id.price));
    }

    /** My profile, reached from my own requirement in the list: the agent is me. */
    private static ProfileFragment myProfile(RequirementFragment tab, Map<String, String> me) {
        // The agent's own row is reached by searching their name; its imgFB button opens their
        // profile.
        search(tab, me.get("contact_name"));
        row(tab, 1).findViewById(R.id.imgFB).performClick();
        ProfileFragment profile = next(ProfileFragment.class);
        // The profile shows the logged-in agent's name, confirming it is "me".
        assertEquals(me.get("contact_name"), text(profile.getWindow().getDecorView(), R.id.name));
        return profile;
    }

    /** The row of the requirement in the profile's Requirements tab, once that list holds the count given. */
    private static View myRequirement(ProfileFragment profile, int count, String id) {
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.agent_requirement);
        // The count check waits out partial loads; a wrong count times out in waitUntil.
        waitUntil(() -> list.getAdapter() != null && !((AgentRequirementAdapter) list.getAdapter()).isLoading()
                && list.getAdapter().getItemCount() == count);
        JSONArray records = ((AgentRequirementAdapter) list.getAdapter()).getList();
        for (int i = 0; i < count; i++) {
            // The record's index is used directly as the row position in the profile's list.
            if (records.optJSONObject(i).optString("id").equals(id)) {
                return row(list, i);
            }
        }
        // Fails the test when the id is not among the loaded records.
        throw new AssertionError("not listed: " + id);
    }

    /**
     * Two requirements: the flat is edited through the form, and the office is deleted.
     */
    @Test
    public void editARequirementFromMyProfileThenDeleteAnother() throws Exception {
        Map<String, String> me = agent("12");
        // The flat uses project 102 instead of a locality, so the form should show the project's
        // name.
        String flat = requirement(me, FLAT.replace("location_id=11", "project_id=102"));
        String office = requirement(me, "city_id=1047&location_id=12&category=2&sub_cat=4&type=3&minbudget=80000&maxbudget=100000");
        ProfileFragment profile = myProfile(requirementsTab(logIn(me)), me);

        // Edit: the form opens filled; the changed budget is saved.
        View editButton = myRequirement(profile, 2, flat).findViewById(R.id.img_edit);
        // Editing asks for confirmation before opening the form.
        Dialog confirm = shown(editButton::performClick);
        assertEquals(getString(R.string.edit_requirement_confirm), message(confirm));
        yes(confirm);
        AddPropertyOrRequirementActivity edit = next(AddPropertyOrRequirementActivity.class);
        assertEquals(1, ((ViewPager) edit.findViewById(R.id.pager)).getCurrentItem());
        View form = IrxPostRequirementFragment.getInstance().getView();
        // The form fills asynchronously, so the wait watches the last fields to arrive before
        // asserting the rest.
        waitUntil(() -> text(form, R.id.edt_max_price).equals("6000000") && text(form, R.id.subcategory).equals("Apartment"));
        assertEquals("Mumbai", text(form, R.id.city));
        assertEquals("Sunrise Towers", text(form, R.id.project));
        assertEquals("Residential", text(form, R.id.category));
        assertEquals("2", text(form, R.id.edt_min_bhk));
        assertEquals("3", text(form, R.id.edt_max_bhk));
        assertEquals("4000000", text(form, R.id.edt_min_price));
        assertEquals("800", text(form, R.id.edt_min_area));
        assertEquals("1000", text(form, R.id.edt_max_area));
        type(form, R.id.edt_max_price, "6500000");
        shadowOf(edit).clickMenuItem(R.id.menu_done);
        waitUntil(edit::isFinishing);
        assertEquals(getString(R.string.requirement_updated), ShadowToast.getTextOfLatestToast());
        // The saved record is read back from the server: the new 65 lakh maximum and the same
        // project.
        JSONObject saved = data(api(me, "GET", "requirements/update", "requirement_id=" + flat)).getJSONObject("result");
        assertEquals("6500000", saved.getString("maxbudget"));
        assertEquals("Sunrise Towers", saved.getJSONObject("project").getString("name"));
        // Editing updates the record in place, so the count stays at two.
        assertEquals(2, data(api(me, "GET", "requirements/getUserRequirements", "profile_id=" + me.get("id"))).getJSONArray("results").length());

        // Delete: confirmed, the server's list and mine lose it.
        View deleteButton = myRequirement(profile, 2, office).findViewById(R.id.img_delete);
        // Confirming the delete leaves the profile list with only the flat, and the server list
        // with one record.
        yes(shown(deleteButton::performClick));
        myRequirement(profile, 1, flat);
        JSONArray left = data(api(me, "GET", "requirements/getUserRequirements", "profile_id=" + me.get("id"))).getJSONArray("results");
        assertEquals(1, left.length());
        assertEquals(flat, left.getJSONObject(0).getString("id"));
    }

    /** Opens the matching properties of the requirement of the row, and returns their screen. */
    private static View matchingCards(View row) {
        // The instance is a static; remembering it lets the wait tell a newly opened screen from
        // an earlier one.
        IRXMatchingPropertyFragment before = IRXMatchingPropertyFragment.getInstance();
        row.findViewById(R.id.img_match).performClick();
        waitUntil(() -> IRXMatchingPropertyFragment.getInstance() != before && IRXMatchingPropertyFragment.getInstance().getView() != null);
        return IRXMatchingPropertyFragment.getInstance().getView();
    }

    /**
     * The server is shared by all tests: the matching and leads tests list their records by
     * criteria (odd budgets, places) that no other test's records meet.
     */
    @Test
    public void matchingPropertiesOfMyRequirementFollowTheFilterRules() throws Exception {
        // The requirement's 43.1 to 43.9 lakh range is narrow, so only this test's properties can
        // match it on the shared server.
        Map<String, String> me = agent("13");
        // a 2 to 3 BHK flat to buy in Andheri for 43.1 to 43.9 lakh, of 800 to 1000 sq. ft
        String want = requirement(me, FLAT.replace("minbudget=4000000&maxbudget=6000000", "minbudget=4310000&maxbudget=4390000"));
        Map<String, String> seller = agent("14");
        // Base property: for sale in Andheri, 43.5 lakh, 2 bedrooms, 900 sq. ft, within every
        // range of the requirement.
        String flat = "city_id=1047&location_id=11&category=1&sub_cat=1&type=2&budget=4350000&bedroom=2&super_area=900&size_unit=0";
        // These three are expected to match: the base one, a project-placed one at 43.9 lakh with
        // 3 bedrooms and 1000 sq. ft, and one of 100 sq. yd, i.e. 900 sq. ft.
        Set<String> matching = set(
                property(seller, flat),
                // in Andheri through its project, at the top of each range
                property(seller, "city_id=1047&project_id=102&category=1&sub_cat=1&type=2&budget=4390000&bedroom=3&super_area=1000&size_unit=0"),
                // 100 square yards are 900 square feet
                property(seller, flat.replace("super_area=900&size_unit=0", "super_area=100&size_unit=1")));
        // Each of these breaks one rule: type 3, 4 bedrooms, 44 lakh above the maximum, 1200 sq.
        // ft, Bandra, a different subcategory, and one posted by the requirement's own agent.
        property(seller, flat.replace("type=2", "type=3"));
        property(seller, flat.replace("bedroom=2", "bedroom=4"));
        property(seller, flat.replace("budget=4350000", "budget=4400000"));
        property(seller, flat.replace("super_area=900", "super_area=1200"));
        property(seller, flat.replace("location_id=11", "location_id=12"));
        property(seller, flat.replace("sub_cat=1", "sub_cat=2"));
        property(me, flat);

        ProfileFragment profile = myProfile(requirementsTab(logIn(me)), me);
        View cards = matchingCards(myRequirement(profile, 1, want));
        // Waits for the count line before checking the full text, since cards load after the
        // screen opens.
        waitUntil(() -> text(cards, R.id.matching_property).startsWith("We found 3"));
        assertEquals("We found 3 matching properties for your requirement...", text(cards, R.id.matching_property));
        assertEquals("Congratulations Agent", text(cards, R.id.agentname));
        // The adapter holds exactly the three matching ids.
        assertEquals(matching, ids(IRXMatchingPropertyFragment.adapter.getList()));
        // The deck's top card shows the seller's name.
        View top = ((SwipeFlingAdapterView) cards.findViewById(R.id.agent_property)).getSelectedView();
        assertEquals(seller.get("contact_name"), text(top, R.id.group_name));
    }

    @Test
    public void myLeadsAreTheOtherAgentsMatchesOfMyRequirementsAndPropertiesWithTheirCounts() throws Exception {
        // Records here are in another city (1061) with odd budgets, so only this test's records
        // can be leads.
        Map<String, String> me = agent("15");
        String plot = "city_id=1061&location_id=32&category=1&sub_cat=3&type=2&budget=4550000&super_area=1200&size_unit=0";
        // plots to buy in Koramangala for 45.1 to 45.9 lakh, and for up to 45.6 lakh
        requirement(me, "city_id=1061&location_id=32&category=1&sub_cat=3&type=1&minbudget=4510000&maxbudget=4590000");
        // This open-minimum requirement (up to 45.6 lakh) and the 45.1 to 45.9 one both take the
        // 45.5 lakh plot.
        requirement(me, "city_id=1061&location_id=32&category=1&sub_cat=3&type=1&maxbudget=4560000");
        // a plot for sale in Whitefield for 77.7 lakh
        property(me, "city_id=1061&location_id=31&category=1&sub_cat=3&type=2&budget=7770000&super_area=2400&size_unit=0");
        // my own listings match each other, but are not my leads
        property(me, plot);
        // The other agent's records form the leads: the Koramangala plot for sale meets both my
        // requirements, and the 77 to 78 lakh Whitefield requirement to buy meets my 77.7 lakh
        // plot.
        Map<String, String> other = agent("16");
        // this plot meets both my requirements, and is listed once
        String plotForSale = property(other, plot);
        // The same plot placed in Whitefield (location 31) meets neither of my Koramangala
        // requirements.
        property(other, plot.replace("location_id=32", "location_id=31"));
        String plotWanted = requirement(other, "city_id=1061&location_id=31&category=1&sub_cat=3&type=1&minbudget=7700000&maxbudget=7800000");
        // A type 3 requirement does not match a plot that is for sale.
        requirement(other, "city_id=1061&location_id=31&category=1&sub_cat=3&type=3&minbudget=7700000&maxbudget=7800000");

        MainActivity main = logIn(me);
        // My Leads is opened from the main menu; its tabs are properties for my requirements and
        // requirements for my properties.
        shadowOf(main).clickMenuItem(R.id.menu_my_leads);
        IrxMachingProReqActivity leads = next(IrxMachingProReqActivity.class);
        assertEquals(getString(R.string.my_leads_title), text(leads.findViewById(R.id.toolbar), R.id.toolbar_title));

        // Properties for my requirements.
        RecyclerView properties = (RecyclerView) MyLeadsPropertyFragment.getInstance().getView().findViewById(R.id.list_property);
        MyLeadsPropertyAdapter propertyAdapter = (MyLeadsPropertyAdapter) properties.getAdapter();
        // The main activity's matchingProp must read "1", matching the one property lead.
        waitUntil(() -> !propertyAdapter.isLoading() && "1".equals(main.matchingProp));
        // A property meeting both of my requirements still appears only once.
        assertEquals(set(plotForSale), ids(propertyAdapter.getList()));
        assertEquals(other.get("contact_name"), text(row(properties, 0), R.id.group_name));

        // Requirements for my properties.
        RecyclerView requirements = (RecyclerView) MyLeadsRequirementFragment.getInstance().getView().findViewById(R.id.list_property);
        MyLeadsRequirementAdapter requirementAdapter = (MyLeadsRequirementAdapter) requirements.getAdapter();
        // Likewise matchingReq reads "1" for the single requirement lead.
        waitUntil(() -> !requirementAdapter.isLoading() && "1".equals(main.matchingReq));
        assertEquals(set(plotWanted), ids(requirementAdapter.getList()));
        assertEquals("Whitefield, Plot to buy", text(row(requirements, 0), R.id.txv_buy_sell_type));
    }

    /**
     * Favourites are added through the API, so the screen must show them without any starring in
     * the UI.
     */
    @Test
    public void myFavouritesListWhatIStarredAndUnstarringRemovesIt() throws Exception {
        Map<String, String> me = agent("17");
        Map<String, String> other = agent("18");
        String property = property(other, "city_id=1047&location_id=11&category=1&sub_cat=1&type=2&budget=5000000&bedroom=2&super_area=900&size_unit=0");
        String requirement = requirement(other, FLAT);
        // Not starred, so it must not appear in the favourites.
        property(other, "city_id=1047&location_id=12&category=2&sub_cat=4&type=3&budget=90000&super_area=2000&size_unit=0");
        api(me, "POST", "users/favourites/post", "fav_type=1&fav_id=" + property);
        api(me, "POST", "users/favourites/post", "fav_type=2&fav_id=" + requirement);

        MainActivity main = logIn(me);
        shadowOf(main).clickMenuItem(R.id.menu_my_favourites);
        IrxMyFavoriteActivity favourites = next(IrxMyFavoriteActivity.class);
        assertEquals(getString(R.string.my_favorites_title), text(favourites.findViewById(R.id.toolbar), R.id.toolbar_title));

        // The starred property; unstarring it (confirmed) empties the tab.
        View propertyTab = IrxMyFavoritesPropertyFragment.getInstance().getView();
        RecyclerView properties = (RecyclerView) propertyTab.findViewById(R.id.list_property);
        IRXMyFavPropertyAdapter propertyAdapter = (IRXMyFavPropertyAdapter) properties.getAdapter();
        // The property favourites list is a RecyclerView; the wait holds until its single record
        // is loaded.
        waitUntil(() -> !propertyAdapter.isLoading() && propertyAdapter.getList().length() == 1);
        assertEquals(set(property), ids(propertyAdapter.getList()));
        View star = row(properties, 0).findViewById(R.id.imgInterested);
        Dialog remove = shown(star::performClick);
        assertEquals("Do you want to remove this property from your list of favourites? " + other.get("contact_name"), message(remove));
        yes(remove);
        // Removal is confirmed only by the toast, a finished reload and an empty list together.
        waitUntil(() -> getString(R.string.removed_from_fav).equals(ShadowToast.getTextOfLatestToast())
                && !propertyAdapter.isLoading() && propertyAdapter.getList().length() == 0);
        // The count row stays visible after the list empties.
        assertEquals(View.VISIBLE, propertyTab.findViewById(R.id.row_count_layout).getVisibility());
        assertEquals(0, favourites(me, "1").length());

        // The starred requirement, the same way.
        View requirementTab = IrxMyFavoritesRequirementFragment.getInstance().getView();
        // The requirement tab is a ListView, so its row is built through the adapter's getView,
        // not row(...).
        ListView requirements = (ListView) requirementTab.findViewById(R.id.list_property);
        IRXMyFavRequirementAdapter requirementAdapter = (IRXMyFavRequirementAdapter) requirements.getAdapter();
        waitUntil(() -> !requirementAdapter.isLoading() && requirementAdapter.getCount() == 1);
        assertEquals(set(requirement), ids(requirementAdapter.getList()));
        // A fresh row view from getView, with no convertView, is enough to read text and click the
        // star.
        View row = requirementAdapter.getView(0, null, requirements);
        assertEquals("2 - 3 BHK Apartment to buy", text(row, R.id.text1));
        remove = shown(row.findViewById(R.id.imgInterested)::performClick);
        assertEquals("Do you want to remove this requirement from your list of favourites? " + other.get("contact_name"), message(remove));
        yes(remove);
        waitUntil(() -> getString(R.string.requirement_removed_from_fav).equals(ShadowToast.getTextOfLatestToast())
                && !requirementAdapter.isLoading() && requirementAdapter.getCount() == 0);
        assertEquals(View.VISIBLE, requirementTab.findViewById(R.id.row_count_layout).getVisibility());
        assertEquals(0, favourites(me, "2").length());
    }
    /**
     * Sixteen starred properties span two pages of 15, checking that the second page adds only the
     * new record.
     */
    @Test
    public void myFavouritesPageOnWithoutRepeatingTheFirstPage() throws Exception {
        Map<String, String> me = agent("21");
        Map<String, String> other = agent("22");
        Set<String> starred = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            // Distinct budgets (60000 to 60015) keep each property separate.
            String id = property(other, "city_id=1047&location_id=12&category=2&sub_cat=5&type=3&super_area=500&size_unit=0&budget=" + (60000 + i));
            api(me, "POST", "users/favourites/post", "fav_type=1&fav_id=" + id);
            starred.add(id);
        }
        shadowOf(logIn(me)).clickMenuItem(R.id.menu_my_favourites);
        next(IrxMyFavoriteActivity.class);
        RecyclerView properties = (RecyclerView) IrxMyFavoritesPropertyFragment.getInstance().getView().findViewById(R.id.list_property);
        IRXMyFavPropertyAdapter adapter = (IRXMyFavPropertyAdapter) properties.getAdapter();
        // The first page holds 15; row 14, the last on that page, is then laid out to trigger the
        // next.
        waitUntil(() -> !adapter.isLoading() && adapter.getItemCount() == 15);
        row(properties, 14);
        waitUntil(() -> !adapter.isLoading() && adapter.getItemCount() == 16);
        // After paging, the set must equal all 16 starred ids, and the count of 16 shows no id
        // repeats.
        assertEquals(starred, ids(adapter.getList()));
    }

    /**
     * Drags the top card of the deck off to one side by its edge (the views inside it take their
     * own touches) and lets it fly out.
     */
    private static void swipe(SwipeFlingAdapterView deck, boolean right) {
        // the deck lays out its cards anew first
        shadowOf(Looper.getMainLooper()).idle();
        // The top card is taken after idling, since the deck may have replaced it.
        View card = deck.getSelectedView();
        // x = 2 holds the touch near the card's left edge.
        float x = 2;
        float y = card.getHeight() / 2f;
        // dx is one full card width, positive to the right and negative to the left.
        float dx = (right ? 1 : -1) * card.getWidth();
        // All four events share downTime t, 10 ms apart, so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A halfway move, then a full move, then lifting at the full width.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y, 0));
        // A second of looper time lets the fly-out animation and the deck's callbacks finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Seventeen matches give a first page of 15, so the last two join the deck while swiping.
     */
    @Test
    public void matchingCardsSwipedRightAreStarredLeftAreSkippedAndTheNextPageFollows() throws Exception {
        Map<String, String> me = agent("19");
        // a flat to buy in Andheri for 44.1 to 44.9 lakh
        String want = requirement(me, "city_id=1047&location_id=11&category=1&sub_cat=1&type=1&minbudget=4410000&maxbudget=4490000");
        Map<String, String> seller = agent("20");
        Set<String> matching = new HashSet<>();
        // Budgets 44.2 to 44.216 lakh all fall within the 44.1 to 44.9 lakh requirement.
        for (int i = 0; i < 17; i++) {
            matching.add(property(seller, "city_id=1047&location_id=11&category=1&sub_cat=1&type=2&bedroom=2&super_area=900"
                    + "&size_unit=0&budget=" + (4420000 + i)));
        }
        ProfileFragment profile = myProfile(requirementsTab(logIn(me)), me);
        View cards = matchingCards(myRequirement(profile, 1, want));
        SwipeFlingAdapterView deck = (SwipeFlingAdapterView) cards.findViewById(R.id.agent_property);
        IRXMatchingPropertyAdapter adapter = IRXMatchingPropertyFragment.adapter;
        // The deck must have a top card before any swipe.
        waitUntil(() -> !adapter.isLoading() && adapter.getCount() == 15 && deck.getSelectedView() != null);
        assertEquals("We found 15 matching properties for your requirement...", text(cards, R.id.matching_property));

        // Right: the top property is starred, and its card goes.
        String starred = adapter.getList().getJSONObject(0).getString("id");
        // A right swipe stars the top card's property and removes it from the deck: 15 goes to 14.
        swipe(deck, true);
        // The toast and the count of 14 are awaited together, since the star call and the removal
        // are separate steps.
        waitUntil(() -> getString(R.string.added_to_fav).equals(ShadowToast.getTextOfLatestToast()) && adapter.getCount() == 14);
        assertEquals(set(starred), ids(favourites(me, "1")));
        assertEquals("We found 14 matching properties for your requirement...", text(cards, R.id.matching_property));

        // Left: skipped, nothing starred; as the deck's last cards come up the next page joins them.
        Set<String> seen = set(starred);
        // Each left swipe first records the top id, then skips that card without starring it.
        for (int i = 0; i < 3; i++) {
            seen.add(adapter.getList().getJSONObject(0).getString("id"));
            swipe(deck, false);
        }
        // 14 minus 3 skipped is 11, and the second page of 2 brings the deck to 13.
        waitUntil(() -> !adapter.isLoading() && adapter.getCount() == 13);
        seen.addAll(ids(adapter.getList()));
        // 1 starred, 3 skipped and 13 left make all 17 matches, so no property was lost or
        // repeated across the page join.
        assertEquals(matching, seen);
        // Left swipes star nothing, so only the right-swiped property stays a favourite.
        assertEquals(1, favourites(me, "1").length());
    }
}
