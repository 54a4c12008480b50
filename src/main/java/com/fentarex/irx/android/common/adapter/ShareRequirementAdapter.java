/*
 * Shows requirement records from a JSON array as rows that each carry a share action, for the
 * group chosen in ShareRequirementOnGroupDialogFragment. onBindViewHolder fills the row views from
 * each record's fields. A tap on a row's share view turns that record into a ShareMsgReq and opens
 * IrxMsgShareDialogFragment with it. loadMoreData pages through the list by moving the Search that
 * AppData stores for the SHARE_REQUIREMENT module 15 items further on, then asking IProcess for
 * the next batch.
 */
package com.fentarex.irx.android.common.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.common.gui.IrxMsgShareDialogFragment;
import com.fentarex.irx.android.common.gui.ShareRequirementOnGroupDialogFragment;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.request.ShareMsgReq;
import com.fentarex.irx.android.requirement.adapter.RequirementAdapter;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareRequirementAdapter extends RequirementAdapter {

	private Context context;
	/**
	 * Shared by all rows and overwritten on every bind, so after a bind it holds the sys_id of the
	 * row bound last, not of any row in particular.
	 */
	private String projectID="";

	public ShareRequirementAdapter(Context context, JSONArray mData) {
		super(context, mData);
		this.context = context;

	}

	@Override
	public int getItemCount() {
		// no header row in this list
		return getList().length();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Uses its own row layout, so the ViewHolder below must look up the view ids that this
		// layout contains.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.irx_row_share_project_requirement, parent, false);
		return new ShareRequirementAdapter.ViewHolder(v);

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		try{
			// The check runs before binding, so the next page can be requested while the rows near
			// the end are still being shown.
			if (shouldLoadMoreData(position)) loadMoreData();
			final ViewHolder viewHolder = (ViewHolder) holder;
			// Recycled holders may have had txtText2 set to GONE for a record with no location, so
			// bindView makes it visible again before the record decides.
			viewHolder.bindView(position);
			final JSONObject record = this.getList().optJSONObject(position);
			if (record != null) {
				viewHolder.txtText1.setText(record.optString("title",""));
				final JSONObject jsonObjectLocation = record.optJSONObject("location");
				final JSONObject jsonObjectProject= record.optJSONObject("project");
				String projectName="";

				if(jsonObjectProject!=null) {
					projectName = jsonObjectProject.optString("name");
					// optString can hand back the literal text "null", so that text is treated
					// like an empty name and left out of the line.
					if(TextUtils.isEmpty(projectName) || projectName.equalsIgnoreCase("null")){
						projectName="";
					}else{
						// The project name is bolded as HTML and followed by a comma, so the
						// location name reads after it, e.g. "<b>Skyline</b>, Baner".
						projectName="<b>"+projectName+"</b>"+", ";
					}
				}


				if (jsonObjectLocation != null) {
					viewHolder.txtText2.setText(Html.fromHtml(projectName + jsonObjectLocation.optString("name", "")));//location name
				} else {
					viewHolder.txtText2.setVisibility(View.GONE);
				}
				viewHolder.txtPrice.setText(context.getResources().getString(R.string.rupee_symbol) + " " + record.optString("budget","")); //budget

				// The displayed ID comes from "sys_id"; a missing key or the text "null" shows
				// "ID: N/A".
				projectID = record.optString("sys_id", "");
				if(!projectID.equals("null") && !projectID.isEmpty()){
					viewHolder.project_id.setText("ID: " + projectID);
				}else{
					viewHolder.project_id.setText("ID: N/A");
				}

				viewHolder.txtArea.setText(record.optString("super_area",""));//super area
				viewHolder.txtCategory.setText(record.optString("category", "")); //category
				// The category text is still set but the view is hidden in this list.
				viewHolder.txtCategory.setVisibility(View.GONE);

				String dynamicTitle = "";
				if (jsonObjectLocation != null) {
					dynamicTitle = jsonObjectLocation.optString("name", "");
				} else {
					dynamicTitle = "";
				}

                if(!IRXUtils.isStringNullOrEmpty(dynamicTitle)){
                    dynamicTitle = dynamicTitle + ", ";
                }else{
					dynamicTitle = "";
				}

				// Builds the "required for" prefix, e.g. location "Baner" and sub_cat "Flat" give
				// "Baner, Flat ", followed by the buy, sell or rent phrase; with neither value the
				// prefix becomes "".
				dynamicTitle = dynamicTitle + record.optString("sub_cat","")+ " ";

				if(IRXUtils.isStringNullOrEmpty(dynamicTitle.trim())){
					dynamicTitle = "";
				}
				// The record's type is matched, ignoring case, against the localized buy, sell and
				// rent strings, and only those three matches set txtRequiredFor.
				if (record.optString("type").equalsIgnoreCase(getContext().getResources().getString(R.string.buy))) {
					viewHolder.txtRequiredFor.setText(
							dynamicTitle+
                            getContext().getResources().getString(R.string.to_buy));
				} else if (record.optString("type").equalsIgnoreCase(getContext().getResources().getString(R.string.sell))) {
					viewHolder.txtRequiredFor.setText(dynamicTitle+getContext().getResources().getString(R.string.to_sell));
				} else if (record.optString("type").equalsIgnoreCase(getContext().getResources().getString(R.string.rent))) {
					viewHolder.txtRequiredFor.setText(dynamicTitle+ getContext().getResources().getString(R.string.for_a_rent));
				}

				// The listener keeps the final record, so the share model is built at tap time and
				// picks up whatever group the group dialog holds at that moment.
				viewHolder.tvShareRequirement.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						FragmentManager fm = MainActivity.getInstance().getSupportFragmentManager();
						IrxMsgShareDialogFragment msgShareDialogFragment = new IrxMsgShareDialogFragment();
						Bundle bundleProperty = new Bundle();
						bundleProperty.putString("from","from_group_share_requirement");
						bundleProperty.putParcelable("shared_message",getShareRequirmentReqModel(record));
						msgShareDialogFragment.setArguments(bundleProperty);
						msgShareDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
						msgShareDialogFragment.show(fm, "MsgShareFragment");
					}
				});
			}
		}catch (Exception e){
			// Any failure while binding is printed and swallowed, so a bad record can leave a row
			// partly filled instead of stopping the list.
			e.printStackTrace();
		}



	}

	/**
	 * Copies each record field only when IRXUtils.isStringNullOrEmpty returns false for it, and
	 * otherwise leaves it as "". A missing project or location node gives an empty name.
	 */
	private ShareMsgReq getShareRequirmentReqModel(JSONObject record){
		ShareMsgReq req = new ShareMsgReq();
		String projectName=""; String locationName="";
		JSONObject jObjProjectNode = record.optJSONObject("project");
		JSONObject jObjLocationNode = record.optJSONObject("location");
		if(jObjProjectNode!=null) {
			if (!IRXUtils.isStringNullOrEmpty(jObjProjectNode.optString("name")))
				projectName = jObjProjectNode.optString("name");
			else
				projectName = "";
		}
		if(jObjLocationNode!=null) {
			if (!IRXUtils.isStringNullOrEmpty(jObjLocationNode.optString("name")))
				locationName = jObjLocationNode.optString("name");
			else
				locationName = "";
		}
		String buyRentType="";
		if(!IRXUtils.isStringNullOrEmpty(record.optString("type",""))){
			buyRentType = record.optString("type","");
		}
		String bedroom="";
		if(!IRXUtils.isStringNullOrEmpty(record.optString("bedroom",""))){
			bedroom = record.optString("bedroom","");
		}
		String category="";
		if(!IRXUtils.isStringNullOrEmpty(record.optString("category",""))){
			category = record.optString("category","");
		}
		String subCat="";
		if(!IRXUtils.isStringNullOrEmpty(record.optString("sub_cat",""))){
			subCat = record.optString("sub_cat","");
		}
		String budget="";
		if(!IRXUtils.isStringNullOrEmpty(record.optString("budget",""))){
			budget = record.optString("budget","");
		}
		String reqId="";
		// sharedId is read from "id", not from the "sys_id" shown on the row.
		if(!IRXUtils.isStringNullOrEmpty(record.optString("id",""))){
			reqId = record.optString("id","");
		}
		String sharedName="";
		if(!IRXUtils.isStringNullOrEmpty(record.optString("title",""))){
			sharedName = record.optString("title","");
		}
		// The recipient is taken from the ShareRequirementOnGroupDialogFragment instance, so that
		// dialog must have its groupId and groupName set before a share is tapped.
		req.toId = ShareRequirementOnGroupDialogFragment.getInstance().groupId;
		req.toName = ShareRequirementOnGroupDialogFragment.getInstance().groupName;
		req.toType = "Group";
		req.fromName = APP.NAME;
		req.fromCompany = APP.COMPANY;
		req.projectName = projectName;
		req.locationName = locationName;
		req.buyRent = buyRentType;
		req.category = category;
		req.subCat = subCat;
		req.bedroom = bedroom;
		req.budget = budget;
		req.sharedId = reqId;
		req.sharedType = "Requirement";
		req.sharedName = sharedName;
		return req;
	}
	@Override
	public void loadMoreData() {
		// Shows the progress bar, hides the empty-result view and marks the adapter as loading
		// before the request goes out.
		if(getProgressBar()!=null) getProgressBar().setVisibility(View.VISIBLE);
		if(getZeroResultView()!=null) getZeroResultView().setVisibility(View.GONE);
		setLoading(true);
		APP.MODULE module = APP.MODULE.SHARE_REQUIREMENT;
		Search search = AppData.getSearch(module.name());
		// Moves the offset one fixed page of 15 further; for example, the default start of -15
		// becomes 0, which Search.getParams sends as page 1. The changed Search is stored again so
		// the request reads the new offset.
		search.setStart(search.getStart() + 15);
		AppData.setSearch(module.name(), search);
		IProcess.getRequirementList_(this, this, getParentID(), module);

	}

	/**
	 * Binds the views of the share-requirement row layout to the fields it gets from
	 * RequirementViewHolder, and adds the share trigger.
	 */
	public static class ViewHolder extends RequirementViewHolder {
		public TextView tvShareRequirement;

		public ViewHolder(View v) {
			super(v);
			this.txtText1 = (TextView) v.findViewById(R.id.text1);
			this.txtText2 = (TextView) v.findViewById(R.id.text2);
			this.txtPrice = (TextView) v.findViewById(R.id.price);
			this.txtArea = (TextView) v.findViewById(R.id.area);
			this.project_id = (TextView) v.findViewById(R.id.project_id);
			this.txtCategory = (TextView) v.findViewById(R.id.txv_category);
			this.txtRequiredFor = (TextView) v.findViewById(R.id.txv_buy_sell_type);
			this.tvShareRequirement=(TextView)v.findViewById(R.id.tv_share_requirement);
		}

		@Override
		public void bindView(int position) {
			this.txtText2.setVisibility(View.VISIBLE);
		}
	}

}
