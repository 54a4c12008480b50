/*
 * List adapter that shows feed comments from a JSONArray, one row per JSON object, and fetches
 * more comments from the server as the user scrolls. getView asks the base class whether the
 * position needs more data, then reuses or inflates a row whose view holder fills in the poster
 * name, avatar, comment text and time. loadMoreData reads the feed id from the
 * FeedCommentsFragment currently shown, moves the shared FEED_COMMENT search in AppData forward by
 * one page of 15, and sends the request with this adapter as the listener. Results come back
 * through the base onResponse.
 */
package com.fentarex.irx.android.feeds.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.app.APP.MODULE;
import com.fentarex.irx.android.common.adapter.IRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.feeds.gui.FeedCommentsFragment;
import com.fentarex.irx.android.request.GetAllCommentsForAFeed;
import com.fentarex.irx.android.utils.ColorGenerator;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.TextDrawable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedCommentsAdapter extends IRecordAdapter {

    private static final String TAG = "FeedCommentsAdapter";
    private String parentID = "";
    private String msg = "";
    private Context mContext;
    private String email;
    private AlertDialog dialog;

    public FeedCommentsAdapter(final Context context,
                             JSONArray mData) {
        super(context, mData);
        this.mContext = context;
    }

    public FeedCommentsAdapter(final Context context,
                             JSONArray mData, String parentId) {
        super(context, mData);
        this.parentID = parentId;
        this.mContext = context;
    }


    /**
     * Delegates with an empty array, so the list stays empty until data is loaded.
     */
    public FeedCommentsAdapter(final Context context) {
        this(context, new JSONArray());
        this.mContext = context;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // The paging check runs before the row is bound, so scrolling near the end starts the next
        // request while this row is still being drawn.
        if (shouldLoadMoreData(position)) {
            loadMoreData();
        }
        FeedCommentsViewHolder viewHolder;
        // Rows are recycled: only a null convertView inflates the layout, and otherwise the holder
        // kept in the tag is reused, so setValues must set every field again for each row.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.irx_row_feed_comment_list, null);
            viewHolder = new FeedCommentsViewHolder(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (FeedCommentsViewHolder) v.getTag();
        }

        // optJSONObject returns null for a position out of range or an entry that is not an
        // object, and such a row keeps whatever the recycled view last showed.
        JSONObject record = getList().optJSONObject(position);

        if (record != null) {
            viewHolder.setValues(record, mContext);
        }
        return v;
    }

    /**
     * Caches the row's child views and keeps the bound record, which
     * FeedCommentsFragment.onItemClick reads back from the row tag.
     */
    public class FeedCommentsViewHolder {

        public JSONObject record;

        public LinearLayout commentLayout;
        public TextView lastComment;
        public ImageView posterImage;
        public TextView commentPoster;
        public TextView timeStamp;
        Context mContext;


        private FeedCommentsViewHolder(View v) {
            commentLayout = (LinearLayout) v.findViewById(R.id.commentLayout);
            commentPoster  = (TextView) v.findViewById(R.id.poster_name);
            lastComment  = (TextView) v.findViewById(R.id.comment);
            timeStamp = (TextView) v.findViewById(R.id.time_stamp);
            posterImage = (ImageView) v.findViewById(R.id.agentImg);


        }

        /**
         * Fills the row from a comment object with an "agent" object (holding "contact_name" and
         * "photo_url") plus "comment" and "created_time"; any absent string becomes "".
         */
        public void setValues(JSONObject record, Context context) {
            if (record == null)
                return;

            mContext=context;
            this.record = record;

            if (record != null) {

                JSONObject jObjAgentDetail = record.optJSONObject("agent");

                if (jObjAgentDetail != null) {

                    commentLayout.setVisibility(View.VISIBLE);
                    String nameChar;
                    String posterName = jObjAgentDetail.optString("contact_name", "");

                    // The first letter of the name is used for the fallback avatar, so "Sam" gives
                    // "S", and an empty name falls back to "X".
                    if (posterName.length() > 0) {
                        nameChar = posterName.substring(0, 1);
                    } else {
                        nameChar = "X";
                    }
                    commentPoster.setText(posterName);

                    String posterURL = jObjAgentDetail.optString("photo_url", "");

                    // When there is a photo URL, Picasso shows a grey placeholder while it loads
                    // and, if the load fails, draws a 75x75 letter tile in a random material color
                    // instead.
                    if (!IRXUtils.isStringNullOrEmpty(posterURL)) {
                    final String initial = nameChar;
                    Picasso.with(APP.getContext()).load(posterURL).fit()
                            .placeholder(R.color.irx_bg_grey)
                            .into(posterImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    posterImage.setImageDrawable(TextDrawable
                                            .builder()
                                            .beginConfig()
                                            .bold()
                                            .width(75)
                                            .height(75)
                                            .toUpperCase()
                                            .endConfig()
                                            .buildRoundRect(
                                                    initial,
                                                    ColorGenerator.MATERIAL.getRandomColor(),

                                                    0));
                                }
                            });
                }else{
                    // When there is no URL, any pending Picasso load into this recycled ImageView
                    // is cancelled first, so an earlier row's photo cannot land on top of the
                    // letter tile.
                    Picasso.with(APP.getContext()).cancelRequest(posterImage);
                    posterImage.setImageDrawable(TextDrawable
                            .builder()
                            .beginConfig()
                            .bold()
                            .width(75)
                            .height(75)
                            .toUpperCase()
                            .endConfig()
                            .buildRoundRect(
                                    nameChar,
                                    ColorGenerator.MATERIAL.getRandomColor(),

                                    0));
                }
                }

                lastComment.setText(record.optString("comment", ""));
                timeStamp.setText(record.optString("created_time", ""));
            } else {
                commentLayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void loadMoreData() {
        // Nothing can be fetched without an open comments fragment, because the feed id comes from
        // it.
        if (FeedCommentsFragment.getInstance() == null)
            return;
        if (getProgressBar() != null)
            getProgressBar().setVisibility(View.VISIBLE);
        // Marks a load as in progress in the base adapter before the request goes out.
        setLoading(true);

        Search search = AppData
                .getSearch(MODULE.FEED_COMMENT.name());
        search.setCityDropped(true);
        // Each call adds one page of 15 to the shared start offset and writes it back, so the -15
        // set by FeedCommentsFragment.refresh becomes 0, then 15.
        search.setStart(search.getStart() + 15);
        AppData.setSearch(MODULE.FEED_COMMENT.name(), search);
        GetAllCommentsForAFeed req = new GetAllCommentsForAFeed();
        req.entityId = FeedCommentsFragment.getInstance().feedId;
        req.entityName = "timeline";
        req.entityType = "4";
        // The adapter acts as both the response target and the error target of this request.
        IProcess.getAllCommentsForAFeed_(this,this, req);
    }
    public void onResponse(JSONObject response) {

        super.onResponse(response);

    }
}
