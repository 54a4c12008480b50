/*
 * Shows an agent's network in a RecyclerView, using the adapter that APP keeps under the NETWORK
 * module key. onCreateView binds the views, wires the swipe-to-refresh and browse button, reads
 * the agent ID from the host activity and then calls load() to attach and fill the adapter.
 * onResume calls refresh(), which updates the stored NETWORK search and asks the same shared
 * adapter to reload. Row and image taps start ProfileFragment with the record's id, contact name
 * and company name. Call and share taps build a dial confirmation or a share message from the
 * record's fields.
 */
package com.fentarex.irx.android.agent.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.adapter.IrxNetworkAgentAdapter;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.utils.ICPLUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class AgentNetworkFragment extends Fragment  implements
        AdapterView.OnItemClickListener, JRecordAdapter.OnImgClickListener, Response.Listener<JSONObject>, Response.ErrorListener{
    /**
     * Assigned in onCreateView, so getInstance returns the fragment whose view was created most
     * recently, or null before any view exists.
     */
    private static AgentNetworkFragment instance;
    private IrxNetworkAgentAdapter adapter;
    private RecyclerView listView;
    private ProgressBar progressBar;
    private LinearLayout zeroResultView;
    private TextView rowCount;
    private Button browaseagent;
    /**
     * Compared with APP.ID in load() to pick the own-network text; assigned only when
     * ProfileFragment has an instance.
     */
    private String agentID;

    public AgentNetworkFragment(){}

    public static AgentNetworkFragment getInstance(){
        return instance;
    }

    /**
     * The sampleText argument is ignored; the result is a plain fragment with no arguments bundle.
     */
    public static final AgentNetworkFragment newInstance(String sampleText){
        AgentNetworkFragment f = new AgentNetworkFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        instance = this;
        View rootView = inflater.inflate(
                R.layout.fragment_agent_network, container, false);
        listView = (RecyclerView)rootView.findViewById(R.id.agent_network);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar1);
        zeroResultView = (LinearLayout)rootView.findViewById(R.id.row_count_layout);
        rowCount = (TextView) rootView.findViewById(R.id.row_count);
        browaseagent = (Button) rootView.findViewById(R.id.browaseagent);

        // Switches the main activity to module tab 3 and finishes the hosting activity; a tap does
        // nothing when MainActivity has no instance.
        browaseagent.setOnClickListener(view -> {
            if(MainActivity.getInstance() != null) {
                MainActivity.getInstance().setModuleTabPosition(3);
                getActivity().finish();
            }
        });

        SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(() -> {
            // The spinner is cleared as soon as refresh() returns, not when new rows arrive.
            refresh();
            // Now we call setRefreshing(false) to signal refresh has finished
            swipeContainer.setRefreshing(false);
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Tells the RecyclerView that adapter content changes do not change its own size, so it
        // can skip relayout of the list itself.
        listView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(llm);

        if(ProfileFragment.getInstance() != null) {
            // The host activity is cast to ProfileFragment, so this fragment must be hosted by
            // that activity whenever a ProfileFragment instance exists.
            agentID = ((ProfileFragment)getActivity()).getID();
        }
        load();
        return rootView;
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the first one right after onCreateView's load(), so the
        // list is asked for fresh data each time the fragment becomes visible.
        refresh();
        super.onResume();
    }

    /**
     * Detaches the current adapter, then reattaches the shared NETWORK adapter from APP; if none
     * is registered, the list is left with no adapter and nothing else is set up.
     */
    public void load(){
        adapter = null;
        listView.setAdapter(null);
        adapter = (IrxNetworkAgentAdapter) APP.getInstance().getAdapter(APP.MODULE.NETWORK.name());
        if(adapter != null) {
            adapter.setProgressBar(progressBar);

            // Viewing your own network shows a greeting with your first name; any other agent's
            // network hides the browse button and shows the generic not-found text.
            if(agentID.equalsIgnoreCase(APP.ID)){
                if(!IRXUtils.isStringNullOrEmpty(APP.NAME.trim())){
                    // Splits on single spaces and keeps the first piece, e.g. "Jane Doe" gives
                    // "Jane".
                    String[] parts = APP.NAME.split(" ");
                    rowCount.setText(getActivity().getResources().getString(R.string.mynetwork_notfounttext,""+parts[0]));
                }
            }else {
                browaseagent.setVisibility(View.GONE);
                rowCount.setText(R.string.mynetwork_notfound);
            }
            // Hands the empty-state layout to the adapter so it can show it when the load returns
            // no rows.
            adapter.setZeroResultView(zeroResultView);
            listView.setAdapter(adapter);
            adapter.load();
            // The image-click listener is registered after load() is started.
            adapter.setOnImgClickListener(this);
        }
    }

    /**
     * Sets the stored NETWORK search's start offset to -15 and saves it back before telling the
     * adapter to refresh; requires an adapter registered under NETWORK.
     */
    public void refresh(){
        Search search = AppData.getSearch(APP.MODULE.NETWORK.name());
        search.setStart(-15);
        AppData.setSearch(APP.MODULE.NETWORK.name(), search);
        JRecordAdapter recordAdapter = (JRecordAdapter)APP.getInstance().getAdapter(APP.MODULE.NETWORK.name());
        recordAdapter.refresh();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Uses reflection to set the support Fragment's private mChildFragmentManager to null
            // after detaching; a missing field or denied access is rethrown as a RuntimeException.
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The clicked row's tag must be an IrxNetworkViewHolder, whose record supplies the extras.
        IrxNetworkAgentAdapter.IrxNetworkViewHolder holder = (IrxNetworkAgentAdapter.IrxNetworkViewHolder)view.getTag();
        Intent intent = new Intent(getActivity(), ProfileFragment.class);
        intent.putExtra("ID",holder.record.optString("id"));
        intent.putExtra("contact_name",holder.record.optString("contact_name"));
        intent.putExtra("company_name",holder.record.optString("company_name"));
        startActivity(intent);
    }

    @Override
    public void imgClicked(JSONObject record) {
        // A null record is ignored; otherwise the same three extras as a row click are sent.
        if(record != null) {
            Intent intent = new Intent(getActivity(), ProfileFragment.class);
            intent.putExtra("ID", record.optString("id"));
            intent.putExtra("contact_name", record.optString("contact_name"));
            intent.putExtra("company_name", record.optString("company_name"));
            startActivity(intent);
        }
    }

    @Override
    public void imgFavClicked() {
    }

    @Override
    public void imgChatClicked(JSONObject record) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The error message is shown in an IDialogBox titled "IRX" only when a base activity
        // instance exists; otherwise the error is dropped.
        if(IRXBaseActivity.getInstance() != null) {
            IDialogBox iDialogBox = new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
        }
    }

    @Override
    public void onResponse(JSONObject response) {

    }

    @Override
    public void imgCallClicked(JSONObject record) {
        // Asks for confirmation first; on yes, builds a tel: URI from mobile_number (empty when
        // absent), wraps the ACTION_CALL intent in a chooser, and starts it only if some activity
        // can handle the call.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirm");
        builder.setMessage("Do you want to call on " + record.optString("mobile_number",""));
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            Uri number = Uri.parse("tel:" + record.optString("mobile_number",""));
            Intent callIntent = new Intent(Intent.ACTION_CALL, number);
            String title = getResources().getString(R.string.call_chooser_title);
            Intent chooser = Intent.createChooser(callIntent, title);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(chooser);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void imgShareClicked(JSONObject record) {
        String msg = "";
        String address = "";
        // Joins address1 and ", address2", each taken only when ICPLUtils.isAny is false for it;
        // if both pass, "12 Main St" and "Suite 4" give "12 Main St, Suite 4".
        address = ((!ICPLUtils.isAny(record.optString("address1", ""))) ? record.optString("address1", "") : "") +
                ((!ICPLUtils.isAny(record.optString("address2", ""))) ? ", " + record.optString("address2", "") : "");
        // Fills share_agent_message with contact name, company name, address, email and mobile
        // number in that order, using an empty string for any field that isAny rejects.
        msg = getActivity().getString(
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
