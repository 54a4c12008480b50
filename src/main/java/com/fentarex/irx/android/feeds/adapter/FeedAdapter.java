/*
 * Backs a RecyclerView news feed that shows a header card at adapter position 0, followed by one
 * card per JSON record from the base class's list. Binding fills each card from record fields and
 * loads images through Picasso, or through GifDataDownloader for GIFs, falling back to letter
 * avatars or a placeholder drawable. Click handlers send like, share and profile requests through
 * IProcess and write the results back into the bound record. Paging runs from binding:
 * loadMoreData advances the stored NEWS_FEED search offset and requests the next page with this
 * adapter as listener. onResponse keeps the header message and background URLs before the base
 * class handles the page, and the fields feedID, msg and message are shared by every row and
 * callback.
 */
package com.fentarex.irx.android.feeds.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.ProfilePictureActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.common.gui.IrxShowPhotoFragment;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.feeds.gui.FeedFragment;
import com.fentarex.irx.android.feeds.gui.PostFeedPhotoFragment;
import com.fentarex.irx.android.property.adapter.PropertyAdapter;
import com.fentarex.irx.android.request.AddToFavouriteRequest;
import com.fentarex.irx.android.request.ShareFeedRequest;
import com.fentarex.irx.android.utils.AnalyticsHelper;
import com.fentarex.irx.android.utils.ColorGenerator;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.irx.android.widget.TextDrawable;
import com.fentarex.irx.android.widget.WebviewActivity;
import com.fentarex.irx.android.widget.YoutubeVideoActivity;
import com.fentarex.irx.android.widget.gifimageview.GifDataDownloader;
import com.fentarex.irx.android.widget.gifimageview.GifImageView;
import com.fentarex.utils.ICPLUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class holds the records (getList) and the paging helpers used here. This class is also
 * the Volley listener for page requests, so each page comes back through onResponse or
 * onErrorResponse below.
 */
public class FeedAdapter extends JRecordAdapter implements Response.Listener<JSONObject>, Response.ErrorListener {

    private static final String TAG = "FeedAdapter";
    /**
     * Passed to IProcess.getFeedList_ on every page request; it stays empty unless setParentID is
     * called first.
     */
    protected String parentID = "";
    /**
     * Background URLs taken from the latest page response. While they are empty, the header
     * buttons fall back to the URLs held by PostFeedPhotoFragment.
     */
    private String dealBg,gossipBg;
    /**
     * Toast text shared by the share and like callbacks. The share callback only sets it on a
     * successful share, yet it shows any non-empty value, so it can repeat text an earlier
     * callback left behind.
     */
    private String msg;
    /**
     * One adapter-wide value. It starts as "NA" and is overwritten during binding only by records
     * that have a title, then read later by image callbacks and analytics events.
     */
    private String feedID="NA";
    /**
     * Header text from the latest response; binding replaces an empty value with a default prompt
     * and keeps it.
     */
    private String message;
    /**
     * Holds the most recent "remove like" confirmation dialog built by a row's like button.
     */
    private AlertDialog dialog;
    /**
     * Kept for string lookups and for the intent that opens the profile picture screen.
     */
    private Context context;

