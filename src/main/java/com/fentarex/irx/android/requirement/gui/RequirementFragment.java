/*
 * Shows requirement records in a RecyclerView fed by the adapter that APP keeps for the
 * REQUIREMENT module. Swipe-to-refresh, the filter dialog and the search box all reload the same
 * way: they edit the module's Search stored in AppData and then refresh that shared adapter. The
 * keywords field holds the last submitted query and is written into the Search on each reload. The
 * adapter calls back into the img*Clicked methods when a row's icons are tapped; these open an
 * agent profile, a chat-share dialog, a call confirmation, or a plain-text share.
 */
package com.fentarex.irx.android.requirement.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.AgentFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.common.gui.AddPropertyOrRequirementActivity;
import com.fentarex.irx.android.common.gui.IrxMsgShareDialogFragment;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.request.ShareMsgReq;
import com.fentarex.irx.android.requirement.adapter.RequirementAdapter;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.utils.ICPLUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequirementFragment extends Fragment
        implements AdapterView.OnItemClickListener, JRecordAdapter.OnImgClickListener, SearchView.OnQueryTextListener {

    protected static final String TAG = "RequirementFragment";
    /**
     * Set in onCreateView to the latest fragment whose view was built; getInstance returns null
     * until then.
     */
    private static RequirementFragment instance;

    RequirementAdapter adapter;
    private RecyclerView listView;
    private ProgressBar progressBar1;
    private SearchView searchView;
    /**
     * Last submitted search text; "" means no keyword is applied.
     */
    private String keywords = "";

    public static RequirementFragment getInstance() {
        return instance;
    }

    public static final RequirementFragment newInstance(String sampleText) {
        RequirementFragment f = new RequirementFragment();

                return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assigned before anything else so getInstance already returns this fragment while the
        // view is being set up.
        instance = this;
        View rootView = inflater.inflate(R.layout.fragment_requirement, container,
                false);
        // AgentFragment may not exist yet, so its keyboard hiding runs only when it does; the same
        // guarded call repeats in onResume, onPause and onDetach.
        if (AgentFragment.getInstance() != null)
            AgentFragment.getInstance().hideKeyboard();
        listView = (RecyclerView) rootView.findViewById(R.id.list_property);
        progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        searchView = (SearchView) rootView.findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        // Together with the non-iconified mode, this keeps the always-open search box from taking
        // focus as soon as the view appears.
        searchView.setFocusable(false);
        rootView.findViewById(R.id.btn_filter).setOnClickListener(v -> openFilter());
        rootView.findViewById(R.id.btn_post).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), AddPropertyOrRequirementActivity.class).putExtra("Key", 1)));

        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Swipe to refresh
        swipeContainer.setOnRefreshListener(() -> {
            refresh();
            // Runs as soon as refresh() returns, so the swipe spinner does not stay visible while
            // the adapter reloads.
            swipeContainer.setRefreshing(false);//turn off the refreshing
        });


        // Tells RecyclerView that item changes do not change the list's own size, so it can skip
        // relayout of the container.
        listView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        listView.setLayoutManager(llm);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Must come after listView and progressBar1 are found, because load() uses both.
        load();
        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();
        if (AgentFragment.getInstance() != null)
            AgentFragment.getInstance().hideKeyboard();
    }



    @Override
    public void onDetach() {
        super.onDetach();
        if (AgentFragment.getInstance() != null)
            AgentFragment.getInstance().hideKeyboard();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (AgentFragment.getInstance() != null)
            AgentFragment.getInstance().hideKeyboard();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    /**
     * Detaches any old adapter, then reuses the one APP holds for REQUIREMENT; if APP has none,
     * the list is left empty. The progress bar is handed over and the zero-result view cleared
     * before load() starts, and this fragment becomes the icon click listener.
     */
    public void load() {
        adapter = null;
        listView.setAdapter(null);
        APP.getInstance();
        adapter = (RequirementAdapter) APP.getAdapter(APP.MODULE.REQUIREMENT.name());
        if (adapter != null) {
            adapter.setProgressBar(progressBar1);
            adapter.setZeroResultView(null);
            listView.setAdapter(adapter);
            adapter.load();
            adapter.setOnImgClickListener(this);
        }
    }

    /**
     * Copies the current city from APP's globals into the stored Search, then lets setSearch apply
     * keywords and reload.
     */
    public void refresh() {
        // Reset paging and apply the current search city before reloading
        Search search = AppData.getSearch(APP.MODULE.REQUIREMENT.name());
        search.setStart(-15);
        search.setSearchCityId(APP.SEARCH_CITY_ID);
        search.setSearchCityName(APP.SEARCH_CITY_NAME);
        AppData.setSearch(APP.MODULE.REQUIREMENT.name(), search);
        setSearch();
    }

    /**
     * Reloads from page 1 with the stored search (e.g. after the filter) and the typed keywords.
     */
    public void setSearch() {
        // The Search is read, changed and written back, so filter and city settings saved earlier
        // survive and only keywords and the start value are replaced. APP must already hold an
        // adapter for REQUIREMENT, as refresh() is called on it directly.
        Search search = AppData.getSearch(APP.MODULE.REQUIREMENT.name());
        search.setKeywords(keywords);
        search.setStart(-15);
        AppData.setSearch(APP.MODULE.REQUIREMENT.name(), search);
        APP.getInstance();
        JRecordAdapter recordAdapter = (JRecordAdapter) APP.getAdapter(APP.MODULE.REQUIREMENT.name());
        recordAdapter.refresh();
    }

    /**
     * The filter stores its LeadSearch when applied or reset; the list reloads when it closes.
     */
    private void openFilter() {
        IRXUtils.showFilter(this, new IrxRequirementFilterDialog(), "RequirementFilter", this::setSearch);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Stored first because setSearch reads keywords into the Search.
        keywords = query;
        setSearch();
        searchView.clearFocus();
        // Returning true marks the submit as handled, so SearchView does not run its own default
        // search action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only clearing the box reloads; typed words apply on submit.
        if (TextUtils.isEmpty(newText) && !TextUtils.isEmpty(keywords)) {
            keywords = "";
            setSearch();
        }
        return true;
    }



    public void receiveStatus(JSONArray jsonArray) {

    }

    @Override
    public void imgClicked(JSONObject record) {
        if (record != null) {
            JSONObject jObjAgent = record.optJSONObject("agent");
            // A JSON null id comes back from optString as the text "null", so that case is skipped
            // here.
            if (jObjAgent != null && jObjAgent.optString("id") != null && !jObjAgent.optString("id").equalsIgnoreCase("null")) {
                // The id is kept in the APP global as well as passed as the ID extra.
                APP.OTHER_ID = jObjAgent.optString("id");
                String contactName = jObjAgent.optString("contact_name");
                String companyName = jObjAgent.optString("company_name");

                Intent intent = new Intent(getActivity(), com.fentarex.irx.android.agent.gui.ProfileFragment.class);
                intent.putExtra("ID", APP.OTHER_ID);
                intent.putExtra("contact_name",contactName);
                intent.putExtra("company_name",companyName);


                startActivity(intent);
            }
        }
    }

    @Override
    public void imgChatClicked(JSONObject record) {
        // Uses MainActivity's fragment manager rather than this fragment's, so MainActivity must
        // have a live instance.
        FragmentManager fm =  MainActivity.getInstance().getSupportFragmentManager();
        IrxMsgShareDialogFragment msgShareDialogFragment = new IrxMsgShareDialogFragment();
        Bundle bundleProperty = new Bundle();
        bundleProperty.putString("from", "from_list_share_requirement");
        bundleProperty.putParcelable("shared_message", getSharePropertyReqModel(record));
        msgShareDialogFragment.setArguments(bundleProperty);
        // Style 0 is DialogFragment.STYLE_NORMAL; only the theme is overridden.
        msgShareDialogFragment.setStyle(0, R.style.AppBaseThemeHololight);
        msgShareDialogFragment.show(fm, "MsgShareFragment");
    }

    /**
     * Flattens one requirement record into a ShareMsgReq addressed to its agent. Each value falls
     * back to "" when the node or key is absent or IRXUtils.isStringNullOrEmpty rejects it, so no
     * field is null. The record itself must be non-null, since its keys are read without a check.
     * Example: {"id":"42","title":"2BHK","agent":{"id":"7","contact_name":"A"}} with no project or
     * location gives toId "7", toName "A", projectName "", locationName "", sharedId "42",
     * sharedName "2BHK".
     */
    private ShareMsgReq getSharePropertyReqModel(JSONObject record){
        ShareMsgReq req = new ShareMsgReq();
        JSONObject jObjAgentNode = record.optJSONObject("agent");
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
        String reqId = "";
        String reqTitle = "";

        // The agent node is optional too, and its id and name stay "" when the node is absent.
        if(jObjAgentNode != null) {
            agentId = (!IRXUtils.isStringNullOrEmpty(jObjAgentNode.optString("id", "")) ? jObjAgentNode.optString("id", "") : "");
            agentName = (!IRXUtils.isStringNullOrEmpty(jObjAgentNode.optString("contact_name")) ? jObjAgentNode.optString("contact_name") : "");
        }

        if(jObjProjectNode != null)
            projectName = (!IRXUtils.isStringNullOrEmpty(jObjProjectNode.optString("name")) ? jObjProjectNode.optString("name") : "");
        if(jObjLocationNode != null)
        locationName = (!IRXUtils.isStringNullOrEmpty(jObjLocationNode.optString("name")) ? jObjLocationNode.optString("name") : "");
        // The record's "type" value becomes the share's buyRent field.
        buyRentType = (!IRXUtils.isStringNullOrEmpty(record.optString("type", "")) ? record.optString("type", "") : "");
        bedroom = (!IRXUtils.isStringNullOrEmpty(record.optString("bedroom", "")) ? record.optString("bedroom", "") : "");
        category = (!IRXUtils.isStringNullOrEmpty(record.optString("category", "")) ? record.optString("category", "") : "");
        subCat = (!IRXUtils.isStringNullOrEmpty(record.optString("sub_cat", "")) ? record.optString("sub_cat", "") : "");
        budget = (!IRXUtils.isStringNullOrEmpty(record.optString("budget", "")) ? record.optString("budget", "") : "");
        reqId = (!IRXUtils.isStringNullOrEmpty(record.optString("id", "")) ? record.optString("id", "") : "");
        reqTitle = (!IRXUtils.isStringNullOrEmpty(record.optString("title", "")) ? record.optString("title", "") : "");

        req.toId = agentId;
        req.toName = agentName;
        // Fixed labels: the recipient is always typed "Agent" and the shared item "Requirement".
        req.toType = "Agent";
        // The sender's name and company come from APP's globals, not from the record.
        req.fromName = (!IRXUtils.isStringNullOrEmpty(APP.NAME) ? APP.NAME : "");
        req.fromCompany = (!IRXUtils.isStringNullOrEmpty(APP.COMPANY) ? APP.COMPANY : "");
        req.projectName = projectName;
        req.locationName = locationName;
        req.buyRent = buyRentType;
        req.category = category;
        req.subCat = subCat;
        req.bedroom = bedroom;
        req.budget = budget;
        req.sharedId = reqId;
        req.sharedType = "Requirement";
        req.sharedName = reqTitle;

        return req;
    }

    @Override
    public void imgCallClicked(JSONObject agentRecord) {
        // Here the argument is the agent object itself, since contact_name and mobile_number are
        // read from it directly. The call starts only on the positive button, and a missing
        // mobile_number passes "" to IRXUtils.callPhone.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.confirm_string));
        builder.setMessage(getActivity().getString(R.string.confirm_dial_message)  + agentRecord.optString("contact_name", ""));
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> IRXUtils.callPhone(agentRecord.optString("mobile_number", ""), getActivity()));
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void imgFavClicked() {

    }

    @Override
    public void imgShareClicked(JSONObject record) {
        // Fills share_requirent_message with six values in order: title (or "Property Details"),
        // location name, rupee symbol plus budget, super area, agent contact name and agent
        // mobile. Each agent field is "" when there is no agent node.
        String locationName = "";
        if(record.optJSONObject("location") != null)
            locationName = (!ICPLUtils.isAny(record.optJSONObject("location").optString("name", "")) ? record.optJSONObject("location").optString("name", "") : "");
        String msg =  getActivity().getString(R.string.share_requirent_message, (!ICPLUtils.isAny(record.optString("title")) ? record.optString("title") : "Property Details"),
                locationName,
                getActivity().getResources().getString(R.string.rupee_symbol) + " " + record.optString("budget", "On Request"),
                ((!ICPLUtils.isAny(record.optString("super_area")) ? record.optString("super_area") : "")),
                (record.optJSONObject("agent") != null ? record.optJSONObject("agent").optString("contact_name","") : ""),
                (record.optJSONObject("agent") != null ? record.optJSONObject("agent").optString("mobile_number", "") : ""));
        IRXUtils.shareMessage(getActivity(), msg);
    }
}
