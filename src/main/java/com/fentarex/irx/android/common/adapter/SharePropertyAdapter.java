/*
 * Shows a RecyclerView list of properties that can be shared into a group, reusing
 * PropertyAdapter's holder fields and paging but with its own row layout and no header row.
 * onBindViewHolder fills each row from its JSON record and wires the row's share button to open
 * IrxMsgShareDialogFragment with a ShareMsgReq built by getSharePropertyReqModel. That request
 * takes its target group's ID and name from the current SharePropertyOnGroupDialogFragment
 * instance, so that dialog has to exist when a share button is tapped. More rows come from
 * loadMoreData, which advances the SHARE_PROPERTY Search in AppData by 15 and requests the next
 * page for the parent ID.
 */
package com.fentarex.irx.android.common.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.common.gui.IrxMsgShareDialogFragment;
import com.fentarex.irx.android.common.gui.SharePropertyOnGroupDialogFragment;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.property.adapter.PropertyAdapter;
import com.fentarex.irx.android.request.ShareMsgReq;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharePropertyAdapter extends PropertyAdapter {
    /**
     * Overwritten with the sys_id of each record as it is bound, so it holds the last row bound,
     * not a selected one.
     */
    private String projectID = "";
    private Context context;

    public SharePropertyAdapter(Context context, JSONArray mData) {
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
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.irx_row_share_project_property, parent, false);
        RecyclerView.ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Binding a position near the end may start the next page fetch before this row is
            // filled.
            if (shouldLoadMoreData(position)) loadMoreData();
            final ViewHolder viewHolder = (ViewHolder) holder;
            // bindView sets the address back to visible, since a recycled holder may still have it
            // hidden from an earlier record without a location.
            viewHolder.bindView(position);
            final JSONObject record = getList().optJSONObject(position);

            if (record != null) {

                // A missing or empty title shows the text "Property Description" instead.
                viewHolder.txtText1.setText(IRXUtils.isStringNullOrEmpty(record.optString("title")) ? "Property Description" : record.optString("title"));

                JSONObject jsonObjectLocation = record.optJSONObject("location");
                JSONObject jsonObjectProject = record.optJSONObject("project");
                String projectName = "";
                if (jsonObjectProject != null) {
                    projectName = jsonObjectProject.optString("name");

                    // A project name that is empty or the literal string "null" is dropped;
                    // otherwise it is bolded and followed by a comma, e.g. project "Alpha" with
                    // location "Beta" renders as bold "Alpha" then ", Beta".
                    if (!IRXUtils.isStringNullOrEmpty(projectName) && !projectName.equalsIgnoreCase("null"))
                        projectName = "<b>" + projectName + "</b>, ";
                    else
                        projectName = "";
                }
                // Without a location object the address line is hidden, so a project name alone is
                // not shown either.
                if(jsonObjectLocation!=null)
                viewHolder.address.setText(Html.fromHtml(projectName+jsonObjectLocation.optString("name","")));

                else
                    viewHolder.address.setVisibility(View.GONE);

                // The budget is shown after the rupee symbol string and a space.
                viewHolder.txtPrice.setText(context.getResources().getString(R.string.rupee_symbol) + " " + record.optString("budget", ""));

                projectID = record.optString("sys_id","");

                // A sys_id equal to the string "null" or empty shows "ID: N/A".
                if (!projectID.equals("null") && !projectID.isEmpty()) {
                    viewHolder.project_id.setText("ID: " + projectID);
                } else {
                    viewHolder.project_id.setText("ID: N/A");
                }

                viewHolder.txtArea.setText(record.optString("super_area", ""));

                viewHolder.txtText2.setText(record.optString("category", ""));

                final String propertyUrl = record.optString("photo_url");
                // With a photo URL, Picasso loads it resized to 400 by 400 over the placeholder;
                // on a load error, or when there is no URL, the placeholder drawable is set with
                // CENTER_CROP.
                if (!IRXUtils.isStringNullOrEmpty(propertyUrl)) {
                    Picasso.with(APP.getContext())
                            .load(propertyUrl)
                            .resize(400, 400)
                            .placeholder(R.drawable.irx_property_full_img)
                            .into(viewHolder.imgProperty, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    viewHolder.imgProperty.setImageResource(R.drawable.irx_property_full_img);
                                    viewHolder.imgProperty.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                            });
                } else {
                    viewHolder.imgProperty.setImageResource(R.drawable.irx_property_full_img);
                    viewHolder.imgProperty.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                // The listener captures this row's record, so the request is built from that
                // record when tapped, and the dialog is shown on the main activity's fragment
                // manager.
                viewHolder.tvShareProperty.setOnClickListener(view -> {
                    FragmentManager fm = MainActivity.getInstance().getSupportFragmentManager();
                    IrxMsgShareDialogFragment msgShareDialogFragment = new IrxMsgShareDialogFragment();
                    Bundle bundleProperty = new Bundle();
                    bundleProperty.putString("from", "from_group_share_property");
                    bundleProperty.putParcelable("shared_message", getSharePropertyReqModel(record));
                    msgShareDialogFragment.setArguments(bundleProperty);
                    msgShareDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
                    msgShareDialogFragment.show(fm, "MsgShareFragment");
                });
            }
        } catch (Exception e) {
            // Any exception while binding is printed and the row keeps whatever was set before it.
            e.printStackTrace();
        }
    }

    /**
     * Each text field falls back to an empty string when the record lacks it or it is empty; the
     * target is typed Group, the sender comes from APP.NAME and APP.COMPANY, and the shared item
     * is typed Property.
     */
    private ShareMsgReq getSharePropertyReqModel(JSONObject record) {
        ShareMsgReq req = new ShareMsgReq();

        JSONObject jObjProjectNode = record.optJSONObject("project");
        JSONObject jObjLocationNode = record.optJSONObject("location");

        String projectName = "";
        String locationName = "";

        if(jObjProjectNode!=null){
            projectName = IRXUtils.isStringNullOrEmpty(jObjProjectNode.optString("name"))?"":
                    jObjProjectNode.optString("name");
        }

        if(jObjLocationNode!=null){
            locationName = IRXUtils.isStringNullOrEmpty(jObjLocationNode.optString("name"))?"":
                    jObjLocationNode.optString("name");
        }

        String buyRentType = (IRXUtils.isStringNullOrEmpty(record.optString("type","")))?"":
                record.optString("type","");

        String bedroom = (IRXUtils.isStringNullOrEmpty(record.optString("bedroom","")))?"":
                record.optString("bedroom","");

        String category = (IRXUtils.isStringNullOrEmpty(record.optString("category","")))?"":
                record.optString("category","");

        String subCat = (IRXUtils.isStringNullOrEmpty(record.optString("sub_cat","")))?"":
                record.optString("sub_cat","");

        String budget = (IRXUtils.isStringNullOrEmpty(record.optString("budget","")))?"":
                record.optString("budget","");

        // The shared ID comes from the record's id key, not the sys_id shown in the row.
        String propId = (IRXUtils.isStringNullOrEmpty(record.optString("id","")))?"":
                record.optString("id","");

        String sharedName = (IRXUtils.isStringNullOrEmpty(record.optString("title","")))?"":
                record.optString("title","");

        // These are read when the share button is tapped, so getInstance must return the open
        // group dialog at that moment.
        req.toId = SharePropertyOnGroupDialogFragment.getInstance().groupId;
        req.toName = SharePropertyOnGroupDialogFragment.getInstance().groupName;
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
        req.sharedId = propId;
        req.sharedType = "Property";
        req.sharedName = sharedName;

        return req;
    }

    @Override
    public void loadMoreData() {

        if (getProgressBar() != null) {
            getProgressBar().setVisibility(View.VISIBLE);
        }

        // The zero-result view is hidden while a page loads, so it does not show alongside the
        // progress bar.
        if (getZeroResultView() != null) {
            getZeroResultView().setVisibility(View.GONE);
        }

        setLoading(true);

        APP.MODULE module = APP.MODULE.SHARE_PROPERTY;
        Search search = AppData.getSearch(module.name());
        // The start advances by one page of 15, e.g. from 0 to 15, and is written back to AppData
        // before the request.
        search.setStart(search.getStart() + 15);

        AppData.setSearch(module.name(), search);

        // The request is scoped to this adapter's parent ID and the SHARE_PROPERTY module, with
        // this adapter passed as both listener arguments.
        IProcess.getPropertyList_(this, this, this.getParentID(), module);
    }

    /**
     * Binds the views of the share row layout onto the inherited PropertyViewHolder fields and
     * adds the share button.
     */
    public class ViewHolder extends PropertyViewHolder {

        public TextView tvShareProperty;
        public ViewHolder(View v) {

            super(v);

            txtText1 = (TextView) v.findViewById(R.id.text1);
            txtText2 = (TextView) v.findViewById(R.id.txv_category);
            txtPrice = (TextView) v.findViewById(R.id.price);
            txtArea = (TextView) v.findViewById(R.id.area);
            project_id = (TextView) v.findViewById(R.id.project_id);
            address = (TextView) v.findViewById(R.id.text2);
            tvShareProperty = (TextView) v.findViewById(R.id.tv_share_property);
            imgProperty = (ImageView) v.findViewById(R.id.iv_property);
        }

        @Override
        public void bindView(int position) {
            address.setVisibility(View.VISIBLE);
        }
    }
}
