/*
 * Binds each favourite-requirement record from the adapter's JSON list into a reused list row
 * showing the agent's name, photo or initial avatar, title, project and location, requirement
 * type, budget, area and id, plus a star for favourite state. getView fills a cached
 * RequirementViewHolder and gives each button a handler that passes the record, or its agent, to
 * the listener from getOnImgClickListener. A star tap either confirms removal in a dialog or sends
 * an add request at once. One shared response listener then rewrites the record's fav_id, swaps
 * the icon, shows a toast and notifies the listener. loadMoreData advances the stored search
 * offset by 15 before fetching.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.common.gui.IrxMyFavoritesRequirementFragment;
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

public class IRXMyFavRequirementAdapter extends IRecordAdapter {
    /**
     * Toast text chosen by the favourite response listener: the added or the removed string,
     * depending on the returned fav_id.
     */
    private String msg;
    /**
     * Rebuilt on every star tap for a record that is already a favourite; it holds only the latest
     * confirmation dialog.
     */
    private AlertDialog dialog;
    /**
     * Starts as an empty string. It is set through the three-argument constructor or setParentID
     * and read only by getParentID in this class.
     */
    private String parentID = "";
    /**
     * Overwritten with the sys_id of each record as it is bound, and read when a favourite
     * response is logged to analytics.
     */
    private String projectID;
    /**
     * The same context handed to the superclass; here it is only used to read the rupee symbol
     * string.
     */
    private Context mContext;

    /**
     * Starts with an empty data list and an empty parent id. Both shorter constructors chain down
     * to the three-argument one.
     */
    public IRXMyFavRequirementAdapter(Context context) {
        this(context, new JSONArray());

    }

    public IRXMyFavRequirementAdapter(Context context, JSONArray data) {
        this(context, data, "");
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public IRXMyFavRequirementAdapter(Context context, JSONArray data, String parentID) {
        super(context, data);
        this.parentID = parentID;
        mContext = context;
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups. ID, _ID_ and
     * mobile are copied from the bound record's agent object.
     */
    public static class RequirementViewHolder {
        public TextView txtContactName;
        public TextView txtText0;
        public TextView txtText1;
        public TextView txtText2;
        public TextView txtPrice;
        public TextView txtArea;
        public TextView txtCompanyName;
        public TextView txtVerify;
        public TextView txtCategory;
        public TextView txtRequiredFor;
        public TextView imgCall;
        public ImageView imgFB;
        public TextView imgChat;
        public TextView imgShare;
        public TextView imgInterested;
        public TextView address;
        /**
         * The record most recently bound into this row.
         */
        public JSONObject record;
        public LinearLayout layout;
        public RelativeLayout rlAgentContainer;

        public String ID;

        /**
         * Holds the same agent id as ID.
         */
        public String _ID_;

        public String parent_ID;
        public String parent_ID_;
        public TextView agent_requirment_type;
        public TextView project_id;
        public String mobile;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        RequirementViewHolder viewHolder;
        // The more-data check runs before the row is bound, whenever any position is requested;
        // shouldLoadMoreData in the base class decides when to trigger.
        if (shouldLoadMoreData(position)) loadMoreData();
        // A new row inflates the layout and stores its holder as the view tag; a recycled row
        // takes the holder back from the tag.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.irx_row_requirement_list, null);
            viewHolder = new RequirementViewHolder();
            viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
            viewHolder.rlAgentContainer = (RelativeLayout) view.findViewById(R.id.rl_img_part);
            viewHolder.txtContactName = (TextView) view.findViewById(R.id.group_name);
            viewHolder.txtCompanyName = (TextView) view.findViewById(R.id.location_name);
            viewHolder.txtText0 = (TextView) view.findViewById(R.id.text0);
            viewHolder.txtText1 = (TextView) view.findViewById(R.id.text1);
            viewHolder.txtText2 = (TextView) view.findViewById(R.id.text2);
            viewHolder.txtCategory = (TextView) view.findViewById(R.id.txv_category);
            viewHolder.txtRequiredFor = (TextView) view.findViewById(R.id.txv_buy_sell_type);
            viewHolder.txtPrice = (TextView) view.findViewById(R.id.price);
            viewHolder.txtArea = (TextView) view.findViewById(R.id.area);
            viewHolder.imgFB = (ImageView) view.findViewById(R.id.imgFB);
            viewHolder.imgCall = (TextView) view.findViewById(R.id.imgCall);
            viewHolder.imgChat = (TextView) view.findViewById(R.id.imgChat);
            viewHolder.imgShare = (TextView) view.findViewById(R.id.iv_share);
            viewHolder.imgInterested = (TextView) view.findViewById(R.id.imgInterested);
            viewHolder.txtVerify = (TextView) view.findViewById(R.id.txv_verify);
            viewHolder.project_id = (TextView) view.findViewById(R.id.project_id);
            // Visibility is reset on both paths because an earlier record bound to this row may
            // have hidden these views.
            viewHolder.txtText2.setVisibility(View.VISIBLE);
            viewHolder.txtVerify.setVisibility(View.VISIBLE);
            viewHolder.txtCategory.setVisibility(View.VISIBLE);
            view.setTag(viewHolder);
        } else {
            viewHolder = (RequirementViewHolder) view.getTag();
            viewHolder.txtText2.setVisibility(View.VISIBLE);
            viewHolder.txtVerify.setVisibility(View.VISIBLE);
            viewHolder.txtCategory.setVisibility(View.VISIBLE);
        }
        // A final reference for the anonymous Picasso and favourite callbacks to use.
        final RequirementViewHolder holder = viewHolder;
        // optJSONObject gives null for a missing or non-object entry, and the row is then returned
        // with its old contents.
        final JSONObject record = getList().optJSONObject(position);
        if (record != null) {
            viewHolder.record = record;
            getObject(record);
            JSONObject jObjAgentDetail = record.optJSONObject("agent");
            String contactName = "";
            String photoURL = "";
            if (jObjAgentDetail != null) {
                contactName = jObjAgentDetail.optString("contact_name", "");
                // The verified badge shows only when the agent status equals "Verified", ignoring
                // case.
                viewHolder.txtVerify.setVisibility(jObjAgentDetail.optString("status").equalsIgnoreCase("Verified") ? View.VISIBLE : View.GONE);
                viewHolder.ID = jObjAgentDetail.optString("id", "");
                viewHolder._ID_ = jObjAgentDetail.optString("id", "");
                viewHolder.mobile = jObjAgentDetail.optString("mobile_number", "");
                // When ICPLUtils.isAny accepts the company name, the fixed text "Real Estate
                // Agent" is shown in its place.
                if (ICPLUtils.isAny(jObjAgentDetail.optString("company_name", ""))) {
                    viewHolder.txtCompanyName.setText("Real Estate Agent");
                } else {
                    viewHolder.txtCompanyName.setText(jObjAgentDetail.optString("company_name", "Real Estate Agent"));
                }
                photoURL = jObjAgentDetail.optString("photo_url");
            }
            // The avatar letter is the first character of the contact name, or "X" when there is
            // no agent or the name is empty. For example, a name starting with "k" gives "K" after
            // toUpperCase in the drawable.
            String initial = "X";
            if (contactName.length() > 0)
                initial = contactName.substring(0, 1);
            // When there is a photo URL, Picasso loads it into imgFB over a grey placeholder. If
            // the load fails, the callback draws the initial avatar instead.
            if (!IRXUtils.isStringNullOrEmpty(photoURL)) {
                // Copied to a final local so the anonymous callback can capture it; initial itself
                // is reassigned and cannot be captured.
                final String fallbackInitial = initial;
                Picasso.with(APP.getContext())
                        .load(photoURL)
                        .fit()
                        .placeholder(R.color.irx_bg_grey)
                        .into(viewHolder.imgFB, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                holder.imgFB.setImageDrawable(TextDrawable.builder()
                                        .beginConfig()
                                        .bold()
                                        .width(100)  // width in px
                                        .height(100) // height in px
                                        .toUpperCase()
                                        .endConfig()
                                        .buildRoundRect(fallbackInitial, ColorGenerator.MATERIAL.getRandomColor(), 0));
                            }
                        });

            } else {
                // Cancelling the pending load stops an earlier record's photo from landing in this
                // recycled ImageView after the initial avatar is drawn.
                Picasso.with(APP.getContext()).cancelRequest(viewHolder.imgFB);
                viewHolder.imgFB.setImageDrawable(TextDrawable.builder()
                        .beginConfig()
                        .bold()
                        .width(100)  // width in px
                        .height(100) // height in px
                        .toUpperCase()
                        .endConfig()
                        .buildRoundRect(initial, ColorGenerator.MATERIAL.getRandomColor(), 0));
            }
            viewHolder.txtContactName.setText(contactName);
            String createdDate = record.optString("created_time", "");
            // created_time is shown as given; when it is missing or empty the field is cleared.
            viewHolder.txtText0.setText(IRXUtils.isStringNullOrEmpty(record.optString("created_time", "")) ? "" : createdDate);
            // Falls back to "Property Description" when the record has no title.
            String propertyTitle = "Property Description";
            if (!IRXUtils.isStringNullOrEmpty(record.optString("title")))
                propertyTitle = record.optString("title");

            viewHolder.txtText1.setText(propertyTitle);
            JSONObject projectObjectDetail = record.optJSONObject("project");
            String projectName = "";
            if (projectObjectDetail != null) {
                projectName = projectObjectDetail.optString("name");
                // For example, project "Palm Grove" becomes "<b>Palm Grove</b>, " and is placed in
                // front of the location name; Html.fromHtml then renders it in bold. An empty or
                // literal "null" name adds nothing.
                if (!TextUtils.isEmpty(projectName) && !projectName.equalsIgnoreCase("null")) {
                    projectName = "<b>" + projectName + "</b>, ";
                } else {
                    projectName = "";
                }
            }
            JSONObject jObjLocationDetail = record.optJSONObject("location");
            if (jObjLocationDetail != null) {
                // Html.fromHtml renders the bold project prefix. Without a location object the
                // line is hidden, and the project name is dropped with it.
                viewHolder.txtText2.setText(Html.fromHtml((projectName + jObjLocationDetail.optString("name", ""))));
            } else {
                viewHolder.txtText2.setVisibility(View.GONE);
            }
            // This value is replaced a few lines below by the check for a literal "null"
            // super_area.
            viewHolder.txtArea.setText(record.optString("super_area", ""));
            viewHolder.txtCategory.setText(record.optString("category", ""));
            // The category text is set but the view is then hidden, so it never shows in this
            // list.
            viewHolder.txtCategory.setVisibility(View.GONE);

            // For example, location "Sector 5" with sub_cat "Flat" builds "Sector 5, Flat ", and
            // the type phrase is appended after it. With neither value present the text is a
            // single space, which trims to empty and is cleared.
            String locationText = "";
            if (jObjLocationDetail != null)
                locationText = jObjLocationDetail.optString("name", "");

            if (!IRXUtils.isStringNullOrEmpty(locationText)) {
                locationText = locationText + ", ";
            } else {
                locationText = "";
            }
            locationText += record.optString("sub_cat", "") + " ";
            if (IRXUtils.isStringNullOrEmpty(locationText.trim())) {
                locationText = "";
            }
            // type is matched case-insensitively against the buy, sell and rent strings. Any other
            // type leaves txtRequiredFor unchanged.
            if (record.optString("type").equalsIgnoreCase(getContext().getResources().getString(R.string.buy))) {
                viewHolder.txtRequiredFor.setText(locationText + getContext().getResources().getString(R.string.to_buy));
            } else if (record.optString("type").equalsIgnoreCase(getContext().getResources().getString(R.string.sell))) {
                viewHolder.txtRequiredFor.setText(locationText + getContext().getResources().getString(R.string.to_sell));
            } else if (record.optString("type").equalsIgnoreCase(getContext().getResources().getString(R.string.rent))) {
                viewHolder.txtRequiredFor.setText(locationText + getContext().getResources().getString(R.string.for_a_rent));
            }

            // The budget is prefixed with the rupee symbol and a space, so a missing budget shows
            // only the symbol.
            viewHolder.txtPrice.setText(mContext.getResources().getString(R.string.rupee_symbol) + " " + record.optString("budget", ""));
            // A sys_id that is empty or the literal "null" is shown as "ID: N/A".
            projectID = record.optString("sys_id", "");
            if (projectID.equals("null") || projectID.isEmpty()) {
                viewHolder.project_id.setText("ID: N/A");
            } else {
                viewHolder.project_id.setText("ID: " + projectID);
            }

            // A literal "null" super_area is shown as "On Request".
            if (record.optString("super_area").equalsIgnoreCase("null")) {
                viewHolder.txtArea.setText("On Request");
            } else {
                viewHolder.txtArea.setText(record.optString("super_area"));
            }
            // A record counts as a favourite when fav_id is empty or anything other than "0". Only
            // an explicit "0" shows the unselected star.
            boolean isFav = IRXUtils.isStringNullOrEmpty(record.optString("fav_id", "")) || !"0".equals(record.optString("fav_id", ""));
            if (isFav) {
                viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_selector_bg_selected_blue_star_icon, 0, 0, 0);
            } else {
                viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_selector_bg_unselected_blue_star_icon, 0, 0, 0);
            }
            // Setting a listener makes the layout clickable, so taps on the row body are handled
            // here and do nothing.
            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The photo and the agent container both pass the whole record to imgClicked.
            viewHolder.imgFB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getOnImgClickListener().imgClicked(record);
                }
            });
            viewHolder.rlAgentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getOnImgClickListener().imgClicked(record);
                }
            });

            viewHolder.imgCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the agent object is passed here, and it is null when the record has no
                    // agent.
                    getOnImgClickListener().imgCallClicked(record.optJSONObject("agent"));
                }
            });

            viewHolder.imgChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getOnImgClickListener().imgChatClicked(record);
                }
            });

            viewHolder.imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getOnImgClickListener().imgShareClicked(record);
                }
            });

            viewHolder.imgInterested.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new listener is built for each tap, capturing this row's record and
                    // holder.
                    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (IRXBaseActivity.getInstance() != null) {
                                IRXBaseActivity.getInstance().stopSppiner();
                            }
                            // The expected response shape is response.data.fav_id, with "0" used
                            // when fav_id is absent.
                            final JSONObject data = response.optJSONObject("response");
                            final String favID = data.optJSONObject("data").optString("fav_id", "0");
                            // For example, a returned fav_id of "57" fills the star and logs an
                            // add; "0" empties the star and logs a removal.
                            boolean isFavorite = !TextUtils.isEmpty(favID) && !"0".equals(favID);
                            // Writing fav_id back into the record keeps the next bind and the next
                            // star tap in step with the server's answer.
                            IRXUtils.putOpt(record, "fav_id", favID);
                            if (isFavorite) {
                                holder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_star_blue_filled, 0, 0, 0);
                                AnalyticsHelper.logEvent(IRXMyFavPropertyAdapter.class.getSimpleName(), "Property", "Prop Add Fav", projectID);
                            } else {
                                holder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_star_blue_outline, 0, 0, 0);
                                AnalyticsHelper.logEvent(IRXMyFavPropertyAdapter.class.getSimpleName(), "Property", "Prop Remove Fav", projectID);
                            }

                            msg = APP.getContext().getResources().getString(R.string.requirement_added_to_fav);
                            if (!isFavorite) {
                                msg = APP.getContext().getResources().getString(R.string.requirement_removed_from_fav);
                            }
                            Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();
                            // The listener is notified only after the icon, record and toast have
                            // been updated.
                            getOnImgClickListener().imgFavClicked();
                        }
                    };

                    // Stops the spinner and, when a base activity instance exists, shows the
                    // Volley error message in a dialog titled "IRX".
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (IRXBaseActivity.getInstance() != null) {
                                IRXBaseActivity.getInstance().stopSppiner();
                            }
                            if (IRXBaseActivity.getInstance() != null)
                                new IDialogBox(IRXBaseActivity.getInstance(), "IRX",
                                        error.getMessage());
                        }
                    };

                    // Re-read when the star is tapped, because an earlier response may have
                    // changed fav_id since the row was bound.
                    boolean isFav = IRXUtils.isStringNullOrEmpty(record.optString("fav_id", "")) || !"0".equals(record.optString("fav_id", ""));
                    if (isFav) {
                        // The dialog is built on the favourite requirements fragment's activity,
                        // so that fragment must have an instance and be attached when this is
                        // clicked.
                        AlertDialog.Builder builder = new AlertDialog.Builder(IrxMyFavoritesRequirementFragment.getInstance().getActivity());
                        builder.setTitle("Confirm");
                        // The agent's contact name is appended to the question when the record has
                        // an agent.
                        builder.setMessage("Do you want to remove this requirement from your list of favourites? " + (record.optJSONObject("agent") != null ? record.optJSONObject("agent").optString("contact_name", "") : ""));
                        // A final copy for the inner dialog listener to capture.
                        final boolean isFavorite = isFav;
                        builder.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // isFavorite is always true on this path, so the request
                                        // carries fav_id rather than the record id. The "2"
                                        // matches the value loadMoreData passes to
                                        // getFavouriteList.
                                        AddToFavouriteRequest data = new AddToFavouriteRequest(isFavorite, !isFavorite ? record.optString("id", "") : record.optString("fav_id", ""), "2");
                                        IProcess.addToFavourite(listener, errorListener, data);
                                        // The spinner starts after the request is queued; both the
                                        // response and error listeners stop it.
                                        if (IRXBaseActivity.getInstance() != null)
                                            IRXBaseActivity.getInstance().startSppiner();
                                    }
                                }).setNegativeButton("No", null);
                        dialog = builder.create();
                        // The animation style is set on the window attributes after create and
                        // before show.
                        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                        dialog.show();

                    } else {
                        // On this add path isFav is false, so the request carries the record's id.
                        AddToFavouriteRequest data = new AddToFavouriteRequest(isFav, !isFav ? record.optString("id", "") : record.optString("fav_id", ""), "2");
                        IProcess.addToFavourite(listener, errorListener, data);
                        if (IRXBaseActivity.getInstance() != null)
                            IRXBaseActivity.getInstance().startSppiner();
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void loadMoreData() {
        // Shows progress and hides the zero-result view, then marks the adapter as loading before
        // the request goes out.
        if (getProgressBar() != null)
            getProgressBar().setVisibility(View.VISIBLE);

        if (getZeroResultView() != null) {
            getZeroResultView().setVisibility(View.GONE);
        }
        setLoading(true);
        Search search = AppData.getSearch(APP.MODULE.FAV_REQUIREMENT.name());
        // For example, a stored start of 30 becomes 45 and is saved back under the FAV_REQUIREMENT
        // key before the fetch.
        search.setStart(search.getStart() + 15);
        AppData.setSearch(APP.MODULE.FAV_REQUIREMENT.name(), search);
        // This adapter acts as both the response and the error listener for the page request.
        IProcess.getFavouriteList(this, this, "2", APP.MODULE.FAV_REQUIREMENT);
    }

    @Override
    public void onResponse(JSONObject response) {
        super.onResponse(response);
    }

    /**
     * Builds a summary object with Title, REQUIREMENT_ID and AGENT_ID from capitalised keys. For
     * example, Text1 "Flat", Text2 "Sector 5", Budget "50 L" and Area "900 sqft" give the title
     * "Flat in Sector 5, INR 50 L | 900 sqft".
     */
    public JSONObject getObject(JSONObject json) {
        JSONObject jsonObject = new JSONObject();
        try {
            // If either Budget or Area is empty, only "Text1 in Text2" is kept; missing keys read
            // as empty, which can leave " in ".
            if (json.optString("Budget", "").equals("") || json.optString("Area", "").equals("")) {
                jsonObject.put("Title", json.optString("Text1", "") + " " + "in" + " " + json.optString("Text2", ""));
            } else {
                jsonObject.put("Title", json.optString("Text1", "") + " " + "in" + " " + json.optString("Text2", "") + ", INR " + json.optString("Budget", "") + " | " + json.optString("Area", ""));
            }
            jsonObject.put("REQUIREMENT_ID", json.optString("ID", ""));
            jsonObject.put("AGENT_ID", json.optString("ContactID", ""));

        } catch (JSONException e) {

        }
        // If put throws, the object is returned holding only the keys added before the failure.
        return jsonObject;
    }
}
