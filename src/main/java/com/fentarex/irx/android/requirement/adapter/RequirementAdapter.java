/*
 * Shows requirement records from a JSON array in a RecyclerView. A header row sits at position 0
 * and reports how many requirements were found in the search city, followed by one card per
 * record. onBindViewHolder fills each card from the record's agent, location and project objects,
 * sends photo, call, chat and share taps to the listener from getOnImgClickListener(), and toggles
 * favourites through IProcess.addToFavourite, writing the returned fav_id back into the record.
 * When a bind position passes shouldLoadMoreData and no load is running, loadMoreData moves the
 * saved REQUIREMENT search forward by 15 and requests the next page. onResponse updates the shared
 * APP.REQUIREMENT_COUNT that the header reads, then hands the response to the base class.
 */
package com.fentarex.irx.android.requirement.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.request.AddToFavouriteRequest;
import com.fentarex.irx.android.requirement.gui.RequirementFragment;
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

/**
 * Only an instance of exactly this class adds the header row; getItemCount and onResponse both
 * check getClass(), so subclasses reuse the card binding without the header count.
 */
public class RequirementAdapter extends JRecordAdapter {
    private static final String TAG = "RequirementAdapter";
    /**
     * Toast text for the last favourite change, set inside the favourite response listener.
     */
    private String msg;
    private Context mContext;
    /**
     * Holds the most recently built removal confirmation dialog; it is replaced on every confirm
     * tap.
     */
    private AlertDialog dialog;
    /**
     * Overwritten with the sys_id of each record as it is bound, and read by the analytics calls
     * when a tap happens.
     */
    private String projectID;

    /**
     * The field initializer for parentID runs after super(...) returns and before the constructor
     * body, so the value assigned here is the one that stays.
     */
    public RequirementAdapter(Context mContext, JSONArray mData, String parentID) {
        super(mContext, mData);
        this.parentID = parentID;
        this.mContext=mContext;
    }

    /**
     * Uses an empty parent ID.
     */
    public RequirementAdapter(Context mContext, JSONArray mData) {
        this(mContext, mData, "");
    }


    /**
     * Starts with an empty list that the paging requests fill.
     */
    public RequirementAdapter(Context mContext) {
        this(mContext, new JSONArray());
    }


    private String parentID = "";

    /**
     * Returns parent ID.
     *
     * @return parent ID.
     */
    public String getParentID() {
        return parentID;
    }

    /**
     * Set parent ID
     *
     * @param parentID
     */
    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    /**
     * Position 0 is always the header, so a list with n records shows n + 1 rows, and record k
     * sits at position k + 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return VIEW_TYPES.Header;
        else
            return VIEW_TYPES.Normal;
    }

    @Override
    public int getItemCount() {
        // the records and the header row before them; the subclasses' lists have no header
        return super.getItemCount() + (getClass() == RequirementAdapter.class ? 1 : 0);
    }

    /**
     * Unknown view types fall back to the card layout, so the method always returns a holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v;
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case VIEW_TYPES.Header: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.irx_row_header, parent, false);
                holder = new HeaderViewHolder(v);
                break;
            }
            case VIEW_TYPES.Normal: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.irx_row_requirement_list, parent, false);
                holder = new RequirementViewHolder(v);
                break;
            }
            default: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.irx_row_requirement_list, parent, false);
                holder = new RequirementViewHolder(v);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int index) {
        try {

            /*----- pagination start -----*/
            if (!isLoading() && shouldLoadMoreData(index)) {
                // Paging is driven from binding, so scrolling near the end asks for the next page.
                // The header is bound while the first page loads, so a fetch already running is
                // not started again.
                loadMoreData();
            }
            /*----- pagination end -----*/

