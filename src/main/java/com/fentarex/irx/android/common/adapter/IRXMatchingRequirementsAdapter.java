/*
 * Binds a paged JSON list of requirement records into list rows showing the agent, a photo or an
 * initial tile, the location, the type, price, area and a favourite star. getView reuses a
 * RequirementViewHolder kept as the row's tag, starts the next page when the base class asks for
 * it, and wires each button to the record bound at that position. Tapping the star adds a
 * favourite at once, or asks for confirmation before removing one, then writes the server's fav_id
 * back into the record and swaps the icon. loadMoreData moves the stored MATCH_REQUIREMENT search
 * on by 15, and its reply updates the shared match count before the base class handles it.
 */
package com.fentarex.irx.android.common.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.common.gui.IRXMatchingRequirementsFragment;
import com.fentarex.irx.android.common.gui.MyLeadsRequirementFragment;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.request.AddToFavouriteRequest;
import com.fentarex.irx.android.utils.AnalyticsHelper;
import com.fentarex.irx.android.utils.ColorGenerator;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.irx.android.widget.TextDrawable;
import com.fentarex.utils.ICPLUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRXMatchingRequirementsAdapter extends IRecordAdapter {

	private static final String TAG = "IRXMatchingRequirementsAdapter";
	/**
	 * Keeps the last confirmation dialog built by the star handler; it is replaced on each tap
	 * that needs confirmation.
	 */
	private AlertDialog dialog;
	/**
	 * Toast text, overwritten on every favourite reply before it is shown.
	 */
	private String msg;

	/**
	 * Not used by getView, whose callbacks keep the holder of their own row.
	 */
	public static RequirementViewHolder viewHolder;
	/**
	 * Set by the three-argument constructor or setParentID and returned by getParentID; getView
	 * does not read it.
	 */
	private String parentID = "";
	/**
	 * Overwritten by every getView call, so it holds the sys_id of the row bound most recently;
	 * the favourite analytics events log this value.
	 */
	private String projectID = "";
	private Context mContext;
	/**
	 * Values for COMING_FROM, which picks the activity that hosts the removal dialog; the default
	 * of -1 matches neither, so MainActivity is used.
	 */
	public static final int FROM_MATCHING_LEAD = 100;
	public static final int FROM_MATCHING_REQ = 101;
	public static int COMING_FROM = -1;

	/**
	 * Starts with an empty list and an empty parent id through the chained constructors.
	 */
	public IRXMatchingRequirementsAdapter(Context ctx) {
		this(ctx,new JSONArray());
	}

	public IRXMatchingRequirementsAdapter(Context ctx, JSONArray listJSONObject) {
		this(ctx, listJSONObject, "");
	}

	public IRXMatchingRequirementsAdapter(Context ctx, JSONArray listJSONObject, String parentID) {
		super(ctx, listJSONObject);
		this.parentID = parentID;
		mContext = ctx;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	/**
	 * Caches a row's views once per inflated view, together with the agent id, the mobile number
	 * and the record last bound to that row.
	 */
	public static class RequirementViewHolder {
		public TextView txtCompanyName, txtText1, txtText0, txtText2,
				txtContactName, address;
		public TextView imgCall;
		public TextView imgInterested;
		public ImageView imgFB;
		public TextView txtCategory;
		public TextView txtRequiredFor;
		public String parent_ID_;
		public String ID;
		public FrameLayout background;
		public TextView txtPrice;
		public TextView txtArea;
		public TextView txtVerify;
		public JSONObject record;
		public TextView project_id;
		public LinearLayout layout;
		public TextView imgChat;
		public TextView imgShare;
		public String _ID_;
		public String mobile;
	}

	/**
	 * Builds a summary with keys Title, REQUIREMENT_ID and AGENT_ID. Title is "Text1 in Text2",
	 * and ", INR Budget | Area" is added only when both Budget and Area are non-empty. Example:
	 * Text1 "Flat", Text2 "Pune", Budget "50L", Area "900" give "Flat in Pune, INR 50L | 900". A
	 * JSONException is swallowed, so the object returned may be partly filled.
	 */
	public JSONObject getObject(JSONObject jSONObject) {
		JSONObject jResult = new JSONObject();
		try {
			if (jSONObject.optString("Budget", "").equals("")
					|| jSONObject.optString("Area", "").equals("")) {
				jResult.put("Title", jSONObject.optString("Text1", "") + " in "
						+ jSONObject.optString("Text2", ""));
			} else {
				jResult.put(
						"Title",
						jSONObject.optString("Text1", "") + " in "
								+ jSONObject.optString("Text2", "") + ", "
								+ "INR " + jSONObject.optString("Budget", "")
								+ " | " + jSONObject.optString("Area", ""));
			}
			jResult.put("REQUIREMENT_ID", jSONObject.optString("ID", ""));
			jResult.put("AGENT_ID", jSONObject.optString("ContactID", ""));
		} catch (JSONException ex) {
		}
		return jResult;
	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		View mView = rowView;
		// This row's holder, which the star's answer and the photo's failure update.
		final RequirementViewHolder viewHolder;
		// Paging is driven from binding: when the base class reports that this position should
		// fetch more, the next page request starts before the row is filled.
		if (shouldLoadMoreData(position)) {
			loadMoreData();
		}
		// A new row inflates the layout and looks up its views once; a recycled row gets the same
		// holder back from its tag.
		if (mView == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			mView = vi.inflate(R.layout.irx_matching_leads_item, parent, false);
			viewHolder = new RequirementViewHolder();
			viewHolder.background = (FrameLayout) mView
					.findViewById(R.id.background);
			viewHolder.layout = (LinearLayout) mView.findViewById(R.id.layout);

			viewHolder.txtContactName = (TextView) mView
					.findViewById(R.id.group_name);
			viewHolder.txtCompanyName = (TextView) mView
					.findViewById(R.id.location_name);
			viewHolder.txtText0 = (TextView) mView.findViewById(R.id.text0);
			viewHolder.txtText1 = (TextView) mView.findViewById(R.id.text1);
			viewHolder.txtText2 = (TextView) mView.findViewById(R.id.text2);
			viewHolder.txtCategory = (TextView) mView
					.findViewById(R.id.txv_category);
			viewHolder.txtRequiredFor = (TextView) mView
					.findViewById(R.id.txv_buy_sell_type);
			viewHolder.txtPrice = (TextView) mView.findViewById(R.id.price);
			viewHolder.txtArea = (TextView) mView.findViewById(R.id.area);
			viewHolder.imgFB = (ImageView) mView.findViewById(R.id.imgFB);
			viewHolder.imgCall = (TextView) mView.findViewById(R.id.imgCall);
			viewHolder.imgChat = (TextView) mView.findViewById(R.id.imgChat);
			viewHolder.imgShare = (TextView) mView.findViewById(R.id.iv_share);
			viewHolder.imgInterested = (TextView) mView
					.findViewById(R.id.imgInterested);
			viewHolder.txtVerify = (TextView) mView.findViewById(R.id.txv_verify);
			viewHolder.project_id = (TextView) mView
					.findViewById(R.id.project_id);
			// set category visibility--

			viewHolder.txtCategory.setVisibility(View.VISIBLE);
			viewHolder.txtText2.setVisibility(View.VISIBLE);
			viewHolder.txtVerify.setVisibility(View.VISIBLE);

			// set tag object--
			mView.setTag(viewHolder);
		} else {
			viewHolder = (RequirementViewHolder) mView.getTag();
			// set category visibility--

			viewHolder.txtCategory.setVisibility(View.VISIBLE);
			viewHolder.txtText2.setVisibility(View.VISIBLE);
			viewHolder.txtVerify.setVisibility(View.VISIBLE);
		}
		// optJSONObject gives null for a position outside the list or for a non-object entry; the
		// row is then returned without being rebound.
		final JSONObject record = getList().optJSONObject(position);
		if (record != null) {
			viewHolder.record = record;
			final JSONObject jObjAgentDetail = record.optJSONObject("agent");

			JSONObject jObjLocationDetail = record.optJSONObject("location");

			String name = "";
			String photoUrl = "";
			String nameChar;
			// Without an agent object the name and photo stay empty, so the row shows a blank name
			// and an "X" tile.
			if (jObjAgentDetail != null) {
				name = jObjAgentDetail.optString("contact_name", "");
				viewHolder.txtVerify
						.setVisibility((jObjAgentDetail.optString("status")
								.equalsIgnoreCase("Verified")) ? View.VISIBLE
								: View.GONE);
				viewHolder.ID = jObjAgentDetail.optString("id", "");
				viewHolder._ID_ = jObjAgentDetail.optString("id", "");
				viewHolder.mobile = jObjAgentDetail.optString("mobile_number",
						"");

				if (ICPLUtils.isAny(jObjAgentDetail
						.optString("company_name", ""))) {
					viewHolder.txtCompanyName.setText("Real Estate Agent");
				} else {
					viewHolder.txtCompanyName.setText(jObjAgentDetail
							.optString("company_name", "Real Estate Agent"));
				}
				photoUrl = jObjAgentDetail.optString("photo_url");
			}

			// The tile letter is the first character of the name, so "Ravi" gives "R"; an empty
			// name gives "X".
			if (name.length() > 0) {
				nameChar = name.substring(0, 1);

			} else {
				nameChar = "X";
			}

			// With a photo URL, Picasso loads it over a grey placeholder, and on failure this
			// row's holder gets a 100 by 100 tile with the letter in a random material colour.
			// Without a URL, the pending load for this ImageView is cancelled first, so a recycled
			// view cannot later receive the previous row's photo over the tile.
			if (!IRXUtils.isStringNullOrEmpty(photoUrl)) {
				final String initial_ = nameChar;
				Picasso.with(APP.getContext())
						.load(photoUrl)
						.fit()
						.placeholder(R.color.irx_bg_grey)
						.into(viewHolder.imgFB, new Callback() {
							@Override
							public void onSuccess() {

							}

							@Override
							public void onError() {
								viewHolder.imgFB
										.setImageDrawable(TextDrawable
												.builder()
												.beginConfig()
												.bold()
												.width(100)
												.height(100)
												.toUpperCase()
												.endConfig()
												.buildRoundRect(
														initial_,
														ColorGenerator.MATERIAL
																.getRandomColor(),
														0));
							}
						});

			} else {

				Picasso.with(APP.getContext()).cancelRequest(viewHolder.imgFB);
				viewHolder.imgFB.setImageDrawable(TextDrawable.builder()
						.beginConfig().bold().width(100).height(100)
						.toUpperCase().endConfig()
						.buildRoundRect(nameChar,
								ColorGenerator.MATERIAL.getRandomColor(), 0));
			}
			viewHolder.txtContactName.setText(name);
			// The time is cleared when missing, so a recycled row does not keep the previous
			// record's time.
			if (!IRXUtils.isStringNullOrEmpty(record.optString("created_time",
					""))) {
				viewHolder.txtText0.setText(record.optString("created_time", ""));
			} else {
				viewHolder.txtText0.setText("");
			}
			if (!IRXUtils.isStringNullOrEmpty(record.optString("title"))) {
				viewHolder.txtText1.setText(record.optString("title"));
			} else {
				viewHolder.txtText1.setText("Property Description");
			}

			JSONObject jsonObjectProject = record.optJSONObject("project");
			String projectName = "";
			if (jsonObjectProject != null) {
				projectName = jsonObjectProject.optString("name");
				// A named project is bolded before the location; an empty or literal "null" name
				// adds nothing.
				if (!TextUtils.isEmpty(projectName)
						&& !projectName.equalsIgnoreCase("null")) {
					projectName = "<b>" + projectName + "</b>, ";
				} else {
					projectName = "";
				}
			}
			// With project "Green Park" and location "Baner", Html.fromHtml renders a bold "Green
			// Park" followed by ", Baner". Without a location the whole line is hidden, even when
			// there is a project name.
			if (jObjLocationDetail != null) {
				String result = projectName
						+ jObjLocationDetail.optString("name", "");
				viewHolder.txtText2.setText(Html.fromHtml(result));
			} else {
				viewHolder.txtText2.setVisibility(View.GONE);
			}
			viewHolder.txtCategory.setText(record.optString("category", ""));
			// The category is set and then hidden here, overriding the VISIBLE set above.
			viewHolder.txtCategory.setVisibility(View.GONE);
			// Builds "location, sub_cat " as a prefix for the type text. Example: location "Baner"
			// and sub_cat "Flat" give "Baner, Flat ". An empty location gives "Flat ", and when
			// both are empty the trim check leaves "".
			String dynamicTitle = "";
			if (jObjLocationDetail != null) {
				dynamicTitle = jObjLocationDetail.optString("name", "");
			} else {
				dynamicTitle = "";
			}
			if (!IRXUtils.isStringNullOrEmpty(dynamicTitle)) {
				dynamicTitle += ", ";
			} else {
				dynamicTitle = "";
			}
			dynamicTitle += record.optString("sub_cat", "") + " ";

			if (IRXUtils.isStringNullOrEmpty(dynamicTitle.trim())) {
				dynamicTitle = "";
			}

			// The type is matched case-insensitively against the buy, sell and rent strings of the
			// current resources; for any other type this call does not set the text.
			if (record.optString("type").equalsIgnoreCase(
					getContext().getResources().getString(R.string.buy))) {
				viewHolder.txtRequiredFor.setText(dynamicTitle
						+ getContext().getResources().getString(R.string.to_buy));
			} else if (record.optString("type").equalsIgnoreCase(
					getContext().getResources().getString(R.string.sell))) {
				viewHolder.txtRequiredFor.setText(dynamicTitle
						+ getContext().getResources().getString(R.string.to_sell));
			} else if (record.optString("type").equalsIgnoreCase(
					getContext().getResources().getString(R.string.rent))) {
				viewHolder.txtRequiredFor.setText(dynamicTitle
						+ getContext().getResources().getString(R.string.for_a_rent));
			}

			// An empty sys_id, or the literal text "null" as optString returns for a JSON null,
			// shows "ID: N/A".
			projectID = record.optString("sys_id", "");
			if (projectID.equals("null") || projectID.isEmpty()) {
				viewHolder.project_id.setText("ID: N/A");
			} else {
				viewHolder.project_id.setText("ID: " + projectID);
			}

			// The rupee symbol is always shown, followed by the budget, which may be empty.
			viewHolder.txtPrice.setText(mContext.getResources().getString(
					R.string.rupee_symbol)
					+ " " + record.optString("budget", ""));
			// Only the literal "null" shows "On Request"; a missing super_area shows an empty
			// area.
			if ((record.optString("super_area")
					.equalsIgnoreCase(("null")))) {
				viewHolder.txtArea.setText("On Request");
			} else {
				viewHolder.txtArea.setText((record.optString("super_area")));
			}

			// Same rule as the click handler: empty, absent or "0" fav_id shows the unselected
			// star; any other value shows the selected one.
			boolean favID = !TextUtils.isEmpty(record.optString("fav_id", ""))
					&& !"0".equals(record.optString("fav_id", ""));
			if (favID) {
				viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_selector_bg_selected_blue_star_icon, 0, 0, 0); // image on left
			} else {
				viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_selector_bg_unselected_blue_star_icon, 0, 0, 0); // image on left
			}

			// The listener does nothing, but setting it makes the layout clickable, so taps on it
			// are handled here.
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});

			// Each listener captures this position's final record, so a tap acts on the record
			// last bound to this row; all four forward to the listener returned by the base
			// adapter.
			viewHolder.imgFB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getOnImgClickListener().imgClicked(record);
				}
			});
			viewHolder.imgCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the agent sub-object is passed, and it is null when the record has
					// none.
					JSONObject jObjectAgent = record.optJSONObject("agent");
					getOnImgClickListener().imgCallClicked(jObjectAgent);
				}
			});

			viewHolder.imgChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getOnImgClickListener().imgChatClicked(record);
				}
			});
			viewHolder.imgShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getOnImgClickListener().imgShareClicked(record);
				}
			});

			viewHolder.imgInterested.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Handles both the add and the remove reply: it reads response.data.fav_id
					// with "0" as the default and writes it into the record, so the next bind and
					// the next tap see the new state. It then sets the icon, logs the event, shows
					// a toast and tells the listener.
					final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (IRXBaseActivity.getInstance() != null)
								IRXBaseActivity.getInstance().stopSppiner();

							JSONObject jobj = response.optJSONObject("response");
							String favID = jobj.optJSONObject("data").optString("fav_id", "0");
							// Same rule as the one used when binding: an empty
							// fav_id means not a favourite, and the default "0" also means not a
							// favourite.
							boolean mFavStatus = !TextUtils.isEmpty(favID) && !"0".equals(favID) ? true : false;
							IRXUtils.putOpt(record, "fav_id", favID);
							if (mFavStatus) {
								viewHolder.imgInterested
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.irx_icon_star_blue_filled,
												0, 0, 0); // image on left
								AnalyticsHelper.logEvent(IRXMatchingRequirementsAdapter.class.getSimpleName(), "Requirement", "Req Add Fav", projectID);

							} else {
								viewHolder.imgInterested
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.irx_icon_star_blue_outline,
												0, 0, 0); // image on left
								AnalyticsHelper.logEvent(IRXMatchingRequirementsAdapter.class.getSimpleName(), "Requirement", "Req Remove Fav", projectID);
							}

							msg = APP.getContext().getResources().getString(R.string.requirement_added_to_fav);
							if (!mFavStatus) {
								msg = APP.getContext().getResources().getString(R.string.requirement_removed_from_fav);
							}
							Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();

							getOnImgClickListener().imgFavClicked();
						}
					};

					// On failure the spinner is stopped and the error message is shown in a
					// dialog, but only while a base activity instance exists.
					final Response.ErrorListener errorListener = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (IRXBaseActivity.getInstance() != null)
								IRXBaseActivity.getInstance().stopSppiner();
							if (IRXBaseActivity.getInstance() != null)
								new IDialogBox(IRXBaseActivity.getInstance(),
										"IRX", error.getMessage());
						}
					};

					// fav_id counts as a favourite only when it is non-empty and not "0"; a
					// missing or empty fav_id is treated as not a favourite, so tapping adds it.
					// Example: "" gives false, "0" gives false, "17" gives true.
					final boolean isFav = !IRXUtils.isStringNullOrEmpty(record.optString("fav_id", "")) && !"0".equals(record.optString("fav_id", ""));

					// A favourite is removed only after a Yes in this dialog. The builder needs an
					// activity context, taken from the fragment or activity that COMING_FROM
					// points to.
					if (isFav) {

						AlertDialog.Builder builder;
						if (COMING_FROM == FROM_MATCHING_LEAD) {
							builder = new AlertDialog.Builder(
									IRXMatchingRequirementsFragment.getInstance()
											.getActivity());
							
							 
						} else if(COMING_FROM == FROM_MATCHING_REQ){
							builder = new AlertDialog.Builder(
									MyLeadsRequirementFragment.getInstance()
											.getActivity());
							
						
						}else{
							builder = new AlertDialog.Builder(MainActivity.getInstance());
						}
						builder.setTitle("Confirm");
						builder.setMessage(
								"Do you want to remove this requirement from your list of favourites? "
										+ record.optString("contact_name", ""));
						builder.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										// isFav is true on this path, so the request carries
										// fav_id rather than the record id.
										AddToFavouriteRequest addFavData = new AddToFavouriteRequest(
												isFav, !isFav ? record
														.optString("id", "")
														: record.optString("fav_id", ""), "2");
										IProcess.addToFavourite(listener,
												errorListener, addFavData);
										if (IRXBaseActivity.getInstance() != null)
											IRXBaseActivity.getInstance().startSppiner();
									}
								}).setNegativeButton("No", null);
						dialog = builder.create();
						// The animation style is set on the window attributes before show so that
						// it applies to this dialog.
						dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
						dialog.show();
					} else {
						// Adding needs no confirmation; isFav is false, so the request carries the
						// record's id.
						AddToFavouriteRequest addFavData = new AddToFavouriteRequest(
								isFav,
								!isFav ? record.optString("id", "") : record
										.optString("fav_id", ""), "2");
						IProcess.addToFavourite(listener, errorListener,
								addFavData);
						// The spinner is started once the request is queued and is stopped by the
						// success or the error listener.
						if (IRXBaseActivity.getInstance() != null)
							IRXBaseActivity.getInstance().startSppiner();
					}

				}
			});

		}
		return mView;
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public void loadMoreData() {
		if (getProgressBar() != null) {
			getProgressBar().setVisibility(View.VISIBLE);
		}
		if (getZeroResultView() != null) {
			getZeroResultView().setVisibility(View.GONE);
		}
		setLoading(true);

		Search search = AppData.getSearch(APP.MODULE.MATCH_REQUIREMENT.name());
		search.setStart(search.getStart() + 15);
		AppData.setSearch(APP.MODULE.MATCH_REQUIREMENT.name(), search);
		if (IRXMatchingRequirementsFragment.getInstance() != null
				&& !TextUtils
						.isEmpty(APP.MATCHING_REQUIREMENTS_PROP_ID))
			IProcess.getRequirementList_(this, this,
					APP.MATCHING_REQUIREMENTS_PROP_ID,
					APP.MODULE.MATCH_REQUIREMENT);

	}

	@Override
	public void onResponse(JSONObject arg0) {
		// The count is the length of this reply's results array. It is written to
		// MainActivity.matchingReq and shown through the fragment's setCount, and only when the
		// array and MainActivity are both present.
		JSONObject jObject = arg0.optJSONObject("response");
		JSONObject dataObject = jObject.optJSONObject("data");
		JSONArray arrList = dataObject.optJSONArray("results");
		if (arrList != null && MainActivity.getInstance() != null) {
			MainActivity.getInstance().matchingReq = String.valueOf(arrList
					.length());
			if (IRXMatchingRequirementsFragment.getInstance() != null)
				IRXMatchingRequirementsFragment.getInstance().setCount(
						MainActivity.getInstance().matchingReq);
		}
		// The property id stays set for the next pages and the reload after a favourite.
		super.onResponse(arg0);
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		// Failures are handled entirely by the base adapter.
		super.onErrorResponse(arg0);
	}
}
