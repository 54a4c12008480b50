/*
 * Shows a dialog that lists properties in a RecyclerView through the adapter APP returns for the
 * SHARE_PROPERTY module, with a toolbar whose back icon dismisses, a button that opens the
 * add-property screen, and pull-to-refresh. onCreateView only builds the views and reads the group
 * id and name from the arguments. Binding happens in onResume: load attaches the adapter, and
 * refresh then runs unless the adapter is already loading. refresh resets the start of the
 * module's Search in AppData before asking the adapter to refresh. Both load and refresh need the
 * views set up in onCreateView. Volley errors show a dialog, and the other callbacks do nothing.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.adapter.SharePropertyAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.widget.IDialogBox;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class SharePropertyOnGroupDialogFragment extends AppCompatDialogFragment implements AdapterView.OnItemClickListener,
        JRecordAdapter.OnImgClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    private SharePropertyAdapter adapter;
    private RecyclerView listView;
    private LinearLayout zeroResultView;
    private ProgressBar progressBar;
    private Button postproperty;
    /**
     * Set to the fragment whose view was created last. It stays null until then and is not cleared
     * here.
     */
    private static SharePropertyOnGroupDialogFragment instance;
    /**
     * These stay null unless the arguments hold "grp_id" and "group_name".
     */
    public String groupId;
    public String groupName;

    public static SharePropertyOnGroupDialogFragment getInstance() {
        return instance;
    }

    /**
     * Returns a new fragment with no arguments, so the caller must set them before showing it if
     * groupId and groupName are needed.
     */
    public static final SharePropertyOnGroupDialogFragment newInstance(String sampleText) {
        SharePropertyOnGroupDialogFragment f = new SharePropertyOnGroupDialogFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        instance = this;
        View rootView = inflater.inflate(R.layout.irx_dialog_fragment_share_property, container, false);

        // The toolbar text styles use the application context from APP, not the host activity.
        Toolbar toolbar = (Toolbar) rootView.findViewById(com.google.android.gms.R.id.toolbar);
        toolbar.setTitleTextAppearance(APP.getContext(), R.style.ActionBarTitle);
        toolbar.setSubtitleTextAppearance(APP.getContext(), R.style.ActionBarSubTitle);
        toolbar.setTitle(R.string.share_property);
        toolbar.setNavigationIcon(R.drawable.irx_icon_profile_arrow);
        toolbar.setNavigationOnClickListener(v -> dismiss());

        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("grp_id");
            groupName = bundle.getString("group_name");
        }

        listView = (RecyclerView) rootView.findViewById(R.id.agent_property);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        zeroResultView = (LinearLayout) rootView.findViewById(R.id.row_count_layout);
        postproperty = (Button) rootView.findViewById(R.id.postproperty);

        // A fixed size lets the RecyclerView skip re-measuring itself when adapter contents
        // change, and it needs the layout manager set on the next lines before it can lay out
        // rows.
        listView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(llm);
        postproperty.setOnClickListener(v -> {

            // The "Key" extra is set to 0 for the add screen.
            Intent intent = new Intent(getActivity(), AddPropertyOrRequirementActivity.class);
            intent.putExtra("Key", 0);
            startActivity(intent);
        });
        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(() -> {
            refresh();
            swipeContainer.setRefreshing(false);
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        return rootView;
    }

    @Override
    public void onResume() {
        // load runs before refresh so the adapter is already bound to the list when refresh
        // fetches data; a page that load is already fetching is not asked for again (refresh would
        // reset the start, and the next page would repeat the first).
        load();
        if (!adapter.isLoading()) {
            refresh();
        }
        super.onResume();
    }

    /**
     * Detaches the previous adapter, then binds the one registered in APP for SHARE_PROPERTY. Only
     * when one exists is the post button shown, the progress bar and empty-result view handed
     * over, and the load started. If none exists, the button keeps its layout visibility and the
     * list stays empty.
     */
    public void load() {
        adapter = null;
        listView.setAdapter(null);
        adapter = (SharePropertyAdapter) APP.getInstance().getAdapter(APP.MODULE.SHARE_PROPERTY.name());
        if (adapter != null) {
            adapter.setProgressBar(progressBar);
            postproperty.setVisibility(View.VISIBLE);
            adapter.setZeroResultView(zeroResultView);
            listView.setAdapter(adapter);

            // The parent id from APP.ID is set before load, so the first load already carries it.
            adapter.setParentID(APP.ID);
            adapter.load();
        }
    }

    public void refresh() {
        Search search = AppData.getSearch(APP.MODULE.SHARE_PROPERTY.name());
        // The start is written back into AppData under the same module key the adapter is looked
        // up by, and this happens before refresh is called.
        search.setStart(-15);
        AppData.setSearch(APP.MODULE.SHARE_PROPERTY.name(), search);
        // Unlike load, this has no null check. It needs an adapter registered for SHARE_PROPERTY
        // and calls it through the JRecordAdapter type.
        JRecordAdapter recordAdapter = (JRecordAdapter) APP.getInstance().getAdapter(APP.MODULE.SHARE_PROPERTY.name());
        recordAdapter.refresh();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drop the child fragment manager so a re-attached fragment does not reuse a stale one
        try {
            // A missing field or denied access becomes a RuntimeException, so detaching fails
            // outright instead of going on silently.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void imgClicked(JSONObject record) {
    }





    @Override
    public void imgChatClicked(JSONObject record) {


    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog is shown only while a base activity instance exists, and it uses the Volley
        // error's message as its text.
        if (IRXBaseActivity.getInstance() != null) {
            new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
        }
    }

    @Override
    public void onResponse(JSONObject response) {


    }

    @Override
    public void imgCallClicked(JSONObject record) {
    }

    @Override
    public void imgShareClicked(JSONObject record) {

    }

    @Override
    public void imgFavClicked() {

    }
}
