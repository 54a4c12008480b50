/*
 * Shows the matching-lead property list in a pull-to-refresh RecyclerView whose adapter is not
 * owned by the fragment but fetched from the app-wide APP object under the MATCH_LEAD_PROPERTY
 * module name. onCreateView builds the views and calls load(), which attaches that shared adapter,
 * gives it the progress bar and the empty-result layout, and starts loading; onResume calls load()
 * again and then refresh(), which rewrites the stored Search for the module before asking the
 * adapter to refresh. Row actions come back through the JRecordAdapter image-click callbacks:
 * opening the agent profile, confirming a call, sharing the listing as text, and opening a
 * share-message dialog.
 */
package com.fentarex.irx.android.common.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.adapter.MyLeadsPropertyAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.request.ShareMsgReq;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.utils.ICPLUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the adapter's row-click listener and as a Volley listener, where only the error callback
 * does anything.
 */
public class MyLeadsPropertyFragment extends Fragment implements JRecordAdapter.OnImgClickListener, Response.ErrorListener, Response.Listener<String> {
    protected static final String TAG = "FAV PropertyFragment";
    /**
     * Set in onCreateView, so it is null until a view has been created and then points at the most
     * recently created fragment.
     */
    private static MyLeadsPropertyFragment instance;
    MyLeadsPropertyAdapter adapter;
    private RecyclerView listView;
    private LinearLayout postRequirement;
    private TextView row_count;
    private TextView row_count_text;
    private Button postproperty;
    /**
     * Handed to the shared adapter in load() so the adapter can drive it while it fetches.
     */
    public ProgressBar progressBar;

    public static MyLeadsPropertyFragment getInstance() {
        return instance;
    }

    /**
     * sampleText is ignored and no arguments are set, so every fragment made here starts the same
     * way.
     */
    public static final MyLeadsPropertyFragment newInstance(String sampleText) {
        MyLeadsPropertyFragment f = new MyLeadsPropertyFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;

        View rootView = inflater
                .inflate(R.layout.irx_my_favorites_property_fragment, container,
                        false);

        postRequirement = (LinearLayout) rootView.findViewById(R.id.row_count_layout);
        postproperty = (Button) rootView.findViewById(R.id.postproperty);
        row_count = (TextView) rootView.findViewById(R.id.row_count);
        row_count_text = (TextView) rootView.findViewById(R.id.row_count_text);

        // These labels and the button sit in the layout that load() hands to the adapter as its
        // zero-result view, so they read as the empty-list message.
        row_count.setText(getActivity().getResources().getString(R.string.mymatchingproperty_notfoud));
        row_count_text.setText(getActivity().getResources().getString(R.string.mymatchingproperty_notfoudtext));
        postproperty.setText(getActivity().getResources().getString(R.string.post_requirementbtn));

        postproperty = (Button) rootView.findViewById(R.id.postproperty);

        // Key 1 is the only extra passed to AddPropertyOrRequirementActivity.
        postproperty.setOnClickListener(v ->  {
             Intent intent;

            intent = new Intent(getActivity(), AddPropertyOrRequirementActivity.class);
            intent.putExtra("Key", 1);
            startActivity(intent);
        });
        listView = (RecyclerView) rootView.findViewById(R.id.list_property);

        listView.setHasFixedSize(true);

        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(llm);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);


        SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // The spinner is turned off as soon as refresh() returns, not when new data arrives, so
        // any further loading shows only through the adapter's progress bar.
        swipeContainer.setOnRefreshListener(() -> {
            refresh();
            swipeContainer.setRefreshing(false);
        });

        swipeContainer.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Loads while the view is being built; onResume loads again right after.
        load();

