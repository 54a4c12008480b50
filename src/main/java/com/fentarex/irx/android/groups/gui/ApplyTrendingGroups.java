/*
 * Shows the trending groups from the shared TRENDINGGROUP adapter in a searchable list, and opens
 * a CreateGroup dialog for the group the user taps. Every reload runs refreshAgent, which resets
 * the start in the stored Search and refreshes the adapter, and then loadAgent, which reattaches
 * the adapter to the list and starts its load. Keywords travel through the static
 * AppData.keywords, the same field the agent search dialog uses, so a query submitted in one
 * dialog is also held for the other. The chosen group's id is left in the static groupid and
 * handed to the new CreateGroup.
 */
package com.fentarex.irx.android.groups.gui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.IRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.groups.adapter.TrendingGroupAdapter;

import org.json.JSONObject;

public class ApplyTrendingGroups extends AppCompatDialogFragment implements View.OnClickListener, SearchView.OnQueryTextListener,
        SearchView.OnCloseListener, IRecordAdapter.OnImgClickListener, AdapterView.OnItemClickListener {
    private ListView myList;
    private SearchView searchView;
    private ProgressBar progressBar1;
    private ProgressDialog progressDialog = null;
    TrendingGroupAdapter agentAdapter;
    /**
     * Holds the id of the last tapped group; being static, it outlives this dialog and is shared
     * by every instance.
     */
    public static String groupid="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rv = inflater.inflate(R.layout.irx_trending_groups, container, false);
        Toolbar toolbar = (Toolbar) rv.findViewById(com.google.android.gms.R.id.toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.drawable.irx_icon_profile_arrow);
        myList = (ListView) rv.findViewById(R.id.list_view);
        progressBar1 = (ProgressBar) rv.findViewById(R.id.progressBar1);
        searchView = (SearchView) rv.findViewById(R.id.search_view);

        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setFocusable(false);

        mTitle.setText("Trending Groups");
        toolbar.inflateMenu(R.menu.summary_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                dismiss();
                return true;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Called before the swipe listener is attached, but only after myList and progressBar1 are
        // assigned, which loadAgent needs. Starts from the first page: the GROUPS tab's trending
        // pages move the same search on.
        refresh();

        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rv.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                swipeContainer.setRefreshing(false);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        return rv;
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Binds the shared TRENDINGGROUP adapter with this dialog's progress bar and no empty-result
     * view, starts its load, and routes row taps to onItemClick; nothing is bound if APP returns
     * no adapter.
     */
    public void loadAgent() {
        myList.setAdapter(null);
        if (myList != null) {
            agentAdapter = null;
            agentAdapter = (TrendingGroupAdapter) APP.getInstance().getAdapter(APP.MODULE.TRENDINGGROUP.name());

            if (agentAdapter != null) {
                agentAdapter.setProgressBar(progressBar1);
                agentAdapter.setZeroResultView(null);
                myList.setAdapter(agentAdapter);
                agentAdapter.load();
                myList.setOnItemClickListener(this);
            }
        }
    }

    /**
     * Stores the current shared keywords in the module's Search, then refreshes and reattaches the
     * adapter in the same order as refresh.
     */
    public void search() {
        Search search = AppData.getSearch(APP.MODULE.TRENDINGGROUP.name());

        search.setKeywords(AppData.keywords);
        search.setStart(-15);

        AppData.setSearch(APP.MODULE.TRENDINGGROUP.name(), search);

        refreshAgent();
        loadAgent();

    }

    /**
     * Keywords are not touched here, so whatever the stored Search already holds is reused by a
     * swipe or reopen after a search.
     */
    public void refreshAgent() {
        Search search = AppData.getSearch(APP.MODULE.TRENDINGGROUP.name());
        search.setStart(-15);

        AppData.setSearch(APP.MODULE.TRENDINGGROUP.name(), search);

        IRecordAdapter recordAdapter = (IRecordAdapter) APP.getInstance().getAdapter(APP.MODULE.TRENDINGGROUP.name());
        recordAdapter.refresh();
    }

    public void refresh() {
        this.refreshAgent();
        this.loadAgent();

    }


    @Override
    public boolean onQueryTextSubmit(final String query) {

        // An empty submit only reattaches the adapter and leaves the previous keywords in place; a
        // non-empty one replaces them and searches. Returning false lets SearchView go on with its
        // default submit handling.
        if (!query.isEmpty()) {
            AppData.keywords = query;
            search();
        } else {
            this.loadAgent();
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {

        // No filtering while typing; results change only on submit.
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public void imgClicked(JSONObject record) {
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are JSONObject records; optString yields "" when a record has no id, and that empty
        // id is still passed on.
        groupid =((JSONObject)myList.getItemAtPosition(position)).optString("id");
        // Opened from the trending groups, as from a trending page: apply instead of exit.
        MyGroupFragment.check_exit = 2;
        CreateGroup creategroup =new CreateGroup();
        creategroup.groupId=groupid;
        creategroup.setStyle(0, R.style.AppBaseThemeHololight);
        // Shown on this dialog's own fragment manager, so CreateGroup opens on top of the trending
        // list rather than replacing it.
        creategroup.show(getFragmentManager(), "");
        System.out.println("id"+creategroup.groupId);

    }
}
