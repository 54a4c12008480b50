/*
 * Binds matching-property records, held as JSON objects in the base adapter's list, into list
 * rows, and lets the user mark a row as a favourite or remove it. getView reuses a cached
 * PropertyViewHolder per row, then fills it from the record's agent, location, project and price
 * fields and loads the agent and property images with Picasso. A tap on the star sends an add or
 * remove request through IProcess, asking for confirmation before a removal, and the response
 * writes the new fav_id back into the same record so later binds agree. When the base adapter
 * signals the list end, loadMoreData advances the shared MATCH_PROPERTY search by 15 and requests
 * the next page, and onResponse pushes the page's result count to MainActivity and the
 * matching-property fragment before handing the response to the base class.
 */
package com.fentarex.irx.android.common.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.common.gui.IRXMatchingPropertyFragment;
import com.fentarex.irx.android.common.gui.IrxShowPhotoFragment;
import com.fentarex.irx.android.common.gui.MyLeadsPropertyFragment;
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
 * Relies on IRecordAdapter for the record list (getList), the paging trigger, the footer progress
 * and zero-result views, the loading flag and the image click callbacks.
 */
public class IRXMatchingPropertyAdapter extends IRecordAdapter {
    private static final String TAG = IRXMatchingPropertyAdapter.class.getSimpleName();


    /**
     * Caches a row's child views plus the bound record and agent ids; it is stored with setTag so
     * a recycled row skips the findViewById lookups.
     */
    public class PropertyViewHolder {
        public View view;
        public LinearLayout layout;
        public FrameLayout background;
        public TextView txtContactName, txtCompanyName, txtText0, txtText1, txtText2, txtPrice, txtArea, txtCategory, txtVerify,project_id;
        public TextView type, imgInterested, address;
        public TextView imgShare;
        public TextView imgChat;
        public ImageView fbImage, imgProperty;
        public TextView imgCall;
        public JSONObject record;
        public String ID, parent_ID_, _ID_, mobile;
        public ProgressBar progressBar;
    }

    /**
     * FROM_MATCHING_PROPERTY picks MyLeadsPropertyFragment's activity as host for the removal
     * dialog, and FROM_MATCHING_LEADPROPERTY picks IRXMatchingPropertyFragment's activity.
     */
    public static final int FROM_MATCHING_PROPERTY = 100;
    public static final int FROM_MATCHING_LEADPROPERTY = 101;
    /**
     * Static, so one value is shared by every instance; the default -1 makes the removal dialog
     * use MainActivity.
     */
    public static int COMING_FROM = -1;

    private String parentID = "";
    /**
     * A single field rewritten on every bind, so it holds the sys_id of the row bound most
     * recently, and the favourite analytics events log that value.
     */
    private String projectID;

    /**
     * Kept to read the rupee symbol string when the price is bound.
     */
    private Context context;
    private AlertDialog dialog;
    /**
     * Text of the last favourite toast, reassigned on each favourite response.
     */
    private String msg;

