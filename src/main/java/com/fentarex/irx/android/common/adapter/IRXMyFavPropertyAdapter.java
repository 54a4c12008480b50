/*
 * Shows a paged list of favourite-property JSON records in a RecyclerView, one row layout per
 * record. Each bind fills the row from the record's agent, location and project objects and loads
 * the agent and property photos with Picasso, falling back to generated or default images when
 * loading fails. Row taps, call, chat, share and favourite actions are handed to the listener from
 * getOnImgClickListener(). The favourite star asks for confirmation before removal, then calls
 * IProcess.addToFavourite and writes the returned fav_id back into the record. When the list nears
 * its end, loadMoreData moves the stored FAV_PROPERTY search window forward and this adapter
 * receives the next page.
 */
package com.fentarex.irx.android.common.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.common.gui.IrxMyFavoritesPropertyFragment;
import com.fentarex.irx.android.common.gui.IrxShowPhotoFragment;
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

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Volley response and error listener for its own next-page requests, so loaded pages
 * return through onResponse.
 */
public class IRXMyFavPropertyAdapter extends JRecordAdapter implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Kept for reading resources during binding, such as the rupee symbol before the budget.
     */
    private Context context;
    private static final String TAG = "PropertyAdapter";
    private String parentID = "";
    private String msg;
    private AlertDialog dialog;
    /**
     * Overwritten with the sys_id of each record as it is bound; the favourite analytics events
     * read it.
     */
    private String projectID;

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    /**
     * Starts with an empty JSONArray so rows appear only once data is added or a page is loaded.
     */
    public IRXMyFavPropertyAdapter(Context context) {
        this(context, new JSONArray());
    }

    public IRXMyFavPropertyAdapter(Context context, JSONArray mData) {
        super(context, mData);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from
                (parent.getContext()).inflate(R.layout.irx_row_properties_list, parent, false);
        // Each holder looks up its child views once in PropertyViewHolder, so binding does no view
        // searches.
        return new PropertyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            // Paging is checked before binding, so reaching a row near the end starts the next
            // request while that row is still being filled.
            if (shouldLoadMoreData(position)) loadMoreData();
            PropertyViewHolder viewHolder = (PropertyViewHolder) holder;
            // Holders are recycled, so views hidden for a previous record (location line, verified
            // badge) are made visible again before this record decides.
            viewHolder.bindView(position);
            final JSONObject record = getList().optJSONObject(position);
            // A position with no JSON object leaves the row as bindView reset it, with no
            // listeners or text changed.
            if (record != null) {
                final PropertyViewHolder holderView = viewHolder;
                holderView.record = record;
                JSONObject jObjAgentDetail = record.optJSONObject("agent");
                JSONObject jObjLocationDetail = record.optJSONObject("location");
                String name = "";
                String initial = "";
                String fbUrl = "";
                if (jObjAgentDetail != null) {
                    name = jObjAgentDetail.optString("contact_name", "");
                    // Both holder ids take the agent id; an absent agent leaves the values from
                    // the record last bound to this holder.
                    holderView.ID = jObjAgentDetail.optString("id", "");
                    holderView._ID_ = jObjAgentDetail.optString("id", "");
                    holderView.mobile = jObjAgentDetail.optString("mobile_number", "");
                    // The verified badge matches the status case-insensitively, so "verified" and
                    // "VERIFIED" both show it.
                    holderView.txtVerify.setVisibility(jObjAgentDetail.optString("status").equalsIgnoreCase("Verified") ? View.VISIBLE : View.GONE);
                    if (ICPLUtils.isAny(jObjAgentDetail.optString("company_name", "")))
                        holderView.txtCompanyName.setText("Real Estate Agent");
                    else
                        holderView.txtCompanyName.setText(jObjAgentDetail.optString("company_name", "Real Estate Agent"));
                    fbUrl = jObjAgentDetail.optString("photo_url");
                }
                // The avatar letter is the first character of the contact name, uppercased by the
                // drawable config, so a name starting with "k" gives "K"; an empty name gives "X".
                if (name.length() > 0) {
                    initial = name.substring(0, 1);
                } else initial = "X";
                // With a photo URL, the initial drawable is shown only if Picasso fails; without
                // one it is drawn straight away.
                if (!IRXUtils.isStringNullOrEmpty(fbUrl)) {
                    // Copied to a final local so the anonymous error callback can use it.
                    final String initial1 = initial;
                    Picasso.with(APP.getContext()).load(fbUrl).fit().placeholder(R.color.irx_bg_grey).into(holderView.fbImage, new com.squareup.picasso.Callback() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // Builds a 100 by 100 px rounded tile holding the initial on a random
                            // material colour, so the colour may change each time the row is
                            // rebound.
                            holderView.fbImage.setImageDrawable(TextDrawable.builder()
                                    .beginConfig()
                                    .bold()
                                    .width(100)  // width in px
                                    .height(100) // height in px
                                    .toUpperCase()
                                    .endConfig()
                                    .buildRoundRect(initial1, ColorGenerator.MATERIAL.getRandomColor(), 0));

                        }
                    });
                } else
                    holderView.fbImage.setImageDrawable(TextDrawable.builder()
                            .beginConfig()
                            .bold()
                            .width(100)  // width in px
                            .height(100) // height in px
                            .toUpperCase()
                            .endConfig()
                            .buildRoundRect(initial, ColorGenerator.MATERIAL.getRandomColor(), 0));

                holderView.txtContactName.setText(name);
                holderView.txtText0.setText(
                        !IRXUtils.isStringNullOrEmpty(record.optString("created_time", "")) ?
                                record.optString("created_time", "") :
                                ""
                );
                holderView.txtText1.setText(
                        !IRXUtils.isStringNullOrEmpty(record.optString("title")) ? record.optString("title") :
                                "Property Description");
                JSONObject jsonObjectProject = record.optJSONObject("project");
                String projectName = "";
                if (jsonObjectProject != null) {
                    projectName = jsonObjectProject.optString("name");
                    // The project name is bolded and followed by a comma to prefix the location.
                    // Example: "Palm" and "Sector 5" render as "<b>Palm</b>, Sector 5". An empty
                    // or literal "null" name adds nothing.
                    if (!TextUtils.isEmpty(projectName) && !projectName.equalsIgnoreCase("null")) {
                        projectName = "<b>" + projectName + "</b>, ";
                    } else {
                        projectName = "";
                    }
                }
                if (jObjLocationDetail != null) {
                    // Location name is parsed as HTML so the bold project prefix renders; no
                    // location object hides the line.
                    holderView.txtText2.setText(Html.fromHtml(projectName + jObjLocationDetail.optString("name", "")));
                } else
                    holderView.txtText2.setVisibility(View.GONE);

                holderView.txtCategory.setText(record.optString("category", ""));

                // Joins the rupee_symbol string, a space, then the raw budget, so an empty budget
                // leaves only the symbol and a space.
                holderView.txtPrice.setText(context.getResources().getString(R.string.rupee_symbol) + " " + record.optString("budget", ""));

                // project_id
                this.projectID = record.optString("sys_id", "");
                // Both an empty sys_id and the literal text "null" fall to "ID: N/A".
                if (!this.projectID.equals("null") && !this.projectID.equals("")) {
                    holderView.project_id.setText("ID: " + this.projectID);
                } else {
                    holderView.project_id.setText("ID: N/A");
                }

                // Only the literal text "null" becomes "On Request"; an empty super_area is shown
                // as empty text.
                if (record.optString("super_area").equalsIgnoreCase("null"))
                    holderView.txtArea.setText(
                            "On Request");
                else
                    holderView.txtArea.setText(
                            record.optString("super_area"));

                final String propertyUrl = record.optString("photo_url", "");
                // No usable property photo: a random URL from APP.randomURLs is loaded, and if
                // that fails the no_feed drawable is shown, center-cropped.
                if (TextUtils.isEmpty(propertyUrl) || propertyUrl.equalsIgnoreCase("null")) {
                    Picasso.with(APP.getContext()).load(APP.randomURLs[new Random().nextInt(APP.randomURLs.length)]).fit().placeholder(R.color.white).into(holderView.imgProperty, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            holderView.progressBar.setVisibility(View.GONE);
                            holderView.imgProperty.setImageResource(R.drawable.no_feed);
                            holderView.imgProperty.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    });
                } else {
                    // The spinner is shown only for a real photo URL and is hidden on success or
                    // on the first error.
                    holderView.progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(APP.getContext()).load(propertyUrl).fit().centerCrop().placeholder(R.drawable.no_feed).into(holderView.imgProperty, new Callback() {
                        @Override
                        public void onSuccess() {
                            holderView.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // fall back to a random default image
                            holderView.progressBar.setVisibility(View.GONE);
                            // Second try with a random stock image; if it too fails the row
                            // settles on no_feed.
                            Picasso.with(APP.getContext()).load(APP.randomURLs[new Random().nextInt(APP.randomURLs.length)]).fit().placeholder(R.color.white).into(holderView.imgProperty, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    holderView.progressBar.setVisibility(View.GONE);
                                    holderView.imgProperty.setImageResource(R.drawable.no_feed);
                                    holderView.imgProperty.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                            });
                        }
                    });
                }

                // Opens the photo full screen as a translucent dialog fragment, passing the same
                // URL the row tried; nothing opens when the favourites fragment instance is null.
                holderView.imgProperty.setOnClickListener(view -> {
                    IrxShowPhotoFragment showPhotoDialog = new IrxShowPhotoFragment();
                    Bundle args = new Bundle();
                    args.putString("photo_url", propertyUrl);
                    showPhotoDialog.setArguments(args);
                    showPhotoDialog.setStyle(0, android.R.style.Theme_Translucent_NoTitleBar);
                    if (IrxMyFavoritesPropertyFragment.getInstance() != null) {
                        showPhotoDialog.show(IrxMyFavoritesPropertyFragment.getInstance().getFragmentManager(), "");
                    }
                });

                // Only an explicit "0" fav_id marks the record as not a favourite; a missing or
                // empty fav_id counts as a favourite.
                boolean isFav = !IRXUtils.isStringNullOrEmpty(record.optString("fav_id", "")) ? !"0".equals(record.optString("fav_id", "")) : true;
                if (isFav) {
                    holderView.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_selector_bg_selected_blue_star_icon, 0, 0, 0);
                } else {
                    holderView.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_selector_bg_unselected_blue_star_icon, 0, 0, 0);
                }
                holderView.imgInterested.setVisibility(View.VISIBLE);


                holderView.layout.setOnClickListener(view -> {

                });

                // The whole row and the agent area both hand the full record to imgClicked, while
                // the call button gets only the agent object, which may be null.
                holderView.view.setOnClickListener(view -> getOnImgClickListener().imgClicked(record));
                holderView.rlAgentContainer.setOnClickListener(view -> getOnImgClickListener().imgClicked(record));
                holderView.imgCall.setOnClickListener(view -> getOnImgClickListener().imgCallClicked(record.optJSONObject("agent")));
                holderView.imgChat.setOnClickListener(view -> getOnImgClickListener().imgChatClicked(record));
                holderView.imgShare.setOnClickListener(view -> getOnImgClickListener().imgShareClicked(record));
                // The star is read from record.fav_id at tap time, not at bind time, so a result
                // written back by an earlier tap decides the next action.
                holderView.imgInterested.setOnClickListener(view -> {
                    // add to or remove from favourites through the api
                    Response.Listener<JSONObject> listener = response -> {
                        // The spinner started when the request was sent is stopped first, before
                        // parsing, so a parse failure does not leave it running.
                        if (IRXBaseActivity.getInstance() != null) IRXBaseActivity.getInstance().stopSppiner();
                        //parse Favourite Id
                        JSONObject jObjData =
                                response.optJSONObject("response").optJSONObject("data");
                        // A missing fav_id in the response defaults to "0", which reads as
                        // removed.
                        String favId =
                                jObjData.optString("fav_id", "0");
                        boolean favFlag =
                                (!TextUtils.isEmpty(favId) && !"0".equals(favId)) ?
                                        true : false;
                        //put favourite id to source model
                        IRXUtils.putOpt(record, "fav_id", favId);
                        if (favFlag) {
                            holderView.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_star_blue_filled, 0, 0, 0);
                            AnalyticsHelper.logEvent(IRXMyFavPropertyAdapter.class.getSimpleName(), "Property", "Prop Add Fav", projectID);
                        } else {
                            holderView.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_star_blue_outline, 0, 0, 0);
                            AnalyticsHelper.logEvent(IRXMyFavPropertyAdapter.class.getSimpleName(), "Property", "Prop Remove Fav", projectID);
                        }

                        // The toast text follows favFlag, so a failed add that returns "0" still
                        // reports removal.
                        msg = APP.getContext().getResources().getString(R.string.added_to_fav);
                        if (!favFlag)
                            msg = APP.getContext().getResources().getString(R.string.removed_from_fav);

                        Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();
                        // Lets the screen react to the change, for example by refreshing the
                        // favourites list.
                        getOnImgClickListener().imgFavClicked();
                    };
                    Response.ErrorListener errorListener = error -> {
                        // A failure stops the spinner and shows the Volley error message in an
                        // IDialogBox titled "IRX", when a base activity instance exists.
                        if (IRXBaseActivity.getInstance() != null) IRXBaseActivity.getInstance().stopSppiner();
                        if (IRXBaseActivity.getInstance() != null)
                            new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
                    };
                    boolean isFavourite = !IRXUtils.isStringNullOrEmpty(record.optString("fav_id", "")) ? !"0".equals(record.optString("fav_id", "")) : true;
                    // already a favourite: confirm before removing, otherwise add directly
                    if (isFavourite) {
                        // show removal confirmation dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(IrxMyFavoritesPropertyFragment.getInstance().getActivity());
                        builder.setTitle("Confirm");
                        // The agent's contact name is appended to the question, or nothing when
                        // the record has no agent.
                        builder.setMessage("Do you want to remove this property from your list of favourites? " + (record.optJSONObject("agent") != null ? record.optJSONObject("agent").optString("contact_name", "") : ""));
                        builder.setPositiveButton("Yes", (dialogInterface, i) -> {
                            // Inside this branch isFavourite is true, so the request carries the
                            // record's fav_id; the add branch carries the property id instead.
                            AddToFavouriteRequest data = new AddToFavouriteRequest(isFavourite, !isFavourite ? record.optString("id", "") : record.optString("fav_id", ""), "1");
                            IProcess.addToFavourite(listener, errorListener, data);
                            if (IRXBaseActivity.getInstance() != null) IRXBaseActivity.getInstance().startSppiner();
                        }).setNegativeButton("No", null);
                        // Kept in a field so the dialog built on the last tap stays referenced.
                        dialog = builder.create();
                        // The custom window animation is set on the created dialog before show()
                        // so it applies on first display.
                        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                        dialog.show();
                    } else {
                        // add to favourites directly
                        AddToFavouriteRequest data = new AddToFavouriteRequest(isFavourite, !isFavourite ? record.optString("id", "") : record.optString("fav_id", ""), "1");
                        IProcess.addToFavourite(listener, errorListener, data);
                        if (IRXBaseActivity.getInstance() != null) IRXBaseActivity.getInstance().startSppiner();
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while binding is logged and swallowed, leaving the row partly filled
            // rather than crashing the list.
            e.printStackTrace();
        }
    }

    @Override
    public void loadMoreData() {

        // The footer spinner is shown and the empty-result view hidden while the next page loads;
        // either may be absent.
        if (getProgressBar() != null) getProgressBar().setVisibility(View.VISIBLE);
        if (getZeroResultView() != null) getZeroResultView().setVisibility(View.GONE);

        // Marks a request in flight so the paging check can skip repeated loads while this one
        // runs.
        setLoading(true);
        Search search = AppData.getSearch(APP.MODULE.FAV_PROPERTY.name());
        // Pages are 15 records: a stored start of 0 becomes 15, then 30, and the updated search is
        // saved before the request so the request uses the new offset.
        search.setStart(search.getStart() + 15);
        AppData.setSearch(APP.MODULE.FAV_PROPERTY.name(), search);
        // This adapter is passed as both response and error listener, so results come back through
        // onResponse in this class.
        IProcess.getFavouriteList(this, this, "1", APP.MODULE.FAV_PROPERTY);
    }

    @Override
    public void onResponse(JSONObject o) {
        // Page merging is left to JRecordAdapter's handling.
        super.onResponse(o);
    }

    /**
     * Builds a title and id object from a record in the capitalised field style (Text1, Text2,
     * Price, Area, ID, ContactID).
     */
    public JSONObject getObject(JSONObject obj) {
        JSONObject o = new JSONObject();
        try {
            if (obj.optString("Price", "").equals("") || obj.optString("Price", "").equals("")) {
                // With no price the title is "Text1 in Text2"; e.g. "2 BHK" and "Sector 5" give "2
                // BHK in Sector 5".
                o.put("Title", obj.optString("Text1", "") + " in " + obj.optString("Text2", ""));
            } else {
                // With a price it appends ", INR price | area", e.g. price "40" and area "1200
                // sqft" give "2 BHK in Sector 5, INR 40 | 1200 sqft".
                o.put("Title", obj.optString("Text1", "") + " in " + obj.optString("Text2", "") + ", INR " + obj.optString("Price", "") +
                        " | " + obj.optString("Area", ""));
            }
            // Missing ids become empty strings rather than being left out.
            o.put("PROPERTY_ID", obj.optString("ID", ""));
            o.put("AGENT_ID", obj.optString("ContactID", ""));
        } catch (JSONException e) {
        }
        // A JSONException is swallowed, so the caller may receive an object with only the keys put
        // before the failure.
        return o;
    }


    /**
     * Inner, not static, so holders share the adapter's context; the string and record fields are
     * filled during onBindViewHolder, not here.
     */
    public class PropertyViewHolder extends RecyclerView.ViewHolder {

        public TextView address;
        public TextView type;
        public TextView txtContactName;
        public TextView txtCompanyName;
        public TextView imgCall;
        public TextView imgChat;
        public TextView imgShare;
        public TextView txtText0, txtText1, txtText2, txtCategory, txtPrice, txtArea;
        public String mobile;
        public LinearLayout layout;
        /**
         * Both hold the agent id copied from the record during binding.
         */
        public String _ID_, ID;
        public View view;
        public String parent_ID_;
        public ImageView fbImage;
        /**
         * The record last bound to this holder, replaced on each bind.
         */
        public JSONObject record;
        public RelativeLayout rlAgentContainer;
        public TextView imgInterested;
        public TextView txtVerify;
        public ImageView imgProperty;
        public ProgressBar progressBar;
        public TextView project_id;

        /**
         * All views are cast to the types the irx_row_properties_list layout must provide; a
         * changed view type there fails with a ClassCastException on inflation.
         */
        public PropertyViewHolder(View v) {
            super(v);
            view = v;
            layout = (LinearLayout) v.findViewById(R.id.layout);
            rlAgentContainer = (RelativeLayout) v.findViewById(R.id.rl_img_part);
            txtContactName = (TextView) v.findViewById(R.id.group_name);
            txtCompanyName = (TextView) v.findViewById(R.id.location_name);
            txtText0 = (TextView) v.findViewById(R.id.text0);
            txtText1 = (TextView) v.findViewById(R.id.text1);
            txtText2 = (TextView) v.findViewById(R.id.text2);
            txtCategory = (TextView) v.findViewById(R.id.txv_category);
            progressBar = (ProgressBar) v.findViewById(R.id.progress);
            txtPrice = (TextView) v.findViewById(R.id.price);
            txtArea = (TextView) v.findViewById(R.id.area);
            fbImage = (ImageView) v.findViewById(R.id.imgFB);
            imgCall = (TextView) v.findViewById(R.id.imgCall);
            imgChat = (TextView) v.findViewById(R.id.imgChat);
            imgShare = (TextView) v.findViewById(R.id.iv_share);
            imgInterested = (TextView) v.findViewById(R.id.imgInterested);
            txtVerify = (TextView) v.findViewById(R.id.txv_verify);
            project_id = (TextView) v.findViewById(R.id.project_id);
            imgProperty = (ImageView) v.findViewById(R.id.iv_property);
        }

        /**
         * Only undoes visibility changes from a previous bind; the position is not used, and the
         * text and images are set later in onBindViewHolder.
         */
        public void bindView(int position) {
            this.txtText2.setVisibility(View.VISIBLE);
            this.txtVerify.setVisibility(View.VISIBLE);
        }
    }
}
