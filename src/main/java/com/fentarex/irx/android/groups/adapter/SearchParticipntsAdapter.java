/*
 * A RecyclerView adapter that lists people found by a participant search, one row per JSON record,
 * with name, company, locality, an avatar and an ADD/REMOVE button. Tapping the button flips its
 * label, sets the record's joinStatus and adds the record to, or removes it from, the CreateGroup
 * singleton. While a group with no groupId is being built, binding copies each picked
 * participant's joinStatus back from CreateGroup's array, so recycled rows keep their state.
 * Paging moves the shared GROUPAGENT search in AppData forward by 15 and sends the request through
 * IProcess, with this adapter as its listener.
 */
package com.fentarex.irx.android.groups.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.groups.gui.AddPrticpints;
import com.fentarex.irx.android.groups.gui.CreateGroup;
import com.fentarex.irx.android.utils.AnalyticsHelper;
import com.fentarex.irx.android.utils.ColorGenerator;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.CircleTransformation;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.irx.android.widget.TextDrawable;
import com.fentarex.utils.ICPLUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchParticipntsAdapter extends JRecordAdapter {
	private static final String TAG = SearchParticipntsAdapter.class.getSimpleName();
	/**
	 * Starts empty and changes only through the three-argument constructor or setParentID.
	 */
	private String parentID = "";
	private Context mContext;


	public SearchParticipntsAdapter(Context context, JSONArray mData) {
		super(context, mData);
		mContext=context;
	}
	public SearchParticipntsAdapter(Context context, JSONArray mData,String parentID) {
		super(context, mData);
		this.parentID=parentID;
		mContext=context;
	}


	/**
	 * Starts with an empty JSONArray, so every row arrives through later loads.
	 */
	public SearchParticipntsAdapter(Context context) {
		this(context, new JSONArray());
		mContext=context;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
													  int viewType) {

		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.irx_search_participants_list, parent, false);

		return new IrxGrowNetworkViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		try {
			// Paging is checked before each row is bound, so the next page can be requested while
			// rows near the end are still on screen.
			if (shouldLoadMoreData(position)) {
				loadMoreData();
			}
			// - get data from your itemsData at this position

			final IrxGrowNetworkViewHolder viewHolder = (IrxGrowNetworkViewHolder) holder;
			// optJSONObject returns null for an out-of-range index or a non-object entry, and then
			// both binding and the row click listener are skipped.
			final JSONObject record = getList().optJSONObject(position);
			if (record != null) {
				// - replace the contents of the view with that itemsData
				viewHolder.bindViews(record, mContext);
				viewHolder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap on the row passes the whole record to the listener held by the
						// superclass.
						getOnImgClickListener().imgClicked(record);
					}
				});
			}
			// The toggle decides by the button's current label, not by joinStatus, so the label
			// and the record's status have to be kept in step by both branches.
			viewHolder.addtext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("ADD".equals(viewHolder.addtext.getText().toString())){
						viewHolder.addtext.setText("REMOVE");
						Toast.makeText(APP.getContext(), "User added successfully to group", Toast.LENGTH_SHORT).show();
						// An empty or "R" status adds the participant to CreateGroup.
						if (TextUtils.isEmpty(record.optString("joinStatus","")) || "R".equals(record.optString("joinStatus",""))){
							CreateGroup.getInstance().setPraticpints(record);
							CreateGroup.getInstance().addPrticipnts(record);
							AnalyticsHelper.logEvent(SearchParticipntsAdapter.class.getSimpleName(), "Group", "Group Add Participants", viewHolder.name);
							// "X" marks the record as picked, and bindViews shows REMOVE for "X"
							// when the row is rebound.
							IRXUtils.putOpt(record,"joinStatus","X");
						}
					}else {
						// Any label other than "ADD" counts as remove: joinStatus is cleared so a
						// rebind shows ADD again, and the record is taken out of CreateGroup.
						viewHolder.addtext.setText("ADD");
						IRXUtils.putOpt(record,"joinStatus","");
						Toast.makeText(APP.getContext(), "User remove successfully to group", Toast.LENGTH_SHORT).show();
						CreateGroup.getInstance().removeParticipants(record);
					}
				}
			});
		} catch (Exception e) {
			// An exception anywhere in binding is printed and swallowed, so the row stays only
			// partly updated.
			e.printStackTrace();
		}
	}

	/**
	 * Caches the row's views and keeps the last bound record's id and contact name, and that name
	 * also serves as the analytics label when a participant is added.
	 */
	public class IrxGrowNetworkViewHolder extends RecyclerView.ViewHolder {
	         public TextView txtName;
			public TextView txtCompany;
			 public TextView txtLocality;
			public ImageView imgFB;
			public TextView addtext;
			public String ID;
			public String name;
			public boolean follow;
		public JSONObject record;
		public View view;

		Context mContext;

		private IrxGrowNetworkViewHolder(View v) {
			super(v);
			view = v;
			txtName = (TextView) v.findViewById(R.id.group_name);
			txtCompany = (TextView) v.findViewById(R.id.location_name);
			txtLocality = (TextView) v.findViewById(R.id.txv_address);
			imgFB = (ImageView)v.findViewById(R.id.imgFB);
			addtext = (TextView)v.findViewById(R.id.imgInterested);
		}

		public void bindViews(JSONObject record, Context context) {
			if (record != null) {
				this.mContext=context;
				this.record=record;
				// While creating a new group, take the join status from the participants already picked
				if (CreateGroup.getInstance()!=null&& TextUtils.isEmpty(CreateGroup.getInstance().groupId)&& CreateGroup.getInstance().array!=null && CreateGroup.getInstance().array.length()>0){
					// A linear scan on the "id" string in which the first match wins. For example,
					// if array holds {id:"7", joinStatus:"X"}, a record with id "7" takes "X" and
					// shows REMOVE after it scrolls back into view.
					for(int i=0;i<CreateGroup.getInstance().array.length();i++){

						try {
							JSONObject json= (JSONObject)CreateGroup.getInstance().array.get(i);
							if (json.optString("id","").equals(record.optString("id",""))){
								IRXUtils.putOpt(record,"joinStatus",json.optString("joinStatus",""));
								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				// "" and "R" give a clickable ADD, "P" gives a disabled Applied, "A" gives a
				// disabled Member and "X" gives a clickable REMOVE. Any other value makes the
				// button visible but leaves its text and style as they were.
				String joinStatus= record.optString("joinStatus","");

				addtext.setVisibility(View.VISIBLE);

				if (joinStatus.equals("")) {
					addtext.setText("ADD");
					addtext.setTextColor(ContextCompat.getColor(getContext(), R.color.irx_white));
					addtext.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.irx_selector_bg_blue_btn));

					addtext.setClickable(true);
					addtext.setEnabled(true);
				} else if (joinStatus.equals("P")) {
					addtext.setText("Applied");
					addtext.setTextColor(ContextCompat.getColor(getContext(), R.color.irx_green));
					addtext.setBackground(null);
					addtext.setClickable(false);
					addtext.setEnabled(false);

				} else if (joinStatus.equals("R")) {
					addtext.setText("ADD");
					addtext.setTextColor(ContextCompat.getColor(getContext(), R.color.irx_white));
					addtext.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.irx_selector_bg_blue_btn));
					addtext.setClickable(true);
					addtext.setEnabled(true);
				} else if (joinStatus.equals("A")) {
					addtext.setText("Member");
					addtext.setTextColor(ContextCompat.getColor(getContext(), R.color.irx_green));
					addtext.setBackground(null);
					addtext.setClickable(false);
					addtext.setEnabled(false);
				}else if (joinStatus.equals("X")) {
					addtext.setText("REMOVE");
					addtext.setTextColor(ContextCompat.getColor(getContext(), R.color.irx_white));
					addtext.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.irx_selector_bg_blue_btn));
					addtext.setClickable(true);
					addtext.setEnabled(true);
				}

				name=record.optString("contact_name", "");
				txtName.setText(name);



				// When ICPLUtils.isAny holds for company_name, the fixed real_estate_agent string
				// is shown. Otherwise the field's value is shown, with the same string as the
				// fallback when the key is absent.
				if(ICPLUtils.isAny(record.optString("company_name", ""))){
					txtCompany.setText(mContext.getResources().getString(R.string.real_estate_agent));

				}else{
					txtCompany.setText(record.optString("company_name", mContext.getResources().getString(R.string.real_estate_agent)));

				}
				JSONObject jsonObjectLocation = null;
				try {
					// getJSONObject throws when "location" is missing or is not an object. The
					// catch leaves jsonObjectLocation null, which hides the locality.
					jsonObjectLocation = record.getJSONObject("location");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObjectLocation!=null && !ICPLUtils.isAny(jsonObjectLocation.optString("name", ""))){
					txtLocality.setText(jsonObjectLocation.optString("name"));
					txtLocality.setVisibility(View.VISIBLE);
				}else {
					// Made INVISIBLE here and set back to VISIBLE when the holder is reused for a
					// record that has a location.
					txtLocality.setVisibility(View.INVISIBLE);
				}
				ID=record.optString("id", "");
				String fb_url = record.optString("photo_url","");
				// "X" is the initial used when contact_name is empty. Otherwise it is the name's
				// first character, made upper case by the drawable builder.
				String nameChar="X";
				if (name.length() > 0) {
					nameChar=name.substring(0, 1);
				}

				if (!IRXUtils.isStringNullOrEmpty(fb_url)) {
					final String initial = nameChar;
					// Loads a circular, center-cropped photo over a default placeholder. If the
					// load fails, it puts in a 100x100 round letter drawable using the initial
					// captured above.
					Picasso.with(APP.getContext()).load(fb_url).transform(new CircleTransformation()).fit().centerCrop().placeholder(R.drawable.ic_person_default).into(imgFB, new Callback() {
						@Override
						public void onSuccess() {

						}

						@Override
						public void onError() {
							imgFB.setImageDrawable(TextDrawable.builder()
									.beginConfig()
									.bold()
									.width(100)  // width in px
									.height(100) // height in px
									.toUpperCase()
									.endConfig()
									.buildRound(initial, ColorGenerator.MATERIAL.getRandomColor()));

						}
					});

				} else {
					// Cancelling first stops a pending photo load from the record this recycled
					// view showed before from replacing the letter drawable.
					Picasso.with(APP.getContext()).cancelRequest(imgFB);
					imgFB.setImageDrawable(TextDrawable.builder()
							.beginConfig()
							.bold()
							.width(100)  // width in px
							.height(100) // height in px
							.toUpperCase()
							.endConfig()
							.buildRound(nameChar, ColorGenerator.MATERIAL.getRandomColor()));
				}

			}


		}

	}




	@Override
	public void loadMoreData() {
		if (getProgressBar() != null) {
			getProgressBar().setVisibility(View.VISIBLE);
		}
		setLoading(true);
		Search search = AppData.getSearch(APP.MODULE.GROUPAGENT.name());

		// Moves the offset by one page of 15, so 0 becomes 15 and then 30.
		search.setStart(search.getStart() + 15);
		// The city filter is copied only when AddPrticpints has both a city id and a city name.
		if (AddPrticpints.getInstance()!=null && !TextUtils.isEmpty(AddPrticpints.getInstance().getCityId()) && !TextUtils.isEmpty(AddPrticpints.getInstance().getCityName())){
            search.setSearchCityId("" +AddPrticpints.getInstance().getCityId());
            search.setSearchCityName("" +AddPrticpints.getInstance().getCityName());
        }
		if (CreateGroup.getInstance()!=null){
			search.setGroupId(CreateGroup.getInstance().groupId);
		}
		// The updated search is stored back before IProcess.participntsList_ is called with this
		// adapter in both argument positions.
		AppData.setSearch(APP.MODULE.GROUPAGENT.name(), search);
		IProcess.participntsList_(this, this);
	}

	@Override
	public void onResponse(JSONObject o) {
		super.onResponse(o);
	}

	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (CreateGroup.getInstance()!=null){
				new IDialogBox(MainActivity.getInstance(),"IRX",error.getMessage());
			}


		}
	};
}
