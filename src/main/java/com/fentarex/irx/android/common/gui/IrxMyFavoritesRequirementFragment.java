/*
 * Shows the user's favourite requirements in a list backed by the adapter that APP.getAdapter
 * returns for the FAV_REQUIREMENT module name, with the list's paging state held in a Search
 * stored in AppData under the same name. onCreateView binds the views, and onResume attaches the
 * adapter through load() and then asks refresh() to restart the search for the current city.
 * Swipe-to-refresh and favourite toggles call refresh() again. Row callbacks from the adapter open
 * the agent's profile, a message-share dialog, a confirmed phone call or a plain-text share of the
 * requirement. The fragment whose view was created last is exposed through a static instance.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.irx.android.activity.IrxMyFavoriteActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.IRXMyFavRequirementAdapter;
import com.fentarex.irx.android.common.adapter.IRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.request.ShareMsgReq;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.utils.ICPLUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IrxMyFavoritesRequirementFragment extends Fragment implements AdapterView.OnItemClickListener, IRecordAdapter.OnImgClickListener {

	protected static final String TAG = "FAV RequirementFragment";
	private ProgressBar progressBar1;
	/**
	 * Returns the fragment whose view was created last, or null before any onCreateView has run.
	 */
	public static IrxMyFavoritesRequirementFragment getInstance() {
		return instance;
	}

	/**
	 * Set in onCreateView, so it tracks the last created view, not the last constructed object.
	 */
	private static IrxMyFavoritesRequirementFragment instance;

	private ListView listView;

	private TextView row_count;

	/**
	 * Replaced on every load() by the shared module adapter, so it stays null when APP has no
	 * adapter registered under FAV_REQUIREMENT.
	 */
	IRXMyFavRequirementAdapter adapter;
	private Button postreq;
	private LinearLayout postProperty;
	/**
	 * Taken from the favourites activity's static instance in onCreateView; imgChatClicked shows
	 * the share dialog on it.
	 */
	private FragmentManager fm;
	ArrayList<HashMap<String, String>> oslist = new ArrayList<>();
	public static final IrxMyFavoritesRequirementFragment newInstance(String s) {
		IrxMyFavoritesRequirementFragment f = new IrxMyFavoritesRequirementFragment();
		return f;
	}

	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		View rootView = inflater.inflate(R.layout.irx_my_favorites_requirement_fragment, container, false);
		fm = IrxMyFavoriteActivity.getInstance(). getSupportFragmentManager();
		postProperty = (LinearLayout) rootView.findViewById(R.id.row_count_layout);
		row_count = (TextView) rootView.findViewById(R.id.row_count);
		postreq = (Button) rootView.findViewById(R.id.postreq);
		// Empty-state text. The layout that holds it and the post button is also handed to the
		// adapter as its zero-result view in load().
		row_count.setText(getActivity().getResources().getString(R.string.no_fav_requirement));
		postreq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent (getActivity(), AddPropertyOrRequirementActivity.class);
				intent.putExtra("Key", 1);
				startActivity(intent);
			}
		});

		listView = (ListView) rootView.findViewById(R.id.list_property);
		progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);
		
		final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipeContainer);
		
		// Setup refresh listener which triggers new data loading
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The swipe spinner is stopped at once, not when new data arrives.
				refresh();
				swipeContainer.setRefreshing(false);
			}
		});
		// Configure the refreshing colors
		swipeContainer.setColorSchemeResources(
				android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light, 
				android.R.color.holo_red_light);
		
		return rootView;

	}
	
	@Override
	public void onResume() {
		// load() must come first. It attaches the adapter and starts the first page, and refresh()
		// then finds the adapter loading and returns, so one resume does not ask for the first
		// page twice. If nothing is loading, refresh() resets the search and reloads.
		load();
		refresh();
		super.onResume();
	}
	
	public void load() {
		// The list is detached from the old adapter before the shared one is looked up again, so a
		// missing adapter leaves the list with no adapter at all.
		adapter = null;
		listView.setAdapter(null);
		APP.getInstance();
		adapter = (IRXMyFavRequirementAdapter) APP.getAdapter(APP.MODULE.FAV_REQUIREMENT.name());
		if(adapter != null) {
	   		 // The progress bar and zero-result layout are handed over before load() starts the
	   		 // first request.
	   		 adapter.setProgressBar(progressBar1);
	   		 adapter.setZeroResultView(postProperty);
	   		 
		listView.setAdapter(adapter);
		adapter.load();
		// Once these are registered, the row callbacks (imgClicked, imgChatClicked,
		// imgCallClicked, imgShareClicked, imgFavClicked) and item clicks come to this fragment.
		adapter.setOnImgClickListener(this);
		listView.setOnItemClickListener(this);
		}
	}
	
	public void refresh() {
		// A page on its way (the first, asked for by load()) is not asked for again, and the
		// paging it started is kept.
		if (((IRecordAdapter) APP.getAdapter(APP.MODULE.FAV_REQUIREMENT.name())).isLoading()) {
			return;
		}
		// The Search is read, changed and written back under the module name. The adapter's
		// refresh then sees the start of -15 and the current APP.SEARCH_CITY_ID and
		// APP.SEARCH_CITY_NAME.
		Search search = AppData.getSearch(APP.MODULE.FAV_REQUIREMENT.name());
		search.setStart(-15);
		
		search.setSearchCityId(APP.SEARCH_CITY_ID);
		search.setSearchCityName(APP.SEARCH_CITY_NAME);
		
		
		AppData.setSearch(APP.MODULE.FAV_REQUIREMENT.name(), search);
		
		APP.getInstance();
		IRecordAdapter recordAdapter = (IRecordAdapter) APP.getAdapter(APP.MODULE.FAV_REQUIREMENT.name());
		recordAdapter.refresh();
	}
	
	public void setSearch() {
		// Re-runs the adapter's refresh with the stored Search as it is. Unlike refresh(), it does
		// not reset the start or the city.
		APP.getInstance();
		IRecordAdapter recordAdapter = (IRecordAdapter) APP.getAdapter(APP.MODULE.FAV_REQUIREMENT.name());
		recordAdapter.refresh();
	}
	
	public void receiveStatus(JSONArray jArr) {
		
	}

	public void imgClicked(JSONObject record) {
		 if(record != null ){
	    		JSONObject jObjAgent = record.optJSONObject("agent");
	    		// optString gives the text "null" for a JSON null id, so that text is rejected
	    		// along with a missing agent object.
	    		if(jObjAgent != null && jObjAgent.optString("id") != null && !jObjAgent.optString("id").equalsIgnoreCase("null")) {
	    			// The agent id goes into the app-wide APP.OTHER_ID as well as into the intent.
	    			APP.OTHER_ID = jObjAgent.optString("id");
	    			String contactName = jObjAgent.optString("contact_name");
	    			String company_name = jObjAgent.optString("company_name");
	    			// ProfileFragment is launched through startActivity with the agent's id,
	    			// contact name and company name.
	    			Intent intent = new Intent(getActivity(), ProfileFragment.class);
	    			intent.putExtra("ID", APP.OTHER_ID);
	    			intent.putExtra("contact_name", contactName);
	    			intent.putExtra("company_name", company_name);
	    			startActivity(intent);
	    		}
	    	}
	}
	
	public void imgChatClicked(JSONObject record) {
		
		IrxMsgShareDialogFragment msgShareDialogFragment = new IrxMsgShareDialogFragment();
		Bundle bundleProperty=new Bundle();
		
		// The share dialog reads the "from" tag and the parcelable ShareMsgReq from its arguments.
		// The tag marks the share as coming from the favourite requirements list.
		String from = "from_list_share_fav_requirement";
		bundleProperty.putString("from", from);
		bundleProperty.putParcelable("shared_message", getSharePropertyReqModel(record));
		
		msgShareDialogFragment.setArguments(bundleProperty);
		msgShareDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
		msgShareDialogFragment.show(fm, "MsgShareFragment");
	}
	
	/**
	 * Every field defaults to "" when missing or empty, so the message model never holds null
	 * strings. The agent, project and location may be absent.
	 */
	private ShareMsgReq getSharePropertyReqModel(JSONObject jObjRequirementNode) {
		ShareMsgReq shareMsgeModel = new ShareMsgReq();
		
		JSONObject jObjAgentNode = jObjRequirementNode.optJSONObject("agent");
		// A missing agent is replaced by an empty object, so the agent lookups below fall back to
		// "" instead of dereferencing null.
		if (jObjAgentNode == null) jObjAgentNode = new JSONObject();
		JSONObject jObjProjectNode = jObjRequirementNode.optJSONObject("project");
		JSONObject jObjLocationNode = jObjRequirementNode.optJSONObject("location");
		
		// Each value is read with optString and kept only when IRXUtils.isStringNullOrEmpty is
		// false for it. For example, a requirement without "bedroom" yields bedroom "".
		String agentId = !IRXUtils.isStringNullOrEmpty(jObjAgentNode.optString("id", "")) ? jObjAgentNode.optString("id", "") : "";
		String agentName = !IRXUtils.isStringNullOrEmpty(jObjAgentNode.optString("contact_name")) ? jObjAgentNode.optString("contact_name") : "";
		String projectName = "";
		if (jObjProjectNode != null){
			projectName = !IRXUtils.isStringNullOrEmpty(jObjProjectNode.optString("name")) ? jObjProjectNode.optString("name") : "";
		}
		String locationName = "";
		if (jObjLocationNode != null){
			locationName = !IRXUtils.isStringNullOrEmpty(jObjLocationNode.optString("name")) ? jObjLocationNode.optString("name") : "";
		}
		String buyRentType = !IRXUtils.isStringNullOrEmpty(jObjRequirementNode.optString("type", "")) ? jObjRequirementNode.optString("type", "") : "";
		String bedroom = !IRXUtils.isStringNullOrEmpty(jObjRequirementNode.optString("bedroom", "")) ? jObjRequirementNode.optString("bedroom", "") : "";
		String category = !IRXUtils.isStringNullOrEmpty(jObjRequirementNode.optString("category", "")) ? jObjRequirementNode.optString("category", "") : "";
		String subCat = !IRXUtils.isStringNullOrEmpty(jObjRequirementNode.optString("sub_cat", "")) ? jObjRequirementNode.optString("sub_cat", "") : "";
		String budget = !IRXUtils.isStringNullOrEmpty(jObjRequirementNode.optString("budget", "")) ? jObjRequirementNode.optString("budget", "") : "";
		String reqId =!IRXUtils.isStringNullOrEmpty(jObjRequirementNode.optString("id", "")) ? jObjRequirementNode.optString("id", "") : "";
		String reqTitle = !IRXUtils.isStringNullOrEmpty(jObjRequirementNode.optString("title", "")) ? jObjRequirementNode.optString("title", "") : "";
		

		// The message is addressed to the requirement's agent. The sender's name and company come
		// from the app-wide APP.NAME and APP.COMPANY.
		shareMsgeModel.toId = agentId;
		shareMsgeModel.toName = agentName;
		shareMsgeModel.toType = "Agent";
		shareMsgeModel.fromName = !IRXUtils.isStringNullOrEmpty(APP.NAME) ? APP.NAME : "";
		shareMsgeModel.fromCompany = !IRXUtils.isStringNullOrEmpty(APP.COMPANY) ? APP.COMPANY : "";
		shareMsgeModel.projectName = projectName;
		shareMsgeModel.locationName = locationName;
		shareMsgeModel.buyRent = buyRentType;
		shareMsgeModel.category = category;
		shareMsgeModel.subCat = subCat;
		shareMsgeModel.bedroom = bedroom;
		shareMsgeModel.budget = budget;
		// The shared item is identified by the requirement's id and the type "Requirement", with
		// its title as the display name.
		shareMsgeModel.sharedId = reqId;
		shareMsgeModel.sharedType = "Requirement";
		shareMsgeModel.sharedName = reqTitle;
		
		
		return shareMsgeModel;
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// A row tap only shows a toast; nothing is opened from this list.
		Toast.makeText(getActivity(), "Coming soon...", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Toggles the same layout that holds the empty-state text and post button, which load() also
	 * gives the adapter as its zero-result view.
	 */
	public void hidepostRequirement() {
		postProperty.setVisibility(View.GONE);

	}

	public void showpostRequirement() {
		postProperty.setVisibility(View.VISIBLE);

	}

	@Override
	public void imgCallClicked(final JSONObject agentRecord) {
		// The call happens only after the user confirms. The positive button dials the record's
		// mobile_number, or "" when that field is absent.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Confirm");
		builder.setMessage("Do you want to call "+ agentRecord.optString("contact_name", ""));

		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				IRXUtils.callPhone(agentRecord.optString("mobile_number", ""), 
						getActivity());
			}
		});
		
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	@Override
	public void imgShareClicked(JSONObject requirement) {
		// The location name is used only when ICPLUtils.isAny is false for it. Otherwise, or when
		// there is no location object, it stays "".
		String requirementLocation = "";
		if (requirement.optJSONObject("location")!= null){
			requirementLocation = !ICPLUtils.isAny(requirement.optJSONObject("location").optString("name", "")) ? requirement.optJSONObject("location").optString("name", "") : "";
		}
		
		// A missing agent becomes an empty object, so the contact name and number in the message
		// come out as "".
		JSONObject agent = requirement.optJSONObject("agent") != null ? requirement.optJSONObject("agent") : new JSONObject();
		// Six values fill the share_requirent_message template in order: title (or "Property
		// Details"), location, budget, super area, agent name and agent mobile. The budget is
		// prefixed with the rupee_symbol string and a space. So 5000000 gives the symbol, a space
		// and 5000000, and a missing budget gives the symbol followed by " On Request".
		String msg = getActivity().getString(R.string.share_requirent_message,
				!ICPLUtils.isAny(requirement.optString("title"))?requirement.optString("title"):"Property Details",
				requirementLocation,
				getActivity().getResources().getString(R.string.rupee_symbol)+" "+requirement.optString("budget", "On Request"),
				!ICPLUtils.isAny(requirement.optString("super_area"))?requirement.optString("super_area"):"",
				agent.optString("contact_name", ""),
				agent.optString("mobile_number", ""));
		IRXUtils.shareMessage(getActivity(), msg);
		
	}

	@Override
	public void imgFavClicked() {
		// After a favourite is toggled, the list is fetched again from the reset start. If a page
		// is still loading, refresh() returns without fetching.
		refresh();
	}

}