    /**
     * The array passed here becomes the list that getList() returns, and row positions index into
     * it with an offset of one.
     */
    public FeedAdapter(Context context, JSONArray mData) {
        super(context, mData);
        this.context=context;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    @Override
    public void loadMoreData() {
        if (getProgressBar() != null) {
            getProgressBar().setVisibility(View.VISIBLE);
        }
        if(getZeroResultView() !=null)
            getZeroResultView().setVisibility(View.GONE);
        setLoading(true);
        Search search = AppData.getSearch(APP.MODULE.NEWS_FEED.name());
        search.setCityDropped(false);
        // Moves the offset forward by 15 for each load, for example from 30 to 45.
        search.setStart(search.getStart() + 15);
        AppData.setSearch(APP.MODULE.NEWS_FEED.name(), search);
        IProcess.getFeedList_(this, this, parentID, APP.MODULE.NEWS_FEED);
    }

    @Override
    public void onResponse(JSONObject o) {
        if (MainActivity.getInstance() != null)
            MainActivity.getInstance().stopSppiner();
        try {
            // A response without a "response" or "data" object throws here. The exception is
            // printed, and the base class still receives the response because the catch does not
            // return.
            JSONObject data = o.getJSONObject("response").getJSONObject("data");
            // The header values are only kept while a FeedFragment instance exists; otherwise the
            // previous values stay.
            if (FeedFragment.getInstance() != null) {
                // Absent keys give "", which binding and the click handlers treat as "use the
                // fallback".
                message = data.optString("message", "");
                // The chained assignment stores the same URL in the fragment field and in this
                // adapter's field.
                FeedFragment.getInstance().dealURL =dealBg= data.optString("deal_bg", "");
                FeedFragment.getInstance().gossipURL =gossipBg= data.optString("gossip_bg", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called last, so the header values are already stored when the base class processes the
        // page.
        super.onResponse(o);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The base class handles the error first, and then the spinner is stopped.
        super.onErrorResponse(error);
        if (MainActivity.getInstance() != null)
            MainActivity.getInstance().stopSppiner();
    }

    /**
     * Only position 0 maps to Header; every other position is Normal.
     */
    private class VIEW_TYPES {
        public static final int Header = 1;
        public static final int Normal = 2;
    }

    /**
     * Builds a small summary object from a record with Text1/Text2/Price/Area/ID/ContactID keys,
     * using "" for any missing key. For example, Text1 "2 BHK", Text2 "Pune", Price "50L" and Area
     * "900 sqft" give the title "2 BHK in Pune, INR 50L | 900 sqft".
     */
    public JSONObject getObject(JSONObject obj) {
        JSONObject o = new JSONObject();
        try {
            // An empty or missing Price drops both price and area, which gives "2 BHK in Pune" in
            // the example above.
            if (obj.optString("Price", "").equals("") || obj.optString("Price", "").equals("")) {
                o.put("Title", obj.optString("Text1", "") + " in " + obj.optString("Text2", ""));
            } else {
                o.put("Title", obj.optString("Text1", "") + " in " + obj.optString("Text2", "") + ", INR " + obj.optString("Price", "") + " | " + obj.optString("Area", ""));
            }
            // The record's ID and ContactID are copied under the keys PROPERTY_ID and AGENT_ID.
            o.put("PROPERTY_ID", obj.optString("ID", ""));
            o.put("AGENT_ID", obj.optString("ContactID", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * The header card comes before the records, so it is counted with them.
     */
    @Override
    public int getItemCount() {
        // An empty list still yields 1, so the header is always shown; a list of 10 records yields
        // 11 items.
        return getList().length() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header, so record i sits at adapter position i + 1.
        if (position == 0) {
            return VIEW_TYPES.Header;
        } else {
            return VIEW_TYPES.Normal;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;

        // Unknown view types fall through to the normal row layout, the same as Normal.
        switch (viewType) {
            case VIEW_TYPES.Header:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.irx_feed_header, parent, false);
                holder = new HeaderViewHolder(v);
                break;
            case VIEW_TYPES.Normal:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.irx_row_feed_list, parent, false);
                holder = new ViewHolder(v);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.irx_row_feed_list, parent, false);
                holder = new ViewHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception thrown while binding, such as a non-numeric count, is printed and ends the
        // bind, which leaves that row only partly filled.
        try {
            // Paging is triggered from binding: when the bound position reaches the point the base
            // class checks for, the next page is requested. The header is bound while the list is
            // still empty, so a page already on its way is not asked for again.
            if (shouldLoadMoreData(position) && !isLoading()) loadMoreData();
            // Header branch: shows the greeting, the avatar and the four posting shortcuts.
            if (holder instanceof HeaderViewHolder) {
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.bindView(position);
                // The default text is stored in the field, so later binds reuse it until a
                // response supplies a new message.
                if(TextUtils.isEmpty(message))
                    message="Share something interesting...";
                headerViewHolder.txtAgentName.setText("Hi "+APP.NAME+" !");
                headerViewHolder.txtMsg.setText(message);
                // First letter of the user's name for the letter avatar, or "X" when the name is
                // empty.
                String nameChar = APP.NAME.length() > 0 ? APP.NAME.substring(0, 1) : "X";

                // Loads the user's photo when one is set. On a load failure, or when no photo is
                // set, a 100x100 letter avatar is shown instead, with a random Material color
                // picked on each bind.
                if (!IRXUtils.isStringNullOrEmpty(APP.IMAGE)) {
                    Picasso.with(APP.getContext())
                            .load(APP.IMAGE)
                            .fit()
                            .placeholder(R.color.irx_bg_grey)
                            .into(((HeaderViewHolder) holder).userImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                }


                                @Override
                                public void onError() {
                                    headerViewHolder.userImage.setImageDrawable(TextDrawable.builder().beginConfig()
                                            .bold()
                                            .width(100)
                                            .height(100)
                                            .toUpperCase()
                                            .endConfig()
                                            .buildRoundRect(nameChar, ColorGenerator.MATERIAL.getRandomColor(), 0));
                                }
                            });
                } else {
                    headerViewHolder.userImage.setImageDrawable(TextDrawable.builder().beginConfig()
                            .bold()
                            .width(100)
                            .height(100)
                            .toUpperCase()
                            .endConfig()
                            .buildRoundRect(nameChar, ColorGenerator.MATERIAL.getRandomColor(), 0));
                }
                // Gossip shortcut: opens the post dialog with the gossip background, or with a
                // random built-in URL when the response gave none.
                headerViewHolder.gossipView.setOnClickListener((view) -> {
                     PostFeedPhotoFragment feedPhotoFragment = new PostFeedPhotoFragment();
                     feedPhotoFragment.setStyle(0, R.style.AppBaseThemeHololight);
                     // The index is drawn from [0, randomURLs.length), using a fresh Random on
                     // each click.
                     feedPhotoFragment.url = !TextUtils.isEmpty(gossipBg)?gossipBg:PostFeedPhotoFragment.randomURLs[new Random().nextInt(PostFeedPhotoFragment.randomURLs.length)];
                     // COMING_FROM is static and is read by the fragment. It must be set before
                     // show().
                     PostFeedPhotoFragment.COMING_FROM = PostFeedPhotoFragment.FROM_POST_GOSSIP;
                     feedPhotoFragment.show(MainActivity.getInstance().getSupportFragmentManager(), "");
                     AnalyticsHelper.logEvent(FeedFragment.class.getSimpleName(), "Feed", "Gossip Clicked", "From Header");
                 });
                headerViewHolder.dealView.setOnClickListener((view) -> {
                    PostFeedPhotoFragment feedPhotoFragment = new PostFeedPhotoFragment();
                    feedPhotoFragment.setStyle(0, R.style.AppBaseThemeHololight);
                    // Deal posts fall back to a single fixed URL rather than a random one.
                    feedPhotoFragment.url = !TextUtils.isEmpty(dealBg)?dealBg:PostFeedPhotoFragment.dealURL;
                    PostFeedPhotoFragment.COMING_FROM = PostFeedPhotoFragment.FROM_POST_DEAL;
                    feedPhotoFragment.show(MainActivity.getInstance().getSupportFragmentManager(), "");
                    AnalyticsHelper.logEvent(FeedFragment.class.getSimpleName(), "Feed", "Deal Clicked", "From Header");
                });
                // Like the post fragment's flag, the activity's static COMING_FROM is set before
                // the activity is started, so the activity can read it.
                headerViewHolder.photoView.setOnClickListener((view) ->{
                    Intent intent = new Intent(context, ProfilePictureActivity.class);
                    ProfilePictureActivity.COMING_FROM = ProfilePictureActivity.FROM_POST_FEED_PHOTO;
                    MainActivity.getInstance().startActivity(intent);
                    AnalyticsHelper.logEvent(FeedFragment.class.getSimpleName(), "Feed", "Photo Clicked", "From Header");
                });
                // The video entry opens the post screen in its video mode.
                headerViewHolder.videoView.setOnClickListener((view) -> {
                    PostFeedPhotoFragment feedPhotoFragment = new PostFeedPhotoFragment();
                    feedPhotoFragment.setStyle(0, R.style.AppBaseThemeHololight);
                    // Video posts use the gossip background and its random fallback; only the
                    // COMING_FROM value differs from the gossip shortcut.
                    feedPhotoFragment.url = !TextUtils.isEmpty(gossipBg)?gossipBg:PostFeedPhotoFragment.randomURLs[new Random().nextInt(PostFeedPhotoFragment.randomURLs.length)];
                    PostFeedPhotoFragment.COMING_FROM = PostFeedPhotoFragment.FROM_POST_VIDEO;
                    feedPhotoFragment.show(MainActivity.getInstance().getSupportFragmentManager(), "");
                    AnalyticsHelper.logEvent(FeedFragment.class.getSimpleName(), "Feed", "Video Clicked", "From Header");
                });

            } else if (holder instanceof ViewHolder) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                // Resets the recycled row to its defaults first. Adapter position 1 maps to record
                // 0 because the header takes position 0.
                viewHolder.bindView(position - 1);
                JSONObject record = getList().optJSONObject(position - 1);
                // A null entry, or a position past the list, leaves the row in the reset state
                // from bindView.
                if (record != null) {
                    // Click handlers read viewHolder.record when they run, so they act on whatever
                    // record the holder holds at click time. The GIF callback compares against it
                    // as well.
                    viewHolder.record = record;
                    // The sponsored label shows only when "isad" equals "1", ignoring case.
                    if(!TextUtils.isEmpty(viewHolder.record.optString("isad")) && viewHolder.record.optString("isad").equalsIgnoreCase("1"))
                        viewHolder.sponsored.setVisibility(View.VISIBLE);
                    else
                        viewHolder.sponsored.setVisibility(View.GONE);
                    JSONObject jObjLastComment;
                    // The last-comment preview appears only when a "comments" object exists with a
                    // non-empty created_time; otherwise the preview is hidden.
                    if ((jObjLastComment = viewHolder.record.optJSONObject("comments")) != null
                            && !TextUtils.isEmpty(jObjLastComment.optString("created_time"))) {
                        JSONObject jObjAgentDetail;
                        // Without an "agent" object, the comment text and time are still set but
                        // the layout stays hidden, as bindView left it.
                        if ((jObjAgentDetail = jObjLastComment.optJSONObject("agent")) != null) {
                            viewHolder.commentLayout.setVisibility(View.VISIBLE);
                            String posterName = jObjAgentDetail.optString("contact_name", "");
                            String nameChar = posterName.length() > 0 ? posterName.substring(0, 1) : "X";
                            viewHolder.commentPoster.setText(posterName);
                            String posterURL = jObjAgentDetail.optString("photo_url", "");

                            // Use the full-size image instead of the "_sm" thumbnail
                            if (!TextUtils.isEmpty(posterURL)) {
                                if (posterURL.endsWith("_sm.png")) {
                                    // For example, "img/a_sm.png" splits into "img/a" and ".png"
                                    // and is joined back as "img/a.png". Only the first two pieces
                                    // are joined, so the rule expects "_sm" to appear once in the
                                    // URL.
                                    String[] url = posterURL.split("_sm");
                                    posterURL = url[0] + url[1];
                                }
                            }
                            // Commenter avatars use 75x75 letter drawables, smaller than the
                            // 100x100 ones used for the poster and the header.
                            if (!IRXUtils.isStringNullOrEmpty(posterURL)) {
                                Picasso.with(APP.getContext())
                                        .load(posterURL)
                                        .fit()
                                        .placeholder(R.color.irx_bg_grey)
                                        .into(viewHolder.posterImage, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onError() {
                                              viewHolder.posterImage.setImageDrawable(TextDrawable.builder()
                                                    .beginConfig()
                                                    .bold()
                                                    .width(75)
                                                    .height(75)
                                                    .toUpperCase()
                                                    .endConfig()
                                                    .buildRoundRect(nameChar, ColorGenerator.MATERIAL.getRandomColor(), 0));
                                            }
                                        });
                            } else
                                viewHolder.posterImage.setImageDrawable(TextDrawable.builder()
                                        .beginConfig()
                                        .bold()
                                        .width(75)
                                        .height(75)
                                        .toUpperCase()
                                        .endConfig()
                                        .buildRoundRect(nameChar, ColorGenerator.MATERIAL.getRandomColor(), 0));
                        }
                        // Caps the comment preview at two lines.
                        viewHolder.lastComment.setMaxLines(2);
                        viewHolder.lastComment.setText(jObjLastComment.optString("comment", ""));
                        viewHolder.timeStamp.setText(jObjLastComment.optString("created_time", ""));
                    }
                    else
                        viewHolder.commentLayout.setVisibility(View.GONE);
                    String name = viewHolder.record.optString("user_name", "");
                    // ID and _ID_ both take the poster's user_id.
                    viewHolder.ID = viewHolder.record.optString("user_id", "");
                    viewHolder._ID_ = viewHolder.record.optString("user_id", "");
                    // Hidden on every bind, which undoes the VISIBLE set by bindView.
                    viewHolder.txtVerify.setVisibility(View.GONE);
                    // When ICPLUtils.isAny returns true for the company name, the localized agent
                    // string is shown. Otherwise the name is shown, with "Real Estate Agent" used
                    // only when the key is absent.
                    if (ICPLUtils.isAny(viewHolder.record.optString("company_name", "")))
                        viewHolder.txtCompanyName.setText(context.getString(R.string.real_estate_agent));
                    else
                        viewHolder.txtCompanyName.setText(viewHolder.record.optString("company_name", "Real Estate Agent"));

                    String fb_url = viewHolder.record.optString("user_thumb_url", "");

                    // Same "_sm" stripping as for the commenter photo, applied to the poster's
                    // thumbnail.
                    if (!TextUtils.isEmpty(fb_url)) {
                        if (fb_url.endsWith("_sm.png")) {
                            String[] url = fb_url.split("_sm");
                            fb_url = url[0] + url[1];
                        }
                    }

                    // The letter avatar uses the first character of user_name, or "X" when it is
                    // empty.
                    String nameChar = name.length() > 0 ? name.substring(0, 1) : "X";
                    if (!IRXUtils.isStringNullOrEmpty(fb_url)) {
                        Picasso.with(APP.getContext())
                                .load(fb_url)
                                .fit()
                                .placeholder(R.color.irx_bg_grey)
                                .into(viewHolder.fbImage, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {

                                        viewHolder.fbImage.setImageDrawable(TextDrawable.builder()
                                                .beginConfig()
                                                .bold()
                                                .width(100)
                                                .height(100)
                                                .toUpperCase()
                                                .endConfig()
                                                .buildRoundRect(nameChar, ColorGenerator.MATERIAL.getRandomColor(), 0));

                                    }
                                });

                    } else {
                        // Cancels any Picasso load still pending for this recycled ImageView, so
                        // an earlier record's photo cannot replace the letter avatar.
                        Picasso.with(APP.getContext()).cancelRequest(viewHolder.fbImage);
                        viewHolder.fbImage.setImageDrawable(TextDrawable.builder()
                                .beginConfig()
                                .bold()
                                .width(100)
                                .height(100)
                                .toUpperCase()
                                .endConfig()
                                .buildRoundRect(nameChar, ColorGenerator.MATERIAL.getRandomColor(), 0));
                    }
                    viewHolder.txtContactName.setText(name);
                    // Shows created_time, or an empty string when it is missing or empty.
                    viewHolder.txtText0.setText(!IRXUtils.isStringNullOrEmpty(viewHolder.record.optString("created_time",
                            "")) ? viewHolder.record.optString("created_time", "") : "");

                    // Only records with a title update feedID, which the image tags and analytics
                    // events below then use.
                    if (!IRXUtils.isStringNullOrEmpty(viewHolder.record.optString("title"))) {
                        feedID = viewHolder.record.optString("id");
                        viewHolder.title.setText(viewHolder.record.optString("title", ""));
                        viewHolder.title.setVisibility(View.VISIBLE);
                    } else
                        viewHolder.title.setVisibility(View.GONE);

                    if (!IRXUtils.isStringNullOrEmpty(viewHolder.record.optString("desc"))) {
                        viewHolder.description.setText(viewHolder.record.optString("desc", ""));
                        viewHolder.description.setVisibility(View.VISIBLE);
                    } else
                        viewHolder.description.setVisibility(View.GONE);

                    // The feed image URL goes through the same "_sm" stripping; the final copy is
                    // needed because the callbacks below capture it.
                    String urlString = viewHolder.record.optString("thumb_url", "");


                    if (!TextUtils.isEmpty(urlString)) {
                        if (urlString.endsWith("_sm.png")) {
                            String[] url = urlString.split("_sm");
                            urlString = url[0] + url[1];
                        }
                    }
                    final String feedUrl = urlString;

                    // The play icon shows only for type "Video" (ignoring case). The thumbnail is
                    // made visible for every other type too, in the branches below.
                    if (viewHolder.record.optString("type").equalsIgnoreCase("Video")) {
                        viewHolder.playIcon.setVisibility(View.VISIBLE);
                        viewHolder.thumbnail.setVisibility(View.VISIBLE);
                    } else
                        viewHolder.playIcon.setVisibility(View.GONE);

                    // The progress bar shows until the image callback finishes. GIFs are detected
                    // only by a ".gif" or ".GIF" ending.
                    if (!IRXUtils.isStringNullOrEmpty(feedUrl)) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        if (feedUrl.endsWith(".gif") || feedUrl.endsWith(".GIF")) {
                            viewHolder.thumbnail.setVisibility(View.VISIBLE);
                            new GifDataDownloader() {
                                @Override
                                protected void onPostExecute(byte[] bytes) {
                                    // If the holder was rebound to another record while the
                                    // download ran, the result is dropped, so it cannot replace
                                    // the newer row's image.
                                    if (viewHolder.record != record)
                                        return;
                                    viewHolder.thumbnail.setBytes(bytes);
                                    viewHolder.thumbnail.startAnimation();
                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    // The tag is "1,<feedID>" after a successful load and
                                    // "0,<feedID>" when the placeholder is shown.
                                    viewHolder.thumbnail.setTag("1," + feedID);
                                }
                            }.execute(feedUrl);
                        } else {
                            viewHolder.thumbnail.setVisibility(View.VISIBLE);
                            // Static images are scaled with fit and centerCrop, and the no_feed
                            // drawable is shown while loading.
                            Picasso.with(APP.getContext())
                                    .load(feedUrl)
                                    .fit().centerCrop()
                                    .placeholder(R.drawable.no_feed)
                                    .into(viewHolder.thumbnail, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            viewHolder.progressBar.setVisibility(View.GONE);
                                            viewHolder.thumbnail.setTag("1," + feedID);
                                        }

                                        @Override
                                        public void onError() {
                                            // On failure the bar is hidden and the placeholder is
                                            // shown with the "0," tag, the same as the case with
                                            // no URL.
                                            viewHolder.progressBar.setVisibility(View.GONE);
                                            viewHolder.thumbnail.setImageResource(R.drawable.no_feed);
                                            viewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            viewHolder.thumbnail.setTag("0," + feedID);

                                        }
                                    });
                        }
                    } else {
                        // No image URL: the placeholder is shown straight away, tagged "0,".
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.thumbnail.setImageResource(R.drawable.no_feed);
                        viewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        viewHolder.thumbnail.setTag("0," + feedID);
                    }

                    // fav_id and shared_id become "" when missing; "0" also counts as not liked or
                    // not shared below.
                    String favId = !IRXUtils.isStringNullOrEmpty(viewHolder.record.optString("fav_id", "")) ? viewHolder.record.optString("fav_id") : "";
                    String shareId = !IRXUtils.isStringNullOrEmpty(viewHolder.record.optString("shared_id", "")) ? viewHolder.record.optString("shared_id") : "";
                    // The counts parse the stored string: "3" gives 3, and a missing or empty
                    // value gives 0. A non-numeric value throws NumberFormatException, which the
                    // outer catch prints, and the rest of the row stays unbound.
                    int likeCount = !IRXUtils.isStringNullOrEmpty(viewHolder.record.optString("like_count", "")) ? (Integer.parseInt("0".equals(viewHolder.record.optString("like_count", "")) ? "0" : viewHolder.record.optString("like_count", ""))) : 0;
                    int shareCount = !IRXUtils.isStringNullOrEmpty(viewHolder.record.optString("share_count")) ? (Integer.parseInt("0".equals(viewHolder.record.optString("share_count", "")) ? "0" : viewHolder.record.optString("share_count", ""))) : 0;
                    int commentCount = !IRXUtils.isStringNullOrEmpty(viewHolder.record.optString("comment_count")) ? (Integer.parseInt("0".equals(viewHolder.record.optString("comment_count", "")) ? "0" : viewHolder.record.optString("comment_count", ""))) : 0;

                    if (!TextUtils.isEmpty(favId) && !favId.equalsIgnoreCase("0"))
                        viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_like_yellow_filled, 0, 0, 0);
                    else
                        viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_like_grey_filled, 0, 0, 0);

                    // A shared record shows the same yellow icon as a liked one; an unshared
                    // record shows the blue share icon.
                    if (!TextUtils.isEmpty(shareId) && !shareId.equalsIgnoreCase("0"))
                        viewHolder.imgShare.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_like_yellow_filled, 0, 0, 0);
                    else
                        viewHolder.imgShare.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_share_blue_filled, 0, 0, 0);

                    // Labels follow the count: 1 gives "1 Like", 5 gives "5 Likes", and 0 gives
                    // just "Like". Shares and comments use the same rule.
                    if (likeCount > 0) {
                        viewHolder.imgInterested.setText(likeCount == 1 ? likeCount + " Like" : likeCount + " Likes");
                    } else
                        viewHolder.imgInterested.setText("Like");

                    if (shareCount > 0) {
                        viewHolder.imgShare.setText(shareCount == 1 ? shareCount + " Share" : shareCount + " Shares");
                    } else
                        viewHolder.imgShare.setText("Share");
                    if (commentCount > 0) {
                        viewHolder.imgComment.setText(commentCount == 1 ? commentCount + " Comment" : commentCount + " Comments");
                    } else
                        viewHolder.imgComment.setText("Comment");
                    viewHolder.imgInterested.setVisibility(View.VISIBLE);

                    // Passes the record's "url" as the YouTube video id, starting 100 ms in, with
                    // autoplay and lightbox mode turned on.
                    viewHolder.playIcon.setOnClickListener((view) -> {
                        Intent intent = YouTubeStandalonePlayer.createVideoIntent(MainActivity.getInstance(),
                                "YOUR_YOUTUBE_API_KEY", viewHolder.record.optString("url"), 100, true, true);
                        MainActivity.getInstance().startActivity(intent);
                    });

                    // The type is compared ignoring case. "blog" opens a web view with the link
                    // and title, "video" opens the video screen, and any other type with a
                    // non-empty url opens a full-screen photo dialog.
                    viewHolder.thumbnail.setOnClickListener((view)->{
                        if(viewHolder.record.optString("type").equalsIgnoreCase("blog")) {
                            Bundle args = new Bundle();
                            args.putString("feed_link", viewHolder.record.optString("url"));
                            args.putString("webview_title", viewHolder.record.optString("title"));
                            Intent intent = new Intent(MainActivity.getInstance(), WebviewActivity.class);
                            intent.putExtras(args);
                            MainActivity.getInstance().startActivity(intent);
                        }
                        else if(viewHolder.record.optString("type").equalsIgnoreCase("video")){
                            Bundle args = new Bundle();
                            args.putString("feed_link", viewHolder.record.optString("url"));
                            Intent intent = new Intent(MainActivity.getInstance(), YoutubeVideoActivity.class);
                            intent.putExtras(args);
                            MainActivity.getInstance().startActivity(intent);
                        }
                        else if(!IRXUtils.isStringNullOrEmpty(viewHolder.record.optString("url"))) {
                            IrxShowPhotoFragment showPhotoDialog = new IrxShowPhotoFragment();
                            Bundle args = new Bundle();
                            args.putString("photo_url", viewHolder.record.optString("url"));
                            showPhotoDialog.setArguments(args);
                            showPhotoDialog.setStyle(0, android.R.style.Theme_Translucent_NoTitleBar);
                            // The photo dialog is shown only while a FeedFragment instance exists.
                            if (FeedFragment.getInstance() != null) {
                                showPhotoDialog.show(FeedFragment.getInstance().getFragmentManager(), "");
                            }
                        }
                    });

                    viewHolder.layout.setOnClickListener(view -> {
                    });

                    // The avatar and the poster area both hand the current record to the base
                    // class's image listener.
                    viewHolder.fbImage.setOnClickListener(view -> getOnImgClickListener().imgClicked(viewHolder.record));

                    viewHolder.rlAgentContainer.setOnClickListener(view -> getOnImgClickListener().imgClicked(viewHolder.record));

                    viewHolder.imgComment.setOnClickListener(view -> {
                        if (MainActivity.getInstance() != null) {
                            // Opens the comment dialog for the record id, which is "" when the id
                            // is missing.
                            MainActivity.getInstance().showFeedCommentDialog(viewHolder.record.optString("id", ""));
                        }
                        AnalyticsHelper.logEvent(FeedAdapter.class.getSimpleName(), "Feed", "Feed comment", feedID);

                    });
                    viewHolder.imgShare.setOnClickListener(view -> {

                        // The card is drawn into its cache and copied. The copy keeps the bitmap
                        // usable after destroyDrawingCache releases the cache below.
                        viewHolder.captureRelativeLayout.buildDrawingCache(true);
                        Bitmap bm = viewHolder.captureRelativeLayout.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
                        String imgURL = IRXBaseActivity.getInstance().uploadImageAndShare(bm);
                        // The uploaded image URL is stored on the record before imgShareClicked
                        // runs, so the listener receives it under "share_img_url".
                        IRXUtils.putOpt(record, "share_img_url", imgURL);
                        viewHolder.captureRelativeLayout.destroyDrawingCache();
                        getOnImgClickListener().imgShareClicked(viewHolder.record);
                        AnalyticsHelper.logEvent(FeedAdapter.class.getSimpleName(), "Feed", "Feed Share", feedID);

                        Response.Listener<JSONObject> shareListener = o -> {
                            if (MainActivity.getInstance() != null)
                                MainActivity.getInstance().stopSppiner();
                            // The returned shared_id is written back to the record, so a later
                            // rebind shows the shared icon. A missing value counts as "0", which
                            // means not shared.
                            String feedShareId = o.optJSONObject("response").optJSONObject("data").optString("shared_id", "0");
                            boolean shared = !TextUtils.isEmpty(feedShareId) && !"0".equals(feedShareId);
                            IRXUtils.putOpt(viewHolder.record, "shared_id", feedShareId);
                            if (shared) {
                                viewHolder.imgShare.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_like_yellow_filled, 0, 0, 0);
                                AnalyticsHelper.logEvent(FeedAdapter.class.getSimpleName(), "Feed", "Feed Share", feedID);
                                msg = APP.getContext().getResources().getString(R.string.share_feed);
                            }
                            if (!TextUtils.isEmpty(msg))
                                Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();
                        };
                        Response.ErrorListener shareErrorListener = error -> {
                            if (IRXBaseActivity.getInstance() != null)
                                new IDialogBox(IRXBaseActivity.getInstance(),
                                        "IRX", error.getMessage());
                            if (MainActivity.getInstance() != null)
                                MainActivity.getInstance().stopSppiner();
                        };
                        // Sends the share request for the record id, with the constant "4".
                        ShareFeedRequest data = new ShareFeedRequest(viewHolder.record.optString("id", ""), "4");
                        IProcess.shareFeed(shareListener, shareErrorListener, data);
                    });

                    viewHolder.imgCall.setOnClickListener(view -> {
                        Log.d("Call Button", "PRESSED");
                        // Fetches the poster's profile by user_id and passes the "result" object
                        // to the call listener. Errors are ignored, so a failed lookup does
                        // nothing.
                        Response.Listener<JSONObject> callListener = res -> {
                            try {
                                JSONObject data = res.getJSONObject("response").getJSONObject("data");
                                // The object is handed on only when "result" is a JSON object. A
                                // response missing "response" or "data" throws a JSONException,
                                // which is printed.
                                if (data.has("result") && data.optJSONObject("result") != null) {
                                    JSONObject agent = data.getJSONObject("result");
                                    if (agent != null) {
                                        getOnImgClickListener().imgCallClicked(agent);
                                        AnalyticsHelper.logEvent(PropertyAdapter.class.getSimpleName(), "Feed", "Feed call clicked", viewHolder.record.optString("id", ""));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        };
                        Response.ErrorListener callErrorListener = error -> {
                        };
                        IProcess.getProfile(callListener, callErrorListener, viewHolder.record.optString("user_id", ""));
                    });

                    viewHolder.imgInterested.setOnClickListener(view -> {
                        Response.Listener<JSONObject> listener = response -> {
                            if (MainActivity.getInstance() != null)
                                MainActivity.getInstance().stopSppiner();
                            // The data object is read from response.data, or from a top-level
                            // "data" when there is no "response" wrapper.
                            JSONObject res =response.optJSONObject("response"),data;
                            if(res!=null)
                                data=res.optJSONObject("data");
                            else
                                data=response.optJSONObject("data");
                            String favId1 = data.optString("fav_id", "0");
                            // The new state counts as liked when the returned fav_id is non-empty
                            // and not "0". Storing it on the record keeps later taps and rebinds
                            // in step.
                            boolean interest = !TextUtils.isEmpty(favId1) && !"0".equals(favId1);
                            IRXUtils.putOpt(viewHolder.record, "fav_id", favId1);
                            // The like count follows the new state, and the row is bound again to
                            // show it.
                            IRXUtils.putOpt(viewHolder.record, "like_count", "" + Math.max(0, viewHolder.record.optInt("like_count", 0) + (interest ? 1 : -1)));
                            // Rebinding the row redraws its labels from the updated record; the
                            // icon and toast below follow the same state.
                            notifyItemChanged(viewHolder.getAdapterPosition());
                            if (interest) {
                                viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_like_yellow_filled, 0, 0, 0);
                                AnalyticsHelper.logEvent(FeedAdapter.class.getSimpleName(), "Feed", "Feed Like", feedID);
                            } else {
                                viewHolder.imgInterested.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_icon_like_grey_filled, 0, 0, 0);
                                AnalyticsHelper.logEvent(FeedAdapter.class.getSimpleName(), "Feed", "Feed Dislike", feedID);
                            }
                            // The toast text is chosen by the new state and kept in the shared msg
                            // field.
                            msg = APP.getContext().getResources().getString(R.string.like_feed);
                            if (!interest)
                                msg = APP.getContext().getResources().getString(R.string.removed_from_like);
                            Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();
                        };
                        Response.ErrorListener errorListener = error -> {
                            if (IRXBaseActivity.getInstance() != null)
                                new IDialogBox(IRXBaseActivity.getInstance(),
                                        "IRX", error.getMessage());
                            if (MainActivity.getInstance() != null)
                                MainActivity.getInstance().stopSppiner();
                        };
                        // This is true only for a fav_id that is non-empty and not "0".
                        boolean isFav = !IRXUtils.isStringNullOrEmpty(viewHolder.record.optString("fav_id", "")) && !"0".equals(viewHolder.record.optString("fav_id", ""));

                        // Removing a like asks for confirmation first, while adding one sends the
                        // request at once; both start the spinner before sending.
                        if (isFav) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(FeedFragment.getInstance().getActivity());
                            builder.setTitle(context.getString(R.string.confirm_string));
                            builder.setMessage(context.getString(R.string.feed_remove_from_fav_confirmation));
                            boolean finalIsFav = isFav;
                            builder.setPositiveButton(context.getString(R.string.yes_string),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (MainActivity.getInstance() != null)
                                                MainActivity.getInstance().startSppiner();
                                            // In this branch the flag is always true, so the
                                            // record's fav_id is sent. In the branch below it is
                                            // false, so the record id is sent.
                                            AddToFavouriteRequest data = new AddToFavouriteRequest(finalIsFav,
                                                    (!finalIsFav ? viewHolder.record.optString("id", "") : viewHolder.record.optString("fav_id", "")), "4");
                                            IProcess.addToFavourite(listener, errorListener, data);
                                        }
                                    }).setNegativeButton(context.getString(R.string.no_string),
                                    null);
                            dialog = builder.create();
                            // The window animation is set on the built dialog before it is shown.
                            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                            dialog.show();
                        } else {
                            if (MainActivity.getInstance() != null)
                                MainActivity.getInstance().startSppiner();
                            AddToFavouriteRequest data = new AddToFavouriteRequest(isFav,
                                    (!isFav ? viewHolder.record.optString("id", "") : viewHolder.record.optString("fav_id", "")), "4");
                            IProcess.addToFavourite(listener, errorListener, data);
                        }
                    });
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Holds the header card's views. gossipView is a LinearLayout, and the deal, photo and video
     * shortcuts are TextViews.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView userImage;
        public TextView txtAgentName, txtMsg, dealView, photoView, videoView;
        public LinearLayout gossipView;

        public HeaderViewHolder(View v) {
            super(v);

            txtAgentName = v.findViewById(R.id.txv_agent_name);
            txtMsg = v.findViewById(R.id.txv_msg);
            userImage = v.findViewById(R.id.userImg);
            dealView = v.findViewById(R.id.imgDeal);
            photoView = v.findViewById(R.id.imgPhoto);
            videoView = v.findViewById(R.id.imgVideo);
            gossipView = v.findViewById(R.id.lnr_agent_container);

        }

        public void bindView(int position) {

        }
    }


    /**
     * Holds one feed card's views together with the record currently bound to it, which the click
     * handlers and the GIF callback read.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout,commentLayout;
        public TextView txtContactName, txtCompanyName, txtVerify,sponsored;
        public TextView txtText0;
        public TextView type, address, title, description;
        public ImageView fbImage;
        public ImageView posterImage;
        public TextView imgComment, imgShare, imgCall, imgInterested, commentPoster,lastComment,timeStamp;
        /**
         * Set in onBindViewHolder. The like and share callbacks update this object in place.
         */
        public JSONObject record;
        public String mobile, ID, _ID_;
        public String parent_ID_;
        public RelativeLayout rlAgentContainer;
        public GifImageView thumbnail;
        public ProgressBar progressBar;
        public RelativeLayout captureRelativeLayout;
        public ImageView playIcon;

        public ViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.layout);
            commentLayout=v.findViewById(R.id.commentLayout);
            rlAgentContainer = v.findViewById(R.id.rl_img_part);
            txtContactName = v.findViewById(R.id.agent_name);
            txtCompanyName = v.findViewById(R.id.location_name);
            txtText0 = v.findViewById(R.id.txv_date);
            title = v.findViewById(R.id.txv_feed_media_title);
            description = v.findViewById(R.id.txv_feed_media_desc);
            fbImage = v.findViewById(R.id.imgFB);
            imgComment = v.findViewById(R.id.imgComment);
            imgShare = v.findViewById(R.id.iv_share);
            imgCall = v.findViewById(R.id.imgCall);
            imgInterested = v.findViewById(R.id.imgLike);
            txtVerify = v.findViewById(R.id.txv_verify);
            thumbnail = v.findViewById(R.id.iv_thumbnail);
            captureRelativeLayout = v.findViewById(R.id.feed_root);
            playIcon = v.findViewById(R.id.iv_play_icon);
            progressBar = v.findViewById(R.id.progress);
            posterImage = v.findViewById(R.id.agentImg);
            commentPoster=v.findViewById(R.id.poster_name);
            lastComment=v.findViewById(R.id.comment);
            timeStamp = v.findViewById(R.id.time_stamp);
            sponsored = v.findViewById(R.id.sponsered);
        }

        /**
         * Puts the recycled card back in its default state before a record's data is applied. The
         * verify label and description are shown, the comment preview and sponsored label are
         * hidden, and the placeholder thumbnail is restored.
         */
        public void bindView(int position) {
            txtVerify.setVisibility(View.VISIBLE);
            description.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.GONE);
            thumbnail.setImageResource(R.drawable.no_feed);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            sponsored.setVisibility(View.GONE);
            // Stops a GIF still animating from the row's previous record, so it does not keep
            // playing over the placeholder.
            if(thumbnail.isAnimating())
                thumbnail.stopAnimation();
        }
    }

}