    /**
     * Starts with an empty JSONArray, so the list fills only through the base adapter's loading.
     */
    public IRXMatchingPropertyAdapter(Context context) {
        this(context, new JSONArray());
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    /**
     * The context goes to the base adapter and is also kept here for resource lookups.
     */
    public IRXMatchingPropertyAdapter(Context context, JSONArray mData) {
        super(context, mData);
        this.context=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // The next page is requested before this row is bound whenever the base adapter reports
        // that this position calls for more data.
        if (shouldLoadMoreData(position))
            loadMoreData();

        PropertyViewHolder viewHolder;
        // A fresh row is inflated and its views cached; a recycled row takes its holder back from
        // the tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.irx_matching_prperty_item, parent, false);
            viewHolder = new PropertyViewHolder();
            viewHolder.view = view;
            viewHolder.background = ((FrameLayout) view.findViewById(R.id.background));
            viewHolder.layout = ((LinearLayout) view.findViewById(R.id.layout));
            viewHolder.txtContactName = ((TextView) view.findViewById(R.id.group_name));
            viewHolder.txtCompanyName = ((TextView) view.findViewById(R.id.location_name));
            viewHolder.txtText0 = ((TextView) view.findViewById(R.id.text0));
            viewHolder.txtText1 = ((TextView) view.findViewById(R.id.text1));
            viewHolder.txtText2 = ((TextView) view.findViewById(R.id.text2));
            viewHolder.txtCategory = ((TextView) view.findViewById(R.id.txv_category));

            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progress);

            viewHolder.txtPrice = (TextView) view.findViewById(R.id.price);
            viewHolder.txtArea = (TextView) view.findViewById(R.id.area);

            viewHolder.fbImage = ((ImageView) view.findViewById(R.id.imgFB));
            viewHolder.imgCall = (TextView) view.findViewById(R.id.imgCall);
            viewHolder.imgChat = (TextView) view.findViewById(R.id.imgChat);
            viewHolder.imgShare = (TextView) view.findViewById(R.id.iv_share);
            viewHolder.imgInterested = (TextView) view.findViewById(R.id.imgInterested);

            viewHolder.txtVerify = ((TextView) view.findViewById(R.id.txv_verify));
            viewHolder.project_id = ((TextView) view.findViewById(R.id.project_id));
            viewHolder.imgProperty = ((ImageView) view.findViewById(R.id.iv_property));
            // Text2 and the verified badge can be set to GONE by an earlier bind of this view, so
            // both are shown again before each bind.
            viewHolder.txtText2.setVisibility(View.VISIBLE);
            viewHolder.txtVerify.setVisibility(View.VISIBLE);

            view.setTag(viewHolder);
        } else {
            viewHolder = (PropertyViewHolder) view.getTag();
            viewHolder.txtText2.setVisibility(View.VISIBLE);
            viewHolder.txtVerify.setVisibility(View.VISIBLE);
        }
        // optJSONObject gives null for a position past the end or a non-object entry; then nothing
        // is bound and a recycled row keeps its earlier content.
        final JSONObject record = getList().optJSONObject(position);

