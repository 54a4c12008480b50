/*
 * Shows notification records from the adapter's JSON list as rows with a title, message, date and
 * round initial avatar. Each record's message field is parsed as a JSON object holding a title and
 * a message. Text that is not valid JSON is shown as the message alone. setDataInView hides
 * whichever part is empty and renders the rest as HTML. loadMoreData does nothing here, so this
 * adapter never fetches further pages itself.
 */
package com.fentarex.irx.android.common.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.helper.ImageLoader;
import com.fentarex.irx.android.utils.ColorGenerator;
import com.fentarex.irx.android.widget.TextDrawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRXNotificationAdapter extends IRecordAdapter {
    private static final String TAG = "IRXNotificationAdapter";
    private Context context;
    private ImageLoader imageLoader;
    public IRXNotificationAdapter(Context context) {
        this(context, new JSONArray());
    }

    public IRXNotificationAdapter(Context context, JSONArray data) {
        super(context, data);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        // A new row inflates the layout and stores its holder as the view tag; a recycled row
        // takes the holder back from the tag.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.irx_notification_list, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.notification_tv);
            viewHolder.message = (TextView) view.findViewById(R.id.notification_message);
            viewHolder.date = (TextView) view.findViewById(R.id.txv_verify);
            viewHolder.image = (ImageView) view.findViewById(R.id.imgFB);
            // Both views are made visible again on either path because setDataInView may have
            // hidden them for an earlier record.
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.message.setVisibility(View.VISIBLE);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.message.setVisibility(View.VISIBLE);
        }
        // A null record leaves the row showing whatever it held before.
        final JSONObject record = getList().optJSONObject(position);
        if (record != null) {
            imageLoader = new ImageLoader(context);
            String title = "", msg;
            // A missing message reads as an empty string. That fails JSON parsing, falls to the
            // plain-text branch, and both views end up hidden.
            String notificationInfoJsonObjectText = record.optString("message");
            if (notificationInfoJsonObjectText != null) {
                try {
                    // For example, a payload with title "New lead" and an HTML message fills both
                    // views. A payload missing either key hides that view.
                    JSONObject jsonObject = new JSONObject(notificationInfoJsonObjectText);
                    title = jsonObject.optString("title", "");
                    msg = jsonObject.optString("message", "");
                    setDataInView(title, msg, viewHolder);
                } catch (JSONException e) {
                    // plain-text message, not a JSON payload
                    setDataInView("", notificationInfoJsonObjectText, viewHolder);
                    e.printStackTrace();
                }

            }
            // The date is shown exactly as it arrives, or cleared when it is missing.
            String dateFeed = record.optString("date", "");
            viewHolder.date.setText(dateFeed);

            // The avatar letter comes from the parsed title only, so plain-text notifications
            // always show "X".
            String initial = "X";
            if (title.length() > 0)
                initial = title.substring(0, 1);
            viewHolder.image.setImageDrawable(TextDrawable.builder()
                    .beginConfig()
                    .bold()
                    .width(100)  // width in px
                    .height(100) // height in px
                    .toUpperCase()
                    .endConfig()
                    .buildRound(initial, ColorGenerator.MATERIAL.getRandomColor()));
        }

        return view;
    }

    /**
     * Each part is rendered through Html.fromHtml only when it is non-empty; an empty part is set
     * to GONE so it takes no space.
     */
    private void setDataInView(String title, String msg, ViewHolder viewHolder) {
        if (!TextUtils.isEmpty(title)) {
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.title.setText(Html.fromHtml(title));
        } else {
            viewHolder.title.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(msg)) {
            viewHolder.message.setVisibility(View.VISIBLE);
            viewHolder.message.setText(Html.fromHtml(msg));
        } else {
            viewHolder.message.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadMoreData() {

    }


    /**
     * Caches the row's views so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {

        public TextView title;
        public TextView message;
        public ImageView image;
        public TextView date;

    }
}