            if (h instanceof HeaderViewHolder) {
                HeaderViewHolder vh = (HeaderViewHolder) h;
                vh.bindView(index);
                // Picks the wording from the shared count: 0 gives "no requirement", 1 gives the
                // singular, and 12 gives "We found 12 requirements in " plus the city name.
                if(APP.REQUIREMENT_COUNT==0)
                    vh.txtReqHeaderCount.setText("We found no requirement in "+APP.SEARCH_CITY_NAME);
                else if(APP.REQUIREMENT_COUNT==1)
                    vh.txtReqHeaderCount.setText("We found 1 requirement in "+APP.SEARCH_CITY_NAME);
                else
                    vh.txtReqHeaderCount.setText("We found "+APP.REQUIREMENT_COUNT+" requirements in "+APP.SEARCH_CITY_NAME);
            }
            else if (h instanceof RequirementViewHolder) {

                // position 0 is the header, so records are shifted by one
                final RequirementViewHolder RequirementViewHolder = (RequirementViewHolder) h;
                // Recycled holders may still carry the GONE visibilities from an earlier row, so
                // bindView makes those views visible again before this record decides.
                RequirementViewHolder.bindView(index-1);

                // optJSONObject returns null for an index past the end or for an element that is
                // not an object; in that case the card is left as it was.
                final JSONObject record = getList().optJSONObject(index-1);
                JSONObject jObjAgentDetail = null;
                JSONObject jObjLocationDetail = null;
                if (record != null) {
                    RequirementViewHolder.record = record;
                    String name = "";
                    String fb_url = "";

                    // Either sub-object may be missing, and every read below checks for null or
                    // uses an opt default.
                    jObjAgentDetail = record.optJSONObject("agent");
                    jObjLocationDetail = record.optJSONObject("location");

                    if (jObjAgentDetail != null) {
                        name = jObjAgentDetail.optString("contact_name", "");
                        // optString gives "" when status is missing, so a missing status hides the
                        // verified badge.
                        if (jObjAgentDetail.optString("status").equalsIgnoreCase("Verified")) {
                            RequirementViewHolder.txtVerify.setVisibility(View.VISIBLE);
                        } else
                            RequirementViewHolder.txtVerify.setVisibility(View.GONE);
                        // ID and _ID_ both store the agent's id, and mobile stores the agent's
                        // number, so anything that holds this card can use them.
                        RequirementViewHolder.ID = jObjAgentDetail.optString("id", "");
                        RequirementViewHolder._ID_ = jObjAgentDetail.optString("id", "");
                        RequirementViewHolder.mobile = jObjAgentDetail.optString("mobile_number", "");
                        // When ICPLUtils.isAny accepts the company name, the generic label "Real
                        // Estate Agent" is shown instead of the name.
                        if(ICPLUtils.isAny(jObjAgentDetail.optString("company_name","")))
                            RequirementViewHolder.txtCompanyName.setText("Real Estate Agent");
                        else
                            RequirementViewHolder.txtCompanyName.setText(jObjAgentDetail.optString("company_name", "Real Estate Agent"));

                        fb_url = jObjAgentDetail.optString("photo_url", "");
                    }
                    // The avatar letter is the first character of the contact name, or "X" when
                    // there is no name.
                    String nameChar = "X";
                    if (name.length() > 0) {
                        nameChar = name.substring(0, 1);
                    }

                    if (!IRXUtils.isStringNullOrEmpty(fb_url)) {
                        // nameChar is reassigned above, so the anonymous Callback needs this final
                        // copy in order to capture it.
                        final String s = nameChar;
                        // If the photo fails to load, onError replaces it with a 100x100 tile
                        // showing the upper-cased letter on a random material colour.
                        Picasso.with(APP.getContext()).load(fb_url).fit().placeholder(R.color.irx_bg_grey).into(RequirementViewHolder.imgFB, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                RequirementViewHolder.imgFB.setImageDrawable(TextDrawable.builder().beginConfig().bold().width(100).height(100).toUpperCase().endConfig().buildRoundRect(s, ColorGenerator.MATERIAL.getRandomColor(), 0));
                            }
                        });

                    } else {
                        // Cancels any Picasso load still running for this recycled ImageView, so
                        // an earlier row's photo cannot arrive after the letter tile has been set.
                        Picasso.with(APP.getContext()).cancelRequest(RequirementViewHolder.imgFB);
                        RequirementViewHolder.imgFB.setImageDrawable(TextDrawable.builder().beginConfig().bold().width(100).height(100).toUpperCase().endConfig().buildRoundRect(nameChar, ColorGenerator.MATERIAL.getRandomColor(), 0));
                    }


