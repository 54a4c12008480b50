/*
 * Shows requirement records from a JSONArray as RecyclerView rows and lets the user favourite or
 * unfavourite each one. onBindViewHolder fills a cached RequirementViewHolder from the record's
 * agent, location and project objects. It loads the agent photo with Picasso and falls back to a
 * letter tile. Taps are forwarded to the listener from getOnImgClickListener(), except the star,
 * which sends an AddToFavouriteRequest through IProcess and writes the returned fav_id back into
 * the same record. Paging runs from binding: loadMoreData advances the shared
 * MATCH_LEAD_REQUIREMENT search and requests the next page, and the responses come back to
 * onResponse or onErrorResponse here.
 */
package com.fentarex.irx.android.common.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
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

public class MyLeadsRequirementAdapter extends JRecordAdapter {
    private static final String TAG = MyLeadsRequirementAdapter.class.getSimpleName();

    public static RequirementViewHolder viewHolder;

    /**
     * Static, so every instance shares one value; it only chooses which activity hosts the
     * remove-favourite confirmation dialog, and any value other than the two constants below falls
     * back to MainActivity.
     */
    public static int COMING_FROM = -1;
    public static final int FROM_MATCHING_LEAD = 100;
    public static final int FROM_MATCHING_REQ = 101;
    private String parentID = "";
    /**
     * Overwritten on every bind with that row's sys_id, so the favourite analytics events log
     * whichever row was bound last when the response arrives, not necessarily the tapped row.
     */
    private String projectID = "";

    /**
     * Same as the three-argument constructor with an empty parent ID.
     */
    public MyLeadsRequirementAdapter(Context context, JSONArray jsonArray) {
        this(context, jsonArray, "");
    }

    public MyLeadsRequirementAdapter(Context context, JSONArray jsonArray, String parentID) {
        super(context, jsonArray);
        this.parentID = parentID;
        // Kept separately so the price line can look up the rupee symbol string.
        mContext = context;
    }

    private Context mContext;
    private String msg;

