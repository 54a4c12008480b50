/*
 * Shows a scrolling list of matching lead requirements fed by an adapter that APP keeps under the
 * MATCH_LEAD_REQUIREMENT module name. onCreateView sets up the empty-state texts, the post button,
 * the RecyclerView and the swipe refresh, then calls load() to attach that adapter and start it.
 * onResume, swipe and favourite clicks call refresh(), which rewrites the stored Search before
 * asking the adapter to refresh. The fragment is the adapter's image-click listener: the avatar
 * opens the agent's profile, chat opens a share dialog, call asks before dialling, and share sends
 * a text message.
 */
package com.fentarex.irx.android.common.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.adapter.MyLeadsRequirementAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.request.ShareMsgReq;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.utils.ICPLUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLeadsRequirementFragment extends Fragment implements JRecordAdapter.OnImgClickListener,Response.ErrorListener, Response.Listener<String> {

	protected static final String TAG = MyLeadsRequirementFragment.class.getSimpleName();
	/**
	 * Set by load() from the adapter registered in APP; refresh() and setSearch() look that
	 * registered adapter up again rather than reading this field.
	 */
	MyLeadsRequirementAdapter adapter;

	private RecyclerView listView;
	private ProgressBar progressBar1;

	private LinearLayout postPropertyLayout;
	private TextView row_count, row_count_text;
	private Button postreq;
	/**
	 * Assigned in onCreateView and not cleared here, so getInstance() returns null until a view is
	 * first built, and afterwards the fragment whose view was built most recently.
	 */
	private static MyLeadsRequirementFragment instance = null;
	public static MyLeadsRequirementFragment getInstance() {
		return instance;
	}

	public static final MyLeadsRequirementFragment newInstance(String text) {
		MyLeadsRequirementFragment f = new MyLeadsRequirementFragment();
		return f;
	}





	public MyLeadsRequirementFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = MyLeadsRequirementFragment.this;
		View v = inflater.inflate(R.layout.irx_matching_requirement_fragment , container, false);
		postPropertyLayout=(LinearLayout) v.findViewById(R.id.row_count_layout);
		postreq=(Button) v.findViewById(R.id.postreq);
		row_count=(TextView) v.findViewById(R.id.row_count);
		row_count_text=(TextView) v.findViewById(R.id.row_count_text);
		// Texts for the empty-result layout, which load() hands to the adapter as its zero-result
		// view.
		row_count.setText(getActivity().getResources().getString(R.string.mymatchingreq_notfoud));
		row_count_text.setText(getActivity().getResources().getString(R.string.mymatchingreq_notfoudtext));
		postreq.setText(getActivity().getResources().getString(R.string.post_propertybtn));
		postreq=(Button) v.findViewById(R.id.postreq);
		postreq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AddPropertyOrRequirementActivity.class);
				intent.putExtra("Key", 0);
				startActivity(intent);
			}
		});
		listView = (RecyclerView) v.findViewById(R.id.list_property);
		listView.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		listView.setLayoutManager(llm);
		progressBar1=(ProgressBar) v.findViewById(R.id.progressBar1);


		final SwipeRefreshLayout  swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The swipe spinner is cleared as soon as the refresh starts, not when new data
				// arrives.
				MyLeadsRequirementFragment.this.refresh();
				swipeContainer.setRefreshing(false);
			}
		});
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// load() uses listView and progressBar1, so it must come after their lookups above.
		load();
		return v;
	}

	@Override
	public void onResume() {
		// Runs on each return to this screen, so the list is requested again every time unless a
		// load is still running.
		refresh();
		super.onResume();
	}


	public void load() {
		// Detaches any earlier adapter first; if no adapter is registered for the module, the list
		// stays empty and no load starts.
		adapter = null;
		listView.setAdapter(null);
		adapter = (MyLeadsRequirementAdapter) APP.getInstance().getAdapter(APP.MODULE.MATCH_LEAD_REQUIREMENT.name());
		if (adapter != null) {
			// The progress bar and the empty-state layout are handed over before adapter.load() is
			// called.
			adapter.setProgressBar(progressBar1);
			adapter.setZeroResultView(postPropertyLayout);
			listView.setAdapter(adapter);
			adapter.load();
			// COMING_FROM is a static field of the adapter class, so this value is shared by every
			// MyLeadsRequirementAdapter.
			MyLeadsRequirementAdapter.COMING_FROM=101;
			adapter.setOnImgClickListener(MyLeadsRequirementFragment.this);
		}
	}


	public void refresh() {
		// A page on its way (the first, asked for by load()) is not asked for again, and the
		// paging it started is kept.
		if (((JRecordAdapter) APP.getInstance().getAdapter(APP.MODULE.MATCH_LEAD_REQUIREMENT.name())).isLoading()) {
			return;
		}
		// The Search stored in AppData is changed and written back before adapter.refresh(), so
		// the new start is in place when the refresh begins.
		Search srch = AppData.getSearch(APP.MODULE.MATCH_LEAD_REQUIREMENT.name());
		srch.setStart(-15);
		AppData.setSearch(APP.MODULE.MATCH_LEAD_REQUIREMENT.name(), srch);
		JRecordAdapter adapter = (JRecordAdapter) APP.getInstance().getAdapter(APP.MODULE.MATCH_LEAD_REQUIREMENT.name());
		adapter.refresh();
	
	}
	
	/**
	 * Refreshes the registered adapter without the isLoading check in refresh() and without
	 * touching the stored Search start.
	 */
	public void setSearch() {

		JRecordAdapter adapter = (JRecordAdapter) APP.getInstance().getAdapter(APP.MODULE.MATCH_LEAD_REQUIREMENT.name());
		adapter.refresh();
	}

	public void receiveStatus(JSONArray array) {
				
	}


	@Override
	public void imgClicked(JSONObject jObjReqNode) {
		if(  jObjReqNode !=  null){
			JSONObject jObjAgent = jObjReqNode.optJSONObject("agent") ;
			// For a JSON null id, optString returns the text "null", which is rejected here. The
			// id goes into the global APP.OTHER_ID as well as into the ID extra.
			if(( jObjAgent != null ) &&( jObjAgent.optString("id") != null ) && ( !jObjAgent.optString("id").equalsIgnoreCase("null") )){
				APP.OTHER_ID = jObjAgent.optString("id");
				String contact_name = jObjAgent.optString("contact_name");
				String company_name = jObjAgent.optString("company_name");
				Intent intent = new Intent(getActivity(),ProfileFragment.class);
				intent.putExtra("ID",APP.OTHER_ID);
				intent.putExtra("contact_name",contact_name);
				intent.putExtra("company_name",company_name);
				startActivity(intent);

			}
		}
	}

	@Override
	public void imgChatClicked(JSONObject jObjReqNode) {
		// Uses the fragment manager of the IrxMachingProReqActivity instance, not this fragment's
		// host, so that activity's static instance must be set when chat is tapped.
		FragmentManager fm = IrxMachingProReqActivity.getInstance().getSupportFragmentManager();
        IrxMsgShareDialogFragment msgShareDialogFragment = new IrxMsgShareDialogFragment();
        Bundle bundleProperty = new Bundle();
		// The dialog receives a from marker and the ShareMsgReq built from this record.
		bundleProperty.putString("from","from_list_share_matching_leads");
		bundleProperty.putParcelable("shared_message",getSharePropertyReqModel(jObjReqNode));
        msgShareDialogFragment.setArguments(bundleProperty);
		msgShareDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
        msgShareDialogFragment.show(fm, "MsgShareFragment");
	}
	/**
	 * Builds an agent-to-agent share of this requirement. Missing or empty fields become "". The
	 * agent, project and location nodes may be absent.
	 */
	private ShareMsgReq getSharePropertyReqModel(JSONObject jObjMatchingNode) {
		ShareMsgReq sharePropertyReq = new ShareMsgReq();

		JSONObject jObjAgentNode = jObjMatchingNode.optJSONObject("agent") ;
		JSONObject jObjProjectNode = jObjMatchingNode.optJSONObject("project") ;
		JSONObject jObjLocationNode = jObjMatchingNode.optJSONObject("location") ;
		String id = "",name="",projectName="",locationName="",buyRent="",category="",subCat="",bedroom="",budget="",
				sharedId="",sharedName="";

		// Example: an agent node {"id":"42"} with no contact_name gives toId "42" and toName "".
		// The sender's name and company come from APP.NAME and APP.COMPANY, and are also "" when
		// empty.
		if (jObjAgentNode != null && !IRXUtils.isStringNullOrEmpty(jObjAgentNode.optString("id", ""))) {
			id = jObjAgentNode.optString("id", "");
		}

		if (jObjAgentNode != null && !IRXUtils.isStringNullOrEmpty(jObjAgentNode.optString("contact_name"))) {
			name = jObjAgentNode.optString("contact_name");
		}
		if(jObjProjectNode!=null) {
			if (!IRXUtils.isStringNullOrEmpty(jObjProjectNode.optString("name"))) {
				projectName = jObjProjectNode.optString("name");
			}
		}
		if(jObjLocationNode!=null) {
			if (!IRXUtils.isStringNullOrEmpty(jObjLocationNode.optString("name"))) {
				locationName = jObjLocationNode.optString("name");
			}
		}
		// The requirement's own fields are read from the top level: type fills buyRent, and the
		// record's id and title become the shared item's id and name.
		if (!IRXUtils.isStringNullOrEmpty(jObjMatchingNode.optString("type", ""))) {
			buyRent = jObjMatchingNode.optString("type", "");
		}
		if (!IRXUtils.isStringNullOrEmpty(jObjMatchingNode.optString("bedroom", ""))) {
			bedroom = jObjMatchingNode.optString("bedroom", "");
		}
		if (!IRXUtils.isStringNullOrEmpty(jObjMatchingNode.optString("category", ""))) {
			category = jObjMatchingNode.optString("category", "");
		}
		if (!IRXUtils.isStringNullOrEmpty(jObjMatchingNode.optString("sub_cat", ""))) {
			subCat = jObjMatchingNode.optString("sub_cat", "");
		}
		if (!IRXUtils.isStringNullOrEmpty(jObjMatchingNode.optString("budget", ""))) {
			budget = jObjMatchingNode.optString("budget", "");
		}
		if (!IRXUtils.isStringNullOrEmpty(jObjMatchingNode.optString("id", ""))) {
			sharedId = jObjMatchingNode.optString("id", "");
		}
		if (!IRXUtils.isStringNullOrEmpty(jObjMatchingNode.optString("title", ""))) {
			sharedName = jObjMatchingNode.optString("title", "");
		}
		sharePropertyReq.toId = id;
		sharePropertyReq.toName = name;
		// The recipient type is fixed as Agent and the shared item type as Requirement, whatever
		// the record holds.
		sharePropertyReq.toType = "Agent";
		sharePropertyReq.fromName = (!IRXUtils.isStringNullOrEmpty(APP.NAME))?APP.NAME :"";
		sharePropertyReq.fromCompany = (!IRXUtils.isStringNullOrEmpty(APP.COMPANY))?APP.COMPANY:"";
		sharePropertyReq.projectName = projectName;
		sharePropertyReq.locationName = locationName;
		sharePropertyReq.buyRent = buyRent;
		sharePropertyReq.category = category;
		sharePropertyReq.subCat = subCat;
		sharePropertyReq.bedroom = bedroom;
		sharePropertyReq.budget = budget;
		sharePropertyReq.sharedId = sharedId;
		sharePropertyReq.sharedType = "Requirement";
		sharePropertyReq.sharedName = sharedName;

		return sharePropertyReq;
	}


	@Override
	public void imgCallClicked(final JSONObject agentRecord) {

		// The call is placed only after the user confirms. A missing mobile_number passes "" to
		// IRXUtils.callPhone.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Confirm");
		builder.setMessage("Do you want to call " + agentRecord.optString("contact_name", ""));

		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				IRXUtils.callPhone(agentRecord.optString("mobile_number", ""), getActivity());
			}
		});

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void imgShareClicked(JSONObject jObjReqNode) {
		String address="";
		// The location name becomes the address only when the location node exists and
		// ICPLUtils.isAny is false for its name; otherwise address stays "".
		if(jObjReqNode.optJSONObject("location")!=null) {
			if (!ICPLUtils.isAny(jObjReqNode.optJSONObject("location").optString("name", ""))) {
				address = jObjReqNode.optJSONObject("location").optString("name", "");
			}
		}
		// When the title is absent, "Property Details" is used. When the budget is missing it
		// becomes "On Request", so the message reads "₹ On Request". A missing agent node gives
		// empty contact fields.
		String stringId=getActivity().getString(R.string.share_requirent_message,
				(!(ICPLUtils.isAny(jObjReqNode.optString("title"))))?jObjReqNode.optString("title"):"Property Details",
				address,
				getActivity().getResources().getString(R.string.rupee_symbol) +" "+ jObjReqNode.optString("budget","On Request"),
				(!(ICPLUtils.isAny(jObjReqNode.optString("super_area")))) ? jObjReqNode.optString("super_area"):"",
				(jObjReqNode.optJSONObject("agent") != null) ? jObjReqNode.optJSONObject("agent").optString("contact_name","") : "",
				(jObjReqNode.optJSONObject("agent") != null) ? jObjReqNode.optJSONObject("agent").optString("mobile_number","") : ""
		);
		// The six values fill R.string.share_requirent_message in this order: title, address,
		// price, super area, contact name, mobile.
		IRXUtils.shareMessage(getActivity(),stringId);
	}

	@Override
	public void imgFavClicked() {
		// Goes through refresh(), so nothing is requested while a load is still in flight.
		refresh();
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onResponse(String response) {

	}
}
