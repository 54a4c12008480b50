/*
 * The agents tab binds the process-wide AGENT adapter from APP to a RecyclerView. It reloads from
 * page one whenever the keywords, the filter, the search city or a pull-to-refresh changes the
 * AgentSearch stored in AppData. Every reload goes through setSearch, which copies the typed
 * keywords into the stored search before asking the adapter to refresh. Row buttons open a
 * profile, a call confirmation, a chat dialog or a share sheet, and the name search dialog reports
 * the picked agent through onAgentSearchSubmit.
 */
package com.fentarex.irx.android.agent.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.adapter.IrxAgentAdapter;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.common.gui.IrxMsgShareDialogFragment;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.request.ShareMsgReq;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.utils.ICPLUtils;

import org.json.JSONObject;

/**
 * The AGENTS tab: the shared AGENT list with a keyword box, the agent filter and the search of an
 * agent by name.
 */
public class AgentFragment extends Fragment implements JRecordAdapter.OnImgClickListener,
        SearchView.OnQueryTextListener, AgentSearchDialog.OnAgentSearchListener {

    private static AgentFragment instance;
    private IrxAgentAdapter adapter;
    private RecyclerView listView;
    private ProgressBar progressBar1;
    private TextView noResultView;
    private SearchView searchView;
    /**
     * The last submitted query; empty means no keyword filter. setSearch puts it into the stored
     * search on every reload.
     */
    private String keywords = "";

    public AgentFragment() {
    }

    public static AgentFragment getInstance() {
        return instance;
    }

    public static final AgentFragment newInstance(String sampleText) {
        AgentFragment f = new AgentFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set when the view is built rather than in onCreate, so it tracks the fragment that last
        // made its views. Nothing in this class clears it.
        instance = this;
        View rootView = inflater.inflate(R.layout.fragment_agent, container, false);
        listView = (RecyclerView) rootView.findViewById(R.id.list_agent);
        progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        noResultView = (TextView) rootView.findViewById(R.id.row_count);
        searchView = (SearchView) rootView.findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        // The box shows expanded without taking focus when the tab opens.
        searchView.setFocusable(false);

        rootView.findViewById(R.id.btn_filter).setOnClickListener(v -> openFilter());
        rootView.findViewById(R.id.btn_search_agent).setOnClickListener(v -> {
            hideKeyboard();
            // Uses the activity's platform FragmentManager, not the support one, for
            // AgentSearchDialog.
            new AgentSearchDialog(this).show(getActivity().getFragmentManager(), "AgentSearch");
        });

        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(() -> {
            refresh();
            // The swipe indicator stops at once instead of waiting for the reload to finish.
            swipeContainer.setRefreshing(false);
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Runs every time the view is built, so returning to the tab rebinds the same shared
        // adapter to the new views.
        load();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    /**
     * Safe to call at any time, also before the view exists or after the fragment is detached.
     */
    public void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Uses the window's decor view for the token when the search box does not exist yet.
        View view = searchView != null ? searchView : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    /**
     * Binds the shared AGENT adapter to this list and loads its first page if it is empty.
     */
    public void load() {
        adapter = null;
        // Detaches the old adapter first, so the list is empty while the shared one is fetched
        // again.
        listView.setAdapter(null);
        // APP makes this adapter on first use and keeps it until init or logout empties the
        // registry, so its rows and paging survive the fragment being rebuilt.
        adapter = (IrxAgentAdapter) APP.getAdapter(APP.MODULE.AGENT.name());
        if (adapter != null) {
            // A static field on the adapter class, so whichever screen sets it last wins. This tab
            // sets it on each bind.
            IrxAgentAdapter.COMING_FROM = IrxAgentAdapter.FROM_AGENT_FRAGMENT;
            adapter.setProgressBar(progressBar1);
            adapter.setZeroResultView(noResultView);
            listView.setAdapter(adapter);
            adapter.setOnImgClickListener(this);
            adapter.load();
        }
    }

    /**
     * Reloads from page 1 in the current search city, keeping the keywords and filters.
     */
    public void refresh() {
        Search search = AppData.getSearch(APP.MODULE.AGENT.name());
        search.setSearchCityId(APP.SEARCH_CITY_ID);
        // The city comes from the APP globals, so a city chosen elsewhere applies on the next
        // pull-to-refresh.
        search.setSearchCityName(APP.SEARCH_CITY_NAME);
        AppData.setSearch(APP.MODULE.AGENT.name(), search);
        setSearch();
    }

    /**
     * Reloads from page 1 with the stored search (e.g. after the filter) and the typed keywords.
     */
    public void setSearch() {
        Search search = AppData.getSearch(APP.MODULE.AGENT.name());
        search.setKeywords(keywords);
        search.setStart(-15);
        AppData.setSearch(APP.MODULE.AGENT.name(), search);
        // Fetched from the registry rather than the field, so it works even before load has run.
        JRecordAdapter recordAdapter = (JRecordAdapter) APP.getAdapter(APP.MODULE.AGENT.name());
        recordAdapter.refresh();
    }

    /**
     * The filter stores its AgentSearch when applied or reset; the list reloads when it closes.
     */
    private void openFilter() {
        hideKeyboard();
        IRXUtils.showFilter(this, new IrxAgentFilterDialog(), "AgentFilter", this::setSearch);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Stored first because setSearch reads the field.
        keywords = query;
        setSearch();
        hideKeyboard();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only clearing the box reloads; typed words apply on submit.
        if (TextUtils.isEmpty(newText) && !TextUtils.isEmpty(keywords)) {
            // The second check skips a reload when the keywords were already empty, for example
            // when a box is cleared before any submit.
            keywords = "";
            setSearch();
        }
        return true;
    }

    @Override
    public void imgClicked(JSONObject record) {
        // A null record opens nothing. Missing fields go as empty strings, because optString
        // returns "" for them.
        if (record != null) {
            Intent intent = new Intent(getActivity(), ProfileFragment.class);
            intent.putExtra("ID", record.optString("id"));
            intent.putExtra("contact_name", record.optString("contact_name"));
            intent.putExtra("company_name", record.optString("company_name"));
            startActivity(intent);
        }
    }

    /**
     * The agent picked in AgentSearchDialog: its profile opens.
     */
    @Override
    public void onAgentSearchSubmit(String key, String value) {
        // An empty or null key means no agent was picked, so nothing opens.
        if (!TextUtils.isEmpty(key)) {
            Intent intent = new Intent(getActivity(), ProfileFragment.class);
            intent.putExtra("ID", key);
            intent.putExtra("contact_name", value);
            startActivity(intent);
        }
    }

    @Override
    public void imgFavClicked() {
    }

    @Override
    public void imgCallClicked(JSONObject record) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.confirm_string));
        builder.setMessage(getActivity().getString(R.string.confirm_dial_message) + record.optString("contact_name", ""));
        // The number is dialled only after Yes. A record without mobile_number passes "" to
        // IRXUtils.callPhone.
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> IRXUtils.callPhone(record.optString("mobile_number", ""), getActivity()));
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    @Override
    public void imgChatClicked(JSONObject record) {
        ShareMsgReq req = new ShareMsgReq();
        // Addressed to one agent by id, unlike the network broadcast in MainActivity.
        req.toId = record.optString("id", "");
        req.toName = record.optString("contact_name", "");
        req.toType = "Agent";
        req.fromName = APP.NAME;
        req.fromCompany = APP.COMPANY;
        req.sharedType = "Agent";

        IrxMsgShareDialogFragment msgShareDialogFragment = new IrxMsgShareDialogFragment();
        Bundle args = new Bundle();
        args.putString("from", "from_list_share_agent");
        args.putParcelable("shared_message", req);
        msgShareDialogFragment.setArguments(args);
        // 0 is DialogFragment.STYLE_NORMAL, the style the other screens name.
        msgShareDialogFragment.setStyle(0, R.style.AppBaseThemeHololight);
        msgShareDialogFragment.show(getFragmentManager(), "MsgShareFragment");
    }

    @Override
    public void imgShareClicked(JSONObject record) {
        // A field counts only when ICPLUtils.isAny is false for it, and address2 gets a comma and
        // space before it; for example, "A" and "B" give "A, B".
        String address = ((!ICPLUtils.isAny(record.optString("address1", ""))) ? record.optString("address1", "") : "") +
                ((!ICPLUtils.isAny(record.optString("address2", ""))) ? ", " + record.optString("address2", "") : "");
        // A field that fails the check fills its place in share_agent_message with an empty
        // string.
        String msg = getActivity().getString(
                R.string.share_agent_message,
                ((!ICPLUtils.isAny(record.optString("contact_name", ""))) ? record.optString("contact_name", "") : ""),
                ((!ICPLUtils.isAny(record.optString("company_name", ""))) ? record.optString("company_name", "") : ""),
                address,
                ((!ICPLUtils.isAny(record.optString("email_address", ""))) ? record.optString("email_address", "") : ""),
                ((!ICPLUtils.isAny(record.optString("mobile_number", ""))) ? record.optString("mobile_number", "") : "")
        );
        IRXUtils.shareMessage(getActivity(), msg);
    }
}
