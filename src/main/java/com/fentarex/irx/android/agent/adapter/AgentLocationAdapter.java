/*
 * Binds each JSON record in the adapter's list to a location row: its "Name" text, a round letter
 * badge coloured from the name's first character, and a delete icon whose click passes the record
 * to the listener from getOnImgClickListener(). getView reuses rows through the ViewHolder kept as
 * the view tag, so inflating and finding views happens only when no convertView is supplied.
 * Paging is off, because shouldLoadMoreData always returns false and loadMoreData does nothing.
 */
package com.fentarex.irx.android.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.common.adapter.IRecordAdapter;
import com.fentarex.irx.android.utils.ColorGenerator;
import com.fentarex.irx.android.widget.TextDrawable;
import com.fentarex.utils.ICPLUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentLocationAdapter extends IRecordAdapter {

	private static final String TAG = "AgentLocationAdapter";

	public AgentLocationAdapter(Context context) {
		// An empty JSONArray lets the adapter exist before any records are supplied.
		this(context, new JSONArray());
	}

	public AgentLocationAdapter(Context context, JSONArray list) {
		super(context, list);
	}

	public static class ViewHolder {
		public TextView location;
		public ImageView img1;
		public ImageView delete;
	}

	@Override
	public boolean shouldLoadMoreData(int position) {
		return false;
	}

	@Override
	public void loadMoreData() {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_my_location, null);

			viewHolder = new ViewHolder();

			viewHolder.location = (TextView) v.findViewById(R.id.location);
			viewHolder.delete = (ImageView) v.findViewById(R.id.delete);
			viewHolder.img1 = (ImageView) v.findViewById(R.id.imageView1);

			// The else branch reads this holder back when the row is recycled.
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		// If the entry at this position is not a JSONObject, this returns null and the row keeps
		// whatever a recycled view last showed.
		final JSONObject record = getList().optJSONObject(position);
		if (record != null) {
			final String location = record.optString("Name", "");
			viewHolder.location.setText(location);

			// An empty or missing name falls back to "X"; otherwise "berlin" gives "b", which the
			// builder upper-cases for display while the colour is still picked from "b".
			String letter = "X";
			if (location.length() > 0) {
				letter = location.substring(0, 1);
			}

			int color = ColorGenerator.MATERIAL.getStringColor(letter);
			TextDrawable drawable = TextDrawable.builder().beginConfig().bold()
					.width(150).height(150).toUpperCase().endConfig()
					.buildRound(letter, color);

			viewHolder.img1.setImageDrawable(drawable);

			viewHolder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is looked up at click time, and the record captured on this
					// bind is the one reported; nothing is reported when ICPLUtils.isAny returns
					// true for the listener.
					if (ICPLUtils.isAny(getOnImgClickListener()))
						return;
					getOnImgClickListener().imgChatClicked(record);
				}
			});
		}
		return v;
	}
}
