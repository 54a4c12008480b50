/*
 * Drives the app's property screens under Robolectric and checks both what they show and what the
 * server records. Each test creates agents and their properties or requirements through the
 * inherited helpers, logs one agent in and opens the PROPERTIES tab. It then clicks through the
 * list, details, filter, message, posting, profile and matching screens, and reads the server back
 * through api calls. Loads and posts finish asynchronously, so each step waits with waitUntil on
 * adapter loading flags, view state or toasts. The private helpers look up the tab's views and
 * adapter afresh on each call, so they need propertiesTab to have laid the tab out first. Every
 * test uses agent numbers that no other test uses.
 */
package com.fentarex.irx.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentarex.irx.android.agent.adapter.IRXAgentPropertyAdapter;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.common.adapter.IRecordAdapter;
import com.fentarex.irx.android.common.gui.AddPropertyOrRequirementActivity;
import com.fentarex.irx.android.common.gui.IRXMatchingRequirementsFragment;
import com.fentarex.irx.android.common.gui.IrxPostPropertyFragment;
import com.fentarex.irx.android.property.adapter.PropertyAdapter;
import com.fentarex.irx.android.property.gui.PropertyFragment;
import com.fentarex.irx.android.widget.CustomDialog;
import com.fentarex.irx.android.widget.swipegesture.SwipeFlingAdapterView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Each test builds its own users and records, so no test depends on the order the tests run in.
 */
public class PropertyTest extends AppTest {

    /**
     * JUnit applies this rule around every test. It comes from the inherited helper of the same
     * name, and the filter tests set their spinners with setSelection while it is in force.
     */
    @Rule
    public final TestRule realSpinnerSelection = realSpinnerSelection();

    /** A 2 BHK flat for sale in Andheri, Mumbai. */
    private static final String FLAT = "city_id=1047&location_id=11&category=1&sub_cat=1&type=2&budget=5000000"
            + "&bedroom=2&super_area=900&size_unit=0&price_unit=0";

    /** An agent of Mumbai; n is the last two digits of the mobile number. */
    private static Map<String, String> agent(String n) {
        // The two digits keep each agent's email, password and ten-digit mobile number distinct;
        // for example, n = 03 gives 9876500203.
        Map<String, String> user = addUser("agent" + n + "@property.example", "98765002" + n, "pass" + n);
        // The city is put into the returned map and matches the city_id=1047 that FLAT and the
        // filter properties post.
        user.put("city_id", "1047");
        user.put("city_name", "Mumbai");
        return user;
    }

    /** Opens the PROPERTIES tab and waits for its first page. */
    private static PropertyFragment propertiesTab(MainActivity main) {
        PropertyFragment tab = openTab(main, PropertyFragment.class);
        // getView is checked first because adapter() reads the tab's view. The && short-circuit
        // keeps that read from running before the tab is laid out.
        waitUntil(() -> tab.getView() != null && !adapter(tab).isLoading());
        return tab;
    }

    private static PropertyAdapter adapter(PropertyFragment tab) {
        // Looked up from the RecyclerView on each call, so it is always the adapter attached at
        // that moment.
        return (PropertyAdapter) list(tab).getAdapter();
    }

    private static RecyclerView list(PropertyFragment tab) {
        return (RecyclerView) tab.getView().findViewById(R.id.list_property);
    }

    /** The row view at an adapter position (0 is the header), laid out. */
    private static View row(PropertyFragment tab, int position) {
        // Because position 0 is the header, the n-th property of the list sits at position n.
        return row(list(tab), position);
    }

    /**
     * Submits the keyword as a query (the true argument) and then waits until the load that the
     * query starts has finished.
     */
    private static void search(PropertyFragment tab, String keyword) {
        ((SearchView) tab.getView().findViewById(R.id.search_view)).setQuery(keyword, true);
        waitUntil(() -> !adapter(tab).isLoading());
    }

