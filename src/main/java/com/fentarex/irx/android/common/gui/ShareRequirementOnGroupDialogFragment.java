/*
 * Shows a dialog with a list of share requirements, backed by an adapter that APP keeps app-wide
 * under the SHARE_REQUIREMENT module name, plus swipe-to-refresh and a button that starts
 * AddPropertyOrRequirementActivity. onCreateView reads the group id and name from the arguments,
 * wires the views and calls load, which binds that adapter. onResume then refreshes it unless that
 * load is still running. refresh rewinds the stored Search for the same module in AppData and asks
 * the adapter to reload, so list state lives in APP and AppData rather than in the fragment.
 */
package com.fentarex.irx.android.common.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.adapter.ShareRequirementAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.constants.IRXBundleKey;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.widget.IDialogBox;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class ShareRequirementOnGroupDialogFragment extends AppCompatDialogFragment implements AdapterView.OnItemClickListener,
        JRecordAdapter.OnImgClickListener, Response.Listener<JSONObject>, Response.ErrorListener {
    private RecyclerView listView;
    private ShareRequirementAdapter adapter;
    /**
     * Filled in onCreateView from the arguments' GROUP_ID ("grp_id") and GROUP_NAME keys. Both
     * stay null when no arguments were set.
     */
    public String groupId;
    public String groupName;
    private TextView rowCount, rowCountText;
    private LinearLayout zeroResultView;
    private ProgressBar progressBar;
    private Button postreq;
    /**
     * Points at the fragment whose view was created last. It is null until the first onCreateView
     * and is never cleared, so it keeps pointing at that fragment after it is dismissed.
     */
    private static ShareRequirementOnGroupDialogFragment instance;

    public static ShareRequirementOnGroupDialogFragment getInstance() {
        return instance;
    }

    public ShareRequirementOnGroupDialogFragment() {
    }

    /**
     * The returned fragment carries no arguments. For groupId and groupName to be set, a Bundle
     * with GROUP_ID and GROUP_NAME must be passed to setArguments before the view is created.
     */
    public static final ShareRequirementOnGroupDialogFragment newInstance(String sampleText) {
        return new ShareRequirementOnGroupDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        final View rootView = inflater.inflate(R.layout.irx_dialog_fragment_share_requirement, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(com.google.android.gms.R.id.toolbar);
        toolbar.setTitleTextAppearance(APP.getContext(), R.style.ActionBarTitle);
        toolbar.setSubtitleTextAppearance(APP.getContext(), R.style.ActionBarSubTitle);
        toolbar.setTitle(R.string.share_requirment);
        toolbar.setNavigationIcon(R.drawable.irx_icon_profile_arrow);
        toolbar.setNavigationOnClickListener(v -> dismiss());

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            groupId = this.getArguments().getString(IRXBundleKey.GROUP_ID);
            groupName = this.getArguments().getString(IRXBundleKey.GROUP_NAME);
        }

        listView = (RecyclerView) rootView.findViewById(R.id.agent_requirement);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        zeroResultView = (LinearLayout) rootView.findViewById(R.id.row_count_layout);
        rowCount = (TextView) rootView.findViewById(R.id.row_count);
        rowCountText = (TextView) rootView.findViewById(R.id.row_count_text);
        postreq = (Button) rootView.findViewById(R.id.postreq);

        listView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(llm);

        // Starts AddPropertyOrRequirementActivity with the int extra "Key" set to 1, and does not
        // dismiss the dialog.
        postreq.setOnClickListener(v -> {
            final Intent intent = new Intent(getActivity(), AddPropertyOrRequirementActivity.class);
            intent.putExtra("Key", 1);
            startActivity(intent);
        });

        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // The spinner is turned off right after refresh() is called, not when data arrives. Any
        // progress shown after that is up to the progressBar handed to the adapter in load().
        swipeContainer.setOnRefreshListener(() -> {
            refresh();
            swipeContainer.setRefreshing(false);
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Binds the shared adapter to this view and loads an empty list; onResume reloads an
        // earlier one.
        load();

        return rootView;
    }

    @Override
    public void onResume() {
        // The adapter is shared by every opening, so unless onCreateView's load is fetching, its
        // list is an earlier one's (or empty with no more to load) and is reloaded.
        if (!adapter.isLoading()) {
            refresh();
        }
        super.onResume();
    }

    /**
     * Detaches any bound adapter first, then takes the one APP keeps under the SHARE_REQUIREMENT
     * module name. Only when that adapter exists does it get the progress bar and zero-result
     * view, show the row count and post button, set its parent id to APP.ID and start its load.
     * Otherwise the list stays empty and the adapter field stays null.
     */
    public void load() {
        adapter = null;
        listView.setAdapter(null);

        APP.getInstance();
        adapter = (ShareRequirementAdapter) APP.getAdapter(APP.MODULE.SHARE_REQUIREMENT.name());
        if (adapter != null) {
            adapter.setProgressBar(progressBar);
            rowCount.setVisibility(View.VISIBLE);
            postreq.setVisibility(View.VISIBLE);
            adapter.setZeroResultView(zeroResultView);
            listView.setAdapter(adapter);
            adapter.setParentID(APP.ID);
            adapter.load();
        }

    }

    /**
     * Sets the module's stored Search start to -15 and writes it back to AppData before
     * refreshing, so the adapter's refresh sees the new start. An adapter must already be
     * registered in APP for SHARE_REQUIREMENT; it is looked up by the same module name as in
     * load() and cast to JRecordAdapter.
     */
    public void refresh() {
        Search search = AppData.getSearch(APP.MODULE.SHARE_REQUIREMENT.name());
        search.setStart(-15);
        AppData.setSearch(APP.MODULE.SHARE_REQUIREMENT.name(), search);
        APP.getInstance();
        JRecordAdapter recordAdapter = (JRecordAdapter) APP.getAdapter(APP.MODULE.SHARE_REQUIREMENT.name());
        recordAdapter.refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void imgFavClicked() {

    }

    @Override
    public void imgClicked(JSONObject record) {

    }

    @Override
    public void imgShareClicked(JSONObject record) {

    }

    @Override
    public void imgCallClicked(JSONObject record) {

    }

    @Override
    public void imgChatClicked(JSONObject record) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog is shown on whichever activity IRXBaseActivity exposes statically; when there
        // is none, the error is dropped without notice.
        if (IRXBaseActivity.getInstance() != null) {
            new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
        }
    }

    @Override
    public void onResponse(JSONObject response) {

    }


    /**
     * After the normal detach, reflection sets the support Fragment class's private
     * mChildFragmentManager field to null on this instance. If that field is missing or cannot be
     * written, the checked exception is rethrown as a RuntimeException, so detaching fails loudly.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
