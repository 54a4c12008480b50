/*
 * Shows an agent's requirement list in a RecyclerView backed by an adapter held in the app-wide
 * APP registry under the AGENT_REQUIREMENT module name. onCreateView binds the views, reads the
 * agent ID and calls load, which configures and attaches that shared adapter. onResume and the
 * swipe gesture both go through refresh, which resets the module's stored Search start and then
 * asks the same adapter to refresh. The static instance lets other code reach the fragment whose
 * view was created last. Of the listener callbacks, only Volley errors do anything, by showing a
 * dialog; the rest are empty.
 */
package com.fentarex.irx.android.agent.gui;

import android.content.Intent;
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
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.adapter.AgentRequirementAdapter;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.common.gui.AddPropertyOrRequirementActivity;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.widget.IDialogBox;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class AgentRequirementFragment extends Fragment implements AdapterView.OnItemClickListener,
JRecordAdapter.OnImgClickListener, Response.Listener<JSONObject>, Response.ErrorListener
{
	/**
	 * Set in onCreateView, so it points at the last fragment whose view was created; nothing here
	 * clears it.
	 */
	private static AgentRequirementFragment instance;
	private RecyclerView listView;
	private TextView rowCount;
	private AgentRequirementAdapter adapter;
	private ProgressBar progressBar;
	private Button postreq;
	private String agentID;
	private LinearLayout zeroResultView;

	public static AgentRequirementFragment getInstance() {
		return instance;
	}

	public static final AgentRequirementFragment newInstance(String sampleText) {
		AgentRequirementFragment f = new AgentRequirementFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		View rootView = inflater.inflate(R.layout.fragment_agent_requirement,
				container, false);

		listView = (RecyclerView) rootView.findViewById(R.id.agent_requirement);
		rowCount = (TextView) rootView.findViewById(R.id.row_count);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
		zeroResultView = (LinearLayout) rootView.findViewById(R.id.row_count_layout);
		postreq = (Button) rootView.findViewById(R.id.postreq);
		listView.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		listView.setLayoutManager(llm);
		
		
		postreq.setOnClickListener(v -> {
			Intent intent = new Intent(getActivity(), AddPropertyOrRequirementActivity.class);
			intent.putExtra("Key", 1);
			startActivity(intent);
		});
		
		// Lookup the swipe container view
		final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
		// Setup refresh listener which triggers new data loading
		swipeContainer.setOnRefreshListener(() -> {
			// The spinner is turned off as soon as refresh() returns rather than when the adapter
			// finishes reloading; the adapter gets its own progress bar in load().
			refresh();
			swipeContainer.setRefreshing(false);
		});
		// Configure the refreshing colors
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// agentID is filled in only when a ProfileFragment instance exists, taken from the hosting
		// activity cast to ProfileFragment; load() compares it right afterwards.
		if (ProfileFragment.getInstance() != null)
			agentID = ((ProfileFragment) getActivity()).getID();
		load();
		return rootView;
	}

	@Override
	public void onResume()
	{
		// Refreshes on every resume, including the first resume right after onCreateView has
		// already called load().
		refresh();
		super.onResume();
	}
	
	public void load()
	{
		// The list is detached first so the RecyclerView does not keep the previous adapter while
		// the shared one is reconfigured.
		adapter = null;
		listView.setAdapter(null);
		APP.getInstance();
		adapter = (AgentRequirementAdapter) APP.getAdapter(APP.MODULE.AGENT_REQUIREMENT.name());
		
		// With no adapter registered for the module, the list stays empty and the labels keep
		// their layout defaults.
		if (adapter != null)
		{
			adapter.setProgressBar(progressBar);
			
			// Comparing agentID with APP.ID, ignoring case, picks the view: on a mismatch the post
			// button is hidden and the empty-list text names the profile's contact; on a match the
			// own empty-list text is used.
			if (!agentID.equalsIgnoreCase(APP.ID))
			{
				postreq.setVisibility(View.GONE);
				rowCount.setText(getResources().getString(R.string.norequirementfound, ProfileFragment.getInstance().contactName));
			}
			else
				rowCount.setText(R.string.agent_doesnt_have_any_requirement);
			
			adapter.setZeroResultView(zeroResultView);
			listView.setAdapter(adapter);
			// The parent ID is set before load() so that load uses this agentID.
			adapter.setParentID(agentID);
			adapter.load();
		}
	}
	
	public void refresh()
	{
		Search search = AppData.getSearch(APP.MODULE.AGENT_REQUIREMENT.name());
		// Stores a start offset of -15 in the module's shared Search and writes it back before the
		// adapter is asked to refresh.
		search.setStart(-15);
		AppData.setSearch(APP.MODULE.AGENT_REQUIREMENT.name(), search);
		APP.getInstance();
		// The same shared adapter that load() attaches, fetched again from APP; unlike load(),
		// there is no null check here.
		JRecordAdapter recordAdapter = (JRecordAdapter) APP.getAdapter(APP.MODULE.AGENT_REQUIREMENT.name());
		recordAdapter.refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	
	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the support Fragment's private mChildFragmentManager field by reflection once
		// detached; a missing field or denied access is rethrown as a RuntimeException.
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
	
	@Override
	public void imgClicked(JSONObject record) {
		
	}

	@Override
	public void imgCallClicked(JSONObject record)
	{
	}

	@Override
	public void imgShareClicked(JSONObject record)
	{
		
	}

	@Override
	public void onResponse(JSONObject response) {
		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The dialog is shown only when a base activity instance exists, with the Volley error's
		// message as its text.
		if(IRXBaseActivity.getInstance() != null)
			new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
	}

	@Override
	public void imgFavClicked() {
		
	}

	@Override
	public void imgChatClicked(JSONObject jObject)
	{
		
	}
}
