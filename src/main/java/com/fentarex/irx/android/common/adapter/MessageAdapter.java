/*
 * Adapts a JSON array of chat messages into list rows, putting the current user's own messages on
 * the right and everyone else's on the left, each with a one-letter avatar, a time and a bubble.
 * Paging state lives in the shared Search stored in AppData under the MESSAGE module. refresh
 * resets that Search, and loadMoreData advances its start by 15 and asks IProcess.getChatList for
 * the chat with the current agent ID. onResponse merges the returned RECORD_LIST, decides whether
 * another page may exist and clears the loading flag. Setting the agent ID always triggers a
 * refresh.
 */
package com.fentarex.irx.android.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.utils.ICPLUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageAdapter extends IRecordAdapter {
	private final static String TAG = "MessageAdapter";
	/**
	 * Chat partner sent with each page request; empty until setAgentID is called.
	 */
	private String agentID = "";

	public MessageAdapter(Context context) {
		this(context, new JSONArray());
	}

	public MessageAdapter(Context context, JSONArray mData) {
		super(context, mData);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JSONObject record = getList().optJSONObject(position);

		String from_id = record.optString("from_id");
		boolean isLeft = true;

		// A message counts as the user's own only when from_id equals APP._ID_; optString yields
		// an empty string for a missing key, so such records fall to the left side.
		if (APP._ID_.equals(from_id)) {
			isLeft = false;
		}

		final ViewHolder viewHolder;

		int color = 0;

		// The passed convertView is not reused: a new row is inflated every time from the layout
		// for the message's side, and the side also picks the avatar color.
		if (isLeft) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_message_left, parent, false);
			color = Color.parseColor("#FEC70B");
		} else {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_message_right, parent, false);
			color = Color.parseColor("#26B9EC");
		}

		viewHolder = new ViewHolder();
		viewHolder.text0 = (TextView) convertView.findViewById(R.id.messageTime);
		viewHolder.text1 = (TextView) convertView.findViewById(R.id.singleMessage);
		viewHolder.image0 = (ImageView) convertView.findViewById(R.id.chatImage);
		viewHolder.FROM_ID = record.optString("from_id", "");

		convertView.setTag(viewHolder);

		String name = record.optString("from_name", "");

		// The avatar letter is the first character of from_name, e.g. "Alpha" gives "A"; an empty
		// name falls back to "X".
		String nameChar;
		if (name.length() > 0) {
			nameChar = name.substring(0, 1);
		} else {
			nameChar = "X";
		}

		getImageLoader().displayImage("", viewHolder.image0, nameChar, 1, 100, ImageView.ScaleType.FIT_CENTER, color);

		ICPLUtils.toDate(record.optString("time"), "yyyy-MM-dd'T'HH:mm:ss");
		// The raw time string from the record is shown as it is.
		viewHolder.text0.setText(record.optString("time"));

		viewHolder.text1.setText(record.optString("message", ""));
		viewHolder.text1.setBackgroundResource(isLeft ? R.drawable.bubble_b : R.drawable.bubble_a);

		return convertView;
	}

	@Override
	public void refresh() {
		AppData.setSearch(APP.MODULE.MESSAGE.name(), new Search());
		super.refresh();
	}

	@Override
	public void loadMoreData() {

		setLoading(true);

		Search search = AppData.getSearch(APP.MODULE.MESSAGE.name());
		// Page size is 15, so a start of 0 becomes 15, then 30, and the updated Search is stored
		// back before the request is sent.
		search.setStart(search.getStart() + 15);
		AppData.setSearch(APP.MODULE.MESSAGE.name(), search);

		IProcess.getChatList(this, this, agentID);
	}

	@Override
	public void onResponse(JSONObject response) {
		JSONArray arrList = response.optJSONArray("RECORD_LIST");

		if (arrList != null) {

			// The fetched batch is passed to concat ahead of the rows already held.
			setList(IRXUtils.concat(arrList, getList()));

			// A page of 15 or more rows means another page may exist; a page of 9 rows, for
			// example, ends paging.
			if (arrList.length() >= 15) {
				setMoreDataToLoad(true);
			} else {
				setMoreDataToLoad(false);
			}

			notifyDataSetChanged();

		}

		// The spinner is hidden and loading cleared even when RECORD_LIST is absent, so a bad
		// response does not leave paging stuck.
		// getProgressBar() would show the base activity's spinner, so that one is stopped directly.
		if (IRXBaseActivity.getInstance() != null) {
			IRXBaseActivity.getInstance().stopSppiner();
		} else if (getProgressBar() != null) {
			getProgressBar().setVisibility(View.GONE);
		}

		setLoading(false);
	}

	public String getAgentID() {
		return agentID;
	}

	public void setAgentID(String agentID) {
		this.agentID = agentID;
		refresh();
	}

	/**
	 * Adds a message at the end of the current list and redraws, without touching the paging
	 * Search.
	 */
	public void append(JSONObject message) {
		getList().put(message);
		notifyDataSetChanged();
	}

	static public class ViewHolder {
		public TextView text0;
		public TextView text1;
		public ImageView image0;
		public boolean unread;
		public String FROM_ID;
	}

}