    @Test
    public void listShowsTheCitysPropertiesPageByPageAndTheKeywordNarrowsIt() throws Exception {
        Map<String, String> seller = agent("01");
        // Sixteen of the seller's Mumbai properties, one more than the first page holds, so a
        // second page is needed. The appended budget parameter differs for each one.
        for (int i = 0; i < 16; i++) {
            property(seller, FLAT + "&budget=" + (5000000 + i));
        }
        // The same flat, but with city 1049 and location 22, which the Mumbai search must leave
        // out.
        property(seller, FLAT.replace("city_id=1047&location_id=11", "city_id=1049&location_id=22"));
        PropertyFragment tab = propertiesTab(logIn(agent("02")));
        // Before any search, the count depends on whatever else the server holds, so only the
        // wording is checked.
        assertTrue(text(row(tab, 0), R.id.list_header_count).matches("We found \\d+ properties in Mumbai"));

        // The seller's name finds only the seller's properties in the search city (not Pune's).
        search(tab, seller.get("contact_name"));
        // The count is 16, not 17, because the property in the other city is excluded.
        assertEquals("We found 16 properties in Mumbai", text(row(tab, 0), R.id.list_header_count));
        // The first page holds 15 records, even though the header counts all 16.
        assertEquals(15, adapter(tab).getList().length());
        View first = row(tab, 1);
        assertEquals(seller.get("contact_name"), text(first, R.id.group_name));
        assertEquals("2 BHK Apartment for Sale", text(first, R.id.text1));

        // Scrolling to the end loads the second page.
        row(tab, 15);
        // Laying out row 15, the last of the first page, starts the next load. The list then grows
        // to 16, and row 16 shows the sixteenth property, which is again the seller's.
        waitUntil(() -> adapter(tab).getList().length() == 16);
        assertEquals(seller.get("contact_name"), text(row(tab, 16), R.id.group_name));
    }

    /** Opens the details of the first row of the seller's properties. */
    private static PropertyDetailsActivity details(PropertyFragment tab, Map<String, String> seller) {
        search(tab, seller.get("contact_name"));
        // Row 1 is the first property after the header.
        row(tab, 1).findViewById(R.id.layout).performClick();
        PropertyDetailsActivity details = next(PropertyDetailsActivity.class);
        // The title is filled only once the property's details arrive, so an empty title means the
        // screen is still loading.
        waitUntil(() -> text(details.getWindow().getDecorView(), R.id.textView_property_title).length() > 0);
        return details;
    }

    @Test
    public void detailsShowThePropertyAndItsPhotosCallTheAgentAndOpenTheirProfile() throws Exception {
        Map<String, String> seller = agent("03");
        // Project 102, with a cover image served by the server at media/cover03.png. The details'
        // photo pager then holds exactly that one image.
        property(seller, FLAT + "&project_id=102&cdn_url=" + server.url() + "media/cover03.png");
        PropertyFragment tab = propertiesTab(logIn(agent("04")));
        PropertyDetailsActivity details = details(tab, seller);
        View screen = details.getWindow().getDecorView();
        assertEquals("2 BHK Apartment for Sale", text(screen, R.id.textView_property_title));
        assertEquals("Andheri", text(screen, R.id.textView_property_location));
        // Cost and area appear as the raw numbers posted, with no units or grouping.
        assertEquals("5000000", text(screen, R.id.textView_property_cost));
        assertEquals("900", text(screen, R.id.textView_property_area));
        assertEquals("Residential Apartment", text(screen, R.id.textView_property_category));
        assertEquals(seller.get("contact_name"), text(screen, R.id.textView_agent_name));
        assertEquals("Homes Ltd", text(screen, R.id.textView_agent_company));
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter().getCount());