    /**
     * Starts with an empty list; rows come only from later loads.
     */
    public MyLeadsRequirementAdapter(Context context) {
        this(context, new JSONArray());
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    /**
     * Holds the views of one inflated irx_row_requirement_list row, looked up once, plus the
     * record and agent data of the row currently bound to it.
     */
    public static class RequirementViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout background;
        public LinearLayout layout;
        public View view;
        public TextView txtContactName;
        public TextView txtCompanyName;
        public TextView txtText1;
        public TextView txtText0;
        public TextView txtText2;
        public TextView txtCategory;
        public TextView txtRequiredFor; // buy_sell_type
        public TextView txtPrice; //budget
        public TextView txtArea; //super_area
        public ImageView imgFB;
        public TextView imgCall;
        public TextView imgChat;
        public TextView imgShare;
        public TextView imgInterested;
        public TextView txtVerify;
        public TextView project_id;
        
        public TextView address;
        public JSONObject record;
        /**
         * ID and _ID_ both receive the agent id during binding; parent_ID_ is not set by this
         * adapter.
         */
        public String ID;
        public String _ID_;
        public String mobile;
        public String parent_ID_;

        /**
         * Each lookup binds a field to a layout id whose name differs from the field: the contact
         * name goes in group_name, the company in location_name and the share button in iv_share.
         */
        public RequirementViewHolder(View v) {
            super(v);
            view = v;

            background = (FrameLayout) v.findViewById(R.id.background);
            layout = (LinearLayout) v.findViewById(R.id.layout);

            txtContactName = (TextView) v.findViewById(R.id.group_name);
            txtCompanyName = (TextView) v.findViewById(R.id.location_name);
            txtText0 = (TextView) v.findViewById(R.id.text0);
            txtText1 = (TextView) v.findViewById(R.id.text1);
            txtText2 = (TextView) v.findViewById(R.id.text2);
            txtCategory = (TextView) v.findViewById(R.id.txv_category);
            txtRequiredFor = (TextView) v.findViewById(R.id.txv_buy_sell_type);
            txtPrice = (TextView) v.findViewById(R.id.price);
            txtArea = (TextView) v.findViewById(R.id.area);

            imgFB = (ImageView) v.findViewById(R.id.imgFB);
            imgCall = (TextView) v.findViewById(R.id.imgCall);
            imgChat = (TextView) v.findViewById(R.id.imgChat);
            imgShare = (TextView)v.findViewById(R.id.iv_share);
            imgInterested = (TextView) v.findViewById(R.id.imgInterested);
            txtVerify = (TextView) v.findViewById(R.id.txv_verify);
            project_id = (TextView) v.findViewById(R.id.project_id);
        }

        /**
         * Recycled holders may have had these views hidden by an earlier bind, so they are made
         * visible again before the new record decides; index is not used.
         */
        public void bindView(int index) {
            txtCategory.setVisibility(View.VISIBLE);
            txtText2.setVisibility(View.VISIBLE);
            txtVerify.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.irx_row_requirement_list, parent, false);
        return new RequirementViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            // The paging check runs before any binding, so reaching a trigger position starts the
            // next page request even if this row's record turns out to be null.
            if (shouldLoadMoreData(position)) {
                loadMoreData();
            }

            final RequirementViewHolder viewHolder = (RequirementViewHolder) holder;
            viewHolder.bindView(position);

            final JSONObject record = getList().optJSONObject(position);
            // A missing record returns after the visibility reset, so the row keeps the text of
            // whatever it last showed.
            if (record == null) {
                return;
            }

            viewHolder.record = record;
            JSONObject jObjAgentDetail = record.optJSONObject("agent");
            JSONObject jObjLocationDetail = record.optJSONObject("location");

            String name = "";
            String fb_url = "";

            if (jObjAgentDetail != null) {
                name = jObjAgentDetail.optString("contact_name", "");
                // The verified badge appears only for an agent status equal to "Verified",
                // ignoring case.
                viewHolder.txtVerify.setVisibility(jObjAgentDetail.optString("status").equalsIgnoreCase("Verified") ? View.VISIBLE : View.GONE);
                viewHolder.ID = jObjAgentDetail.optString("id", "");

                viewHolder._ID_ = jObjAgentDetail.optString("id", "");
                viewHolder.mobile = jObjAgentDetail.optString("mobile_number", "");

                // When ICPLUtils.isAny accepts the company name, the generic label is used;
                // otherwise the name is shown, and a missing key defaults to the same label.
                if (ICPLUtils.isAny(jObjAgentDetail.optString("company_name", ""))) {
                    viewHolder.txtCompanyName.setText("Real Estate Agent");
                } else {
                    viewHolder.txtCompanyName.setText(jObjAgentDetail.optString("company_name", "Real Estate Agent"));
                }

                fb_url = jObjAgentDetail.optString("photo_url");
            }

            // First character of the contact name, or "X" when there is none; the tile draws it
            // upper-cased, so a name starting with "m" shows "M".
            final String name0 = name.length() > 0 ? name.substring(0, 1) : "X";
            if (!IRXUtils.isStringNullOrEmpty(fb_url)) {
                // fit() scales the image to the ImageView's measured size, and the grey
                // placeholder shows while the load runs.
                Picasso.with(APP.getContext())
                        .load(fb_url)
                        .fit()
                        .placeholder(R.color.irx_bg_grey)
                        .into(viewHolder.imgFB, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                // A failed load replaces the image with the letter tile; the
                                // colour is picked at random, so the same agent can get a
                                // different colour on each bind.
                                viewHolder.imgFB.setImageDrawable(TextDrawable.builder().beginConfig().bold()
                                        .width(100)
                                        .height(100)
                                        .toUpperCase().endConfig().buildRoundRect(name0, ColorGenerator.MATERIAL.getRandomColor(), 0));
                            }
                        });
            } else {
                // The recycled ImageView may still have a pending load from a previous row, and
                // cancelling it keeps that photo from landing over this tile later.
                Picasso.with(APP.getContext()).cancelRequest(viewHolder.imgFB);
                viewHolder.imgFB.setImageDrawable(TextDrawable.builder().beginConfig().bold()
                        .width(100)
                        .height(100)
                        .toUpperCase().endConfig().buildRoundRect(name0, ColorGenerator.MATERIAL.getRandomColor(), 0));
            }

            viewHolder.txtContactName.setText(name);

            // An empty created_time shows as empty text either way.
            viewHolder.txtText0.setText(!IRXUtils.isStringNullOrEmpty(record.optString("created_time", "")) ? record.optString("created_time", "") : "");
            viewHolder.txtText1.setText(!IRXUtils.isStringNullOrEmpty(record.optString("title")) ? record.optString("title") : "Property Description");

            JSONObject jsonObjectProject = record.optJSONObject("project");
            String projectName="";
            if(jsonObjectProject!=null) {
                projectName = jsonObjectProject.optString("name");
                // A named project is bolded before the location; an empty or literal "null" name
                // adds nothing.
                if(!TextUtils.isEmpty(projectName) && !projectName.equalsIgnoreCase("null")) {
                    projectName = "<b>" + projectName + "</b>, ";
                } else {
                    projectName = "";
                }
            }

            if(jObjLocationDetail!=null) {
                // Html.fromHtml renders the bold tag, so project "Green Park" in location "Sector
                // 5" shows as bold "Green Park" followed by ", Sector 5".
                viewHolder.txtText2.setText(Html.fromHtml(projectName + jObjLocationDetail.optString("name", "")));
            } else{
                // Hidden only for this bind; bindView makes it visible again on the next one.
                viewHolder.txtText2.setVisibility(View.GONE);
            }
            viewHolder.txtCategory.setText(record.optString("category", ""));
            // Category text is still set but always hidden here, overriding bindView's reset.
            viewHolder.txtCategory.setVisibility(View.GONE);

            // Builds the "location, sub-category " prefix: location "Sector 5" with sub_cat "Flat"
            // gives "Sector 5, Flat ". When both are empty the leftover single space trims to
            // nothing and the prefix becomes "".
            String dynamicTitle=(jObjLocationDetail != null ?jObjLocationDetail.optString("name", ""):"");
            if(!IRXUtils.isStringNullOrEmpty(dynamicTitle))
                dynamicTitle+=", ";
            else
                dynamicTitle="";
            dynamicTitle+=record.optString("sub_cat","") + " ";
            if(IRXUtils.isStringNullOrEmpty(dynamicTitle.trim()))
                dynamicTitle="";

            // type is compared case-insensitively with the localized buy, sell and rent strings;
            // any other type leaves txtRequiredFor with the recycled row's previous text.
            if(record.optString("type").equalsIgnoreCase(getContext().getResources().getString(R.string.buy)))
                viewHolder.txtRequiredFor.setText(dynamicTitle + getContext().getResources().getString(R.string.to_buy));
            else if(record.optString("type").equalsIgnoreCase(getContext().getResources().getString(R.string.sell)))
                viewHolder.txtRequiredFor.setText(dynamicTitle + getContext().getResources().getString(R.string.to_sell));
            else if(record.optString("type").equalsIgnoreCase(getContext().getResources().getString(R.string.rent)))
                viewHolder.txtRequiredFor.setText(dynamicTitle + getContext().getResources().getString(R.string.for_a_rent));


            // org.json's optString turns a JSON null into the text "null", so that value and an
            // empty id both show as N/A.
            projectID=record.optString("sys_id","");
            if(!projectID.equals("null")&& !projectID.isEmpty()) {
                viewHolder.project_id.setText("ID: " + projectID);
            }
            else{
                viewHolder.project_id.setText("ID: N/A");
            }
            // The rupee symbol is prefixed even when budget is empty.
            viewHolder.txtPrice.setText(mContext.getResources().getString(R.string.rupee_symbol) + " " + record.optString("budget", ""));
            // Only a JSON null area gives "On Request"; a missing key shows as blank.
            if (record.optString("super_area").equalsIgnoreCase("null")) {
                viewHolder.txtArea.setText("On Request");
            } else {
                viewHolder.txtArea.setText(record.optString("super_area"));
            }

            // An empty, missing or "0" fav_id counts as not favourite
            boolean isFav = !TextUtils.isEmpty(record.optString("fav_id", "")) && !"0".equals(record.optString("fav_id", ""));
            if (isFav) {
                viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_selector_bg_selected_blue_star_icon, 0, 0, 0);
            } else {
                viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_selector_bg_unselected_blue_star_icon, 0, 0, 0);
            }

            // Giving the inner layout a click listener, even an empty one, makes it clickable, so
            // taps on it are consumed there and do not reach the row listener below.
            viewHolder.layout.setOnClickListener(view -> {
            });
            viewHolder.view.setOnClickListener(view -> {
                getOnImgClickListener().imgClicked(record);
            });
            viewHolder.imgCall.setOnClickListener(view -> {
                // Only the agent object is passed, and it is null when the record has no agent.
                JSONObject json = record.optJSONObject("agent");
                getOnImgClickListener().imgCallClicked(json);
            });
            viewHolder.imgChat.setOnClickListener(view -> {
                getOnImgClickListener().imgChatClicked(record);
            });
            viewHolder.imgShare.setOnClickListener(view -> {
                getOnImgClickListener().imgShareClicked(record);
            });
            viewHolder.imgInterested.setOnClickListener(view -> {
                // On success the spinner stops and fav_id is read from response.data, with "0"
                // meaning not favourite. Writing it into the shared record lets the next bind and
                // the next tap see the new state without a reload.
                Response.Listener listener = o -> {
                    if (IRXBaseActivity.getInstance() != null)
                        IRXBaseActivity.getInstance().stopSppiner();

                    JSONObject jsonObject = ((JSONObject) o).optJSONObject("response");
                    jsonObject=jsonObject.optJSONObject("data");
                    String favId = jsonObject.optString("fav_id","0");
                    boolean isFav1 = !TextUtils.isEmpty(favId) && !"0".equals(favId) ? true : false;


                    IRXUtils.putOpt(record, "fav_id", favId);
                    if (isFav1) {
                        // These filled and outline drawables differ from the selector drawables
                        // used at bind time, until the row is bound again.
                        viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_star_blue_filled, 0, 0, 0);
                        AnalyticsHelper.logEvent(MyLeadsRequirementAdapter.class.getSimpleName(), "Requirement", "Req Add Fav", projectID);
                    } else {
                        viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_star_blue_outline, 0, 0, 0);
                        AnalyticsHelper.logEvent(MyLeadsRequirementAdapter.class.getSimpleName(), "Requirement", "Req Remove Fav", projectID);
                    }

                    // Stored in the msg field, so the text is whatever the latest response set.
                    msg = APP.getContext().getResources().getString(R.string.requirement_added_to_fav);
                    if (!isFav1) {
                        msg = APP.getContext().getResources().getString(R.string.requirement_removed_from_fav);
                    }

                    Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();

                    // The listener is told only after the record and icon are updated.
                    getOnImgClickListener().imgFavClicked();
                };

                // Failures stop the spinner and show the Volley error message in a dialog, but
                // only when a base activity instance exists.
                Response.ErrorListener errorListener = error -> {
                    if (IRXBaseActivity.getInstance() != null)
                        IRXBaseActivity.getInstance().stopSppiner();

                    String errorMessage = (error).getMessage();
                    if (IRXBaseActivity.getInstance() != null)
                        new IDialogBox(IRXBaseActivity.getInstance(), "IRX", errorMessage);
                };

                // Read from the record at tap time rather than from the bind-time isFav, so it
                // reflects fav_id values written by earlier responses.
                final boolean isFav1 = !IRXUtils.isStringNullOrEmpty(record.optString("fav_id", "")) && !"0".equals(record.optString("fav_id", ""));

                // Only removal asks for confirmation; adding is sent straight away.
                if (isFav1) {
                    AlertDialog.Builder builder;
                    // The dialog's activity comes from whichever fragment COMING_FROM names; each
                    // branch needs that fragment's static instance to exist.
                    if (MyLeadsRequirementAdapter.COMING_FROM == FROM_MATCHING_LEAD) {
                        builder = new AlertDialog.Builder(IRXMatchingRequirementsFragment.getInstance().getActivity());
                    } else if (MyLeadsRequirementAdapter.COMING_FROM == FROM_MATCHING_REQ) {
                        builder = new AlertDialog.Builder(MyLeadsRequirementFragment.getInstance().getActivity());
                    } else {
                        builder = new AlertDialog.Builder((MainActivity.getInstance()));
                    }

                    builder.setTitle("Confirm");
                    JSONObject agent = record.optJSONObject("agent");
                    // The agent's contact name, if any, is appended after the question.
                    String msg = "Do you want to remove this requirement from your list of favourites? " + (agent != null ? agent.optString("contact_name", "") : "");
                    builder.setMessage(msg);

                    builder.setPositiveButton("Yes", (dialogInterface, which) -> {
                        // In this branch isFav1 is always true, so the request carries fav_id
                        // instead of the record id.
                        AddToFavouriteRequest data = new AddToFavouriteRequest(isFav1,
                                !isFav1
                                        ? record.optString("id", "")
                                        : record.optString("fav_id", ""),
                                "2");
                        // The request is queued before the spinner starts, and both listeners stop
                        // it again.
                        IProcess.addToFavourite(listener, errorListener, data);

                        if (IRXBaseActivity.getInstance() != null)
                            IRXBaseActivity.getInstance().startSppiner();

                    }).setNegativeButton("No", null);

                    // The window animation is set on the created dialog before show() so it takes
                    // effect when the dialog opens.
                    dialog = builder.create();
                    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                    dialog.show();
                } else {
                    // Here isFav1 is always false, so the record's own id is sent.
                    AddToFavouriteRequest data = new AddToFavouriteRequest(isFav1,
                            !isFav1
                                    ? record.optString("id", "")
                                    : record.optString("fav_id", ""),
                            "2");
                    IProcess.addToFavourite(listener, errorListener, data);

                    if (IRXBaseActivity.getInstance() != null)
                        IRXBaseActivity.getInstance().startSppiner();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AlertDialog dialog;

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void loadMoreData() {
        if (getProgressBar() != null)
            getProgressBar().setVisibility(View.VISIBLE);

        if (getZeroResultView() != null)
            getZeroResultView().setVisibility(View.GONE);

        setLoading(true);

        Search search = AppData.getSearch(APP.MODULE.MATCH_LEAD_REQUIREMENT.name());
        search.setStart(search.getStart() + 15);

        AppData.setSearch(APP.MODULE.MATCH_LEAD_REQUIREMENT.name(), search);

        // The offset is advanced even when no fragment instance exists and no request is sent.
        if (MyLeadsRequirementFragment.getInstance() != null) {
            // This adapter is passed as both the success and error listener, so results arrive in
            // onResponse and onErrorResponse below.
            IProcess.getRequirementList_(this, this, APP.ID, APP.MODULE.MATCH_LEAD_REQUIREMENT);
        }
    }

    @Override
    public void onResponse(JSONObject o) {
        // The base class handles the response first; the count published afterwards is the length
        // of this response's results only, not a running total.
        super.onResponse(o);
        JSONArray arrList = o.optJSONObject("response").optJSONObject("data").optJSONArray("results");
        if (arrList != null) {
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().matchingReq = String.valueOf(arrList.length());
                if (IRXMatchingRequirementsFragment.getInstance() != null)
                    IRXMatchingRequirementsFragment.getInstance().setCount(MainActivity.getInstance().matchingReq);
            }
        }
        // The property id is cleared after both success and error, so it applies to one request.
        APP.MATCHING_REQUIREMENTS_PROP_ID = "";
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        APP.MATCHING_REQUIREMENTS_PROP_ID = "";
    }

    /**
     * Builds a summary object from capitalised keys. Text1 "2 BHK", Text2 "Sector 5", Budget "50
     * Lakh" and Area "1200" give "2 BHK in Sector 5, INR 50 Lakh | 1200". If either budget or area
     * is empty, only "2 BHK in Sector 5" is used. A JSONException is swallowed, so whatever keys
     * were already added are returned.
     */
    public JSONObject getObject(final JSONObject obj) {
        JSONObject o = new JSONObject();
        try {
            if (!obj.optString("Budget", "").equals("") && !obj.optString("Area", "").equals("")) {
                o.put("Title", obj.optString("Text1", "") + " in " + obj.optString("Text2", "") + ", INR " + obj.optString("Budget", "") + " | " + obj.optString("Area", ""));
            } else {
                o.put("Title", obj.optString("Text1", "") + " in " + obj.optString("Text2", ""));
            }

            // Missing IDs are stored as empty strings rather than omitted.
            o.put("REQUIREMENT_ID", obj.optString("ID", ""));
            o.put("AGENT_ID", obj.optString("ContactID", ""));

        } catch (JSONException e) {
        }
        return o;
    }

}