                    RequirementViewHolder.txtContactName.setText(name);
                    // A missing or empty created_time leaves the text blank; a missing title falls
                    // back to "Property Description".
                    RequirementViewHolder.txtText0.setText(!IRXUtils.isStringNullOrEmpty(record.optString("created_time","")) ? record.optString("created_time","") : "");
                    RequirementViewHolder.txtText1.setText(!IRXUtils.isStringNullOrEmpty(record.optString("title")) ? record.optString("title") : "Property Description");

                    // A project name, when present, is bolded and followed by ", " so it can be
                    // put in front of the location for Html.fromHtml; for example, a project P in
                    // location L renders as bold "P" followed by ", L".
                    JSONObject jsonObjectProject = record.optJSONObject("project");
                    String projectName="";
                    if(jsonObjectProject!=null){
                        projectName=jsonObjectProject.optString("name");
                        // The literal string "null" from the server counts as no project name.
                        if(!TextUtils.isEmpty(projectName)&& !projectName.equalsIgnoreCase("null")){
                            projectName="<b>"+projectName+"</b>, ";
                        } else {
                            projectName="";
                        }
                    }

                    // Without a location object the whole line is hidden, even when a project name
                    // exists.
                    if (jObjLocationDetail != null)
                        RequirementViewHolder.txtText2.setText(Html.fromHtml(projectName+jObjLocationDetail.optString("name", "")));
                    else
                        RequirementViewHolder.txtText2.setVisibility(View.GONE);
                    RequirementViewHolder.txtCategory.setText(record.optString("category", ""));
                    // The category text is set but then always hidden.
                    RequirementViewHolder.txtCategory.setVisibility(View.GONE);
                    // Builds the prefix for the "required for" line; a location L with sub_cat F
                    // gives "L, F ", and the type phrase is then appended.
                    String dynamicTitle="";
                    if(jObjLocationDetail!=null)
                        dynamicTitle=jObjLocationDetail.optString("name", "");
                    if(!IRXUtils.isStringNullOrEmpty(dynamicTitle))
                        dynamicTitle=dynamicTitle+", ";
                    else
                        dynamicTitle="";
                    dynamicTitle=dynamicTitle+record.optString("sub_cat","")+" ";
                    // When both location and sub_cat are empty, the prefix " " trims to empty, so
                    // only the type phrase is shown.
                    if(IRXUtils.isStringNullOrEmpty(dynamicTitle.trim()))
                        dynamicTitle="";

                    // type is compared case-insensitively with the buy, sell and rent string
                    // resources; any other type leaves txtRequiredFor untouched.
                    if (record.optString("type").equalsIgnoreCase(getContext().getResources().getString(R.string.buy)))
                        RequirementViewHolder.txtRequiredFor.setText(dynamicTitle+getContext().getResources().getString(R.string.to_buy));
                    else if (record.optString("type").equalsIgnoreCase(getContext().getResources().getString(R.string.sell)))
                        RequirementViewHolder.txtRequiredFor.setText(dynamicTitle+getContext().getResources().getString(R.string.to_sell));
                    else if (record.optString("type").equalsIgnoreCase(getContext().getResources().getString(R.string.rent)))
                        RequirementViewHolder.txtRequiredFor.setText(dynamicTitle+getContext().getResources().getString(R.string.for_a_rent));

                    // The rupee symbol is always shown; a missing budget leaves only the symbol
                    // and a space.
                    RequirementViewHolder.txtPrice.setText(mContext.getResources().getString(R.string.rupee_symbol) + " " + record.optString("budget", ""));
                    // An empty sys_id or the literal "null" displays "ID: N/A".
                    projectID=record.optString("sys_id", "");
                    if(!projectID.equals("null") && !projectID.isEmpty()){
                        RequirementViewHolder.project_id.setText("ID: " + projectID);

                    }else{
                        RequirementViewHolder.project_id.setText("ID: N/A");
                    }
                    // Only the literal "null" shows "On Request"; a missing key shows an empty
                    // area.
                    if(record.optString("super_area").equalsIgnoreCase("null"))
                        RequirementViewHolder.txtArea.setText("On Request");
                    else
                        RequirementViewHolder.txtArea.setText(record.optString("super_area"));