        // Call: confirmed, the phone dials the agent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The intent dials the seller's mobile number. Registering a dialer for this exact intent
        // makes it resolvable under Robolectric, and the CALL_PHONE permission granted above lets
        // the screen place the call.
        Intent dial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + seller.get("mobile_number")));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(details.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        // The click shows a confirmation dialog. yes accepts it, and only then is the call
        // started.
        yes(shown(screen.findViewById(R.id.textView_call)::performClick));
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent must match the registered one in both action and number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(dial.getData(), call.getData());

        // The agent's profile.
        screen.findViewById(R.id.textView_agent_name).performClick();
        // Tapping the agent's name opens their profile, which shows the seller's name.
        ProfileFragment profile = next(ProfileFragment.class);
        assertEquals(seller.get("contact_name"), text(profile.getWindow().getDecorView(), R.id.name));

        // Leaving the list before a row's or its cover's photos are listed opens nothing, and does not crash.
        View cover = row(tab, 1).findViewById(R.id.iv_property);
        // The test waits until the cover carries a tag before clicking it. The cover click and the
        // row click then each leave a request outstanding when the main activity is destroyed.
        waitUntil(() -> cover.getTag() != null);
        cover.performClick();
        row(tab, 1).findViewById(R.id.layout).performClick();
        ((ActivityController<?>) field(shadowOf(tab.getActivity()), "controller")).pause().stop().destroy();
        // Waiting on the inherited answered check lets those responses arrive after the destroy.
        // None of them may start an activity.
        waitUntil(AppTest::answered);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void starAddsAndRemovesTheFavourite() throws Exception {
        Map<String, String> seller = agent("05");
        // property returns the new record's id, which is compared below with the favourite the
        // server holds.
        String id = property(seller, FLAT);
        Map<String, String> buyer = agent("06");
        PropertyFragment tab = propertiesTab(logIn(buyer));
        search(tab, seller.get("contact_name"));
        // The star is a TextView whose left compound drawable shows its state: filled for a
        // favourite, outline otherwise.
        TextView star = (TextView) row(tab, 1).findViewById(R.id.imgInterested);

        star.performClick();
        // Waiting for the toast makes sure the server has answered before its favourites are read.
        waitUntil(() -> getString(R.string.added_to_fav).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.irx_icon_star_blue_filled, shadowOf(star.getCompoundDrawables()[0]).getCreatedFromResId());
        // The list asked for with fav_type=1 must hold exactly this property.
        JSONArray favourites = api(buyer, "GET", "users/favourites/get", "fav_type=1").getJSONObject("response")
                .getJSONObject("data").getJSONArray("results");
        assertEquals(1, favourites.length());
        assertEquals(id, favourites.getJSONObject(0).getString("id"));

        // Removing asks first, naming the agent.
        Dialog remove = shown(star::performClick);
        // The message is the confirmation string followed directly by the seller's name, with
        // nothing between them.
        assertEquals(getString(R.string.property_remove_confirmation) + seller.get("contact_name"),
                shadowOf((android.app.AlertDialog) remove).getMessage().toString());
        yes(remove);
        // After the confirmation, the toast and the outline star show that the removal went
        // through.
        waitUntil(() -> getString(R.string.removed_from_fav).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.irx_icon_star_blue_outline, shadowOf(star.getCompoundDrawables()[0]).getCreatedFromResId());
        // The server's favourites list is empty again.
        assertEquals(0, api(buyer, "GET", "users/favourites/get", "fav_type=1").getJSONObject("response")
                .getJSONObject("data").getJSONArray("results").length());
    }

    @Test
    public void messageAboutAPropertyShowsTheTemplateAndReachesTheServer() throws Exception {
        Map<String, String> seller = agent("07");
        // Project 102 puts its name, Sunrise Towers, into the message template below.
        String id = property(seller, FLAT + "&project_id=102");
        Map<String, String> buyer = agent("08");
        MainActivity main = logIn(buyer);
        PropertyFragment tab = propertiesTab(main);
        search(tab, seller.get("contact_name"));
        // The row's chat icon opens the message dialog over the main activity.
        row(tab, 1).findViewById(R.id.imgChat).performClick();
        View dialog = messageDialog(main);
        assertEquals("Hi " + seller.get("contact_name") + ",", text(dialog, R.id.edt_msg_header));
        // The body lists the property's fields in order: Sell, 2 bedrooms, Apartment, Residential,
        // the project, the location Andheri and the budget.
        assertEquals("About Sell, 2, Apartment, Residential, Sunrise Towers, Andheri, 5000000", text(dialog, R.id.edt_msg));
        // The footer carries the buyer's name and company, not the seller's.
        assertEquals(buyer.get("contact_name") + ", Homes Ltd", text(dialog, R.id.edt_msg_footer));

        dialog.findViewById(R.id.verified_ok).performClick();
        waitUntil(() -> ("Message sent to " + seller.get("contact_name")).equals(ShadowToast.getTextOfLatestToast()));
        // lastMessage is the inherited reader of the message the server received last.
        Map<String, String> sent = lastMessage();
        assertEquals(seller.get("id"), sent.get("to_id"));
        assertEquals(buyer.get("id"), sent.get("from_id"));
        // shared_id and shared_type tie the message to the property.
        assertEquals(id, sent.get("shared_id"));
        assertEquals("Property", sent.get("shared_type"));
        // The sent text is the three dialog fields joined by newlines, in header, body, footer
        // order.
        assertEquals(text(dialog, R.id.edt_msg_header) + "\n" + text(dialog, R.id.edt_msg) + "\n"
                + text(dialog, R.id.edt_msg_footer), sent.get("text"));
    }

    /** The ids of the properties the list holds. */
    private static Set<String> ids(PropertyFragment tab) {
        // The order of the records is dropped here, so callers compare sets.
        return ids(adapter(tab).getList());
    }

    /** Opens the filter, resets it, sets it, applies it and waits for the list to hold exactly the ids. */
    private static void filter(PropertyFragment tab, Consumer<View> settings, String... expected) {
        // The fragment manager is taken before the dialog is shown, so the wait below can check
        // that the fragment tagged PropertyFilter has gone.
        android.support.v4.app.FragmentManager fm = tab.getFragmentManager();
        View dialog = filterDialog(tab, "PropertyFilter");
        // Resetting first stops settings left from an earlier filter in the same test from
        // narrowing this one.
        dialog.findViewById(R.id.btn_dialog_reset).performClick();
        settings.accept(dialog);
        // Idling the main looper lets work posted by the settings run before Apply reads the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btn_dialog_apply).performClick();
        Set<String> ids = new HashSet<>(Arrays.asList(expected));
        // Three conditions must hold at once: the dialog dismissed, the reload finished, and the
        // list's ids equal to the expected set in any order.
        waitUntil(() -> fm.findFragmentByTag("PropertyFilter") == null && !adapter(tab).isLoading() && ids(tab).equals(ids));
        // For example, one id gives "We found 1 property in Mumbai" and two give "We found 2
        // properties in Mumbai".
        assertEquals("We found " + expected.length + (expected.length == 1 ? " property" : " properties") + " in Mumbai",
                text(row(tab, 0), R.id.list_header_count));
    }

    /** Properties of one seller for the filter tests: a, b, c, d as below. */
    private static String[] filterProperties(Map<String, String> seller) throws Exception {
        // The four ids are returned as p[0] to p[3]. The flat posts project 101 and no
        // location_id.
        return new String[]{
                // a 2 BHK flat for sale in the Lake Homes project, Powai
                property(seller, "city_id=1047&project_id=101&category=1&sub_cat=1&type=2&budget=5000000&bedroom=2&super_area=900&size_unit=0"),
                // a 1 BHK flat to rent in Andheri
                property(seller, "city_id=1047&location_id=11&category=1&sub_cat=1&type=3&budget=30000&bedroom=1&super_area=600&size_unit=0"),
                // an office for sale in Bandra
                property(seller, "city_id=1047&location_id=12&category=2&sub_cat=4&type=2&budget=9000000&super_area=2000&size_unit=0"),
                // a 4 BHK villa for sale in Powai
                property(seller, "city_id=1047&location_id=13&category=1&sub_cat=2&type=2&budget=20000000&bedroom=4&super_area=3000&size_unit=0")};
    }

    @Test
    public void filterNarrowsTheListAndResetClearsIt() throws Exception {
        Map<String, String> seller = agent("09");
        String[] p = filterProperties(seller);
        MainActivity main = logIn(agent("10"));
        PropertyFragment tab = propertiesTab(main);
        search(tab, seller.get("contact_name"));

        // To buy between 4,000,000 and 10,000,000 leaves the flat at 5,000,000 and the office at
        // 9,000,000. The rental fails the buy choice, and the villa at 20,000,000 is above the
        // maximum.
        filter(tab, dialog -> {
            dialog.findViewById(R.id.available_for_buy).performClick();
            ((EditText) dialog.findViewById(R.id.edt_min_price)).setText("4000000");
            ((EditText) dialog.findViewById(R.id.edt_max_price)).setText("10000000");
        }, p[0], p[2]);

        // Reset, then close.
        android.support.v4.app.FragmentManager fm = tab.getFragmentManager();
        // Reopened, the dialog still shows the minimum price that was applied.
        View dialog = filterDialog(tab, "PropertyFilter");
        assertEquals("4000000", text(dialog, R.id.edt_min_price));
        dialog.findViewById(R.id.btn_dialog_reset).performClick();
        assertEquals("", text(dialog, R.id.edt_min_price));
        // Closing after a reset leaves the list unfiltered, so all four of the seller's properties
        // come back.
        dialog.findViewById(R.id.btn_dialog_close).performClick();
        waitUntil(() -> !adapter(tab).isLoading() && ids(tab).size() == 4);
        assertEquals("We found 4 properties in Mumbai", text(row(tab, 0), R.id.list_header_count));

        // Reopened, a picked place stays applied: of Powai's two, only the flat is within 1 crore. After a reset it is gone.
        filter(tab, d -> {
            // Picking "Powai, Mumbai" in the project field matches a and d.
            pick(main, d.findViewById(R.id.project), null, "Powai, Mumbai");
            // Scrolled, the place picker keeps the picked place and stays open.
            d.findViewById(R.id.project).performClick();
            CustomDialog picker = shown(main.getSupportFragmentManager(), CustomDialog.class);
            ListView places = (ListView) picker.getView().findViewById(R.id.list);
            waitUntil(() -> places.getChildCount() > 1);
            // Asking the adapter for item 1 while recycling the view of child 0 imitates a scroll.
            places.getAdapter().getView(1, places.getChildAt(0), places);
            shadowOf(Looper.getMainLooper()).idle();
            // After the scroll, the picker is still attached and the field still shows the pick.
            assertTrue(picker.isAdded());
            assertEquals("Powai, Mumbai", text(d, R.id.project));
            picker.dismiss();
        }, p[0], p[3]);
        // Reopened without a reset, Powai is still applied. Adding a 10,000,000 maximum therefore
        // keeps the flat at 5,000,000 and drops the villa at 20,000,000.
        dialog = filterDialog(tab, "PropertyFilter");
        ((EditText) dialog.findViewById(R.id.edt_max_price)).setText("10000000");
        dialog.findViewById(R.id.btn_dialog_apply).performClick();
        // The same three-way wait as in filter, but without the header check.
        waitUntil(() -> fm.findFragmentByTag("PropertyFilter") == null && !adapter(tab).isLoading() && ids(tab).equals(Set.of(p[0])));
        filter(tab, d -> {
            // The reset drops the Bandra pick, so Rent alone leaves only b.
            pick(main, d.findViewById(R.id.project), null, "Bandra, Mumbai");
            d.findViewById(R.id.btn_dialog_reset).performClick();
            d.findViewById(R.id.available_for_rent).performClick();
        }, p[1]);
    }

    @Test
    public void filterRulesLocalityOfAProjectRentAreaUnitsBedroomsAndCategory() throws Exception {
        Map<String, String> seller = agent("11");
        String[] p = filterProperties(seller);
        MainActivity main = logIn(agent("12"));
        PropertyFragment tab = propertiesTab(main);
        search(tab, seller.get("contact_name"));

        // Powai holds the villa, and the flat through its project.
        filter(tab, dialog -> pick(main, dialog.findViewById(R.id.project), null, "Powai, Mumbai"), p[0], p[3]);
        // Rent alone matches only b, which shows that filter's reset cleared the earlier Powai
        // pick.
        filter(tab, dialog -> dialog.findViewById(R.id.available_for_rent).performClick(), p[1]);
        // 95 to 105 square yards are 855 to 945 square feet.
        filter(tab, dialog -> {
            ((Spinner) dialog.findViewById(R.id.area_unit)).setSelection(1);
            ((EditText) dialog.findViewById(R.id.edt_min_area)).setText("95");
            ((EditText) dialog.findViewById(R.id.edt_max_area)).setText("105");
        }, p[0]);
        // Reopened, the unit stays: to buy, 95 to 400 square yards hold the office and the villa too.
        View reopened = filterDialog(tab, "PropertyFilter");
        // The unit spinner still shows Sq. Yd after the area filter of 95 to 105, which kept only
        // the 900 sq. ft flat.
        assertEquals("Sq. Yd", ((Spinner) reopened.findViewById(R.id.area_unit)).getSelectedItem());
        // Buy is added to the kept area filter. Raising the maximum to 400 sq. yd (3,600 sq. ft)
        // lets in the flat (900), the office (2,000) and the villa (3,000). The 600 sq. ft rental
        // fails both the area and the buy choice.
        reopened.findViewById(R.id.available_for_buy).performClick();
        ((EditText) reopened.findViewById(R.id.edt_max_area)).setText("400");
        reopened.findViewById(R.id.btn_dialog_apply).performClick();
        // Unlike filter, this wait compares the ids only and checks no header.
        waitUntil(() -> !adapter(tab).isLoading() && ids(tab).equals(new HashSet<>(Arrays.asList(p[0], p[2], p[3]))));
        // Commercial matches only the office c. The bedroom filter after it, 1 to 3, keeps a with
        // 2 bedrooms and b with 1, and drops d with 4.
        filter(tab, dialog -> pick(main, dialog.findViewById(R.id.category), null, "Commercial"), p[2]);
        // 1 to 3 bedrooms; the office has none.
        filter(tab, dialog -> {
            ((Spinner) dialog.findViewById(R.id.sp_max_bhk)).setSelection(3);
            ((Spinner) dialog.findViewById(R.id.sp_min_bhk)).setSelection(1);
        }, p[0], p[1]);
    }

    /** A photo slot of the photos screen, laid out. */
    private static View slot(MultipleMediaAdd media, int position) {
        // Slots count from 0 with no header, and the last slot is the empty one that adds a photo.
        return row((RecyclerView) media.findViewById(R.id.horizontal_recyclerview), position);
    }

    private static int slots(MultipleMediaAdd media) {
        return ((RecyclerView) media.findViewById(R.id.horizontal_recyclerview)).getAdapter().getItemCount();
    }

    /** Taps the empty slot, picks a picture from the gallery and waits for its upload. */
    private static void addPhoto(MultipleMediaAdd media, int color) throws Exception {
        // Before the pick, the empty slot is the last one, at count - 1. After the upload the
        // count has grown by one.
        int count = slots(media);
        slot(media, count - 1).findViewById(R.id.imgQueue).performClick();
        // The chooser fragment tagged AddMoreImage must exist and have its view before its gallery
        // button can be clicked.
        waitUntil(() -> media.getSupportFragmentManager().findFragmentByTag("AddMoreImage") != null
                && media.getSupportFragmentManager().findFragmentByTag("AddMoreImage").getView() != null);
        media.getSupportFragmentManager().findFragmentByTag("AddMoreImage").getView().findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(media).getNextStartedActivityForResult();
        // The gallery is started for a result with ACTION_PICK, and the test answers it itself
        // below.
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Each colour gets its own file name, so two photos in one test do not overwrite each
        // other.
        File picture = new File(media.getCacheDir(), "photo" + color + ".jpg");
        // A small 40 by 30 bitmap filled with the colour, saved as a JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery answers with the picture's path (this image library decodes no content or
        // file URI into a view), and the content resolver serves it.
        Uri uri = Uri.parse(picture.getPath());
        // The stream is registered for that exact Uri, so the app's read of the picked Uri gets
        // this file's bytes.
        shadowOf(media.getContentResolver()).registerInputStream(uri, new FileInputStream(picture));
        // The result carries RESULT_OK with the Uri as its data, as a gallery's answer would.
        shadowOf(media).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        waitUntil(() -> slots(media) == count + 1);
    }

    private static JSONArray photos(Map<String, String> user, String propertyId) throws Exception {
        // Reads the property's photos from the server. entity_id carries the property id, and the
        // other two parameters are the same in every call here.
        return api(user, "GET", "media", "entity_id=" + propertyId + "&entity_type_id=1&file_type_id=1")
                .getJSONObject("response").getJSONObject("data").getJSONArray("results");
    }

    @Test
    public void postAPropertyWithPhotosAddedAndRemovedThenItIsListed() throws Exception {
        Map<String, String> me = agent("13");
        MainActivity main = logIn(me);
        PropertyFragment tab = propertiesTab(main);
        tab.getView().findViewById(R.id.btn_post).performClick();
        AddPropertyOrRequirementActivity post = next(AddPropertyOrRequirementActivity.class);
        // The Done menu item submits the form, and each later clickMenuItem runs the form's checks
        // again.
        assertTrue(shadowOf(post).getOptionsMenu().findItem(R.id.menu_done).isVisible());
        View form = IrxPostPropertyFragment.getInstance().getView();
        assertEquals("Mumbai", text(form, R.id.city));

        // The form refuses a post without a project or locality, and one without the super area.
        shadowOf(post).clickMenuItem(R.id.menu_done);
        // With nothing picked yet, the first check stops at the project field and sets an error on
        // it.
        assertEquals("Please select project or locality.", ((EditText) form.findViewById(R.id.project)).getError().toString());
        pick(post, form.findViewById(R.id.project), "Powai", "Powai");
        pick(post, form.findViewById(R.id.category), null, "Residential");
        settle();
        pick(post, form.findViewById(R.id.subcategory), null, "Apartment");
        ((EditText) form.findViewById(R.id.edt_bedroom)).setText("3");
        ((EditText) form.findViewById(R.id.edt_budget)).setText("7500000");
        shadowOf(post).clickMenuItem(R.id.menu_done);
        // On the second submit, project, category, subcategory, bedrooms and budget pass, and the
        // super area is the field refused.
        assertEquals("Please enter super area.", ((EditText) form.findViewById(R.id.edt_super_area)).getError().toString());
        ((EditText) form.findViewById(R.id.edt_super_area)).setText("1200");
        // With the super area set, the post goes through and the photos screen opens for the new
        // property.
        shadowOf(post).clickMenuItem(R.id.menu_done);

        // Photos: two added, the first removed.
        MultipleMediaAdd media = next(MultipleMediaAdd.class);
        // The new property's id arrives as the property_id extra and is used below to read its
        // photos from the server.
        String id = media.getIntent().getStringExtra("property_id");
        addPhoto(media, Color.RED);
        addPhoto(media, Color.BLUE);
        // After two uploads the server lists two photos. The one at index 1 is expected to survive
        // the removal of slot 0.
        String kept = photos(me, id).getJSONObject(1).getString("path");
        View cross = slot(media, 0).findViewById(R.id.relativeLayout_Cross);
        // The cross on slot 0 asks for confirmation before removing the photo.
        yes(shown(cross::performClick));
        // Two slots remain: the kept photo and the empty slot.
        waitUntil(() -> slots(media) == 2);
        JSONArray photos = photos(me, id);
        assertEquals(1, photos.length());
        assertEquals(kept, photos.getJSONObject(0).getString("path"));
        media.findViewById(R.id.done).performClick();
        // Done finishes the photos screen, and the tab it returns to is searched next.
        assertTrue(media.isFinishing());

        // Listed, with its photo.
        search(tab, me.get("contact_name"));
        // With a single match, the header uses the singular "property".
        assertEquals("We found 1 property in Mumbai", text(row(tab, 0), R.id.list_header_count));
        View row = row(tab, 1);
        assertEquals("3 BHK Apartment for Sale", text(row, R.id.text1));
        assertEquals("Powai", text(row, R.id.text2));
        // The listed record's photo_url is the path of the kept photo.
        assertEquals(kept, adapter(tab).getList().getJSONObject(0).getString("photo_url"));
    }

    /** My profile, reached from the details of my own property: the agent is me. */
    private static ProfileFragment myProfile(PropertyFragment tab, Map<String, String> me) {
        // My own name finds my property, and its details name me as the agent, so tapping the name
        // opens my profile.
        PropertyDetailsActivity details = details(tab, me);
        details.findViewById(R.id.textView_agent_name).performClick();
        return next(ProfileFragment.class);
    }

    /** The row of the property in the profile's Properties tab, once that list holds the count given. */
    private static View myProperty(ProfileFragment profile, int count, String id) {
        // This list has no header, so the row for record i is at position i.
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.agent_property);
        IRXAgentPropertyAdapter adapter = (IRXAgentPropertyAdapter) list.getAdapter();
        // The list must have finished loading and hold exactly count records before the scan.
        waitUntil(() -> !adapter.isLoading() && adapter.getItemCount() == count);
        for (int i = 0; i < count; i++) {
            // Ids are compared as strings, the form in which property returns them.
            if (adapter.getList().optJSONObject(i).optString("id").equals(id)) {
                return row(list, i);
            }
        }
        // Fails the test when the id is not among the count records.
        throw new AssertionError("not listed: " + id);
    }

    @Test
    public void editAPropertyFromMyProfileThenDeleteAnother() throws Exception {
        Map<String, String> me = agent("14");
        // The flat is posted with size_unit=1 instead of 0, and project 102, so the edit must keep
        // a unit other than the first.
        String flat = property(me, FLAT.replace("size_unit=0", "size_unit=1") + "&project_id=102");
        // An office to rent, which is deleted at the end.
        String office = property(me, "city_id=1047&location_id=12&category=2&sub_cat=4&type=3&budget=90000&super_area=2000&size_unit=0");
        ProfileFragment profile = myProfile(propertiesTab(logIn(me)), me);

        // Edit: the form opens filled; the changed budget is saved.
        View editButton = myProperty(profile, 2, flat).findViewById(R.id.edit_btn_property);
        // Edit asks for confirmation before opening the form.
        yes(shown(editButton::performClick));
        AddPropertyOrRequirementActivity edit = next(AddPropertyOrRequirementActivity.class);
        View form = IrxPostPropertyFragment.getInstance().getView();
        // The form fills in after it opens, so the test waits for two of its fields before reading
        // the rest.
        waitUntil(() -> text(form, R.id.edt_budget).equals("5000000") && text(form, R.id.subcategory).equals("Apartment"));
        assertEquals("Mumbai", text(form, R.id.city));
        assertEquals("Sunrise Towers", text(form, R.id.project));
        assertEquals("Residential", text(form, R.id.category));
        assertEquals("2", text(form, R.id.edt_bedroom));
        assertEquals("900", text(form, R.id.edt_super_area));
        ((EditText) form.findViewById(R.id.edt_budget)).setText("5500000");
        shadowOf(edit).clickMenuItem(R.id.menu_done);
        // Done on the photos screen, with no photos added, completes the edit.
        next(MultipleMediaAdd.class).findViewById(R.id.done).performClick();
        JSONObject saved = api(me, "GET", "properties/show", "property_id=" + flat).getJSONObject("response")
                .getJSONObject("data").getJSONObject("result");
        // The changed budget is saved.
        assertEquals("5500000", saved.getString("budget"));
        // Size unit 1 from the original post survived the edit.
        assertEquals("1", saved.getString("size_unit_id"));
        assertEquals("Sunrise Towers", saved.getJSONObject("project").getString("name"));

        // Delete: confirmed, the server's list and mine lose it.
        View deleteButton = myProperty(profile, 2, office).findViewById(R.id.img_delete);
        // Once the delete is confirmed, myProperty waits for the profile list to shrink to one,
        // and the remaining row must be the flat.
        yes(shown(deleteButton::performClick));
        myProperty(profile, 1, flat);
        JSONArray left = api(me, "GET", "properties/getUserProperties", "profile_id=" + me.get("id"))
                .getJSONObject("response").getJSONObject("data").getJSONArray("results");
        // The server keeps only the flat.
        assertEquals(1, left.length());
        assertEquals(flat, left.getJSONObject(0).getString("id"));
    }

    @Test
    public void matchingRequirementsOfMyPropertyFollowTheFilterRules() throws Exception {
        Map<String, String> me = agent("15");
        // A 2 BHK flat for sale in the Lake Homes project, Powai: 900 sq. ft for 50 lakh.
        String flat = property(me, "city_id=1047&project_id=101&category=1&sub_cat=1&type=2&budget=5000000&bedroom=2&super_area=900&size_unit=0");
        Map<String, String> buyer = agent("16");
        // The base requirement: to buy in location 13, 2 to 3 bedrooms, 4,000,000 to 6,000,000,
        // 800 to 1,000 sq. ft. The flat's 2 bedrooms, 5,000,000 and 900 sq. ft each fall within
        // these ranges.
        String want = "city_id=1047&location_id=13&category=1&sub_cat=1&type=1&minbhk=2&maxbhk=3&minbudget=4000000"
                + "&maxbudget=6000000&minsize=800&maxsize=1000&size_unit=0";
        // The three matching requirements, kept as the expected set of ids.
        Set<String> matching = new HashSet<>(Arrays.asList(
                requirement(buyer, want),
                // the project itself, open bedrooms and size, a budget up to the price
                requirement(buyer, "city_id=1047&project_id=101&category=1&sub_cat=1&type=1&maxbudget=5000000"),
                // 90 to 110 square yards: 810 to 990 square feet
                requirement(buyer, want.replace("minsize=800&maxsize=1000&size_unit=0", "minsize=90&maxsize=110&size_unit=1"))));
        // Each requirement from here on changes one thing from want and must not match. Here type
        // 3 replaces type 1.
        requirement(buyer, want.replace("type=1", "type=3"));
        // 3 to 4 bedrooms leaves out the 2-bedroom flat.
        requirement(buyer, want.replace("minbhk=2&maxbhk=3", "minbhk=3&maxbhk=4"));
        // 900 sq. ft lies below 1,000 to 1,200.
        requirement(buyer, want.replace("minsize=800&maxsize=1000", "minsize=1000&maxsize=1200"));
        // 5,000,000 lies below 6,000,000 to 8,000,000.
        requirement(buyer, want.replace("minbudget=4000000&maxbudget=6000000", "minbudget=6000000&maxbudget=8000000"));
        // Location 11 in place of 13.
        requirement(buyer, want.replace("location_id=13", "location_id=11"));
        // Subcategory 2 instead of the flat's 1.
        requirement(buyer, want.replace("sub_cat=1", "sub_cat=2"));
        // Another city.
        requirement(buyer, want.replace("city_id=1047", "city_id=1049"));
        // The same requirement, posted by me as the property's owner, is not among the three
        // matches expected.
        requirement(me, want);

        MainActivity main = logIn(me);
        ProfileFragment profile = myProfile(propertiesTab(main), me);
        // The match icon on my property's row opens its matching requirements.
        myProperty(profile, 1, flat).findViewById(R.id.img_match).performClick();
        // getInstance is static, so it is checked for null and for a view before use.
        waitUntil(() -> IRXMatchingRequirementsFragment.getInstance() != null && IRXMatchingRequirementsFragment.getInstance().getView() != null);
        View cards = IRXMatchingRequirementsFragment.getInstance().getView();
        // The test waits on the start of the heading, since the count appears only once the
        // matches load, and then checks the full wording.
        waitUntil(() -> text(cards, R.id.matching_leads).startsWith("We found 3"));
        assertEquals("We found 3 matching requirements for your property...", text(cards, R.id.matching_leads));
        Set<String> shown = new HashSet<>();
        // The records are read from the fragment's static adapter field.
        JSONArray records = IRXMatchingRequirementsFragment.myAppAdapter.getList();
        for (int i = 0; i < records.length(); i++) {
            shown.add(records.getJSONObject(i).getString("id"));
        }
        // Order is ignored: the two sets must be equal.
        assertEquals(matching, shown);
        // The swipe deck's top card is its selected view. It shows the buyer, who posted all three
        // matches.
        View top = ((SwipeFlingAdapterView) cards.findViewById(R.id.agent_property)).getSelectedView();
        assertEquals(buyer.get("contact_name"), text(top, R.id.group_name));

        // Starring a card reloads the deck: the same matches, the starred one now a favourite.
        String starred = records.getJSONObject(0).getString("id");
        top.findViewById(R.id.imgInterested).performClick();
        waitUntil(() -> getString(R.string.requirement_added_to_fav).equals(ShadowToast.getTextOfLatestToast()));
        IRecordAdapter deck = IRXMatchingRequirementsFragment.myAppAdapter;
        // After the reload, the deck has finished loading and again holds the three matches.
        waitUntil(() -> !deck.isLoading() && deck.getList().length() == 3);
        // A fav_id other than "0" marks the first record as a favourite.
        assertTrue(!"0".equals(deck.getList().getJSONObject(0).getString("fav_id")));
        // The starred card is still first after the reload.
        assertEquals(starred, deck.getList().getJSONObject(0).getString("id"));
    }
}
