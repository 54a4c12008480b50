/*
 * Binds a paged list of property records, held as JSON objects, into a RecyclerView with one
 * header row that reports the total count, followed by one row per record. onBindViewHolder fills
 * each row from the record's agent, project, location, price and photo fields and loads the images
 * through Picasso with fallbacks. It also wires the row buttons to the listener from
 * getOnImgClickListener, to favourite toggling through IProcess.addToFavourite and to an image
 * gallery fetched by loadListOfImageAPICall. Binding near the end calls loadMoreData, which
 * advances the shared PROPERTY search and requests the next page. onResponse stores the paginator
 * total in APP.PROPERTY_COUNT before passing the page to the base class.
 */
package com.fentarex.irx.android.property.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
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
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fentarex.irx.android.DataClasses.Multiple_Media_List_Response.MultipleImageListResponse;
import com.fentarex.irx.android.DataClasses.Multiple_Media_List_Response.ResultImage;
import com.fentarex.irx.android.DataClasses.Result;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.common.gui.IrxShowPhotoFragment;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.property.gui.PropertyFragment;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is both the success and the error listener for its own page requests, because
 * loadMoreData passes this for both to IProcess.getPropertyList_.
 */
public class PropertyAdapter extends JRecordAdapter implements Response.Listener<JSONObject>, Response.ErrorListener {

    private static final String TAG = PropertyAdapter.class.getSimpleName();
    /**
     * Kept for string resources and toasts while binding and in the gallery callbacks.
     */
    private Context context;
    /**
     * Sent with every page request from loadMoreData; it stays empty unless setParentID is called
     * first.
     */
    private String parentID = "";

    /**
     * Starts with an empty JSONArray, so until records arrive the only row guaranteed by this
     * class is the header added in getItemCount.
     */
    public PropertyAdapter(Context context) {
        this(context, new JSONArray());
    }