        return rootView;
    }

    @Override
    public void onResume() {
        // load() must run before refresh(), because it starts the adapter's load, and refresh()
        // then skips its own request while that load is in progress.
        load();
        refresh();
        super.onResume();
    }

    /**
     * Detaches the list's current adapter before attaching the shared one, so the RecyclerView
     * binds to it again. If APP holds no adapter for the module, the list is left with no adapter
     * and nothing else happens.
     */
    public void load() {
        adapter = null;
        listView.setAdapter(null);
        adapter = (MyLeadsPropertyAdapter) APP.getInstance().getAdapter(APP.MODULE.MATCH_LEAD_PROPERTY.name());
        if (adapter != null) {
            adapter.setProgressBar(progressBar);
            adapter.setZeroResultView(postRequirement);
            listView.setAdapter(adapter);
            adapter.load();
            // COMING_FROM is a static field on the adapter class, so the value 100 is seen by
            // every MyLeadsPropertyAdapter, not only this one.
            MyLeadsPropertyAdapter.COMING_FROM = 100;
            adapter.setOnImgClickListener(this);
        }
    }

    public void refresh() {
        // A page on its way (the first, asked for by load()) is not asked for again, and the
        // paging it started is kept.
        if (((JRecordAdapter) APP.getInstance().getAdapter(APP.MODULE.MATCH_LEAD_PROPERTY.name())).isLoading()) {
            return;
        }
        Search search = AppData.getSearch(APP.MODULE.MATCH_LEAD_PROPERTY.name());
        // Resets the start offset of the stored search to -15 and copies the current city from
        // APP, then writes the search back so that the adapter's refresh picks up these values.
        search.setStart(-15);
        search.setSearchCityId(APP.SEARCH_CITY_ID);
        search.setSearchCityName(APP.SEARCH_CITY_NAME);
        AppData.setSearch(APP.MODULE.MATCH_LEAD_PROPERTY.name(), search);
        JRecordAdapter recordAdapter = (JRecordAdapter) APP.getInstance().getAdapter(APP.MODULE.MATCH_LEAD_PROPERTY.name());
        if (recordAdapter != null) {
            recordAdapter.refresh();
        }
    }

    public void receiveStatus(JSONArray arr) {
    }


    @Override
    public void imgClicked(JSONObject record) {

        // optString never returns null, so the null test always passes. The "null" test filters
        // out an id stored as JSON null, which optString renders as the text "null".
        if (record != null) {
            JSONObject jObjAgent = record.optJSONObject("agent");
            if (jObjAgent != null && jObjAgent.optString("id") != null
                    && !jObjAgent.optString("id").equalsIgnoreCase("null")) {
                Intent intent = new Intent(getActivity(), ProfileFragment.class);
                intent.putExtra("ID", jObjAgent.optString("id"));
                intent.putExtra("contact_name", jObjAgent.optString("contact_name"));
                intent.putExtra("company_name", jObjAgent.optString("company_name"));
                startActivity(intent);
            }
        }

    }

    @Override
    public void imgChatClicked(JSONObject record) {
        // Takes its fragment manager from the static IrxMachingProReqActivity instance, not from
        // this fragment, so that activity must already exist when a chat icon is tapped.
        IrxMachingProReqActivity irxMachProReqActivity = IrxMachingProReqActivity.getInstance();
        FragmentManager fm = irxMachProReqActivity.getSupportFragmentManager();
        IrxMsgShareDialogFragment msgShareDialogFragment = new IrxMsgShareDialogFragment();
        Bundle bundleProperty = new Bundle();
        // The dialog receives a source tag and the ShareMsgReq built from the row as a parcelable.
        bundleProperty.putString("from", "from_list_share_matching_property");
        bundleProperty.putParcelable("shared_message", getSharePropertyReqModel(record));
        msgShareDialogFragment.setArguments(bundleProperty);
        msgShareDialogFragment.setStyle(0, R.style.AppBaseThemeHololight);
        msgShareDialogFragment.show(fm, "MsgShareFragment");
    }

    /**
     * Copies agent, project, location and listing fields into a share request, using "" for any
     * missing or empty value. A missing agent node is read as an empty object.
     */
    private ShareMsgReq getSharePropertyReqModel(JSONObject record) {
        ShareMsgReq req = new ShareMsgReq();
        JSONObject jObjAgentNode = record.optJSONObject("agent");
        if (jObjAgentNode == null) jObjAgentNode = new JSONObject();
        JSONObject jObjProjectNode = record.optJSONObject("project");
        JSONObject jObjLocationNode = record.optJSONObject("location");
        // Each field is read, tested with isStringNullOrEmpty and read again. For example, an
        // agent node with no "id" gives "" from optString, so agentId becomes "".
        String agentId = IRXUtils.isStringNullOrEmpty(jObjAgentNode.optString("id", "")) ? "" : jObjAgentNode.optString("id", "");
        String agentName = IRXUtils.isStringNullOrEmpty(jObjAgentNode.optString("contact_name")) ? "" : jObjAgentNode.optString("contact_name");
        String projectName = "", locationName = "";
        if (jObjProjectNode != null) {
            projectName = IRXUtils.isStringNullOrEmpty(jObjProjectNode.optString("name")) ? "" : jObjProjectNode.optString("name");
        }
        if (jObjLocationNode != null) {
            locationName = IRXUtils.isStringNullOrEmpty(jObjLocationNode.optString("name")) ? "" : jObjLocationNode.optString("name");
        }

        String buyRentType = IRXUtils.isStringNullOrEmpty(record.optString("type", "")) ? "" : record.optString("type", "");
        String bedroom = IRXUtils.isStringNullOrEmpty(record.optString("bedroom", "")) ? "" : record.optString("bedroom", "");
        String category = IRXUtils.isStringNullOrEmpty(record.optString("category", "")) ? "" : record.optString("category", "");
        String subCat = IRXUtils.isStringNullOrEmpty(record.optString("sub_cat", "")) ? "" : record.optString("sub_cat", "");

        String budget = IRXUtils.isStringNullOrEmpty(record.optString("budget", "")) ? "" : record.optString("budget", "");
        String propId = IRXUtils.isStringNullOrEmpty(record.optString("id", "")) ? "" : record.optString("id", "");
        String propTitle = IRXUtils.isStringNullOrEmpty(record.optString("title", "")) ? "" : record.optString("title", "");
        // The listing's agent is the recipient, and the sender's name and company come from the
        // global APP.NAME and APP.COMPANY.
        req.toId = agentId;
        req.toName = agentName;
        // The recipient type "Agent" and, below, the shared type "Property" are fixed and never
        // depend on the record.
        req.toType = "Agent";
        req.fromName = IRXUtils.isStringNullOrEmpty(APP.NAME ) ? "" : APP.NAME ;
        req.fromCompany = IRXUtils.isStringNullOrEmpty(APP.COMPANY) ? "" : APP.COMPANY;
        req.projectName = projectName;

        req.locationName = locationName;
        req.buyRent = buyRentType;
        req.category = category;
        req.subCat = subCat;
        req.bedroom = bedroom;
        req.budget =budget;
        req.sharedId = propId;
        req.sharedType = "Property";
        req.sharedName = propTitle;

        return req;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        // These calls cancel long presses and pending input on the progress bar; they do not hide
        // it.
        progressBar.cancelLongPress();
        progressBar.cancelPendingInputEvents();

        // The error is shown only when IRXBaseActivity has a live static instance; otherwise the
        // failure has no visible effect here.
        if (IRXBaseActivity.getInstance() != null) new IDialogBox(IRXBaseActivity.getInstance(), "IRX", volleyError.getMessage());

    }

    @Override
    public void onResponse(String s) {
    }

    @Override
    public void imgCallClicked(JSONObject agentRecord) {
        // Asks for confirmation before dialing. Contact_name and mobile_number are read directly
        // from the object passed in, so a record without mobile_number passes "" to callPhone.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirm");
        builder.setMessage("Do you want to call " + agentRecord.optString("contact_name", ""));

        builder.setPositiveButton(android.R.string.yes, (dialog, id) -> {
            IRXUtils.callPhone(agentRecord.optString("mobile_number", ""), getActivity());
        });

        builder.setNegativeButton(android.R.string.cancel, (dialog, id) -> {
            dialog.dismiss();
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void imgShareClicked(JSONObject record) {
        // Location becomes "" when the record has no location node or when ICPLUtils.isAny accepts
        // its name. The same test chooses the fallbacks for title and super area below.
        String location = record.optJSONObject("location") == null
                || ICPLUtils.isAny(record.optJSONObject("location").optString("name", "")) ?
                "" : record.optJSONObject("location").optString("name", "");
        // The arguments must match the placeholder order of share_property_message: title,
        // location, price, super area, agent name, agent mobile, image URL. The price falls back
        // to "On Request" only when budget is absent, and a missing agent node gives "" for its fields.
        String msg = getActivity().getString(
                R.string.share_property_message,
                ICPLUtils.isAny(record.optString("title")) ?
                        "Property Details" : record.optString("title"),
                location,
                getActivity().getResources().getString(R.string.rupee_symbol) + " " + record.optString("budget", "On Request"),
                ICPLUtils.isAny(record.optString("super_area")) ? "" : record.optString("super_area"),
                record.optJSONObject("agent") == null ? "" : record.optJSONObject("agent").optString("contact_name", ""),
                record.optJSONObject("agent") == null ? "" : record.optJSONObject("agent").optString("mobile_number", ""),
                record.optString("share_img_url", ""));
        // The finished text is handed to IRXUtils.shareMessage with the hosting activity.
        IRXUtils.shareMessage(getActivity(), msg);
    }

    @Override
    public void imgFavClicked() {
        // A favourite change reloads the list through refresh(), which does nothing while the
        // adapter is still loading.
        refresh();
    }
}
