package com.fentarex.irx.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.property.adapter.PropertyAdapter;
import com.fentarex.irx.android.property.gui.PropertyFragment;
import com.fentarex.irx.android.widget.CustomDialog;

import com.fentarex.irx.server.IrxServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class PropertyTest extends AppTest {

    /** Spinners select as on a device: their listener runs once they are laid out. */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void clearSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** A 2 BHK flat for sale in Andheri, Mumbai. */
    private static final String FLAT = "city_id=1047&location_id=11&category=1&sub_cat=1&type=2&budget=5000000"
            + "&bedroom=2&super_area=900&size_unit=0&price_unit=0";

    /** An agent of Mumbai; n is the last two digits of the mobile number. */
    private static Map<String, String> agent(String n) {
        Map<String, String> user = addUser("agent" + n + "@property.example", "98765002" + n, "pass" + n);
        user.put("city_id", "1047");
        user.put("city_name", "Mumbai");
        return user;
    }

    private static MainActivity logIn(Map<String, String> user) {
        return logIn(user.get("mobile_number"), user.get("password"));
    }

    /** Calls the server's API as the user, as another device of theirs would. */
    private static JSONObject api(Map<String, String> user, String method, String path, String query) throws Exception {
        String token = read((HttpURLConnection) new URL(server.url() + "api/login?username=" + user.get("mobile_number")
                + "&password=" + user.get("password")).openConnection()).getJSONObject("response").getString("token");
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "api/" + path + "?user_id=" + user.get("id")
                + "&token=" + token + "&" + query).openConnection();
        c.setRequestMethod(method);
        return read(c);
    }

    private static JSONObject read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Posts a property of the user and returns its id. */
    private static String property(Map<String, String> user, String query) throws Exception {
        return api(user, "POST", "properties", query).getJSONObject("response").getJSONObject("data").getString("id");
    }

    /** Opens the PROPERTIES tab and waits for its first page. */
    private static PropertyFragment propertiesTab(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(i) instanceof PropertyFragment) {
                pager.setCurrentItem(i);
            }
        }
        waitUntil(() -> PropertyFragment.getInstance() != null && PropertyFragment.getInstance().getView() != null);
        PropertyFragment tab = PropertyFragment.getInstance();
        waitUntil(() -> !adapter(tab).isLoading());
        return tab;
    }

    private static PropertyAdapter adapter(PropertyFragment tab) {
        return (PropertyAdapter) list(tab).getAdapter();
    }

    private static RecyclerView list(PropertyFragment tab) {
        return (RecyclerView) tab.getView().findViewById(R.id.list_property);
    }

    /** The row view at an adapter position (0 is the header), laid out. */
    private static View row(PropertyFragment tab, int position) {
        RecyclerView list = list(tab);
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void search(PropertyFragment tab, String keyword) {
        ((SearchView) tab.getView().findViewById(R.id.search_view)).setQuery(keyword, true);
        waitUntil(() -> !adapter(tab).isLoading());
    }

    @Test
    public void listShowsTheCitysPropertiesPageByPageAndTheKeywordNarrowsIt() throws Exception {
        Map<String, String> seller = agent("01");
        for (int i = 0; i < 16; i++) {
            property(seller, FLAT + "&budget=" + (5000000 + i));
        }
        property(seller, FLAT.replace("city_id=1047&location_id=11", "city_id=1049&location_id=22"));
        PropertyFragment tab = propertiesTab(logIn(agent("02")));
        assertTrue(text(row(tab, 0), R.id.list_header_count).matches("We found \\d+ properties in Mumbai"));

        // The seller's name finds only the seller's properties in the search city (not Pune's).
        search(tab, seller.get("contact_name"));
        assertEquals("We found 16 properties in Mumbai", text(row(tab, 0), R.id.list_header_count));
        assertEquals(15, adapter(tab).getList().length());
        View first = row(tab, 1);
        assertEquals(seller.get("contact_name"), text(first, R.id.group_name));
        assertEquals("2 BHK Apartment for Sale", text(first, R.id.text1));

        // Scrolling to the end loads the second page.
        row(tab, 15);
        waitUntil(() -> adapter(tab).getList().length() == 16);
        assertEquals(seller.get("contact_name"), text(row(tab, 16), R.id.group_name));
    }

    /** Opens the details of the first row of the seller's properties. */
    private static PropertyDetailsActivity details(PropertyFragment tab, Map<String, String> seller) {
        search(tab, seller.get("contact_name"));
        row(tab, 1).findViewById(R.id.layout).performClick();
        PropertyDetailsActivity details = next(PropertyDetailsActivity.class);
        waitUntil(() -> text(details.getWindow().getDecorView(), R.id.textView_property_title).length() > 0);
        return details;
    }

    /** Presses the positive button of the dialog (the app's or the support library's) shown last. */
    private static void confirm() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailsShowThePropertyAndItsPhotosCallTheAgentAndOpenTheirProfile() throws Exception {
        Map<String, String> seller = agent("03");
        property(seller, FLAT + "&project_id=102&cdn_url=" + server.url() + "media/cover03.png");
        PropertyFragment tab = propertiesTab(logIn(agent("04")));
        PropertyDetailsActivity details = details(tab, seller);
        View screen = details.getWindow().getDecorView();
        assertEquals("2 BHK Apartment for Sale", text(screen, R.id.textView_property_title));
        assertEquals("Andheri", text(screen, R.id.textView_property_location));
        assertEquals("5000000", text(screen, R.id.textView_property_cost));
        assertEquals("900", text(screen, R.id.textView_property_area));
        assertEquals("Residential Apartment", text(screen, R.id.textView_property_category));
        assertEquals(seller.get("contact_name"), text(screen, R.id.textView_agent_name));
        assertEquals("Homes Ltd", text(screen, R.id.textView_agent_company));
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter().getCount());

        // Call: confirmed, the phone dials the agent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent dial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + seller.get("mobile_number")));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(details.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        screen.findViewById(R.id.textView_call).performClick();
        confirm();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(dial.getData(), call.getData());

        // The agent's profile.
        screen.findViewById(R.id.textView_agent_name).performClick();
        ProfileFragment profile = next(ProfileFragment.class);
        assertEquals(seller.get("contact_name"), text(profile.getWindow().getDecorView(), R.id.name));
    }

    @Test
    public void starAddsAndRemovesTheFavourite() throws Exception {
        Map<String, String> seller = agent("05");
        String id = property(seller, FLAT);
        Map<String, String> buyer = agent("06");
        PropertyFragment tab = propertiesTab(logIn(buyer));
        search(tab, seller.get("contact_name"));
        TextView star = (TextView) row(tab, 1).findViewById(R.id.imgInterested);

        star.performClick();
        waitUntil(() -> getString(R.string.added_to_fav).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.irx_icon_star_blue_filled, shadowOf(star.getCompoundDrawables()[0]).getCreatedFromResId());
        JSONArray favourites = api(buyer, "GET", "users/favourites/get", "fav_type=1").getJSONObject("response")
                .getJSONObject("data").getJSONArray("results");
        assertEquals(1, favourites.length());
        assertEquals(id, favourites.getJSONObject(0).getString("id"));

        // Removing asks first, naming the agent.
        star.performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(getString(R.string.property_remove_confirmation) + seller.get("contact_name"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        waitUntil(() -> getString(R.string.removed_from_fav).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.irx_icon_star_blue_outline, shadowOf(star.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(0, api(buyer, "GET", "users/favourites/get", "fav_type=1").getJSONObject("response")
                .getJSONObject("data").getJSONArray("results").length());
    }

    @Test
    public void messageAboutAPropertyShowsTheTemplateAndReachesTheServer() throws Exception {
        Map<String, String> seller = agent("07");
        String id = property(seller, FLAT + "&project_id=102");
        Map<String, String> buyer = agent("08");
        MainActivity main = logIn(buyer);
        PropertyFragment tab = propertiesTab(main);
        search(tab, seller.get("contact_name"));
        row(tab, 1).findViewById(R.id.imgChat).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("MsgShareFragment") != null
                && main.getSupportFragmentManager().findFragmentByTag("MsgShareFragment").getView() != null);
        View dialog = main.getSupportFragmentManager().findFragmentByTag("MsgShareFragment").getView();
        waitUntil(() -> text(dialog, R.id.edt_msg_header).length() > 0);
        assertEquals("Hi " + seller.get("contact_name") + ",", text(dialog, R.id.edt_msg_header));
        assertEquals("About Sell, 2, Apartment, Residential, Sunrise Towers, Andheri, 5000000", text(dialog, R.id.edt_msg));
        assertEquals(buyer.get("contact_name") + ", Homes Ltd", text(dialog, R.id.edt_msg_footer));

        dialog.findViewById(R.id.verified_ok).performClick();
        waitUntil(() -> ("Message sent to " + seller.get("contact_name")).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = lastMessage();
        assertEquals(seller.get("id"), sent.get("to_id"));
        assertEquals(buyer.get("id"), sent.get("from_id"));
        assertEquals(id, sent.get("shared_id"));
        assertEquals("Property", sent.get("shared_type"));
        assertEquals(text(dialog, R.id.edt_msg_header) + "\n" + text(dialog, R.id.edt_msg) + "\n"
                + text(dialog, R.id.edt_msg_footer), sent.get("text"));
    }

    /** The server keeps the messages it was sent; no screen lists them yet. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> lastMessage() throws Exception {
        Field messages = IrxServer.class.getDeclaredField("messages");
        messages.setAccessible(true);
        List<Map<String, String>> all = (List<Map<String, String>>) messages.get(server);
        synchronized (server) {
            return all.get(all.size() - 1);
        }
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The ids of the properties the list holds. */
    private static Set<String> ids(PropertyFragment tab) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < adapter(tab).getList().length(); i++) {
            ids.add(adapter(tab).getList().optJSONObject(i).optString("id"));
        }
        return ids;
    }

    /** Opens the filter dialog and waits for it to be laid out. */
    private static View filterDialog(PropertyFragment tab) {
        android.support.v4.app.FragmentManager fm = tab.getFragmentManager();
        tab.getView().findViewById(R.id.btn_filter).performClick();
        waitUntil(() -> fm.findFragmentByTag("PropertyFilter") != null && fm.findFragmentByTag("PropertyFilter").getView() != null
                && fm.findFragmentByTag("PropertyFilter").getView().isLaidOut());
        return fm.findFragmentByTag("PropertyFilter").getView();
    }

    /** Opens the filter, resets it, sets it, applies it and waits for the list to hold exactly the ids. */
    private static void filter(PropertyFragment tab, Consumer<View> settings, String... expected) {
        android.support.v4.app.FragmentManager fm = tab.getFragmentManager();
        View dialog = filterDialog(tab);
        dialog.findViewById(R.id.btn_dialog_reset).performClick();
        settings.accept(dialog);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btn_dialog_apply).performClick();
        Set<String> ids = new HashSet<>(Arrays.asList(expected));
        waitUntil(() -> fm.findFragmentByTag("PropertyFilter") == null && !adapter(tab).isLoading() && ids(tab).equals(ids));
        assertEquals("We found " + expected.length + (expected.length == 1 ? " property" : " properties") + " in Mumbai",
                text(row(tab, 0), R.id.list_header_count));
    }

    /** Picks the row with the label in the open picker of the field, typing the query first if one is given. */
    private static void pick(FragmentActivity activity, View field, String query, String label) {
        field.performClick();
        CustomDialog[] picker = new CustomDialog[1];
        waitUntil(() -> {
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof CustomDialog && f.isAdded() && f.getView() != null) {
                    picker[0] = (CustomDialog) f;
                }
            }
            return picker[0] != null;
        });
        if (query != null) {
            ((EditText) picker[0].getView().findViewById(R.id.search_box)).setText(query);
        }
        ListView list = (ListView) picker[0].getView().findViewById(R.id.list);
        int[] position = {-1};
        waitUntil(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (label.equals(text(row, R.id.text1))) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        });
        list.performItemClick(list.getAdapter().getView(position[0], null, list), position[0], position[0]);
        waitUntil(() -> !picker[0].isAdded());
    }

    /** Properties of one seller for the filter tests: a, b, c, d as below. */
    private static String[] filterProperties(Map<String, String> seller) throws Exception {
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
        PropertyFragment tab = propertiesTab(logIn(agent("10")));
        search(tab, seller.get("contact_name"));

        filter(tab, dialog -> {
            dialog.findViewById(R.id.available_for_buy).performClick();
            ((EditText) dialog.findViewById(R.id.edt_min_price)).setText("4000000");
            ((EditText) dialog.findViewById(R.id.edt_max_price)).setText("10000000");
        }, p[0], p[2]);

        // Reset, then close.
        android.support.v4.app.FragmentManager fm = tab.getFragmentManager();
        View dialog = filterDialog(tab);
        assertEquals("4000000", text(dialog, R.id.edt_min_price));
        dialog.findViewById(R.id.btn_dialog_reset).performClick();
        assertEquals("", text(dialog, R.id.edt_min_price));
        dialog.findViewById(R.id.btn_dialog_close).performClick();
        waitUntil(() -> !adapter(tab).isLoading() && ids(tab).size() == 4);
        assertEquals("We found 4 properties in Mumbai", text(row(tab, 0), R.id.list_header_count));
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
        filter(tab, dialog -> dialog.findViewById(R.id.available_for_rent).performClick(), p[1]);
        // 95 to 105 square yards are 855 to 945 square feet.
        filter(tab, dialog -> {
            ((Spinner) dialog.findViewById(R.id.area_unit)).setSelection(1);
            ((EditText) dialog.findViewById(R.id.edt_min_area)).setText("95");
            ((EditText) dialog.findViewById(R.id.edt_max_area)).setText("105");
        }, p[0]);
        filter(tab, dialog -> pick(main, dialog.findViewById(R.id.category), null, "Commercial"), p[2]);
        // 1 to 3 bedrooms; the office has none.
        filter(tab, dialog -> {
            ((Spinner) dialog.findViewById(R.id.sp_max_bhk)).setSelection(3);
            ((Spinner) dialog.findViewById(R.id.sp_min_bhk)).setSelection(1);
        }, p[0], p[1]);
    }
}