                    // A record counts as a favourite when fav_id is neither empty nor "0"; this
                    // only chooses the star icon shown at bind time.
                    final boolean isFav = !IRXUtils.isStringNullOrEmpty(record.optString("fav_id", "")) && !"0".equals(record.optString("fav_id", ""));

                    if (isFav)
                        RequirementViewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_selector_bg_selected_blue_star_icon, 0, 0, 0);
                    else
                        RequirementViewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_selector_bg_unselected_blue_star_icon, 0, 0, 0);

                    RequirementViewHolder.layout.setOnClickListener(v -> {
                    });
                    // The photo and the agent container both report the whole record to the same
                    // imgClicked callback.
                    RequirementViewHolder.imgFB.setOnClickListener(v -> getOnImgClickListener().imgClicked(record));
                    RequirementViewHolder.rlAgentContainer.setOnClickListener(v -> getOnImgClickListener().imgClicked(record));


                    RequirementViewHolder.imgCall.setOnClickListener(v -> {

                        getOnImgClickListener().imgCallClicked(record.optJSONObject("agent"));
                        AnalyticsHelper.logEvent(RequirementAdapter.class.getSimpleName(), "Requirement","Req call", projectID);
                    });

                    RequirementViewHolder.imgChat.setOnClickListener(v -> {
                        getOnImgClickListener().imgChatClicked(record);
                        AnalyticsHelper.logEvent(RequirementAdapter.class.getSimpleName(),"Requirement", "Req chat", projectID);
                    });

                    RequirementViewHolder.imgShare.setOnClickListener(v -> {

                        getOnImgClickListener().imgShareClicked(record);
                        AnalyticsHelper.logEvent(RequirementAdapter.class.getSimpleName(), "Requirement","Req Share", projectID);


                    });

                    // A copy that never changes is needed for the lambda to capture, and the empty
                    // object replaces null so the id lookups below cannot fail.
                    JSONObject finalJObjAgentDetail = jObjAgentDetail != null ? jObjAgentDetail : new JSONObject();
                    RequirementViewHolder.imgInterested.setOnClickListener(v -> {
                        // When the agent id matches the signed-in APP.ID, the record is the user's
                        // own post; a toast is shown and no request is made.
                        if (finalJObjAgentDetail.optString("id", "").equalsIgnoreCase(APP.ID))
                            Toast.makeText(APP.getContext(), R.string.my_own_posted_requirement, Toast.LENGTH_SHORT).show();
                        else {
                            // Runs for both add and remove; the server's fav_id decides which one
                            // happened.
                            Response.Listener<JSONObject> listener = o -> {
                                if (MainActivity.getInstance() != null)
                                    MainActivity.getInstance().stopSppiner();

                                // A missing fav_id defaults to "0", which is read as removed.
                                String favId = o.optJSONObject("response").optJSONObject("data").optString("fav_id", "0");
                                boolean interest = !(TextUtils.isEmpty(favId) || "0".equals(favId));
                                // Writes the new fav_id into the shared record so the next tap and
                                // later binds of this row see the new state.
                                IRXUtils.putOpt(record, "fav_id", favId);

                                if (interest) {
                                    RequirementViewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_star_blue_filled, 0, 0, 0);
                                AnalyticsHelper.logEvent(RequirementAdapter.class.getSimpleName(), "Requirement","Req Add Fav", projectID);

                                }
                                else {

                                    RequirementViewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_star_blue_outline, 0, 0, 0);
                                AnalyticsHelper.logEvent(RequirementAdapter.class.getSimpleName(), "Requirement","Req Remove Fav", projectID);
                                }


                                // Starts with the "added" message and switches to "removed" when
                                // interest is false.
                                msg = APP.getContext().getResources().getString(R.string.requirement_added_to_fav);
                                if (!interest) {
                                    msg = APP.getContext().getResources().getString(R.string.requirement_removed_from_fav);
                                }
                                Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();
                            };
                            // The error message is shown in a dialog only when a base activity
                            // instance exists; otherwise the failure is silent.
                            Response.ErrorListener errorListener = error -> {
                                if (IRXBaseActivity.getInstance() != null)
                                    new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
                            };
                            // Recomputed from the record at tap time instead of using isFav,
                            // because earlier taps may have changed fav_id through the listener.
                            final boolean isFavourite = !IRXUtils.isStringNullOrEmpty(record.optString("fav_id", "")) && !"0".equals(record.optString("fav_id", ""));
                            if (isFavourite) {
                                // Only removal asks for confirmation; adding sends the request
                                // straight away.
                                final AlertDialog.Builder builder = new AlertDialog.Builder(RequirementFragment.getInstance().getActivity());
                                builder.setTitle("Confirm");
                                builder.setMessage("Do you want to remove this requirement from your list of favourites? " + finalJObjAgentDetail.optString("contact_name", ""))
                                        .setPositiveButton("Yes", (dialog, which) -> {
                                            if (MainActivity.getInstance() != null)
                                                MainActivity.getInstance().startSppiner();
                                            // In this branch isFavourite is true, so the request
                                            // always carries the record's fav_id.
                                            AddToFavouriteRequest data = new AddToFavouriteRequest(isFavourite, !isFavourite ? record.optString("id", "") : record.optString("fav_id", ""), "2");
                                            IProcess.addToFavourite(listener, errorListener, data);
                                        }).setNegativeButton("No", null);
                                // The dialog must be created before its window attributes are
                                // reachable, and the animation is set before show() so that it
                                // applies.
                                dialog = builder.create();
                                dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                dialog.show();
                            } else {
                                if (MainActivity.getInstance() != null)
                                    MainActivity.getInstance().startSppiner();
                                // Here isFavourite is false, so the request carries the record's
                                // id.
                                AddToFavouriteRequest data = new AddToFavouriteRequest(isFavourite, !isFavourite ? record.optString("id", "") : record.optString("fav_id", ""), "2");
                                IProcess.addToFavourite(listener, errorListener, data);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception while binding is printed and swallowed, so a bad record leaves a
            // partly filled card instead of crashing the list.
            e.printStackTrace();
        }
    }


    /**
     * Delegates straight to the base refresh.
     */
    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * The header and normal view type values that getItemViewType and onCreateViewHolder switch
     * on.
     */
    private class VIEW_TYPES {
        public static final int Header = 1;
        public static final int Normal = 2;
    }

    /**
     * Looks up each view once when the holder is created, so binding only sets text, drawables and
     * listeners.
     */
    public static class RequirementViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public RelativeLayout rlAgentContainer;
        public TextView txtContactName, txtCompanyName, txtText1, txtText2, txtRequiredFor, txtCategory, txtPrice, txtArea, txtText0, project_id;
        public ImageView imgFB;
        public TextView imgCall, imgChat, imgShare, imgInterested, txtVerify;

        /**
         * The record and the agent id and mobile from the last bind, stored on the holder.
         */
        public JSONObject record;
        public String ID;
        public String parent_ID_;
        public String _ID_;
        public String mobile;
        public TextView address;

        /**
         * Each cast has to match the widget type in irx_row_requirement_list; a mismatch throws
         * ClassCastException when the holder is created.
         */
        public RequirementViewHolder(View itemView) {
            super(itemView);

            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            rlAgentContainer = (RelativeLayout) itemView.findViewById(R.id.rl_img_part);
            txtContactName = (TextView) itemView.findViewById(R.id.group_name);
            txtCompanyName = (TextView) itemView.findViewById(R.id.location_name);
            txtText0 = (TextView) itemView.findViewById(R.id.text0);
            txtText1 = (TextView) itemView.findViewById(R.id.text1);
            txtText2 = (TextView) itemView.findViewById(R.id.text2);
            txtCategory = (TextView) itemView.findViewById(R.id.txv_category);
            txtRequiredFor = (TextView) itemView.findViewById(R.id.txv_buy_sell_type);
            txtPrice = (TextView) itemView.findViewById(R.id.price);
            txtArea = (TextView) itemView.findViewById(R.id.area);
            project_id = (TextView) itemView.findViewById(R.id.project_id);
            imgFB = (ImageView) itemView.findViewById(R.id.imgFB);
            imgCall = (TextView) itemView.findViewById(R.id.imgCall);
            imgChat = (TextView) itemView.findViewById(R.id.imgChat);
            imgShare = (TextView) itemView.findViewById(R.id.iv_share);
            imgInterested = (TextView) itemView.findViewById(R.id.imgInterested);
            txtVerify = (TextView) itemView.findViewById(R.id.txv_verify);
        }

        /**
         * The index is not used; the method only restores visibilities that an earlier bind may
         * have set to GONE.
         */
        public void bindView(int index) {
            txtVerify.setVisibility(View.VISIBLE);
            txtText2.setVisibility(View.VISIBLE);
            txtCategory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An inner class, so each header holder keeps a reference to its adapter.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView  txtReqHeaderCount;


        public HeaderViewHolder(View v) {
            super(v);
            txtReqHeaderCount = (TextView) v.findViewById(R.id.list_header_count);

        }

        /**
         * Does nothing; the header text is set in onBindViewHolder.
         */
        public void bindView(int index) {
        }
    }

    /**
     * Shows the progress bar and hides the zero-result view before the request, since the result
     * comes back later through onResponse.
     */
    @Override
    public void loadMoreData() {
        if (getProgressBar() != null)
            getProgressBar().setVisibility(View.VISIBLE);
        if (getZeroResultView() != null)
            getZeroResultView().setVisibility(View.GONE);

        // Set before the request goes out, so binds that happen while it is running do not start a
        // second load.
        setLoading(true);
        //Load more data code here
        Search search = AppData.getSearch(APP.MODULE.REQUIREMENT.name());

        // Pages advance by 15 records; a saved start of 0 becomes 15, and then 30 on the next
        // load.
        search.setStart(search.getStart() + 15);
        AppData.setSearch(APP.MODULE.REQUIREMENT.name(), search);
        // This adapter is passed in both callback positions, so the page ends up in onResponse or
        // onErrorResponse below.
        IProcess.getRequirementList_(RequirementAdapter.this, this, "", APP.MODULE.REQUIREMENT);

    }

    /**
     * Stops the global spinner first, whatever the response contains.
     */
    @Override
    public void onResponse(JSONObject response) {
        if(MainActivity.getInstance()!=null)
            MainActivity.getInstance().stopSppiner();
        try {
            // getJSONObject throws when "response" or "data" is missing; the catch keeps the old
            // count and the base class still gets the response.
            JSONObject mObjResponse = response.getJSONObject("response");
            JSONObject mObjData = mObjResponse.getJSONObject("data");

            // The total is updated only when a paginator with a "total" field is present.
            // Otherwise the previous count stays. Only the REQUIREMENT list's total is the
            // header's count, not the lists of the subclasses.
            if (getClass() == RequirementAdapter.class && mObjData.has("paginator") && mObjData.optJSONObject("paginator") != null) {
                if (mObjData.optJSONObject("paginator").has("total")) {
                    // For example, a paginator of {"total": 42} sets the count to 42, which the
                    // header shows the next time it is bound; a total that is not an int reads as
                    // 0.
                    APP.REQUIREMENT_COUNT = mObjData.optJSONObject("paginator").optInt("total", 0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the count update whether or not parsing succeeded.
        super.onResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        super.onErrorResponse(error);
    }

    /**
     * Builds a summary object from capitalised keys, separate from the lower-case server fields
     * used in binding.
     */
    public JSONObject getObject(JSONObject obj) {
        JSONObject o = new JSONObject();
        try {
            // Budget and area are included only when both are non-empty: Text1 "T", Text2 "L",
            // Budget "B" and Area "A" give "T in L, INR B | A"; if either is empty the result is
            // just "T in L".
            if (obj.optString("Budget", "").equals("") || obj.optString("Area", "").equals("")) {
                o.put("Title", obj.optString("Text1", "") + " in " + obj.optString("Text2", ""));
            } else {
                o.put("Title", obj.optString("Text1", "") + " in " + obj.optString("Text2", "") + ", INR " + obj.optString("Budget", "") + " | " + obj.optString("Area", ""));
            }
            // Missing ID or ContactID are stored as empty strings.
            o.put("REQUIREMENT_ID", obj.optString("ID", ""));
            o.put("AGENT_ID", obj.optString("ContactID", ""));
        } catch (JSONException e) {
        }
        // If put throws, the exception is ignored and the object is returned with whatever keys
        // were already added.
        return o;
    }

}
