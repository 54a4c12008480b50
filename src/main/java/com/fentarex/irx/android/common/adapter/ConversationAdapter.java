/*
 * Lists conversations as rows keyed by sender, and keeps the list data and paging state in the
 * IRecordAdapter base. An incoming record with a from_id that already has a row replaces that row
 * in place, and only a new sender is handed to the base class to add. Paging goes through the
 * Search object stored in AppData under the CONVERSATION module: refresh resets it, and
 * loadMoreData advances its start offset by 15 before requesting the next page through IProcess.
 * Every response also triggers APP.unreadConversationCount.
 */
package com.fentarex.irx.android.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.utils.ColorGenerator;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.TextDrawable;
import com.fentarex.utils.ICPLUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationAdapter extends IRecordAdapter {
    private static final String TAG = "ConversationAdapter";
    private final LayoutInflater mInflater = LayoutInflater.from(APP.getContext());
    public ConversationAdapter(Context context) {
        this(context, new JSONArray());
    }
    public ConversationAdapter(Context context, JSONArray mData) {
        super(context, mData);
    }

    /**
     * The scan stops at the first row whose from_id matches, so each sender keeps at most one row
     * that this method updates. Null records are ignored.
     */
    public void addIRecord(JSONObject oRecord) {
        if (oRecord != null) {
            boolean update = false;
            for (int i = 0; i < getList().length(); i++) {
                if (getList().optJSONObject(i).optString("from_id").equals(oRecord.optString("from_id"))) {
                    update = true;
                    try {
                        // Putting at an existing index overwrites the old object without changing
                        // the row order.
                        getList().put(i, oRecord);
                    } catch (JSONException e) {
                    }
                    notifyDataSetChanged();
                    break;
                }
            }
            if (!update) {
                super.addIRecord(oRecord);
            }
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and then recycled; the holder stored in the view's tag avoids
        // repeated findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_conversation, parent, false);
            holder = new ViewHolder();
            holder.cName = (TextView) convertView.findViewById(R.id.group_name);
            holder.current_msg = (TextView) convertView.findViewById(R.id.contact_current_message);
            holder.image = (ImageView) convertView.findViewById(android.support.design.R.id.image);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();
        JSONObject record = getList().optJSONObject(position);
        // The row's views are filled only when ICPLUtils.isAny returns false for the record.
        // Otherwise a recycled view keeps its previous content.
        if (!ICPLUtils.isAny(record)) {
            // Unseen conversations get a black name and seen ones a grey name.
            if (record.optInt("unseen") == 1) {
                holder.cName.setTextColor(Color.parseColor("#000000"));
            } else {

                holder.cName.setTextColor(Color.parseColor("#777777"));
            }
            String name = record.optString("from_name");
            String imgURL = record.optString("image_url");
            holder.url = imgURL;
            holder.id = record.optString("from_id", "");
            holder.cName.setText(name);
            holder.current_msg.setText(record.optString("message"));
            // The avatar letter is the first character of the name, or "X" for an empty name. For
            // example, "maria" gives "m", which toUpperCase draws as "M".
            String s = name.length() > 0 ? name.substring(0, 1) : "X";
            // The colour comes from the letter, so names that start with the same letter get the
            // same colour.
            int color = ColorGenerator.MATERIAL.getStringColor(s);
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .bold()
                    .width(150).height(150)
                    .toUpperCase().endConfig().buildRound(s, color);
            holder.image.setImageDrawable(drawable);
        }
        return convertView;
    }

    public static class ViewHolder {
        public ImageView image;
        public TextView cName, current_msg;
        public String id = "";
        public String url = "";
    }

    @Override
    public void refresh() {
        // The stored search is replaced with a fresh Search before the base refresh runs, so
        // reloading starts from a new search state.
        AppData.setSearch(APP.MODULE.CONVERSATION.name(), new Search());
        super.refresh();
    }

    /**
     * The unread count follows each list the server sends.
     */
    @Override
    public void onResponse(JSONObject response) {
        super.onResponse(response);
        APP.unreadConversationCount();
    }

    @Override
    public void loadMoreData() {
        // The loading flag is set before the request is issued.
        setLoading(true);
        Search search = AppData.getSearch(APP.MODULE.CONVERSATION.name());
        // Each call moves the offset forward by one page of 15, for example 0, then 15, then 30.
        search.setStart(search.getStart() + 15);
        AppData.setSearch(APP.MODULE.CONVERSATION.name(), search);
        IProcess.getConversationList(this, this);
    }

}
