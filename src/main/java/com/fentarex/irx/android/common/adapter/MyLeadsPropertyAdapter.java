/*
 * Binds a JSON array of property lead records into recycler rows, each showing the agent's name,
 * company, photo or letter avatar and verified badge, the property details, a property photo and
 * action buttons. onBindViewHolder reads each record from getList() and fills a
 * PropertyViewHolder. Row, call, chat and share taps go to the listener from
 * getOnImgClickListener(), while the star button toggles the favourite through
 * IProcess.addToFavourite and writes the returned fav_id back into the record. When a bound
 * position passes shouldLoadMoreData, loadMoreData moves the shared MATCH_LEAD_PROPERTY search
 * forward by 15 and requests the next page, with this adapter as both response and error listener.
 * The static COMING_FROM value picks which screen hosts the confirmation dialog shown when a
 * favourite is removed.
 */
package com.fentarex.irx.android.common.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.squareup.picasso.Picasso;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLeadsPropertyAdapter extends JRecordAdapter {

    private static final String TAG = "IRXMatchingPropertyAdapter";
    /**
     * Static, so one value is shared by every instance of this adapter. It is read only when a
     * favourite is being removed: 100 builds the dialog on MyLeadsPropertyFragment's activity, 101
     * on IRXMatchingPropertyFragment's activity, and -1 or any other value on MainActivity.
     */
    public static int COMING_FROM = -1;
    public static final int FROM_MATCHING_PROPERTY = 100;
    public static final int FROM_MATCHING_LEADPROPERTY = 101;
    /**
     * Holds the sys_id of the record bound most recently, since every bind overwrites it. The
     * favourite analytics events read this field when their response arrives, so they log whatever
     * value the last bind left here.
     */
    private String projectID;
    /**
     * Kept so that onBindViewHolder can read string resources such as the rupee symbol.
     */
    private Context context;
    private String parentID = "";


    /**
     * Hands the array to the base adapter. The one-argument constructor starts with an empty
     * JSONArray.
     */
    public MyLeadsPropertyAdapter(Context context, JSONArray mData) {
        super(context, mData);
        this.context = context;
    }

    public MyLeadsPropertyAdapter(Context context) {
        this(context, new JSONArray());
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }


    /**
     * Caches the views of one irx_row_properties_list row so they are found once per inflated row,
     * not on every bind. It also carries per-row data: record is replaced on each bind that has a
     * non-null record, and ID, _ID_ and mobile are filled from the agent object.
     */
    public class PropertyViewHolder extends RecyclerView.ViewHolder {
        public JSONObject record;
        public ImageView fbImage;
        public TextView txtContactName;
        public TextView txtCompanyName;

        public FrameLayout background;
        public LinearLayout layout;
        public TextView txtText0, txtText1, txtText2, txtCategory;

        public TextView txtPrice, txtArea;
        public View view;
        public TextView type, address;
        public String ID, mobile, parent_ID_, _ID_;
        public TextView imgChat, imgCall, imgShare, imgInterested, txtVerify;
        public TextView project_id;
        public ImageView imgProperty;
        public ProgressBar progressBar;


        public PropertyViewHolder(View v) {
            super(v);
            view = v;
            background = (FrameLayout) v.findViewById(R.id.background);
            layout = (LinearLayout) v.findViewById(R.id.layout);
            txtContactName = (TextView) v.findViewById(R.id.group_name);
            txtCompanyName = (TextView) v.findViewById(R.id.location_name);

            txtText0 = (TextView) v.findViewById(R.id.text0);
            txtText1 = (TextView) v.findViewById(R.id.text1);
            txtText2 = (TextView) v.findViewById(R.id.text2);
            txtCategory = v.findViewById(R.id.txv_category);
            progressBar = v.findViewById(R.id.progress);

            txtPrice = (TextView) v.findViewById(R.id.price);
            txtArea = (TextView) v.findViewById(R.id.area);

            fbImage = (ImageView) v.findViewById(R.id.imgFB);
            imgCall = (TextView) v.findViewById(R.id.imgCall);
            imgChat = (TextView) v.findViewById(R.id.imgChat);
            imgShare = (TextView) v.findViewById(R.id.iv_share);
            imgInterested = (TextView) v.findViewById(R.id.imgInterested);
            txtVerify = (TextView) v.findViewById(R.id.txv_verify);
            project_id = v.findViewById(R.id.project_id);
            imgProperty = v.findViewById(R.id.iv_property);

        }

        /**
         * Restores the two views that onBindViewHolder may hide for a record: txtText2 when there
         * is no location and txtVerify when the agent is not verified. Without this reset, a
         * recycled row would keep them hidden for the next record.
         */
        public void bindView(int position) {

            txtText2.setVisibility(View.VISIBLE);
            txtVerify.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.irx_row_properties_list, parent, false);
        RecyclerView.ViewHolder vh = new PropertyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            // The pagination check runs before binding, so reaching a position near the end starts
            // the next page request while this row is still being filled.
            if (shouldLoadMoreData(position)) {
                loadMoreData();
            }
            final PropertyViewHolder viewHolder = (PropertyViewHolder) holder;
            viewHolder.bindView(position);
            // optJSONObject returns null for an index out of range or an entry that is not an
            // object. In that case nothing below runs and the row stays as bindView left it.
            final JSONObject record = getList().optJSONObject(position);

            if (record != null) {
                viewHolder.record = record;
                try {
                    String name = "";
                    String fb_url = "";
                    JSONObject jObjLocationDetail;
                    // getJSONObject throws JSONException when "agent" is missing. That jumps to
                    // the inner catch and skips the remaining display fields, but the click
                    // listeners set after that catch are still attached.
                    JSONObject jObjAgentDetail = record.getJSONObject("agent");
                    jObjLocationDetail = record.optJSONObject("location");
                    if (jObjAgentDetail != null) {
                        name = jObjAgentDetail.optString("contact_name", "");
                        viewHolder.ID = jObjAgentDetail.optString("id","");
                        viewHolder._ID_ = jObjAgentDetail.optString("id", "");
                        viewHolder.mobile = jObjAgentDetail.optString("mobile_number", "");
                        // optString returns "" when status is absent, so the badge shows only for
                        // a case-insensitive "Verified".
                        viewHolder.txtVerify.setVisibility(jObjAgentDetail.optString("status").equalsIgnoreCase("Verified")?View.VISIBLE:View.GONE);
                        // When ICPLUtils.isAny accepts the company name, the fixed label is shown.
                        // Otherwise the name itself is shown, with the same label as the default
                        // if the key is absent.
                        if (ICPLUtils.isAny(jObjAgentDetail.optString("company_name", "")))
                        viewHolder.txtCompanyName.setText("Real Estate Agent");
                        else
                            viewHolder.txtCompanyName.setText(jObjAgentDetail.optString("company_name", "Real Estate Agent"));
                        // With no fallback argument this gives "" when photo_url is missing, which
                        // sends the code to the letter-avatar branch below.
                        fb_url = jObjAgentDetail.optString("photo_url");
                    }

                    char char_value;
                    // Fall back to "X" if the name is empty
                    if (name.length() > 0) {
                        // The first character of the agent name becomes the avatar letter. For
                        // example, "agent" gives 'a', which the builder's toUpperCase turns into
                        // "A".
                        char_value = name.substring(0, 1).charAt(0);
                    } else {
                        char_value = 'X';
                    }
                    // A photo URL is loaded over a grey placeholder. If loading fails, the letter
                    // avatar replaces it, so the image is never left empty.
                    if(!IRXUtils.isStringNullOrEmpty(fb_url)){
                        Picasso.with(APP.getContext()).load(fb_url)
                                .fit()
                                .placeholder(R.color.irx_bg_grey)
                                .into(viewHolder.fbImage, new com.squareup.picasso.Callback() {

                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                        // The avatar is a 100x100 rectangle with corner radius 0.
                                        // Its colour is picked at random, so the same agent can
                                        // get a different colour on each bind.
                                        viewHolder.fbImage.setImageDrawable(TextDrawable.builder()
                                                .beginConfig()
                                                .bold()
                                                .width(100)
                                                .height(100)
                                                .toUpperCase()
                                                .endConfig()
                                                .buildRoundRect(char_value + "", ColorGenerator.MATERIAL.getRandomColor(), 0));

                                    }
                                });

                    }else{
                        viewHolder.fbImage.setImageDrawable(TextDrawable.builder()
                                .beginConfig()
                                .bold()
                                .width(100)
                                .height(100)
                                .toUpperCase()
                                .endConfig()
                                .buildRoundRect(char_value + "", ColorGenerator.MATERIAL.getRandomColor(), 0));
                    }


                    viewHolder.txtContactName.setText(name);
                    // The created time is shown as given, or the field is blanked so that a
                    // recycled row does not keep an old value.
                    viewHolder.txtText0.setText((!IRXUtils.isStringNullOrEmpty(record.optString("created_time", ""))) ? record.optString("created_time", "") : "");
                    // A missing or empty title is replaced by a fixed default text.
                    viewHolder.txtText1.setText((!IRXUtils.isStringNullOrEmpty(record.optString("title"))) ? record.optString("title") : "Property Description");
                    JSONObject jsonObjectProject = record.optJSONObject("project");

                    String project = "";
                    if (jsonObjectProject != null ) {
                        project = jsonObjectProject.optString("name");
                        // A named project is bolded before the location; an empty or literal
                        // "null" name adds nothing.
                        if (TextUtils.isEmpty(project) || project.equalsIgnoreCase("null")) {
                            project = "";
                        } else {
                            project = "<b>"+ project +"</b>, ";
                        }
                    }
                    if (jObjLocationDetail != null) {
                        // The whole string is parsed as HTML. For example, project "Green Park"
                        // with location "Sector 5" becomes "<b>Green Park</b>, Sector 5", with
                        // only the project in bold.
                        viewHolder.txtText2.setText(Html.fromHtml(project + jObjLocationDetail.optString("name", "")));
                    } else {
                        viewHolder.txtText2.setVisibility(View.GONE);
                    }

                    // Category and sub-category are joined by a space. If both are missing, the
                    // text is a single space.
                    viewHolder.txtCategory.setText(record.optString("category", "") + " " + record.optString("sub_cat", ""));
                    // The budget is shown as raw text after the rupee symbol, with no number
                    // formatting.
                    viewHolder.txtPrice.setText(context.getResources().getString(R.string.rupee_symbol) + " " + record.optString("budget", ""));

                    projectID =  record.optString("sys_id", "");
                    // Android's org.json returns the text "null" from optString for a JSON null
                    // value, so both that and an empty string show "ID: N/A".
                    if (!projectID.equals("null") && !projectID.isEmpty()){
                        viewHolder.project_id.setText("ID: "+ projectID);
                    } else {
                        viewHolder.project_id.setText("ID: N/A"   );
                    }

                    // Only the literal "null" gives "On Request". A key that is missing altogether
                    // produces empty text.
                    if (record.optString("super_area").equalsIgnoreCase("null")){
                        viewHolder.txtArea.setText("On Request");
                    }else {
                        viewHolder.txtArea.setText(record.optString("super_area"));
                    }

                    String propertyUrl = record.optString("photo_url","");

                    // A usable photo shows the spinner and loads with a no_feed placeholder. If
                    // that fails, a random entry of APP.randomURLs is tried, and if that fails as
                    // well, the no_feed drawable is set with centre crop.
                    if (!TextUtils.isEmpty(propertyUrl) && !propertyUrl.equalsIgnoreCase("null")) {

                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        Picasso.with(APP.getContext()).load(propertyUrl)
                                .fit()
                                .centerCrop()
                                .placeholder(R.drawable.no_feed)
                                .into(viewHolder.imgProperty, new com.squareup.picasso.Callback() {

                                    @Override
                                    public void onSuccess() {
                                        viewHolder.progressBar.setVisibility(View.GONE);

                                    }

                                    @Override
                                    public void onError() {
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        // nextInt(length) gives an index from 0 to length-1. The
                                        // spinner is already hidden at this point, so the success
                                        // callback of this second load has nothing left to do.
                                        Picasso.with(APP.getContext()).load(APP.randomURLs[new Random().nextInt(APP.randomURLs.length)])
                                                .fit()
                                                .placeholder(R.color.white)
                                                .into(viewHolder.imgProperty, new com.squareup.picasso.Callback() {

                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onError() {
                                                        viewHolder.progressBar.setVisibility(View.GONE);
                                                        viewHolder.imgProperty.setImageResource(R.drawable.no_feed);
                                                        viewHolder.imgProperty.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                    }
                                                });

                                    }
                                });
                    }else {
                        // With no property photo, the load goes straight to a random fallback
                        // image, and no_feed is the last resort.
                        Picasso.with(APP.getContext()).load(APP.randomURLs[new Random().nextInt(APP.randomURLs.length)])
                                .fit()
                                .placeholder(R.color.white)
                                .into(viewHolder.imgProperty, new com.squareup.picasso.Callback() {

                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        viewHolder.imgProperty.setImageResource(R.drawable.no_feed);
                                        viewHolder.imgProperty.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    }
                                });
                    }

                    // Opens the record's photo_url in a full-screen translucent dialog. The host
                    // is MyLeadsPropertyFragment if its instance exists, otherwise
                    // IRXMatchingPropertyFragment, and nothing is shown when neither exists.
                    viewHolder.imgProperty.setOnClickListener((View v) -> {

                        {
                            IrxShowPhotoFragment showPhotoDialog = new IrxShowPhotoFragment();
                            Bundle args = new Bundle();

                            args.putString("photo_url", propertyUrl);

                            showPhotoDialog.setArguments(args);
                            showPhotoDialog.setStyle(0, android.R.style.Theme_Translucent_NoTitleBar);

                            if (MyLeadsPropertyFragment.getInstance() != null) {
                                showPhotoDialog.show(MyLeadsPropertyFragment.getInstance().getFragmentManager(), "");
                            } else if (IRXMatchingPropertyFragment.getInstance() != null) {
                                showPhotoDialog.show(IRXMatchingPropertyFragment.getInstance().getFragmentManager(), "");
                            }

                        }
                    });

                    boolean isFav;
                    // An empty fav_id or "0" means the record is not a favourite. Any other value,
                    // for example "57", marks it as one and selects the filled star.
                    if (IRXUtils.isStringNullOrEmpty(record.optString("fav_id", "")) || "0".equals(record.optString("fav_id", ""))) {
                        isFav = false;
                    } else {
                        isFav = true;
                    }
                    if (isFav){
                        viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_star_blue_filled,0,0,0);
                    }else {
                        viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_star_blue_outline,0,0, 0);

                    }

                    viewHolder.imgInterested.setVisibility(View.VISIBLE);
                    // Registering a listener, even an empty one, makes the layout clickable. Taps
                    // inside it are then handled there instead of reaching the row listener set
                    // below.
                    viewHolder.layout.setOnClickListener((View v) -> {

                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // These listeners sit outside the inner try, so they are attached even when
                // parsing the record fails partway through.
                viewHolder.view.setOnClickListener((View v)-> {
                    getOnImgClickListener().imgClicked(record);

                });

                viewHolder.imgCall.setOnClickListener((View v)-> {
                    // The call handler receives only the agent object, which is null when the
                    // record has no agent.
                    getOnImgClickListener().imgCallClicked(record.optJSONObject("agent"));
                });

                viewHolder.imgChat.setOnClickListener((View v)-> {
                    getOnImgClickListener().imgChatClicked(record);
                });

                viewHolder.imgShare.setOnClickListener((View v)-> {
                    getOnImgClickListener().imgShareClicked(record);
                });

                viewHolder.imgInterested.setOnClickListener((View v)-> {

                    // Runs when the favourite request succeeds. It stops the spinner, reads
                    // response.data.fav_id (default "0"), and stores that value in the record so
                    // the next bind and the next tap see the new state. Then it swaps the star,
                    // logs the analytics event and shows a toast.
                    Response.Listener<JSONObject> listener = response -> {
                        if (IRXBaseActivity.getInstance() != null) {
                            IRXBaseActivity.getInstance().stopSppiner();
                        }
                        JSONObject data = response.optJSONObject("response").optJSONObject("data");
                        String fav_id = data.optString("fav_id", "0");
                        boolean isFav1;
                        // The same rule as at bind time: a non-empty value other than "0" means
                        // the property was added.
                        if (!TextUtils.isEmpty(fav_id) && !"0".equals(fav_id)) {
                            isFav1 = true;
                        } else {
                            isFav1 = false;
                        }
                        IRXUtils.putOpt(record, "fav_id", fav_id);
                        if (isFav1) {
                            viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_star_blue_filled,0,0,0);

                            AnalyticsHelper.logEvent(IRXMatchingPropertyAdapter.class.getSimpleName(),"Property","Prop Add Fav",projectID);
                        } else {
                            viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_star_blue_outline,0,0,0);

                            AnalyticsHelper.logEvent(IRXMatchingPropertyAdapter.class.getSimpleName(),"Property","Prop Remove Fav",projectID);
                        }

                        // msg is a field shared by all rows. The toast reads it straight after it
                        // is set here.
                        msg = APP.getContext().getResources().getString(R.string.added_to_fav);
                        if (!isFav1) {
                            msg = APP.getContext().getResources().getString(R.string.removed_from_fav);
                        }
                        Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();
                    };

                    // Runs when the request fails. It stops the spinner and, if the base activity
                    // exists, shows the Volley error message in a dialog there.
                    Response.ErrorListener errorListener = error -> {
                        if (IRXBaseActivity.getInstance() != null) {
                            IRXBaseActivity.getInstance().stopSppiner();
                        }

                        if (IRXBaseActivity.getInstance() != null) {
                            new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
                        }
                    };

                    boolean isFav1;
                    // The state is read again from the record at tap time rather than taken from
                    // the bind, so a toggle stored earlier by the success listener is respected.
                    if (IRXUtils.isStringNullOrEmpty(record.optString("fav_id", "")) || "0".equals(record.optString("fav_id", ""))) {
                        isFav1 = false;
                    } else {
                        isFav1 = true;
                    }

                    // Removing a favourite asks for confirmation first. Adding one sends the
                    // request at once.
                    if (isFav1) {
                        AlertDialog.Builder builder;
                        if (COMING_FROM == FROM_MATCHING_PROPERTY ){
                            builder = new AlertDialog.Builder(MyLeadsPropertyFragment.getInstance().getActivity());
                        }else if (COMING_FROM ==FROM_MATCHING_LEADPROPERTY){
                            builder = new AlertDialog.Builder(IRXMatchingPropertyFragment.getInstance().getActivity());
                        }else {
                            builder = new AlertDialog.Builder(MainActivity.getInstance());
                        }
                        builder.setTitle("Confirm");
                        JSONObject agent = record.optJSONObject("agent");
                        builder.setMessage("Do you want to remove this property from your list of favourites? " + (agent != null ? agent.optString("contact_name", "") : ""));
                        builder.setPositiveButton("Yes", (DialogInterface dialog, int which) -> {
                            // Inside this branch isFav1 is always true, so the request carries
                            // fav_id. For example, fav_id "57" gives AddToFavouriteRequest(true,
                            // "57", "1"). The third argument is always "1".
                            AddToFavouriteRequest data = new AddToFavouriteRequest(isFav1, (!isFav1 ? record.optString("id", "") : record.optString("fav_id", "")), "1");
                            IProcess.addToFavourite(listener, errorListener, data);
                            if (IRXBaseActivity.getInstance() != null) {
                                IRXBaseActivity.getInstance().startSppiner();
                            }
                        }).setNegativeButton("No", null);
                        dialog = builder.create();
                        // The animation style has to be set on the window before show() for it to
                        // apply. The dialog is kept in a field shared by all rows.
                        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;    //style id
                        dialog.show();
                    } else {
                        // Here isFav1 is false, so the record's own id is sent to add it as a
                        // favourite.
                        AddToFavouriteRequest data = new AddToFavouriteRequest(isFav1, (!isFav1 ? record.optString("id", "") : record.optString("fav_id", "")), "1");
                        IProcess.addToFavourite(listener, errorListener, data);

                        if (IRXBaseActivity.getInstance() != null) {
                            IRXBaseActivity.getInstance().startSppiner();
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadMoreData() {

        // The footer progress shows and the zero-results view hides before the request, and the
        // adapter is marked as loading.
        if (getProgressBar() != null) {
            getProgressBar().setVisibility(View.VISIBLE);
        }
        if (getZeroResultView() != null) {
            getZeroResultView().setVisibility(View.GONE);
        }
        setLoading(true);

        Search search = AppData.getSearch(APP.MODULE.MATCH_LEAD_PROPERTY.name());
        // Each call moves the start offset forward by one page of 15, for example 0 to 15 to 30.
        // The updated Search is stored back under the MATCH_LEAD_PROPERTY key before the request
        // is sent. The request is sent only when MyLeadsPropertyFragment exists, but the offset
        // advances either way.
        search.setStart(search.getStart() + 15);
        AppData.setSearch(APP.MODULE.MATCH_LEAD_PROPERTY.name(), search);
        if (MyLeadsPropertyFragment.getInstance() != null) {
            IProcess.getPropertyList_(this, this, APP.ID, APP.MODULE.MATCH_LEAD_PROPERTY);
        }
    }


    @Override
    public void onResponse(JSONObject o) {
        // The base handler runs first. After that, the size of the results array in this response
        // is published as MainActivity.matchingProp and, when the matching fragment exists, as its
        // count. With a page of 15 results the count becomes "15".
        super.onResponse(o);
        JSONObject response = o.optJSONObject("response");
        JSONObject data = response.optJSONObject("data");
        JSONArray arrList;
        if (data.has("results") && data.optJSONArray("results") != null) {
            arrList = data.optJSONArray("results");
            if (arrList != null)
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().matchingProp = String.valueOf(arrList.length());
                    if (IRXMatchingPropertyFragment.getInstance() != null)
                        IRXMatchingPropertyFragment.getInstance().setCount(MainActivity.getInstance().matchingProp);
                }
        }
        // The request id is cleared on both success and error, so a new matching request can be
        // told apart.
        APP.MATCHING_PROPERTIES_REQ_ID = "";
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        APP.MATCHING_PROPERTIES_REQ_ID = "";
    }

    /**
     * Builds a summary object from a record that uses capitalised keys, not the lowercase keys
     * bound above. When Price is non-empty, the title is Text1 + " in " + Text2 + ", INR " + Price
     * + " | " + Area, for example "2 BHK in Sector 5, INR 50 Lakh | 1200 sqft". Otherwise it is
     * only "2 BHK in Sector 5". ID and ContactID are copied as PROPERTY_ID and AGENT_ID. A
     * JSONException is swallowed, and whatever was built so far is returned.
     */
    public JSONObject getObject(JSONObject obj) {
        JSONObject o = new JSONObject();
        try {
            if (!obj.optString("Price", "").equals("") && !obj.optString("Price", "").equals("")) {
                o.put("Title", obj.optString("Text1", "") + " in " + obj.optString("Text2", "") + ", INR " + obj.optString("Price", "") + " | " + obj.optString("Area", ""));
            } else {
                o.put("Title", obj.optString("Text1", "") + " in " + obj.optString("Text2", ""));
            }

            o.put("PROPERTY_ID", obj.optString("ID", ""));
            o.put("AGENT_ID", obj.optString("ContactID", ""));
        } catch (JSONException e) {
        }
        return o;
    }

    /**
     * The most recent favourite-removal confirmation dialog. Each tap that needs confirmation
     * replaces it.
     */
    private AlertDialog dialog;
    /**
     * The toast text for the latest favourite response. It is shared by every row.
     */
    private String msg;
}
