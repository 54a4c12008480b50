/*
 * Feeds a RecyclerView with the user's groups from a JSON array. Each row shows a group name, the
 * owner's contact name, a city and an image. Binding a row for which shouldLoadMoreData holds
 * first requests the next page. That request moves the MYGRPOOUP Search start forward by 15 in
 * AppData and calls IProcess.myGroup_list. Replies switch MyGroupFragment's no-result label before
 * the base adapter handles them. A row tap passes its record to
 * getOnImgClickListener().imgClicked.
 */
package com.fentarex.irx.android.groups.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.groups.gui.MyGroupFragment;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.utils.ICPLUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupAdapter extends JRecordAdapter {
    private static final String TAG = MyGroupAdapter.class.getSimpleName();
    /**
     * Set by the constructors and also overwritten by MyGroupViewHolder.bindView, which writes
     * this outer field.
     */
    private Context mContext;

    /**
     * Starts with an empty array, so the list is empty until pages arrive.
     */
    public MyGroupAdapter(Context context) {
        this(context, new JSONArray());
        this.mContext = context;
    }

    public MyGroupAdapter(Context context, JSONArray data) {
        super(context, data);
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout params resolve.
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.irx_my_groups_list, parent, false);
        return new MyGroupAdapter.MyGroupViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // The next-page request is started before this row is bound.
            if (shouldLoadMoreData(position)) {
                loadMoreData();
            }
            final MyGroupAdapter.MyGroupViewHolder viewHolder = (MyGroupAdapter.MyGroupViewHolder) holder;
            final JSONObject record = this.getList().optJSONObject(position);
            if (record != null) {
                viewHolder.bindView(record, mContext);
                // getOnImgClickListener() is called at tap time, not at bind time, and the lambda
                // passes the record captured for this position.
                viewHolder.view.setOnClickListener(view -> getOnImgClickListener().imgClicked(record));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadMoreData() {
        // The progress bar is optional and is shown only when one was set.
        if (this.getProgressBar() != null) {
            this.getProgressBar().setVisibility(View.VISIBLE);
        }
        this.setLoading(true);
        Search search = AppData.getSearch(APP.MODULE.MYGRPOOUP.name());
        // Each call moves the offset forward by 15, for example 0 to 15 and then to 30. The
        // updated Search is saved back before the request is sent.
        search.setStart(search.getStart() + 15);
        AppData.setSearch(APP.MODULE.MYGRPOOUP.name(), search);
        // The adapter itself is passed as both arguments.
        IProcess.myGroup_list(this, this);
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONObject data = response.getJSONObject("response").getJSONObject("data");
            // getJSONArray throws when "results" is missing or not an array. The label update is
            // then skipped, and super.onResponse still runs.
            JSONArray myGroupArray = data.getJSONArray("results");

            if (data.has("results") && data.optJSONArray("results") != null) {
                // An empty results array shows the no-results label, but only when the list holds
                // no groups yet.
                if (myGroupArray.length() < 1 && this.getList().length() < 1) {
                    MyGroupFragment.getInstance().setNoResultLable(true);
                } else {
                    // Example: a later page that returns [] while the list already holds 15 groups
                    // keeps the label hidden.
                    MyGroupFragment.getInstance().setNoResultLable(false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError errorResponse) {
        // Any request error shows the no-result label, even when groups are already listed, before
        // the base adapter handles the error.
        MyGroupFragment.getInstance().setNoResultLable(true);
        super.onErrorResponse(errorResponse);
    }

    public class MyGroupViewHolder extends RecyclerView.ViewHolder {
        public JSONObject record;
        public View view;
        private TextView groupname, grouplocation, address;
        private ImageView groupImage;

        public MyGroupViewHolder(View v) {
            super(v);
            view = v;
            groupname = (TextView) v.findViewById(R.id.group_name);
            grouplocation = (TextView) v.findViewById(R.id.location_name);
            address = (TextView) v.findViewById(R.id.txv_address);
            groupImage = (ImageView) v.findViewById(R.id.iv_group_image);
        }

        public void bindView(JSONObject record, Context context) {
            if (record != null) {
                // Writes the enclosing adapter's mContext, not a field of the holder.
                mContext = context;
                this.record = record;

                String name = record.optString("name", "");

                groupname.setText(name);
                JSONObject jsonobjectowner = null;
                JSONObject city = null;
                try {
                    jsonobjectowner = record.getJSONObject("owner");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // When the owner or its contact_name is missing, the text is not changed, so a
                // recycled row keeps its earlier text. The same holds for the city below.
                if (jsonobjectowner != null && !TextUtils.isEmpty(jsonobjectowner.optString("contact_name", ""))) {
                    grouplocation.setText(jsonobjectowner.optString("contact_name"));
                }
                try {
                    city = record.getJSONObject("city");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (city != null && !TextUtils.isEmpty(city.optString("name", ""))) {
                    address.setText(city.optString("name"));
                }

                record.optString("photo_url", "");
                if (record != null || !ICPLUtils.isAny(record.optString("photo_url", ""))) {
                    String groupImg = record.optString("photo_url", "");
                    // An empty photo_url shows the default group drawable at once. Otherwise
                    // Picasso loads the image resized to 600x600 with that drawable as
                    // placeholder, and on error puts the drawable back with CENTER_CROP.
                    if (!IRXUtils.isStringNullOrEmpty(groupImg)) {
                        Picasso.with(APP.getContext())
                                .load(groupImg)
                                .resize(600, 600)
                                .placeholder(R.drawable.ic_groupsquare_default)
                                .into(groupImage, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        groupImage.setImageResource(R.drawable.ic_groupsquare_default);
                                        groupImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    }
                                });
                    } else {
                        groupImage.setImageResource(R.drawable.ic_groupsquare_default);
                        groupImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            }
        }
    }
}
