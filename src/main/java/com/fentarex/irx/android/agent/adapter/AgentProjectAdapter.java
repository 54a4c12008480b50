/*
 * Binds each JSON record in the adapter's list to a project row: the record's "Name" text and a
 * round letter badge coloured from the name's first character. When the row has a delete icon, its
 * click passes the record to the listener from getOnImgClickListener(). Rows are reused through
 * the ViewHolder stored as the view tag, and paging is off, because shouldLoadMoreData always
 * returns false and loadMoreData does nothing.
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

public class AgentProjectAdapter extends IRecordAdapter {

	private static final String TAG = "AgentProjectAdapter";

	public AgentProjectAdapter(Context context) {
		// Starting with an empty JSONArray lets records be supplied later.
		this(context, new JSONArray());
	}

	public AgentProjectAdapter(Context context, JSONArray list) {
		super(context, list);
	}

	public static class ViewHolder {
		public TextView companyName;
		public ImageView companyLogo;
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
			v = vi.inflate(R.layout.row_my_project, null);

			viewHolder = new ViewHolder();

			viewHolder.companyName = (TextView) v
					.findViewById(R.id.location_name);
			viewHolder.companyLogo = (ImageView) v
					.findViewById(R.id.company_logo);

			viewHolder.delete = (ImageView) v.findViewById(R.id.delete);

			// The tag lets a recycled row skip inflation and the findViewById lookups.
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		// A position without a JSONObject yields null, so the row is returned without rebinding
		// and can still show stale content.
		final JSONObject record = getList().optJSONObject(position);
		if (record != null) {
			final String companyName = record
					.optString("Name", "");
			viewHolder.companyName.setText(companyName);

			// A missing or empty "Name" gives the badge "X"; a name such as "delta" gives "d",
			// shown in upper case.
			String letter = "X";
			if (companyName.length() > 0) {
				letter = companyName.substring(0, 1);
			}

			int color = ColorGenerator.MATERIAL.getStringColor(letter);
			TextDrawable drawable = TextDrawable.builder().beginConfig().bold()
					.width(150).height(150).toUpperCase().endConfig()
					.buildRound(letter, color);

			viewHolder.companyLogo.setImageDrawable(drawable);

			// Without a delete view in the inflated layout, the row shows only the name and badge
			// and gives no click callback.
			if (viewHolder.delete != null) {
				viewHolder.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The click reports nothing when ICPLUtils.isAny returns true for the
						// current listener; otherwise it reports the record captured on the most
						// recent bind.
						if (ICPLUtils.isAny(getOnImgClickListener()))
							return;
						getOnImgClickListener().imgChatClicked(record);
					}
				});
			}
		}

		return v;
	}
}