        if (record != null) {
            viewHolder.record = record;
            getObject(record);

            try {
                String name = "";
                String nameChar = "";


                // getJSONObject throws when "agent" is absent, so the catch below skips the rest
                // of the text and image binding, while the click listeners after the try are still
                // set.
                JSONObject jObjAgentDetail = record.getJSONObject("agent");
                JSONObject jObjLocationDetail = record.optJSONObject("location");

                String fb_url = "";

                if (jObjAgentDetail != null) {
                    name = jObjAgentDetail.optString("contact_name", "");
                    viewHolder.ID = jObjAgentDetail.optString("id", "");
                    viewHolder._ID_ = jObjAgentDetail.optString("id", "");
                    viewHolder.mobile = jObjAgentDetail.optString("mobile_number", "");
                    // The badge shows only for status "Verified" in any letter case; any other or
                    // missing status hides it.
                    if (jObjAgentDetail.optString("status").equalsIgnoreCase("Verified"))
                        viewHolder.txtVerify.setVisibility(View.VISIBLE);
                    else
                        viewHolder.txtVerify.setVisibility(View.GONE);

                    /*Fall back to a generic label when no company name is given.*/
                    if ( ICPLUtils.isAny(jObjAgentDetail.optString("company_name", ""))) {
                        viewHolder.txtCompanyName.setText("Real Estate Agent");
                    } else {
                        viewHolder.txtCompanyName.setText(jObjAgentDetail.optString("company_name", "Real Estate Agent"));
                    }

                    // optString with no default gives "" when photo_url is absent, which sends the
                    // row to the initial-letter tile below.
                    fb_url = jObjAgentDetail.optString("photo_url");


                }

                // The tile letter is the first character of contact_name, e.g. "Ravi" gives "R";
                // an empty name gives "X".
                if (name.length() > 0)
                    nameChar = name.substring(0, 1);
                else
                    nameChar = "X";

                if (!IRXUtils.isStringNullOrEmpty(fb_url)) {

                    // Copied into final locals because the Picasso callback runs later and can
                    // only capture effectively final values.
                    final PropertyViewHolder holder = viewHolder;
                    final String initial = nameChar;

                    // A grey placeholder shows while loading; if the load fails, onError swaps in
                    // a tile with the agent's initial.
                    Picasso.with(APP.getContext()).load(fb_url).fit()
                            .placeholder(R.color.irx_bg_grey).into(viewHolder.fbImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                    public void onError() {
                        holder.fbImage.setImageDrawable(TextDrawable.builder()
                                .beginConfig()
                                .bold()
                                .width(100)  // width in px
                                .height(100) // height in px
                                .toUpperCase()
                                .endConfig()
                                .buildRoundRect(initial, ColorGenerator.MATERIAL.getRandomColor(), 0));
                    }
                });

                    } else {

                        // The recycled view may still have a pending Picasso load from its
                        // previous row, which would overwrite the initial tile when it finished,
                        // so it is cancelled first.
                        Picasso.with(APP.getContext()).cancelRequest(viewHolder.fbImage);
                        // The tile colour comes from ColorGenerator.MATERIAL on each bind, so the
                        // same agent's tile colour can change when a row is rebound.
                        viewHolder.fbImage.setImageDrawable(TextDrawable.builder()
                                .beginConfig()
                                .bold()
                                .width(100)  // width in px
                                .height(100) // height in px
                                .toUpperCase()
                                .endConfig()
                                .buildRoundRect(nameChar, ColorGenerator.MATERIAL.getRandomColor(), 0));

                    }

                    viewHolder.txtContactName.setText(name);
                    // Shows created_time as given, or empty text when it is missing.
                    viewHolder.txtText0.setText(!IRXUtils.isStringNullOrEmpty(record.optString("created_time", "")) ? record.optString("created_time", "") : "");

                    // Falls back to "Property Description" when title is missing or empty.
                    viewHolder.txtText1.setText(!IRXUtils.isStringNullOrEmpty(record.optString("title")) ? record.optString("title") : "Property Description");

                    String projectName = "";
                    JSONObject jsonObjectProject = record.optJSONObject("project");
                    // A project name that is empty or the literal text "null" is dropped;
                    // otherwise it is bolded and followed by a comma.
                    if (jsonObjectProject != null) {
                        projectName = jsonObjectProject.optString("name");
                        if (!TextUtils.isEmpty(projectName) && !projectName.equalsIgnoreCase("null")) {
                            projectName = "<b>" + projectName + "</b>, ";
                        } else {
                            projectName = "";
                        }
                    }


                    if (jObjLocationDetail != null) {
                        // Html.fromHtml renders the bold project prefix, e.g. "<b>Green Park</b>,
                        // Sector 5" shows Green Park in bold before the location name.
                        viewHolder.txtText2.setText(Html.fromHtml(projectName+jObjLocationDetail.optString("name", "")));
                    } else {
                        viewHolder.txtText2.setVisibility(View.GONE);
                    }

                    // Joins category and sub_cat with a space, e.g. "Residential Apartment"; with
                    // both missing the text is a single space.
                    viewHolder.txtCategory.setText(record.optString("category", "") + " " + record.optString("sub_cat", ""));

                    // The budget is shown after the rupee symbol as the raw string; a missing
                    // budget leaves only the symbol and a space.
                    viewHolder.txtPrice.setText(context.getResources().getString(R.string.rupee_symbol) + " " + record.optString("budget", ""));

                    projectID=record.optString("sys_id", "");
                    // A sys_id that is empty or the literal text "null" is shown as "ID: N/A".
                    if(!projectID.equals("null") && !projectID.isEmpty())
                    {
                        viewHolder.project_id.setText("ID: " + projectID);
                    }
                    else
                    {
                        viewHolder.project_id.setText("ID: N/A");
                    }

                    // Only the literal text "null" gives "On Request"; a missing super_area gives
                    // "" and an empty area field.
                    if(record.optString("super_area").equalsIgnoreCase("null"))
                    {
                        viewHolder.txtArea.setText("On Request");
                    }
                    else
                    {
                        viewHolder.txtArea.setText(record.optString("super_area"));
                    }

                // Captured final for the photo click handler below, which passes it on unchanged,
                // even when empty.
                final String propertyUrl = record.optString("photo_url", "");
                // The progress bar is shown only for a real photo URL and is hidden by either
                // Picasso callback.
                if (!TextUtils.isEmpty(propertyUrl) && !propertyUrl.equalsIgnoreCase("null")) {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    final PropertyViewHolder holder = viewHolder;
                    Picasso.with(APP.getContext()).load(propertyUrl).fit().centerCrop().placeholder(R.drawable.no_feed).into(viewHolder.imgProperty, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.progressBar.setVisibility(View.GONE);
                            // When the property photo fails, a random URL from APP.randomURLs is
                            // tried, and if that fails too the no_feed drawable is set with
                            // centre-crop scaling.
                            Picasso.with(APP.getContext()).load(APP.randomURLs[new Random().nextInt(APP.randomURLs.length)]).fit().placeholder(R.color.white).into(holder.imgProperty, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.imgProperty.setImageResource(R.drawable.no_feed);
                                    holder.imgProperty.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                            });
                        }
                    });
                } else {
                    final PropertyViewHolder holder = viewHolder;
                    // With no usable photo_url the row shows a random image from APP.randomURLs,
                    // falling back to no_feed if that load fails.
                    Picasso.with(APP.getContext()).load(APP.randomURLs[new Random().nextInt(APP.randomURLs.length)]).fit().placeholder(R.color.white).into(viewHolder.imgProperty, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.imgProperty.setImageResource(R.drawable.no_feed);
                            holder.imgProperty.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    });
                }

                // Opens a full-screen translucent photo dialog with the row's photo_url; it uses
                // MyLeadsPropertyFragment's fragment manager when that fragment exists, else
                // IRXMatchingPropertyFragment's, and shows nothing when neither exists.
                viewHolder.imgProperty.setOnClickListener(v -> {
                    IrxShowPhotoFragment showPhotoDialog = new IrxShowPhotoFragment();
                    Bundle args = new Bundle();
                    args.putString("photo_url", propertyUrl);
                    showPhotoDialog.setArguments(args);
                    showPhotoDialog.setStyle(IrxShowPhotoFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
                    if (MyLeadsPropertyFragment.getInstance() != null) {
                        showPhotoDialog.show(MyLeadsPropertyFragment.getInstance().getFragmentManager(), "");
                    } else if (IRXMatchingPropertyFragment.getInstance() != null) {

                        showPhotoDialog.show(IRXMatchingPropertyFragment.getInstance().getFragmentManager(), "");
                    }
                });

                // The star is filled only when fav_id is present, non-empty and not "0". An empty
                // or absent fav_id, or "0", shows the outlined star, so a record with no fav_id
                // field is drawn as not a favourite.
                boolean isFav = !IRXUtils.isStringNullOrEmpty(record.optString("fav_id", "")) && !"0".equals(record.optString("fav_id", ""));
                if(isFav) {
                    viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_star_blue_filled, 0, 0, 0);
                }
                else
                {
                    viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_star_blue_outline, 0, 0, 0);
                }

                viewHolder.imgInterested.setVisibility(View.VISIBLE);

                viewHolder.layout.setOnClickListener(v -> {

                });

            } catch (JSONException e) {
                // Logs the failure only; views already set in this bind keep their values and the
                // rest keep whatever the recycled row held.
                e.printStackTrace();
            }
            // Set outside the try so the agent-photo, call, chat and share taps still work on rows
            // whose JSON binding failed.
            viewHolder.fbImage.setOnClickListener(v -> getOnImgClickListener().imgClicked(record));

            // Passes only the agent object, which is null when the record has no "agent".
            viewHolder.imgCall.setOnClickListener(v -> getOnImgClickListener().imgCallClicked(record.optJSONObject("agent")));

            viewHolder.imgChat.setOnClickListener(v -> getOnImgClickListener().imgChatClicked(record));

            viewHolder.imgShare.setOnClickListener(v -> getOnImgClickListener().imgShareClicked(record));



            // Toggles the favourite state of this record; the current state is read from the
            // record at tap time, not from the star drawn at bind time.
            viewHolder.imgInterested.setOnClickListener(v -> {

                // Captured final for use inside the response listener, which runs after the
                // request completes.
                final PropertyViewHolder final_viewHolder = viewHolder;
                // On success the spinner stops, fav_id from response.data is stored into the
                // record and the star, analytics event and toast follow that value.
                Response.Listener<JSONObject> listener = response -> {

                    if (IRXBaseActivity.getInstance() != null)
                        IRXBaseActivity.getInstance().stopSppiner();

                    JSONObject jsonObject = response.optJSONObject("response");
                    JSONObject data = jsonObject.optJSONObject("data");
                    String favId = data.optString("fav_id", "0");
                    // The response rule is the binding rule. Here an empty fav_id or "0"
                    // both mean "not a favourite". A missing fav_id defaults to "0", so the star
                    // ends up outlined.
                    boolean isFav = !TextUtils.isEmpty(favId) && !"0".equals(favId) ? true : false;
                    /*UPDATE JSON*/
                    IRXUtils.putOpt(record, "fav_id", favId);

                    // The analytics label is the adapter's projectID field, i.e. the sys_id of the
                    // row bound last rather than necessarily the tapped row.
                    if (isFav) {
                        final_viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_star_blue_filled, 0, 0, 0);
                        AnalyticsHelper.logEvent(IRXMatchingPropertyAdapter.class.getSimpleName(), "Property", "Prop Add Fav", projectID);
                    } else {
                        final_viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_star_blue_outline, 0, 0, 0);
                        AnalyticsHelper.logEvent(IRXMatchingPropertyAdapter.class.getSimpleName(), "Property", "Prop Remove Fav", projectID);
                    }

                    // The toast says "added" for a non-empty fav_id other than "0" and "removed"
                    // otherwise.
                    msg = APP.getContext().getResources().getString(R.string.added_to_fav);
                    if (!isFav) {
                        msg = APP.getContext().getResources().getString(R.string.removed_from_fav);
                    }
                    Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();
                };

                // On failure the spinner stops and the error message is shown in an IDialogBox,
                // only when the base activity instance exists; the record and star stay unchanged.
                Response.ErrorListener errorListener = error -> {
                    if (IRXBaseActivity.getInstance() != null) {
                        IRXBaseActivity.getInstance().stopSppiner();
                    }
                    if (IRXBaseActivity.getInstance() != null) {
                        new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
                    }
                };

                AddToFavouriteRequest data;
                final String EXPORT = "1";
                // Same test as at bind time, e.g. fav_id "42" counts as a favourite and leads to
                // the removal dialog, while "0" or "" sends an add request at once.
                boolean isFav = !IRXUtils.isStringNullOrEmpty(record.optString("fav_id", "")) && !"0".equals(record.optString("fav_id", ""));
                if (isFav) {

                    AlertDialog.Builder builder;
                    // The dialog's host activity is chosen from the static COMING_FROM value set
                    // outside this adapter.
                    if (COMING_FROM == FROM_MATCHING_PROPERTY)
                        builder = new AlertDialog.Builder(MyLeadsPropertyFragment.getInstance().getActivity());
                    else if (COMING_FROM == FROM_MATCHING_LEADPROPERTY)
                        builder = new AlertDialog.Builder(IRXMatchingPropertyFragment.getInstance().getActivity());
                    else
                        builder = new AlertDialog.Builder(MainActivity.getInstance());
                    builder.setTitle("Confirm");
                    // The agent's contact name is appended to the question when the record has an
                    // agent object.
                    builder.setMessage("Do you want to remove this property from your list of favourites? " + (record.optJSONObject("agent") != null ? record.optJSONObject("agent").optString("contact_name", "") : ""));
                    builder.setPositiveButton("Yes", (dialogInterface, which) -> {


                        // Reached only when isFav is true, so the request carries the record's
                        // fav_id, e.g. "42", and the server reply then sets the new fav_id.
                        AddToFavouriteRequest data1 = new AddToFavouriteRequest(isFav, !isFav ? record.optString("id", "") : record.optString("fav_id", ""), EXPORT);
                        IProcess.addToFavourite(listener, errorListener, data1);
                        if (IRXBaseActivity.getInstance() != null)
                            IRXBaseActivity.getInstance().startSppiner();
                    }).setNegativeButton("No", null);

                    dialog = builder.create();
                    // The window animation is set on the dialog's attributes before show so it
                    // applies when the dialog appears.
                    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                    dialog.show();
                } else {

                    // Here isFav is false, so the request carries the record's own "id" to add it
                    // as a favourite.
                    data = new AddToFavouriteRequest(isFav, !isFav ? record.optString("id", "") : record.optString("fav_id", ""), EXPORT);
                    IProcess.addToFavourite(listener, errorListener, data);
                    // The spinner starts after the request is queued and is stopped by either
                    // listener.
                    if (IRXBaseActivity.getInstance() != null)
                        IRXBaseActivity.getInstance().startSppiner();
                }


            });

        }

        return view;
    }

    @Override
    public void loadMoreData() {
        // Shows the footer progress bar and hides the zero-result view while the next page loads.
        if (getProgressBar() != null) {
            getProgressBar().setVisibility(View.VISIBLE);
        }
        if (getZeroResultView() != null)
            getZeroResultView().setVisibility(View.GONE);

        // Marks the adapter as loading through the base class before the request is sent.
        setLoading(true);

        Search search = AppData.getSearch(APP.MODULE.MATCH_PROPERTY.name());
        // Pages advance by 15 from the stored start, e.g. 0 becomes 15, then 30; the search is
        // written back so the next call continues from there.
        search.setStart(search.getStart() + 15);
        AppData.setSearch(APP.MODULE.MATCH_PROPERTY.name(), search);
        // Without the matching-property fragment the start is still advanced and saved, but no
        // request is sent.
        if(IRXMatchingPropertyFragment.getInstance() != null) {
            // The next page is requested only while a request id is set and the matching-property
            // fragment exists. The id stays set for the next pages and the reload on resume.
            if (!TextUtils.isEmpty(APP.MATCHING_PROPERTIES_REQ_ID))
                IProcess.getPropertyList_(this, this, APP.MATCHING_PROPERTIES_REQ_ID, APP.MODULE.MATCH_PROPERTY);
        }
    }

    @Override
    public void onResponse(JSONObject o) {
        // Expects response.data.results; the page's results array feeds the count before the base
        // class processes the response.
        JSONObject data = o.optJSONObject("response").optJSONObject("data");
        JSONArray arrList = data.optJSONArray("results");
        if(arrList != null && MainActivity.getInstance()!= null) {
            // The count is this page's result length, e.g. a page of 15 results sets "15", and is
            // updated only when results exist and MainActivity is available.
            MainActivity.getInstance().matchingProp = String.valueOf(arrList.length());
            if(IRXMatchingPropertyFragment.getInstance()!= null)
                IRXMatchingPropertyFragment.getInstance().setCount(MainActivity.getInstance().matchingProp);
        }

        // Runs after the count update so the base adapter handles the records in the same
        // response.
        super.onResponse(o);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Adds nothing here; errors are handled entirely by the base adapter.
        super.onErrorResponse(error);
    }

    /**
     * Builds a summary object with Title, PROPERTY_ID and AGENT_ID from the record's Text1, Text2,
     * Price, Area, ID and ContactID fields.
     */
    public JSONObject getObject(JSONObject obj) {
        JSONObject o = new JSONObject();
        try {
            // With an empty Price the title is "Text1 in Text2", e.g. "2BHK in Pune"; otherwise
            // price and area are added, e.g. "2BHK in Pune, INR 50L | 1000".
            if (obj.optString("Price", "").equals("") || obj.optString("Price", "").equals("")) {
                o.put("Title", obj.optString("Text1", "") + " in " + obj.optString("Text2", ""));
            } else {
                o.put("Title", obj.optString("Text1", "") + " in " + obj.optString("Text2", "") + ", INR " + obj.optString("Price", "") + " | " + obj.optString("Area", ""));
            }
            // Missing ID or ContactID values become empty strings; a JSONException is swallowed
            // and the object built so far is returned.
            o.put("PROPERTY_ID", obj.optString("ID", ""));
            o.put("AGENT_ID", obj.optString("ContactID", ""));
        } catch (JSONException e) {
        }
        return o;
    }
}