    public PropertyAdapter(Context context, JSONArray mData) {
        super(context, mData);
        this.context = context;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    /**
     * Position 0 is always the header, and every other position is a record row, so a row's record
     * index is its position minus one.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPES.Header;
        }
        return VIEW_TYPES.Normal;
    }

    @Override
    public int getItemCount() {
        // the records and the header row before them
        return super.getItemCount() + 1;
    }

    /**
     * The default branch inflates the same record row as Normal, so an unexpected view type still
     * gets a PropertyViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case VIEW_TYPES.Header:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.irx_row_header, parent, false);
                holder = new HeaderViewHolder(v);
                break;
            case VIEW_TYPES.Normal:
                View view21 = LayoutInflater.from(parent.getContext()).inflate(R.layout.irx_row_properties_list, parent, false);
                holder = new PropertyViewHolder(view21);
                break;
            default:
                View view22 = LayoutInflater.from(parent.getContext()).inflate(R.layout.irx_row_properties_list, parent, false);
                holder = new PropertyViewHolder(view22);
                break;
        }
        return holder;
    }

    /**
     * Text of the last favourite toast, written by the favourite response listener built in
     * onBindViewHolder.
     */
    private String msg;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderP, final int position) {
        // Any exception while binding is only printed, so a malformed record leaves its row partly
        // filled instead of crashing the list.
        try {
            // Pagination is triggered from binding itself, so a row coming into view near the end
            // starts the next page fetch before that row is filled. The header is bound while the
            // first page loads, so a fetch already running is not started again.
            if (!isLoading() && shouldLoadMoreData(position)) {
                loadMoreData();
            }
            if (holderP instanceof HeaderViewHolder) {
                HeaderViewHolder holder = (HeaderViewHolder) holderP;
                holder.bindView(position);
                // The wording depends on the count: 0 gives "We found no property in", 1 gives "We
                // found 1 property in", and 3 gives "We found 3 properties in", each followed by
                // APP.SEARCH_CITY_NAME.
                if (APP.PROPERTY_COUNT == 0) {
                    holder.txtPropHeaderCount.setText("We found no property in " + APP.SEARCH_CITY_NAME);
                } else if (APP.PROPERTY_COUNT == 1) {
                    holder.txtPropHeaderCount.setText("We found 1 property in " + APP.SEARCH_CITY_NAME);
                } else {
                    holder.txtPropHeaderCount.setText("We found " + APP.PROPERTY_COUNT + " properties in " + APP.SEARCH_CITY_NAME);
                }

            } else if (holderP instanceof PropertyViewHolder) {
                final PropertyViewHolder holder = (PropertyViewHolder) holderP;
                // The header takes position 0, so adapter position 5 binds record index 4.
                holder.bindView(position - 1);
                // optJSONObject returns null for an index past the end or for a non-object entry,
                // and such a row keeps only the reset state from bindView.
                final JSONObject record = getList().optJSONObject(position - 1);
                if (record != null) {
                    // The holder keeps the record it shows, so that the holder's fields describe
                    // the row currently bound.
                    holder.record = record;
                    JSONObject jObjAgentDetail = record.optJSONObject("agent");
                    JSONObject jObjLocationDetail = record.optJSONObject("location");

                    String name = "", fb_url = "";
                    if (jObjAgentDetail != null) {
                        name = jObjAgentDetail.optString("contact_name", "");
                        // ID and _ID_ both receive the agent id; neither is read elsewhere in this
                        // adapter.
                        holder.ID = jObjAgentDetail.optString("id", "");
                        holder._ID_ = jObjAgentDetail.optString("id", "");
                        holder.mobile = jObjAgentDetail.optString("mobile_number", "");
                        // optString without a default returns an empty string for a missing
                        // status, so the badge is hidden instead of the call failing.
                        holder.txtVerify.setVisibility(jObjAgentDetail.optString("status").equalsIgnoreCase("Verified") ? View.VISIBLE : View.GONE);
                        // When ICPLUtils.isAny is true for the company name, the generic agent
                        // label resource is shown; otherwise the company name itself is shown.
                        if (ICPLUtils.isAny(jObjAgentDetail.optString("company_name", ""))) {
                            holder.txtCompanyName.setText(context.getString(R.string.real_estate_agent));
                        } else {
                            holder.txtCompanyName.setText(jObjAgentDetail.optString("company_name", "Real Estate Agent"));
                        }
                        // The agent photo URL is empty when the key is missing, which leads to the
                        // letter tile below.
                        fb_url = jObjAgentDetail.optString("photo_url");
                        // Strip the "_sm" suffix to load the full-size picture instead of the thumbnail
                        if (!TextUtils.isEmpty(fb_url)) {
                            // For example, "a/pic_sm.png" splits on "_sm" into "a/pic" and ".png",
                            // and joining them gives "a/pic.png".
                            if (fb_url.endsWith("_sm.png")) {
                                String[] url = fb_url.split("_sm");
                                fb_url = url[0] + url[1];
                            }
                        }
                    }
                    // First letter of the agent's contact name, or "X" when the name is empty,
                    // drawn on the fallback tile.
                    String nameChar;
                    if (name.length() > 0) {
                        nameChar = name.substring(0, 1);
                    } else {
                        nameChar = "X";
                    }
                    if (!IRXUtils.isStringNullOrEmpty(fb_url)) {
                        // The anonymous callback can only capture a final variable, so the letter
                        // is copied here.
                        final String s = nameChar;
                        // The agent photo is fitted to the view over a grey placeholder; if the
                        // load fails, the view gets a 100 by 100 rounded tile with the upper-cased
                        // letter on a random material colour.
                        Picasso.with(APP.getContext()).load(fb_url).fit().placeholder(R.color.irx_bg_grey).into(holder.fbImage,
                                new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                        holder.fbImage.setImageDrawable(TextDrawable.builder()
                                                .beginConfig()
                                                .bold()
                                                .width(100)
                                                .height(100).toUpperCase().endConfig()
                                                .buildRoundRect(s, ColorGenerator.MATERIAL.getRandomColor(), 0));
                                    }
                                });
                    } else {
                        // A recycled view may still have a Picasso load pending for an earlier
                        // record; cancelling it stops that photo from replacing the letter tile
                        // set next.
                        Picasso.with(APP.getContext()).cancelRequest(holder.fbImage);
                        holder.fbImage.setImageDrawable(TextDrawable.builder()
                                .beginConfig()
                                .bold()
                                .width(100)
                                .height(100).toUpperCase().endConfig()
                                .buildRoundRect(nameChar, ColorGenerator.MATERIAL.getRandomColor(), 0));
                    }

                    holder.txtContactName.setText(name);
                    // The created time is shown as given, and an empty or missing value leaves the
                    // text blank.
                    holder.txtText0.setText(!IRXUtils.isStringNullOrEmpty(record.optString("created_time", "")) ? record.optString("created_time", "") : "");
                    // A missing or empty title falls back to the fixed text "Property
                    // Description".
                    holder.txtText1.setText(!IRXUtils.isStringNullOrEmpty(record.optString("title")) ? record.optString("title") : "Property Description");
                    JSONObject jsonObjectProject = record.optJSONObject("project");
                    String projectName = "";
                    if (jsonObjectProject != null) {
                        projectName = jsonObjectProject.optString("name");
                        // A named project is bolded before the location; an empty or literal
                        // "null" name adds nothing.
                        if (!IRXUtils.isStringNullOrEmpty(projectName) && !projectName.equalsIgnoreCase("null")) {
                            // For example, project "Green Park" and location "Sector 5" produce
                            // "<b>Green Park</b>, Sector 5", which Html.fromHtml renders with the
                            // project in bold.
                            projectName = "<b>" + projectName + "</b>, ";
                        } else {
                            projectName = "";
                        }
                    }

                    if (jObjLocationDetail != null) {
                        holder.txtText2.setText(Html.fromHtml(projectName + jObjLocationDetail.optString("name", "")));
                    } else {
                        // Hidden only for records without a location; bindView makes the line
                        // visible again before the next record is bound into this view.
                        holder.txtText2.setVisibility(View.GONE);
                    }
                    holder.txtCategory.setText(record.optString("category", ""));
                    // The price is the rupee symbol resource, a space and the raw budget string,
                    // so a missing budget leaves only the symbol.
                    holder.txtPrice.setText(context.getResources().getString(R.string.rupee_symbol) + " " + record.optString("budget", ""));

                    // projectID is an adapter field rather than a local, so every bind overwrites
                    // it, and the analytics calls in the click listeners read whatever value it
                    // holds when clicked.
                    projectID = record.optString("sys_id", "");
                    // optString turns a JSON null into the text "null", which is treated like an
                    // empty id and shown as "ID: N/A".
                    if (!projectID.equals("null") && !projectID.isEmpty()) {
                        holder.project_id.setText("ID: " + projectID);
                    } else {
                        holder.project_id.setText("ID: N/A");
                    }

                    // A JSON null area shows the on-request text, while a missing key gives an
                    // empty string and leaves the area blank.
                    if (record.optString("super_area").equalsIgnoreCase("null")) {
                        holder.txtArea.setText(context.getString(R.string.on_request));
                    } else {
                        holder.txtArea.setText(record.optString("super_area"));
                    }

                    // The property photo URL gets the same "_sm" stripping as the agent photo, so
                    // the full-size image is loaded.
                    String urlString = record.optString("photo_url", "");
                    if (!TextUtils.isEmpty(urlString)) {
                        if (urlString.endsWith("_sm.png")) {
                            String[] url = urlString.split("_sm");
                            urlString = url[0] + url[1];
                        }
                    }
                    final String propertyUrl = urlString;
                    // The property id goes into the image tag, which the image click handler later
                    // splits to fetch the gallery.
                    final String propId = record.optString("id", "");
                    if (!IRXUtils.isStringNullOrEmpty(propertyUrl)) {
                        // The spinner stays visible until one of the Picasso callbacks hides it.
                        holder.progressBar.setVisibility(View.VISIBLE);
                        Picasso.with(APP.getContext()).load(propertyUrl)
                                .fit().centerCrop().placeholder(R.drawable.no_feed)
                                .into(holder.imgProperty,
                                        new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                holder.progressBar.setVisibility(View.GONE);
                                                // Tag "1,<id>" marks that the record's own photo
                                                // loaded.
                                                holder.imgProperty.setTag("1," + propId);
                                            }

                                            @Override
                                            public void onError() {
                                                holder.progressBar.setVisibility(View.GONE);
                                                // On failure the row is tagged "0,<id>" and a random
                                                // stock URL from APP.randomURLs is tried; if that
                                                // also fails, the no_feed drawable is shown,
                                                // centre-cropped.
                                                holder.imgProperty.setTag("0," + propId);
                                                Picasso.with(APP.getContext()).load(APP.randomURLs[new Random().nextInt(APP.randomURLs.length)]).fit().placeholder(R.color.white).into(holder.imgProperty,
                                                        new Callback() {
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
                        // Rows without a photo URL get a random stock image. They are tagged as a
                        // fallback image whether that load succeeds or fails.
                        Picasso.with(APP.getContext()).load(APP.randomURLs[new Random().nextInt(APP.randomURLs.length)]).fit().placeholder(R.color.white).into(holder.imgProperty,
                                new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // Even a successful load here is tagged "0", because the
                                        // image is not the record's own photo.
                                        holder.imgProperty.setTag("0," + propId);
                                    }

                                    @Override
                                    public void onError() {
                                        holder.progressBar.setVisibility(View.GONE);
                                        holder.imgProperty.setImageResource(R.drawable.no_feed);
                                        holder.imgProperty.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        holder.imgProperty.setTag("0," + propId);
                                    }
                                });
                    }

                    // The favourite state is read from the record on every bind, so it follows any
                    // fav_id written back by the favourite listener.
                    boolean fav = false;
                    // A record counts as a favourite unless fav_id is "0", missing or empty.
                    if (IRXUtils.isStringNullOrEmpty(record.optString("fav_id", "")) || "0".equals(record.optString("fav_id", ""))) {
                        fav = false;
                    } else {
                        fav = true;
                    }
                    if (fav) {
                        // Filled star for a favourite, empty star otherwise; bindView does not
                        // reset this icon, so both branches must set it.
                        holder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_selector_bg_selected_blue_star_icon, 0, 0, 0);
                    } else {
                        holder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_selector_bg_unselected_blue_star_icon, 0, 0, 0);
                    }
                    holder.imgInterested.setVisibility(View.VISIBLE);

                    // The image tag is "<loaded flag>,<property id>"
                    holder.imgProperty.setOnClickListener(view -> {
                        // The tag is set only by a Picasso callback, so a tap before any load
                        // finishes shows the no-media toast. Tag "0,42" passes "42" to the gallery
                        // request, and the flag is only logged.
                        if (view.getTag() != null) {
                            String[] tagArray = view.getTag().toString().split(",");
                            Log.d("Cover Image Available", "" + tagArray[0]);
                            loadListOfImageAPICall(tagArray[1]);
                        } else {
                            Toast.makeText(APP.getContext(), R.string.no_media_available, Toast.LENGTH_SHORT).show();
                        }
                    });

                    // The fragment receives the adapter position, which still includes the header
                    // offset.
                    holder.layout.setOnClickListener(view -> PropertyFragment.getInstance().onItemClick(null, view, position, 0));

                    // Tapping the agent photo or the agent container passes the whole record to
                    // imgClicked.
                    holder.fbImage.setOnClickListener(view -> getOnImgClickListener().imgClicked(record));

                    holder.rlAgentContainer.setOnClickListener(view -> getOnImgClickListener().imgClicked(record));

                    holder.imgCall.setOnClickListener(view -> {
                        Log.d("Call Button", "PRESSED");
                        // Only the agent object is passed, which is null for records without one.
                        getOnImgClickListener().imgCallClicked(record.optJSONObject("agent"));
                        AnalyticsHelper.logEvent(PropertyAdapter.class.getSimpleName(), "Property", "Prop call", projectID);
                    });

                    holder.imgChat.setOnClickListener(view -> {
                        getOnImgClickListener().imgChatClicked(record);
                        AnalyticsHelper.logEvent(PropertyAdapter.class.getSimpleName(), "Property", "Prop chat", projectID);
                    });

                    holder.imgShare.setOnClickListener(view -> {
                        // The row is snapshotted into a bitmap copy before the drawing cache is
                        // destroyed. The uploaded image's URL is written into the record as
                        // share_img_url before imgShareClicked reads the record.
                        holder.captureRelativeLayout.buildDrawingCache(true);
                        final Bitmap bm = holder.captureRelativeLayout.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
                        String imgURL = IRXBaseActivity.getInstance().uploadImageAndShare(bm);
                        IRXUtils.putOpt(record, "share_img_url", imgURL);
                        holder.captureRelativeLayout.destroyDrawingCache();
                        getOnImgClickListener().imgShareClicked(record);
                        AnalyticsHelper.logEvent(PropertyAdapter.class.getSimpleName(), "Property", "Prop Share", projectID);
                    });

                    holder.imgInterested.setOnClickListener(view -> {
                        // A record with no "agent" object is not treated as the user's own
                        // property.
                        if (jObjAgentDetail != null && jObjAgentDetail.optString("id", "").equalsIgnoreCase(APP.ID)) {
                            Toast.makeText(APP.getContext(), R.string.my_own_posted_property, Toast.LENGTH_SHORT).show();
                        } else {
                            // The response's fav_id decides the new state: "17" means the record
                            // is now a favourite, with a filled star and the added toast, while
                            // "0" or empty means the favourite was removed. The id is written back
                            // into the record, so the next tap and the next bind see it.
                            final Response.Listener<JSONObject> listener = o -> {
                                if (MainActivity.getInstance() != null) {
                                    MainActivity.getInstance().stopSppiner();
                                }
                                final String favId = o.optJSONObject("response").optJSONObject("data").optString("fav_id", "0");
                                final boolean interest = !TextUtils.isEmpty(favId) && !"0".equals(favId);
                                IRXUtils.putOpt(record, "fav_id", favId);
                                if (interest) {
                                    holder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_star_blue_filled, 0, 0, 0);
                                    AnalyticsHelper.logEvent(PropertyAdapter.class.getSimpleName(), "Property", "Prop Add Fav", projectID);
                                } else {
                                    holder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_star_blue_outline, 0, 0, 0);
                                    AnalyticsHelper.logEvent(PropertyAdapter.class.getSimpleName(), "Property", "Prop Remove Fav", projectID);
                                }

                                msg = APP.getContext().getResources().getString(R.string.added_to_fav);
                                if (!interest) {
                                    msg = APP.getContext().getResources().getString(R.string.removed_from_fav);
                                }
                                Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();
                            };
                            // A failed request shows the error message in a dialog when a base
                            // activity exists, and it stops the spinner.
                            Response.ErrorListener errorListener = error -> {
                                if (IRXBaseActivity.getInstance() != null) {
                                    new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
                                }
                                if (MainActivity.getInstance() != null) {
                                    MainActivity.getInstance().stopSppiner();
                                }
                            };
                            // The state is read again at tap time instead of reusing fav from the
                            // bind, because an earlier response may have changed fav_id since
                            // then.
                            boolean isFav = false;
                            if (IRXUtils.isStringNullOrEmpty(record.optString("fav_id", "")) || "0".equals(record.optString("fav_id", ""))) {
                                isFav = false;
                            } else {
                                isFav = true;
                            }
                            // Removing a favourite first asks for confirmation, naming the agent,
                            // while adding one sends the request at once.
                            if (isFav) {
                                final boolean favState = isFav;
                                AlertDialog.Builder builder = new AlertDialog.Builder(PropertyFragment.getInstance().getActivity());
                                builder.setTitle(context.getString(R.string.confirm_string));
                                builder.setMessage(context.getString(R.string.property_remove_confirmation) + (jObjAgentDetail != null ? jObjAgentDetail.optString("contact_name", "") : ""));
                                builder.setPositiveButton(context.getString(R.string.yes_string), (dialog, which) -> {
                                    if (MainActivity.getInstance() != null) {
                                        MainActivity.getInstance().startSppiner();
                                    }
                                    // The request gets the current state and an id: the property
                                    // id when adding, or the record's fav_id when removing. Here
                                    // favState is always true, so fav_id is sent.
                                    AddToFavouriteRequest data = new AddToFavouriteRequest(favState, !favState ? record.optString("id", "") : record.optString("fav_id", ""), "1");
                                    IProcess.addToFavourite(listener, errorListener, data);
                                }).setNegativeButton(context.getString(R.string.no_string), null);

                                // The dialog is kept in a field, and each removal prompt replaces
                                // the previous one.
                                dialog = builder.create();
                                // The window animation is set on the created dialog before it is
                                // shown.
                                dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                dialog.show();
                            } else {
                                // Adding a favourite: isFav is false here, so the property id is
                                // sent.
                                if (MainActivity.getInstance() != null) {
                                    MainActivity.getInstance().startSppiner();
                                }

                                // Here 'isFav' carry the favorite Status

                                AddToFavouriteRequest data = new AddToFavouriteRequest(isFav,
                                        !isFav ? record.optString("id", "") : record.optString("fav_id", ""), "1");
                                IProcess.addToFavourite(listener, errorListener, data);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AlertDialog dialog;

    @Override
    public void loadMoreData() {
        if (getProgressBar() != null) {
            getProgressBar().setVisibility(View.VISIBLE);
        }
        if (getZeroResultView() != null) {
            getZeroResultView().setVisibility(View.GONE);
        }
        setLoading(true);
        // The shared PROPERTY search advances 15 records per page, for example start 0 to 15 to
        // 30, and is stored back in AppData before the request is sent.
        Search search = AppData.getSearch(APP.MODULE.PROPERTY.name());
        search.setStart(search.getStart() + 15);
        AppData.setSearch(APP.MODULE.PROPERTY.name(), search);
        IProcess.getPropertyList_(this, this, parentID, APP.MODULE.PROPERTY);
    }

    @Override
    public void onResponse(JSONObject o) {
        // The spinner is stopped before parsing, so it is hidden even when the response has no
        // data object.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().stopSppiner();
        }
        try {
            // A response without response.data skips the count update but is still passed to the
            // base class. Only the PROPERTY list's total is the header's count, not the lists of
            // the subclasses.
            JSONObject data = o.getJSONObject("response").getJSONObject("data");
            // For example, a paginator total of 37 sets APP.PROPERTY_COUNT to 37, and the header
            // then reads "We found 37 properties in" the city.
            if (getClass() == PropertyAdapter.class && data.has("paginator") && data.optJSONObject("paginator") != null && data.optJSONObject("paginator").has("total")) {
                APP.PROPERTY_COUNT = data.optJSONObject("paginator").optInt("total", 0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The base class gets the response even when the count could not be read.
        super.onResponse(o);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
    }

    /**
     * Builds a summary object from a record with capitalised keys. Text1 "3 BHK", Text2 "Sector
     * 5", Price "50L" and Area "1200 sqft" give the title "3 BHK in Sector 5, INR 50L | 1200
     * sqft". If Price or Area is empty, the title is only "3 BHK in Sector 5". A JSONException
     * returns whatever was added before it.
     */
    public JSONObject getObject(JSONObject obj) {
        JSONObject o = new JSONObject();
        try {
            if (!obj.optString("Price", "").equals("") && !obj.optString("Area", "").equals("")) {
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
     * Looks up each row widget once per inflated view; the bind code reuses these references for
     * every record the view later shows.
     */
    public class PropertyViewHolder extends RecyclerView.ViewHolder {

        public TextView address;
        public TextView type;
        public TextView imgCall;
        public TextView imgChat;
        public TextView imgShare;
        public TextView imgInterested;
        public TextView txtVerify;
        public ImageView imgProperty;
        public ProgressBar progressBar;
        public TextView project_id;
        public RelativeLayout rlAgentContainer;

        public LinearLayout layout;
        public TextView txtContactName, txtCompanyName, txtText0, txtText1, txtText2, txtCategory, txtPrice, txtArea;
        public JSONObject record;
        public ImageView fbImage;
        /**
         * ID, _ID_ and mobile are filled from the agent object during binding.
         */
        public String ID, _ID_, parent_ID_, mobile;
        /**
         * Root layout captured as the share image in the share click handler.
         */
        public RelativeLayout captureRelativeLayout;

        public PropertyViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.layout);
            rlAgentContainer = view.findViewById(R.id.rl_img_part);
            txtContactName = (TextView) view.findViewById(R.id.group_name);
            txtCompanyName = (TextView) view.findViewById(R.id.location_name);
            txtText0 = (TextView) view.findViewById(R.id.text0);
            txtText1 = (TextView) view.findViewById(R.id.text1);
            txtText2 = (TextView) view.findViewById(R.id.text2);
            txtCategory = (TextView) view.findViewById(R.id.txv_category);
            txtPrice = (TextView) view.findViewById(R.id.price);
            txtArea = (TextView) view.findViewById(R.id.area);

            fbImage = (ImageView) view.findViewById(R.id.imgFB);
            imgCall = (TextView) view.findViewById(R.id.imgCall);
            imgChat = (TextView) view.findViewById(R.id.imgChat);
            imgShare = (TextView) view.findViewById(R.id.iv_share);
            project_id = (TextView) view.findViewById(R.id.project_id);
            captureRelativeLayout = view.findViewById(R.id.prop_root);

            imgInterested = (TextView) view.findViewById(R.id.imgInterested);
            txtVerify = (TextView) view.findViewById(R.id.txv_verify);
            imgProperty = (ImageView) view.findViewById(R.id.iv_property);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
        }

        /**
         * Resets what an earlier record may have changed on this recycled view: the placeholder
         * image and crop, and the visible verify badge and location line. It runs before the new
         * record's values are applied.
         */
        public void bindView(int position) {
            imgProperty.setImageResource(R.drawable.irx_property_full_img);
            imgProperty.setScaleType(ImageView.ScaleType.CENTER_CROP);
            txtVerify.setVisibility(View.VISIBLE);
            txtText2.setVisibility(View.VISIBLE);
            txtVerify.setVisibility(View.VISIBLE);
            txtText2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Distinct ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    private class VIEW_TYPES {
        public static final int Header = 1;
        public static final int Normal = 2;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView txtPropHeaderCount;

        public HeaderViewHolder(View view) {
            super(view);
            this.txtPropHeaderCount = view.findViewById(R.id.list_header_count);
        }

        /**
         * Nothing to reset; onBindViewHolder sets the count text itself.
         */
        public void bindView(int position) {
        }
    }

    /**
     * The position is a raw list index, with no header offset, and the record is mapped to Result
     * by Gson field names.
     */
    public Result getDataOfListRecord(int position, PropertyViewHolder holder) {
        JSONObject record = getList().optJSONObject(position);
        Gson gson = new Gson();
        Result result = gson.fromJson(record.toString(), Result.class);
        return result;

    }


    /**
     * Filled by each gallery response and handed to the photo fragment, so it holds only the last
     * property's image paths.
     */
    private ArrayList<String> propertyUrlsList = new ArrayList<>();
    private String projectID;

    /**
     * Fetches the image list for one property and opens the swipeable gallery. It shows a spinner
     * on MainActivity while the request runs. Without a network, it shows a dialog that cannot be
     * cancelled, and Retry calls this method again after the delay read from the reconnect_time
     * resource.
     */
    private void loadListOfImageAPICall(String propId) {
        Log.d("Prop Id", propId);
        if (IRXUtils.isNetworkAvailable()) {
            String user_id = APP.ID;
            ((MainActivity) PropertyFragment.getInstance().getActivity()).startSppiner();
            Response.Listener<JSONObject> propertyListSuccessListener = o -> {
                // The fragment may be detached by the time the response arrives, so the callback
                // returns before casting a null activity.
                if (PropertyFragment.getInstance().getActivity() == null) return;
                ((MainActivity) PropertyFragment.getInstance().getActivity()).stopSppiner();
                if (o != null) {
                    Gson gson = new Gson();
                    MultipleImageListResponse multipleImageListResponse = gson.fromJson(o.toString(),
                            MultipleImageListResponse.class);

                    if (multipleImageListResponse != null && multipleImageListResponse.getResponse() != null) {
                        // A "data not found" message means the property has no images, which gives
                        // a toast instead of an empty gallery.
                        if (multipleImageListResponse.getResponse().getData().getMessage().equalsIgnoreCase(context.getString(R.string.data_not_found))) {
                            Toast.makeText(context, context.getString(R.string.no_media_available), Toast.LENGTH_SHORT).show();
                        } else {
                            // Cleared first so that paths from a previously opened property are
                            // not mixed into this gallery.
                            propertyUrlsList.clear();
                            List<ResultImage> result = multipleImageListResponse.getResponse().getData().getResults();
                            for (int i = 0; i < result.size(); i++) {
                                propertyUrlsList.add(result.get(i).getPath());
                            }
                            showPropertyImageWithDialog();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
                    }
                }
            };

            Response.ErrorListener propertyListErrorListener = error -> {
                if (PropertyFragment.getInstance().getActivity() == null) return;
                ((MainActivity) PropertyFragment.getInstance().getActivity()).stopSppiner();
                Toast.makeText(context, context.getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
            };

            IProcess.getListOfPropertyImages(propertyListSuccessListener, propertyListErrorListener, propId, user_id, "1", "1");

        } else {
            new android.support.v7.app.AlertDialog.Builder(PropertyFragment.getInstance().getActivity())
                    .setTitle(getContext().getString(R.string.internet_error_title))
                    .setMessage(getContext().getString(R.string.internet_error_message))
                    .setCancelable(false)
                    .setPositiveButton(getContext().getString(R.string.retry), (dialogInterface, which) -> {
                        dialogInterface.dismiss();
                        // postDelayed takes milliseconds, so the resource string must parse as an
                        // integer count of milliseconds, or parseInt throws.
                        new Handler().postDelayed(() -> loadListOfImageAPICall(propId),
                                Integer.parseInt(getContext().getString(R.string.reconnect_time)));
                    }).show();
        }

    }

    /**
     * Opens the photo fragment at index 0 with swiping on. The first URL is also passed as
     * photo_url, but only when the list has at least one entry. The fragment is shown translucent
     * without a title bar on PropertyFragment's fragment manager.
     */
    private void showPropertyImageWithDialog() {
        IrxShowPhotoFragment showPhotoDialog = new IrxShowPhotoFragment();
        Bundle args = new Bundle();
        if (propertyUrlsList.size() > 0) {
            args.putString("photo_url", propertyUrlsList.get(0));
        }
        args.putBoolean("swipe", true);
        args.putStringArrayList("photo_url_list", propertyUrlsList);
        args.putInt("photo_position", 0);
        showPhotoDialog.setArguments(args);
        showPhotoDialog.setStyle(0, android.R.style.Theme_Translucent_NoTitleBar);
        showPhotoDialog.show(PropertyFragment.getInstance().getFragmentManager(), "");
    }
}
