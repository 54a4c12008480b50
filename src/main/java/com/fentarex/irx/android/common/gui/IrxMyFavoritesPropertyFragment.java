/*
 * Shows the user's favourite properties in a RecyclerView and handles the actions raised from each
 * row. The list's adapter is not built here; it is taken from the shared APP registry under the
 * FAV_PROPERTY module key. onCreateView binds the views, and each onResume then runs load(), which
 * attaches and starts the adapter, followed by refresh(), which resets the module's Search and
 * reloads it. Row callbacks (agent image, chat, call, share, favourite) arrive through
 * JRecordAdapter.OnImgClickListener. They open a profile, show a message-share dialog, confirm a
 * phone call, share a text message or refresh the list.
 */
package com.fentarex.irx.android.common.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import com.fentarex.irx.android.activity.IrxMyFavoriteActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.IRXMyFavPropertyAdapter;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.request.ShareMsgReq;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.utils.ICPLUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IrxMyFavoritesPropertyFragment extends Fragment implements JRecordAdapter.OnImgClickListener,
        Response.ErrorListener, Response.Listener<String> {
    protected static final String TAG = "FAV PropertyFragment";

    private RecyclerView listView;

    private ProgressBar progressBar;
    private LinearLayout postRequirement;

    /**
     * Set in onCreateView, so getInstance() returns the fragment whose view was created most
     * recently, and null before any view exists.
     */
    private static IrxMyFavoritesPropertyFragment instance;

    /**
     * Taken from IrxMyFavoriteActivity's instance rather than from this fragment, and used only to
     * show the message-share dialog. That activity instance must therefore exist when the view is
     * created.
     */
    private FragmentManager fm;
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();

    private Button postproperty;
    TextView row_count;
    TextView row_count_text;

    public static IrxMyFavoritesPropertyFragment getInstance() {
        return instance;
    }

    IRXMyFavPropertyAdapter adapter;

    public IrxMyFavoritesPropertyFragment() {
    }

    /**
     * The message argument is not used. The result is the same as calling the empty constructor.
     */
    public static final IrxMyFavoritesPropertyFragment newInstance(String message) {
        IrxMyFavoritesPropertyFragment f = new IrxMyFavoritesPropertyFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        instance = this;
        View rootView = inflater.inflate(
                R.layout.irx_my_favorites_property_fragment, container, false);
        fm = IrxMyFavoriteActivity.getInstance().getSupportFragmentManager();
        // This layout is the one handed to the adapter as its zero-result view. Its texts are set
        // to the empty-favourites strings here.
        postRequirement = (LinearLayout)rootView.findViewById(R.id.row_count_layout);
        postproperty = (Button)rootView.findViewById(R.id.postproperty);
        // The button is hidden, but it still gets a handler that opens
        // AddPropertyOrRequirementActivity with Key 0.
        postproperty.setVisibility(View.GONE);
        row_count = (TextView)rootView.findViewById(R.id.row_count);
        row_count_text = (TextView)rootView.findViewById(R.id.row_count_text);
        row_count.setText(getActivity().getResources().getString(R.string.no_fav_property));
        row_count_text.setText(getActivity().getResources().getString(R.string.myfav_notfoundlist));
        postproperty.setText(getActivity().getResources().getString(R.string.post_propertybtn));
        postproperty.setOnClickListener((view)-> {
            Intent intent = new Intent(getActivity(), AddPropertyOrRequirementActivity.class);
            intent.putExtra("Key", 0);
            startActivity(intent);
        });

        listView = (RecyclerView) rootView.findViewById(R.id.list_property);

        // use a linear layout manager
        listView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(llm);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);

        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(() -> {
            refresh();
            // The spinner is stopped as soon as refresh() returns, not when the data arrives.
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
        // load() runs first so the adapter is attached and has begun its first page. refresh()
        // then returns early while that page is loading.
        load();
        refresh();
        super.onResume();
    }

    /**
     * Detaches the current adapter, then attaches the registry's one again. If the registry has
     * none, the list is left with no adapter.
     */
    public void load() {
        adapter = null;
        listView.setAdapter(null);
       APP.getInstance();
        adapter = (IRXMyFavPropertyAdapter) APP.getAdapter(APP.MODULE.FAV_PROPERTY.name());
        if (adapter != null) {
            // The progress bar and the zero-result view are handed over before load() is called,
            // so the adapter has them from its first request.
            adapter.setProgressBar(progressBar);
            adapter.setZeroResultView(postRequirement);
            listView.setAdapter(adapter);
            adapter.load();
            adapter.setOnImgClickListener(this);
        }
    }


    public void refresh() {
        // A page on its way (the first, asked for by load()) is not asked for again, and the
        // paging it started is kept.
        if (((JRecordAdapter) APP.getAdapter(APP.MODULE.FAV_PROPERTY.name())).isLoading()) {
            return;
        }

        // The module's Search is written back before the adapter refresh starts. This keeps the
        // reset start and the current city under the FAV_PROPERTY key.
        Search search = AppData.getSearch(APP.MODULE.FAV_PROPERTY.name());
        search.setStart(-15);
        search.setSearchCityId(APP.SEARCH_CITY_ID);
        search.setSearchCityName(APP.SEARCH_CITY_NAME);
        AppData.setSearch(APP.MODULE.FAV_PROPERTY.name(), search);

        APP.getInstance();
        JRecordAdapter recordAdapter = (JRecordAdapter) APP.getAdapter(APP.MODULE.FAV_PROPERTY.name());
        if (recordAdapter != null) {
            recordAdapter.refresh();
        }

    }


    public void receiveStatus(JSONArray status) {
    }

    /**
     * Nothing is saved. The list is rebuilt from the shared adapter on the next onResume.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }




    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The error is shown only when a base activity instance exists; otherwise it is dropped
        // silently.
        if (IRXBaseActivity.getInstance() != null) {
            new IDialogBox(IRXBaseActivity.getInstance(), "IRX", volleyError.getMessage());
        }
    }

    @Override
    public void onResponse(String s) {

    }

    /**
     * Opens ProfileFragment as an activity and passes it the agent's id, contact name and company
     * name. Nothing opens for a null record, a record without an agent node, or an agent id that
     * reads "null" in any letter case.
     */
    @Override
    public void imgClicked(JSONObject record) {
        if (record != null) {
            JSONObject jObjAgent = record.optJSONObject("agent");

            //if seller id returned by server is not null then only show profile fragment
                if (jObjAgent != null && jObjAgent.optString("id") != null && !jObjAgent.optString("id").equalsIgnoreCase("null")) {

                    Intent intent = new Intent(getActivity(),
                            ProfileFragment.class);
                    intent.putExtra("ID", jObjAgent.optString("id"));
                    intent.putExtra("contact_name", jObjAgent.optString("contact_name"));
                    intent.putExtra("company_name", jObjAgent.optString("company_name"));

                    startActivity(intent);
                }
        }
    }

    /**
     * Packs the record into a ShareMsgReq and shows IrxMsgShareDialogFragment on the activity's
     * fragment manager. The "from" tag marks the share as coming from the favourite-property list.
     */
    @Override
    public void imgChatClicked(JSONObject record) {
        //For Message Share
        IrxMsgShareDialogFragment msgShareDialogFragment = new IrxMsgShareDialogFragment();
        Bundle bundleProperty = new Bundle();
        bundleProperty.putString("from", "from_list_share_fav_property");
        bundleProperty.putParcelable("shared_message", getSharePropertyReqModel(record));
        msgShareDialogFragment.setArguments(bundleProperty);
        msgShareDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, com.fentarex.irx.android.activity.R.style.AppBaseThemeHololight);
        msgShareDialogFragment.show(fm, "MsgShareFragment");
    }


    /**
     * Each field is copied only when IRXUtils.isStringNullOrEmpty rejects it, so every field of
     * the request is a string, possibly empty. For example,
     * {"id":"42","title":"","agent":{"id":"7"}} gives toId "7", sharedId "42", and an empty toName
     * and sharedName.
     */
    private ShareMsgReq getSharePropertyReqModel(JSONObject record) {
        ShareMsgReq req = new ShareMsgReq();
        JSONObject jObjAgentNode = record.optJSONObject("agent");
        // An empty object stands in for a missing agent, so the lookups below need no null check.
        if (jObjAgentNode == null) jObjAgentNode = new JSONObject();
        JSONObject jObjProjectNode = record.optJSONObject("project");
        JSONObject jObjLocationNode = record.optJSONObject("location");

        String agentId = "";
        String agentName = "";
        String projectName = "";
        String locationName = "";
        String buyRentType = "";
        String bedroom = "";
        String category = "";
        String subCat = "";
        String budget = "";
        String propId = "";
        String propTitle = "";
        // A missing agent node, like a missing project or location, leaves its fields empty.
        if (!IRXUtils.isStringNullOrEmpty(jObjAgentNode.optString("id", ""))) {
            agentId = jObjAgentNode.optString("id", "");
        }

        if (!IRXUtils.isStringNullOrEmpty(jObjAgentNode.optString("contact_name"))) {
            agentName = jObjAgentNode.optString("contact_name");
        }
        if (jObjProjectNode != null) {
            if (!IRXUtils.isStringNullOrEmpty(jObjProjectNode.optString("name"))) {
                projectName = jObjProjectNode.optString("name");
            }
        }
        if (jObjLocationNode != null) {
            if (!IRXUtils.isStringNullOrEmpty(jObjLocationNode.optString("name"))) {
                locationName = jObjLocationNode.optString("name");
            }
        }
        if (!IRXUtils.isStringNullOrEmpty(record.optString("type", ""))) {
            buyRentType = record.optString("type", "");
        }
        if (!IRXUtils.isStringNullOrEmpty(record.optString("bedroom", ""))) {
            bedroom = record.optString("bedroom", "");
        }
        if (!IRXUtils.isStringNullOrEmpty(record.optString("category", ""))) {
            category = record.optString("category", "");
        }
        if (!IRXUtils.isStringNullOrEmpty(record.optString("sub_cat", ""))) {
            subCat = record.optString("sub_cat", "");
        }

        if (!IRXUtils.isStringNullOrEmpty(record.optString("budget", ""))) {
            budget = record.optString("budget", "");
        }
        if (!IRXUtils.isStringNullOrEmpty(record.optString("id", ""))) {
            propId = record.optString("id", "");
        }
        if (!IRXUtils.isStringNullOrEmpty(record.optString("title", ""))) {
            propTitle = record.optString("title", "");
        }
        req.toId = agentId;
        req.toName = agentName;
        // The recipient type is always "Agent" and the shared type always "Property". The sender's
        // name and company come from the APP globals.
        req.toType = "Agent";
        req.fromName = !IRXUtils.isStringNullOrEmpty(APP.NAME) ? APP.NAME : "";
        req.fromCompany = !IRXUtils.isStringNullOrEmpty(APP.COMPANY) ? APP.COMPANY : "";
        req.projectName = projectName;
        req.locationName = locationName;
        req.buyRent = buyRentType;
        req.category = category;
        req.subCat = subCat;
        req.bedroom = bedroom;
        req.budget = budget;
        req.sharedId = propId;
        req.sharedType = "Property";
        req.sharedName = propTitle;

        return req;
    }

    /**
     * Asks for confirmation before dialling. The name and number are read from the record's top
     * level, not from its agent node, and each falls back to an empty string when absent.
     */
    @Override
    public void imgCallClicked(final JSONObject record) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                getActivity());
        builder.setTitle("Confirm");
        builder.setMessage("Do you want to call " + record.optString("contact_name", ""));
        builder.setPositiveButton(android.R.string.yes,
                (dialog, id) -> IRXUtils.callPhone(record.optString("mobile_number", ""), getActivity()));
        builder.setNegativeButton(android.R.string.cancel,
                (dialog, id) -> {
                    // User cancelled the dialog
                    dialog.dismiss();
                });
        // Create the AlertDialog
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Fills the share_property_message format string with these arguments in order: title,
     * location, rupee symbol plus budget, super area, agent contact name, agent mobile, and share
     * image URL.
     */
    @Override
    public void imgShareClicked(JSONObject record) {
        String location = "";
        String msg = "";
        if (record.optJSONObject("location") != null) {
            // The location name is used only when ICPLUtils.isAny does not hold for it; otherwise
            // it stays empty.
            location = (!ICPLUtils.isAny(record.optJSONObject("location").optString("name", "")) ? record.optJSONObject("location").optString("name", "") : "");
        }
        JSONObject agent = record.optJSONObject("agent") != null ? record.optJSONObject("agent") : new JSONObject();
        // The title falls back to "Property Details", and a missing budget key reads as "On
        // Request". For example, a record without a budget gives the rupee symbol followed by " On
        // Request".
        msg = getActivity().getString(R.string.share_property_message,
                !ICPLUtils.isAny(record.optString("title")) ? record.optString("title") : "Property Details", location,
                getActivity().getResources().getString(R.string.rupee_symbol) + " " + record.optString("budget", "On Request"),
                !ICPLUtils.isAny(record.optString("super_area")) ? record.optString("super_area") : "",
                agent.optString("contact_name", ""),
                agent.optString("mobile_number", ""),
                record.optString("share_img_url", "")
        );
        IRXUtils.shareMessage(getActivity(), msg);
    }

    /**
     * Re-runs refresh() so the list is fetched again after a favourite changes. Like any refresh,
     * it does nothing while a page is still loading.
     */
    @Override
    public void imgFavClicked() {
        refresh();
    }



}
