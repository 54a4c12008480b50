/*
 * Shows a searchable list of agents for a group, backed by the shared GROUPAGENT adapter that APP
 * hands out, with the query kept in AppData so that adapter can rebuild its results. onCreateView
 * wires the views and calls loadAgent, which binds the adapter and starts its load. After that,
 * onResume, swipe-to-refresh and clearing the search text go through refreshAgent, while a
 * submitted query goes through search. Both paths rewrite the module's Search object in AppData
 * (keywords from the static AppData.keywords, start, city, and the group id of an open
 * CreateGroup) before asking the adapter to refresh. Tapping an agent's image opens that agent's
 * profile.
 */
package com.fentarex.irx.android.groups.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.AgentSearchDialog;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.groups.adapter.SearchParticipntsAdapter;

import org.json.JSONObject;

public class AddPrticpints extends AppCompatDialogFragment
        implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, JRecordAdapter.OnImgClickListener,
        AdapterView.OnItemClickListener, AgentSearchDialog.OnAgentSearchListener {

    private RecyclerView listView;
    private SearchView searchView;
    private ProgressBar progressBar1;
    private SearchParticipntsAdapter agentAdapter;
    private TextView noResultView;
    /**
     * Only assigned in onCreateView, so getInstance returns null until a view is first built, and
     * afterwards the most recently created dialog.
     */
    private static AddPrticpints instance;
    /**
     * refreshAgent uses these as a city filter only when both are non-empty; search blanks the
     * city in the stored Search instead.
     */
    private String cityId = "", cityName = "";

    public static AddPrticpints getInstance(){
        return instance;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rv = inflater.inflate(R.layout.add_participents, container, false);
        instance=this;
        Toolbar toolbar = (Toolbar) rv.findViewById(com.google.android.gms.R.id.toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        progressBar1 = (ProgressBar) rv.findViewById(R.id.progressBar1);
        noResultView = (TextView) rv.findViewById(R.id.row_count);
        listView = (RecyclerView) rv.findViewById(R.id.list_view);
        searchView = (SearchView) rv.findViewById(R.id.search_view);
        // Looks up the SearchView's own text field by its framework resource name so its colours,
        // gravity and size can be restyled below.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);

        TextView textView = (TextView) searchView.findViewById(id);

        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rv.findViewById(R.id.swipeContainer);
        // A swipe only triggers the same refresh as onResume; the spinner is turned off at once
        // rather than when the adapter finishes loading.
        swipeContainer.setOnRefreshListener(() -> {
            refresh();
            swipeContainer.setRefreshing(false);
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        textView.setTextColor(getActivity().getResources().getColor(R.color.irx_black));
        textView.setHintTextColor(getActivity().getResources().getColor(R.color.irx_hintcolor));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12f);

        listView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(llm);

        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setFocusable(false);


        mTitle.setText("AGENT LIST");
        toolbar.inflateMenu(R.menu.add_menu);
        // Every menu item closes the dialog, whatever its id.
        toolbar.setOnMenuItemClickListener((MenuItem item) -> {
            dismiss();
            return true;
        });
        toolbar.setNavigationOnClickListener((View v) -> dismiss());

        // Binds the adapter before onResume runs refresh, so the first refresh acts on an adapter
        // already attached to the list.
        loadAgent();
        return rv;
    }


    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Fetches the shared GROUPAGENT adapter from APP, gives it this dialog's progress bar and
     * empty-result label, attaches it and starts its load; image taps then come back to
     * imgClicked. Nothing is bound if APP returns no adapter.
     */
    public void loadAgent() {
        listView.setAdapter(null);
        if (listView != null) {
            agentAdapter = null;
            agentAdapter = (SearchParticipntsAdapter) APP.getInstance().getAdapter(APP.MODULE.GROUPAGENT.name());

            if (agentAdapter != null) {
                agentAdapter.setProgressBar(progressBar1);
                agentAdapter.setZeroResultView(noResultView);
                listView.setAdapter(agentAdapter);
                agentAdapter.load();
                agentAdapter.setOnImgClickListener(this);
            }
        }
    }

    /**
     * Runs a keyword search across all cities: unlike refreshAgent it always blanks the city id
     * and name, so a city set through the setters is ignored here.
     */
    public void search() {
        Search search = AppData.getSearch(APP.MODULE.GROUPAGENT.name());

        search.setKeywords(AppData.keywords);

        // The same start value refreshAgent sets, so both paths hand the adapter the same starting
        // point.
        search.setStart(-15);
        search.setSearchCityId("");
        search.setSearchCityName("");
        // The group id is copied only while a CreateGroup dialog exists; otherwise the id already
        // in the stored Search stays.
        if (CreateGroup.getInstance()!=null) {
            search.setGroupId(CreateGroup.getInstance().groupId);
        }
        AppData.setSearch(APP.MODULE.GROUPAGENT.name(), search);
        // Cast to JRecordAdapter; refresh lets the adapter pick up the Search just stored under
        // the same module name.
        JRecordAdapter recordAdapter = (JRecordAdapter) APP.getInstance().getAdapter(APP.MODULE.GROUPAGENT.name());
        recordAdapter.refresh();
    }

    /**
     * Rebuilds the stored Search from current state. With cityId "12" and cityName "" the check
     * fails, so whatever city the stored Search already held is kept rather than cleared.
     */
    public void refreshAgent() {
        Search search = AppData.getSearch(APP.MODULE.GROUPAGENT.name());
        search.setStart(-15);
        if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(cityName)) {
            search.setSearchCityId("" + cityId);
            search.setSearchCityName("" + cityName);
        }
        if (CreateGroup.getInstance()!=null) {
            search.setGroupId(CreateGroup.getInstance().groupId);
        }
        search.setKeywords(AppData.keywords);
        AppData.setSearch(APP.MODULE.GROUPAGENT.name(), search);
        JRecordAdapter recordAdapter = (JRecordAdapter) APP.getInstance().getAdapter(APP.MODULE.GROUPAGENT.name());
        recordAdapter.refresh();
    }

    public void refresh() {
        this.refreshAgent();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        AppData.keywords = query;
        search();
        return true;

    }

    /**
     * Only an emptied box acts: it clears the shared keywords and refreshes to the unfiltered
     * list, while other typing waits for submit.
     */
    @Override
    public boolean onQueryTextChange(final String newText) {
        if (TextUtils.isEmpty(newText)) {
            AppData.keywords = "";
            refresh();
        }

        return true;
    }

    @Override
    public boolean onClose() {
        // Returning false leaves SearchView's default close handling in place.
        return false;
    }

    /**
     * Opens the profile for an agent picked in AgentSearchDialog, passing only the id, unlike
     * imgClicked.
     */
    @Override
    public void onAgentSearchSubmit(final String id, String name) {
        Intent intent = new Intent(getActivity(), ProfileFragment.class);
        intent.putExtra("ID", id);
        startActivity(intent);
    }

    /**
     * Passes the record's id, contact name and company name to the profile screen; optString gives
     * "" for any missing key, so a record without an id still starts the screen.
     */
    @Override
    public void imgClicked(JSONObject record) {
        if (record != null) {
            Intent intent = new Intent(getActivity(), ProfileFragment.class);
            intent.putExtra("ID", record.optString("id"));
            intent.putExtra("contact_name", record.optString("contact_name"));
            intent.putExtra("company_name", record.optString("company_name"));
            startActivity(intent);
        }
    }

    @Override
    public void imgCallClicked(JSONObject record) {

    }

    @Override
    public void imgChatClicked(JSONObject record) {

    }

    @Override
    public void imgShareClicked(JSONObject record) {

    }

    @Override
    public void imgFavClicked() {


    }

}
