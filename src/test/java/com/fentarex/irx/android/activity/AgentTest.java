package com.fentarex.irx.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.fentarex.irx.android.agent.adapter.IrxAgentAdapter;
import com.fentarex.irx.android.agent.gui.AgentFragment;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.widget.IComboBox;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgentTest extends AppTest {

    /** An agent of the city (1047 Mumbai, 1049 Pune); n is the last two digits of the mobile number. */
    private static Map<String, String> agent(String n, String cityId, String company) {
        Map<String, String> user = addUser("agent" + n + "@agent.example", "98765004" + n, "pass" + n);
        user.put("city_id", cityId);
        user.put("city_name", "1047".equals(cityId) ? "Mumbai" : "Pune");
        user.put("company_name", company);
        return user;
    }

    private static MainActivity logIn(Map<String, String> user) {
        return logIn(user.get("mobile_number"), user.get("password"));
    }

    /** Opens the AGENTS tab and waits for its first page. */
    private static AgentFragment agentsTab(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        AgentFragment[] tab = new AgentFragment[1];
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i) instanceof AgentFragment) {
                tab[0] = (AgentFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
                main.setModuleTabPosition(i);
            }
        }
        waitUntil(() -> tab[0].getView() != null && !adapter(tab[0]).isLoading());
        return tab[0];
    }

    private static RecyclerView list(AgentFragment tab) {
        return (RecyclerView) tab.getView().findViewById(R.id.list_agent);
    }

    private static IrxAgentAdapter adapter(AgentFragment tab) {
        return (IrxAgentAdapter) list(tab).getAdapter();
    }

    /** The row view at an adapter position (0 is the header), laid out. */
    private static View row(AgentFragment tab, int position) {
        RecyclerView list = list(tab);
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void search(AgentFragment tab, String keyword) {
        ((SearchView) tab.getView().findViewById(R.id.search_view)).setQuery(keyword, true);
        waitUntil(() -> !adapter(tab).isLoading());
    }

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
        for (int i = 10; i < 26; i++) {
            agent(String.valueOf(i), "1047", "Paging Homes");
        }
        Map<String, String> inPune = agent("26", "1049", "Paging Homes");
        AgentFragment tab = agentsTab(logIn(agent("27", "1047", "Paging Homes")));
        assertTrue(text(row(tab, 0), R.id.list_header_count).matches("We found \\d+ agents in Mumbai"));

        // The company finds the 16 other agents of Mumbai, not the one of Pune nor me.
        search(tab, "paging homes");
        assertEquals("We found 16 agents in Mumbai", text(row(tab, 0), R.id.list_header_count));
        assertEquals(15, adapter(tab).getList().length());
        View first = row(tab, 1);
        assertEquals("Agent 9876500410", text(first, R.id.group_name));
        assertEquals("Paging Homes", text(first, R.id.location_name));
        assertEquals("0", text(first, R.id.txv_connection_count));

        // Scrolling to the end loads the second page.
        row(tab, 15);
        waitUntil(() -> adapter(tab).getList().length() == 16);
        assertEquals("Agent 9876500425", text(row(tab, 16), R.id.group_name));
        assertFalse(names(tab).contains(inPune.get("contact_name")));
        assertFalse(names(tab).contains("Agent 9876500427"));
    }

    /** Opens the filter dialog and waits for it to be laid out. */
    private static View filterDialog(AgentFragment tab) {
        android.support.v4.app.FragmentManager fm = tab.getFragmentManager();
        tab.getView().findViewById(R.id.btn_filter).performClick();
        waitUntil(() -> fm.findFragmentByTag("AgentFilter") != null && fm.findFragmentByTag("AgentFilter").getView() != null
                && fm.findFragmentByTag("AgentFilter").getView().isLaidOut());
        return fm.findFragmentByTag("AgentFilter").getView();
    }

    /** Picks the city in the filter's city combo, as a tap on its row does. */
    private static void pickCity(Activity activity, View dialog, String name) {
        dialog.findViewById(R.id.city).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            ListView list = f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.list);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (name.equals(text(row, R.id.text1))) {
                    list.performItemClick(row, i, i);
                    shadowOf(Looper.getMainLooper()).idle();
                    assertEquals(name, ((IComboBox) dialog.findViewById(R.id.city)).getText().toString());
                    return;
                }
            }
        }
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
        assertEquals(Set.of(mumbai.get("contact_name")), names(tab));

        // The filter's city replaces the search city.
        View dialog = filterDialog(tab);
        pickCity(main, dialog, "Pune");
        dialog.findViewById(R.id.btn_dialog_apply).performClick();
        Set<String> pune = Set.of(pune1.get("contact_name"), pune2.get("contact_name"));
        waitUntil(() -> !adapter(tab).isLoading() && names(tab).equals(pune));
        assertEquals("We found 2 agents in Mumbai", text(row(tab, 0), R.id.list_header_count));

        // Reopened, it shows the city; reset and close bring back the search city.
        dialog = filterDialog(tab);
        assertEquals("Pune", text(dialog, R.id.city));
        dialog.findViewById(R.id.btn_dialog_reset).performClick();
        assertEquals("", text(dialog, R.id.city));
        dialog.findViewById(R.id.btn_dialog_close).performClick();
        waitUntil(() -> !adapter(tab).isLoading() && names(tab).equals(Set.of(mumbai.get("contact_name"))));
        assertEquals("We found 1 agent in Mumbai", text(row(tab, 0), R.id.list_header_count));
    }

    @Test
    public void searchAnAgentByNameOpensTheProfile() {
        Map<String, String> wanted = agent("40", "1049", "Search Realty");
        wanted.put("contact_name", "Zubin Quasar");
        MainActivity main = logIn(agent("41", "1047", "Search Realty"));
        AgentFragment tab = agentsTab(main);

        tab.getView().findViewById(R.id.btn_search_agent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment picker = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("AgentSearch");
        ((EditText) picker.getView().findViewById(R.id.search_box)).setText("quasar");
        ListView list = (ListView) picker.getView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // Only agents are listed.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Zubin Quasar", text(row, R.id.text1));
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isAdded());

        ProfileFragment profile = next(ProfileFragment.class);
        assertEquals(wanted.get("id"), profile.getID());
        waitUntil(() -> text(profile.findViewById(android.R.id.content), R.id.location_name).equals("Search Realty"));
        assertEquals("Zubin Quasar", text(profile.findViewById(android.R.id.content), R.id.name));
    }
}
