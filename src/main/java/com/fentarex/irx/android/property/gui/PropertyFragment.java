/*
 * Shows the property list screen: a RecyclerView backed by the shared PropertyAdapter held in APP,
 * with a search box, a filter dialog, a post button and pull-to-refresh. Search state is kept in
 * AppData under the PROPERTY module name; refresh and setSearch rewrite it and ask that same
 * shared adapter to reload. Row callbacks from the adapter open an agent profile, a
 * confirm-then-dial dialog, an in-app message share dialog or a plain text share. Clicking a row
 * first fetches that property's image list through IProcess, fills propertyUrlsList, and only then
 * launches the details activity with the record and the URLs. The static instance, set in
 * onCreateView, is what the network callbacks use to reach the hosting MainActivity.
 */
package com.fentarex.irx.android.property.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fentarex.irx.android.DataClasses.Multiple_Media_List_Response.MultipleImageListResponse;
import com.fentarex.irx.android.DataClasses.Multiple_Media_List_Response.ResultImage;
import com.fentarex.irx.android.DataClasses.Result;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.PropertyDetailsActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.AgentFragment;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.common.gui.AddPropertyOrRequirementActivity;
import com.fentarex.irx.android.common.gui.IrxMsgShareDialogFragment;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.property.adapter.PropertyAdapter;
import com.fentarex.irx.android.request.ShareMsgReq;
import com.fentarex.irx.android.utils.AnalyticsHelper;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.utils.ICPLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyFragment extends Fragment implements AdapterView.OnItemClickListener, JRecordAdapter.OnImgClickListener,Response.ErrorListener,Response.Listener<String>,
		SearchView.OnQueryTextListener {

	protected static final String TAG = "PropertyFragment";
	/**
	 * Holds the fragment whose view was created most recently; getInstance returns null until the
	 * first onCreateView runs.
	 */
	private static PropertyFragment instance;
	private RecyclerView listView;
	private ProgressBar progressBar;
	ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();

	PropertyAdapter adapter;
	private Result result;
	/**
	 * Refilled by each image-list response just before the details activity starts, so it only
	 * ever holds the paths of the last clicked property.
	 */
	private ArrayList<String> propertyUrlsList = new ArrayList<>();
	private SearchView searchView;
	/**
	 * Last submitted query, empty by default; setSearch copies it into the stored Search on every
	 * reload, including reloads started by the filter or pull-to-refresh.
	 */
	private String keywords = "";

	public static PropertyFragment getInstance() {
		return instance;
	}

	public PropertyFragment() {
		super();
	}

	public static final PropertyFragment newInstance(String sampleText) {
		PropertyFragment f = new PropertyFragment();

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				 Bundle savedInstanceState){
		// Set before anything else so the image-request callbacks and other screens can reach this
		// fragment through getInstance.
		instance = this;
		View rootView = inflater.inflate(R.layout.fragment_property, container, false);

		// The same keyboard hiding is repeated in onResume, onPause and onDetach, each time only
		// if an AgentFragment instance exists.
		if(AgentFragment.getInstance() != null) {
			AgentFragment.getInstance().hideKeyboard();
		}

		listView = (RecyclerView) rootView.findViewById(R.id.list_property);

		progressBar=(ProgressBar)rootView.findViewById(R.id.progressBar1);

		searchView = (SearchView) rootView.findViewById(R.id.search_view);
		// Shown expanded rather than as an icon, but not focusable, so opening the screen does not
		// give it focus.
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setFocusable(false);
		rootView.findViewById(R.id.btn_filter).setOnClickListener(v -> openFilter());
		// Starts the add screen with the extra "Key" set to 0.
		rootView.findViewById(R.id.btn_post).setOnClickListener(v ->
				startActivity(new Intent(getActivity(), AddPropertyOrRequirementActivity.class).putExtra("Key", 0)));

        listView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(llm);


		SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
		// The spinner is cleared as soon as refresh() returns, so it does not follow the reload
		// itself.
		swipeContainer.setOnRefreshListener(() -> {
			refresh();
			swipeContainer.setRefreshing(false);
		});
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// Runs on every view creation, so a recreated view attaches the shared adapter again.
		load();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(AgentFragment.getInstance() != null) {
			AgentFragment.getInstance().hideKeyboard();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if(AgentFragment.getInstance() != null) {
			AgentFragment.getInstance().hideKeyboard();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(AgentFragment.getInstance() != null) {
			AgentFragment.getInstance().hideKeyboard();
		}
	}

	public void load() {


		// The list is detached from any earlier adapter first; if APP returns null, the list stays
		// empty and nothing is loaded.
		adapter = null;

        listView.setAdapter(null);

				APP.getInstance();
        // The adapter comes from APP by module name and is the same object setSearch later
        // reloads.
        adapter = (PropertyAdapter)APP.getAdapter(APP.MODULE.PROPERTY.name());

		if(adapter != null) {

			adapter.setProgressBar(progressBar);
			adapter.setZeroResultView(null);
            listView.setAdapter(adapter);
			// The image click listener is set after load(), so it is in place only once the reload
			// has been started.
			adapter.load();
			adapter.setOnImgClickListener(this);
		}
	}

	public void refresh() {

		// Resets the stored search's city to the app-wide APP.SEARCH_CITY_ID and
		// APP.SEARCH_CITY_NAME, then reloads through setSearch with the current keywords.
		Search search = AppData.getSearch(APP.MODULE.PROPERTY.name());
		search.setStart(-15);
		search.setSearchCityId(APP.SEARCH_CITY_ID);
		search.setSearchCityName(APP.SEARCH_CITY_NAME);
		AppData.setSearch(APP.MODULE.PROPERTY.name(), search);
		setSearch();
	}

	/**
	 * Reloads from page 1 with the stored search (e.g. after the filter) and the typed keywords.
	 */
	public void setSearch() {
		// Read-modify-write: only keywords and start change, so any filter values already stored
		// in this Search are kept.
		Search search = AppData.getSearch(APP.MODULE.PROPERTY.name());
		search.setKeywords(keywords);
		search.setStart(-15);
		AppData.setSearch(APP.MODULE.PROPERTY.name(), search);

		APP.getInstance();
		// Cast to the JRecordAdapter base type; no null check is made, unlike in load().
		JRecordAdapter adapter=  (JRecordAdapter) APP.getAdapter(APP.MODULE.PROPERTY.name());
		adapter.refresh();
	}

	/**
	 * The filter stores its PropertySearch when applied or reset; the list reloads when it closes.
	 */
	private void openFilter() {
		// setSearch is passed as the callback, so the list reloads with the current keywords once
		// the filter is done.
		IRXUtils.showFilter(this, new IrxPropertyFilterDialog(), "PropertyFilter", this::setSearch);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting replaces the keywords entirely and reloads at once.
		keywords = query;
		setSearch();
		// Clearing focus here makes the submit leave the search box.
		searchView.clearFocus();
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

	public void receiveStatus(JSONArray status) {

	}

	@Override
	public void imgClicked(JSONObject agentRecord) {

		// Opens the profile only when an agent object exists and its id is not the literal text
		// "null".
		if(agentRecord != null) {
			JSONObject jObjAgent = agentRecord.optJSONObject("agent");
			if (jObjAgent != null && jObjAgent.optString("id")!=null && !jObjAgent.optString("id").equalsIgnoreCase("null")) {
				// The agent id is also stored globally in APP.OTHER_ID before the screen starts.
				APP.OTHER_ID = jObjAgent.optString("id");
				String contactName = jObjAgent.optString("contact_name");
				String companyName = jObjAgent.optString("company_name");

				Intent intent = new Intent(getActivity(), ProfileFragment.class);
				intent.putExtra("ID", APP.OTHER_ID);
				intent.putExtra("contact_name",contactName);
				intent.putExtra("company_name",companyName);
				startActivity(intent);
			}
		}
	}

	@Override
	public void imgChatClicked(JSONObject record) {
		// Uses MainActivity's fragment manager, not this fragment's own child manager.
		FragmentManager fm = MainActivity.getInstance().getSupportFragmentManager();
		IrxMsgShareDialogFragment msgShareDialogFragment = new IrxMsgShareDialogFragment();
		Bundle bundleProperty = new Bundle();

		// The "from" value and the ShareMsgReq parcel are what the share dialog receives as
		// arguments.
		bundleProperty.putString("from","from_list_share_property");
		bundleProperty.putParcelable("shared_message",getSharePropertyReqModel(record));

		msgShareDialogFragment.setArguments(bundleProperty);
		msgShareDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
		msgShareDialogFragment.show(fm, "MsgShareFragment");
	}

	/**
	 * Builds the share request for a row. A missing agent, project or location, or empty fields,
	 * leave the matching value as "".
	 */
	private ShareMsgReq getSharePropertyReqModel(JSONObject record) {

		ShareMsgReq req = new ShareMsgReq();
		JSONObject jObjAgentNode = record.optJSONObject("agent");
		// An empty object stands in for a missing agent, so the agent fields below come out as "".
		if (jObjAgentNode == null) jObjAgentNode = new JSONObject();
		JSONObject jObjProjectNode = record.optJSONObject("project");
		JSONObject jObjLocationNode = record.optJSONObject("location");

		String agentId = "";
		// Each field below follows this pattern: optString yields "" for a missing key, and the
		// check keeps "" otherwise; a numeric value such as "bedroom": 3 comes out as "3".
		if(!IRXUtils.isStringNullOrEmpty(jObjAgentNode.optString("id", ""))) {
			agentId = jObjAgentNode.optString("id", "");
		}

		String agentName = "";
		if(!IRXUtils.isStringNullOrEmpty(jObjAgentNode.optString("contact_name"))) {
			agentName = jObjAgentNode.optString("contact_name");
		}

		String projectName = "";
		String locationName = "";
		// Project and location are nested objects that may be missing; either one missing leaves
		// its name as "".
		if(jObjProjectNode != null) {
			if (!IRXUtils.isStringNullOrEmpty(jObjProjectNode.optString("name"))) {
				projectName = jObjProjectNode.optString("name");
			}
		}

		if(jObjLocationNode != null) {
			if (!IRXUtils.isStringNullOrEmpty(jObjLocationNode.optString("name"))) {
				locationName = jObjLocationNode.optString("name");
			}
		}

		String buyRentType = "";
		if(!IRXUtils.isStringNullOrEmpty(record.optString("type", ""))) {
			buyRentType = record.optString("type", "");
		}

		String bedroom = "";
		if(!IRXUtils.isStringNullOrEmpty(record.optString("bedroom", ""))) {
			bedroom = record.optString("bedroom", "");
		}

		String category = "";
		if(!IRXUtils.isStringNullOrEmpty(record.optString("category", ""))) {
			category = record.optString("category", "");
		}

		String subCat = "";
		if(!IRXUtils.isStringNullOrEmpty(record.optString("sub_cat", ""))) {
			subCat = record.optString("sub_cat", "");
		}


		String budget = "";
		if(!IRXUtils.isStringNullOrEmpty(record.optString("budget", ""))) {
			budget = record.optString("budget", "");
		}

		String propId = "";
		if(!IRXUtils.isStringNullOrEmpty(record.optString("id", ""))) {
			propId = record.optString("id", "");
		}

		String propTitle = "";
		if(!IRXUtils.isStringNullOrEmpty(record.optString("title", ""))) {
			propTitle = record.optString("title", "");
		}

		// The message goes to the row's agent, typed "Agent"; the sender name and company come
		// from the logged-in user in APP, or "" when unset.
		req.toId = agentId;
		req.toName = agentName;
		req.toType = "Agent";
		req.fromName = !IRXUtils.isStringNullOrEmpty(APP.NAME)? APP.NAME : "";
		req.fromCompany = !IRXUtils.isStringNullOrEmpty(APP.COMPANY)? APP.COMPANY : "";
		req.projectName = projectName;
		req.locationName = locationName;
		req.buyRent = buyRentType;
		req.category = category;
		req.subCat = subCat;
		req.bedroom = bedroom;

		req.budget = budget;
		req.sharedId = propId;
		// The shared item is typed "Property" and identified by the record's id and title.
		req.sharedType = "Property";
		req.sharedName = propTitle;


		return req;
	}

	/**
	 * A row (adapter position, after the header) opens the property's details once its photos
	 * are listed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
		// Position 0 is the list header, so position 1 maps to record index 0; a null record
		// (header or out of range) does nothing.
		JSONObject record = adapter.getList().optJSONObject(position - 1);
		if (record != null) {
			// The details screen is not opened directly; it waits for the image list request to
			// finish.
			loadListOfImageAPICall(record.optString("id"), view, position);
		}
	}

	private void launchPropertyDetailsActivity(View view, int position) {
		Intent intent = new Intent(getActivity(), PropertyDetailsActivity.class);
		// The row's view holder is read from the clicked view's tag and handed to the adapter to
		// build the Result.
		PropertyAdapter.PropertyViewHolder holder = (PropertyAdapter.PropertyViewHolder) view.getTag();
		result = new Result();
		Log.d("Position", position + "");
		// Position 0 is kept as 0, any other is moved down by one: position 3 reads record 2, the
		// same record onItemClick looked up.
		if(position!=0){
			position = position-1;
		}

		// This Result is also read afterwards by the analytics call in the image success listener.
		result = adapter.getDataOfListRecord(position,holder);

		intent.putExtra("property_details", result);
		intent.putStringArrayListExtra("property_url_list", propertyUrlsList);
		getActivity().startActivity(intent);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Errors are shown through the base activity's current instance and only when one exists.
		if(IRXBaseActivity.getInstance() != null) {
			new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
		}
	}

	@Override
	public void onResponse(String response) {

	}

	@Override
	public void imgCallClicked(JSONObject agentRecord) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getString(R.string.confirm_string));
		// The confirm text is the dial message followed by the agent's contact name, or nothing
		// when missing.
		builder.setMessage(getActivity().getString(R.string.confirm_dial_message) + (agentRecord.optString("contact_name", "")));

		builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
			// The number is dialled only after the positive button; cancel just closes the dialog.
			IRXUtils.callPhone(agentRecord.optString("mobile_number", ""), getActivity());
		});

		builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
			dialog.dismiss();
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void imgShareClicked(JSONObject record) {
		String location = "";

		// The location name is used only when ICPLUtils.isAny returns false for it; otherwise
		// location stays "".
		if(record.optJSONObject("location") != null) {
			if (!ICPLUtils.isAny(record.optJSONObject("location").optString("name", ""))) {
				location = record.optJSONObject("location").optString("name", "");
			}
		}

		// A missing agent becomes an empty object, so the name and number placeholders below come
		// out as "".
		JSONObject agent = record.optJSONObject("agent") != null ? record.optJSONObject("agent") : new JSONObject();
		// Title falls back to "Property Details", budget to "On Request", and super area and a
		// missing agent's fields to "".
		String msg = getActivity().getString(R.string.share_property_message,
				(!ICPLUtils.isAny(record.optString("title")) ? record.optString("title") : "Property Details"),
				location,
				(getActivity().getResources().getString(R.string.rupee_symbol) + " " + record.optString("budget", "On Request")),
				(!ICPLUtils.isAny(record.optString("super_area")) ? record.optString("super_area") : ""),
				agent.optString("contact_name", ""),
				agent.optString("mobile_number", ""),
				record.optString("share_img_url", ""));

		// The rupee symbol is always prefixed to the budget text, including the "On Request"
		// fallback.
		IRXUtils.shareMessage(getActivity(), msg);
	}

	@Override
	public void imgFavClicked() {

	}

	private void loadListOfImageAPICall(String propId, View view, int position) {

		Log.d("Prop Id", propId);

		// The user id is read from APP once, at call time, and captured by the retry lambda below.
		final String user_id = APP.ID;
		final String token = APP.TOKEN;

		// Offline, a non-cancelable dialog offers only retry; retry reposts this whole call after
		// the delay in reconnect_time, read as milliseconds and parsed from a string resource.
		if (!IRXUtils.isNetworkAvailable()) {
			new android.support.v7.app.AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.internet_error_title))
					.setMessage(getString(R.string.internet_error_message))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.retry), (dialog, which) -> {
						dialog.dismiss();
						new Handler().postDelayed(() -> loadListOfImageAPICall(propId, view, position), Integer.parseInt(getString(R.string.reconnect_time)));
					})
					.show();
		} else {
			final Response.Listener<JSONObject> propertyListSuccessListener = (JSONObject response) -> {
				// Callbacks return early when the fragment is no longer attached to an activity,
				// since the spinner and toasts need one.
				if (getInstance().getActivity() == null) return;
				((MainActivity) getInstance().getActivity()).stopSppiner();
				if (response != null) {
					Gson gson = new Gson();
					MultipleImageListResponse multipleImageListResponse = gson.fromJson(response.toString(), MultipleImageListResponse.class);

					if (multipleImageListResponse != null && multipleImageListResponse.getResponse() != null) {
						// A "data not found" message (compared case-insensitively) gives an empty
						// URL list, but the details screen still opens.
						if (multipleImageListResponse.getResponse().getData().getMessage().equalsIgnoreCase(getContext().getString(R.string.data_not_found))) {
							propertyUrlsList.clear();
						} else {
							propertyUrlsList.clear();
							List<ResultImage> resultImages = multipleImageListResponse.getResponse().getData().getResults();
							// Image paths are copied in the order the response lists them.
							for (int i = 0; i < resultImages.size(); i++) {
								propertyUrlsList.add(resultImages.get(i).getPath());
							}
						}

						// Launching here, after the list is filled, is what makes propertyUrlsList
						// match the clicked property.
						launchPropertyDetailsActivity(view, position);
					} else {
						Log.d("RESPONSE", multipleImageListResponse + "  " + multipleImageListResponse.getResponse());
						Toast.makeText(getContext(), getContext().getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Logs the project id of the Result built by launchPropertyDetailsActivity just
				// above.
				AnalyticsHelper.logEvent(ProfileFragment.class.getSimpleName(),
						"Property", "Prop Match", result.getProjectId());
			};

			final Response.ErrorListener propertyListErrorListener = (VolleyError error) -> {
				if (getInstance().getActivity() == null) return;
				((MainActivity) getInstance().getActivity()).stopSppiner();
				Toast.makeText(getContext(), getContext().getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
			};
			//call api
			((MainActivity) getInstance().getActivity()).startSppiner();
			// Requests the images for propId on behalf of the current user, passing "1" for both
			// of the last two arguments.
			IProcess.getListOfPropertyImages(propertyListSuccessListener, propertyListErrorListener, propId, user_id, "1", "1");
		}
	}
}
