/*
 * Lists one agent's properties in a RecyclerView backed by a shared adapter that APP returns for
 * the AGENT_PROPERTY module key. onCreateView wires the views, reads the agent id from the host
 * activity when a ProfileFragment instance exists, and calls load(). onResume and swipe-to-refresh
 * both call refresh(), which saves a changed Search start for the module and tells the same
 * adapter to reload. selectPropertyRecord keeps the chosen Result in a field, then
 * loadListOfImageAPICall fetches that property's image paths and opens PropertyDetailsActivity
 * with both. The host activity is cast to ProfileFragment for the id and the spinner calls.
 */
package com.fentarex.irx.android.agent.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fentarex.irx.android.DataClasses.Multiple_Media_List_Response.MultipleImageListResponse;
import com.fentarex.irx.android.DataClasses.Multiple_Media_List_Response.ResultImage;
import com.fentarex.irx.android.DataClasses.Result;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.PropertyDetailsActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.adapter.IRXAgentPropertyAdapter;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.common.gui.AddPropertyOrRequirementActivity;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AgentPropertyFragment extends Fragment implements AdapterView.OnItemClickListener, JRecordAdapter.OnImgClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Set in onCreateView, so getInstance returns null until a view has been created and
     * afterwards the most recently created fragment.
     */
    private static AgentPropertyFragment instance;
    private Button postproperty;
    private RecyclerView listView;
    private IRXAgentPropertyAdapter adapter;
    private String agentID;
    private Result result;
    private ArrayList<String> propertyUrlsList = new ArrayList<>();
    private ProgressBar progressBar;
    private AlertDialog dialog;
    private LinearLayout zeroResultView;
    private TextView rowCount;

    public static AgentPropertyFragment getInstance() {
        return instance;
    }

    /**
     * The sampleText argument is not used; the fragment is created with no arguments bundle.
     */
    public static final AgentPropertyFragment newInstance(String sampleText) {
        AgentPropertyFragment f = new AgentPropertyFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        instance = this;
        View rootView = inflater.inflate(
                R.layout.fragment_agent_property, container, false);
        listView = (RecyclerView) rootView.findViewById(R.id.agent_property);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        zeroResultView=(LinearLayout)rootView.findViewById(R.id.row_count_layout);
        rowCount=(TextView)rootView.findViewById(R.id.row_count);
        postproperty = (Button) rootView.findViewById(R.id.postproperty);

        listView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(llm);

        postproperty.setOnClickListener(v ->{
                Intent intent = new Intent(getActivity(), AddPropertyOrRequirementActivity.class);
                // Extra "Key" is fixed at 0 for the post-property screen.
                intent.putExtra("Key", 0);
                startActivity(intent);
        });

        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(() -> {
            refresh();
            // The indicator is cleared as soon as refresh() returns, not tied to when the adapter
            // finishes.
            swipeContainer.setRefreshing(false);
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // agentID is assigned only on this branch; load() on the next line calls equalsIgnoreCase
        // on it.
        if (ProfileFragment.getInstance() != null) {
            agentID = (((ProfileFragment) getActivity()).getID());
        }
        load();
        return rootView;
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the first one straight after onCreateView has already
        // called load().
        refresh();
        super.onResume();
    }

    public void load() {
        // The list is detached from any earlier adapter before the lookup, so a null lookup leaves
        // the list with no adapter at all.
        adapter = null;
        listView.setAdapter(null);

        APP.getInstance();

        adapter = (IRXAgentPropertyAdapter) APP.getAdapter(APP.MODULE.AGENT_PROPERTY.name());

        if (adapter != null) {
            adapter.setProgressBar(progressBar);
            // Case-insensitive match against APP.ID. For another agent the post button is hidden
            // and the empty message names ProfileFragment's contactName; for the logged-in agent a
            // fixed message is used.
            if (!agentID.equalsIgnoreCase(APP.ID)){
                postproperty.setVisibility(View.GONE);
                rowCount.setText(getResources().getString(R.string.nopropertyfound,ProfileFragment.getInstance().contactName));
            }else {
                rowCount.setText(R.string.agent_doesnt_have_any_property);
            }
            adapter.setZeroResultView(zeroResultView);
            listView.setAdapter(adapter);
            // The parent id must be set before adapter.load() so the load targets this agent.
            adapter.setParentID(agentID);
            adapter.load();
        }
    }

    public void refresh() {

        Search search = AppData.getSearch(APP.MODULE.AGENT_PROPERTY.name());
        // The start value is changed and written back under the same key before the adapter
        // refresh, so the refresh sees the new value.
        search.setStart(-15);

        AppData.setSearch(APP.MODULE.AGENT_PROPERTY.name(), search);
        APP.getInstance();
        // Same key as in load(), so this refreshes the same shared adapter instance the list
        // shows.
        JRecordAdapter recordAdapter = (JRecordAdapter) APP.getAdapter(APP.MODULE.AGENT_PROPERTY.name());
        recordAdapter.refresh();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Clears the support Fragment's private child manager field by reflection after
            // detach. If the field is missing or inaccessible, the exception is rethrown unchecked
            // and detach fails.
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
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    /**
     * Loads the images of the property at the given position, then closes the dialog.
     */
    private void selectPropertyRecord(int position, DialogInterface dialogInterface, int which) {
        result = new Result();
        Log.d("Position", "" + position);
        // The field is overwritten with the adapter's record; the image success listener reads
        // this field later, so a second selection before the response changes which Result is
        // sent.
        result = adapter.getDataOfListRecord(position);
        loadListOfImageAPICall(result.getId());
        Log.d("Property Id", result.getId());
        dialogInterface.dismiss();
    }


    @Override
    public void imgClicked(JSONObject record) {

    }

    @Override
    public void imgChatClicked(JSONObject record) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The Volley message goes into an IDialogBox only while a base activity instance exists;
        // otherwise the error is dropped.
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

    private void loadListOfImageAPICall(final String propId) {
        Log.d("Prop Id", propId);
        final String user_id = APP.ID;
        // When offline, shows a non-cancelable dialog. Retry waits for the delay parsed from the
        // reconnect_time resource and then reruns this whole method, so the network check and
        // dialog can repeat.
        if (!IRXUtils.isNetworkAvailable()) {
            new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.internet_error_title))
                    .setMessage(getString(R.string.internet_error_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.retry), (dialogInterface, i) -> {

                        dialogInterface.dismiss();
                        // retry after the reconnect delay
                        new Handler().postDelayed(
                                () -> loadListOfImageAPICall(propId), Integer.parseInt(getString(R.string.reconnect_time)));
                    })
                    .show();

        } else {
            // Call API if netwrork connection is present


            ((ProfileFragment) getActivity()).startSppiner();

            // Both callbacks return at once if the fragment has detached before the response arrives.
            Response.Listener<JSONObject> propertyListSuccessListener = o -> {
                if (getActivity() == null) return;
                ((ProfileFragment) getActivity()).stopSppiner();
                // A null response stops the spinner but opens nothing.
                if (o != null) {
                    Gson gson = new Gson();
                    MultipleImageListResponse multipleImageListResponse = gson.fromJson(o.toString(), MultipleImageListResponse.class);

                    // A message equal to data_not_found (ignoring case) yields an empty list;
                    // otherwise each result's path is copied in order. Clearing in both branches
                    // keeps paths from a previous property out of this one.
                    if (multipleImageListResponse.getResponse().getData().getMessage().equalsIgnoreCase(getString(R.string.data_not_found))) {
                        propertyUrlsList.clear();
                    } else {
                        propertyUrlsList.clear();
                        List<ResultImage> resultImages = multipleImageListResponse.getResponse().getData().getResults();
                        for (int i = 0; i < resultImages.size(); i++) {
                            propertyUrlsList.add(resultImages.get(i).getPath());
                        }
                    }

                    // The details screen opens in both branches, even with an empty image list.
                    Intent intent = new Intent(getActivity(), PropertyDetailsActivity.class);
                    intent.putExtra("property_details", result);
                    intent.putStringArrayListExtra("property_url_list", propertyUrlsList);
                    // "coming_from" marks the launch as "own_properties" for the details screen.
                    intent.putExtra("coming_from", "own_properties");
                    getActivity().startActivity(intent);


                }
            };

            Response.ErrorListener propertyListErrorListener = error -> {
                if (getActivity() == null) return;
                ((ProfileFragment) getActivity()).stopSppiner();
                // Errors only show a short toast; the user stays on the list.
                Toast.makeText(getActivity(), getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
            };

            // Sends the property id, the captured user id and two fixed "1" arguments; results
            // arrive through the two listeners above.
            IProcess.getListOfPropertyImages(
                    propertyListSuccessListener,
                    propertyListErrorListener,
                    propId,
                    user_id, "1", "1"
            );

        }
    }

}
