package com.fentarex.irx.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.fentarex.irx.android.property.adapter.PropertyAdapter;
import com.fentarex.irx.android.property.gui.PropertyFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class PropertyTest extends AppTest {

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
}
