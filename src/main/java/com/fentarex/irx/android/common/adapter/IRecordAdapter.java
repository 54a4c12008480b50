/*
 * Holds the records behind a list view in one JSONArray and grows it a page at a time. Subclasses
 * implement loadMoreData to send a request with this adapter as its Volley listener, and
 * onResponse appends each page it receives and decides whether another page can follow. The list
 * view calls shouldLoadMoreData as rows are shown to ask for the next page. The isLoading flag
 * (set through setLoading, cleared on any response) and the moreDataToLoad flag stop extra
 * requests. Records can also be prepended, replaced or removed, and each change ends in
 * notifyDataSetChanged; a spinner, or else a progress bar, and a zero-results view follow the
 * loading state.
 */
package com.fentarex.irx.android.common.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.IrxMyFavoriteActivity;
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.gui.IRXMatchingRequirementsFragment;
import com.fentarex.irx.android.common.gui.IrxMachingProReqActivity;
import com.fentarex.irx.android.helper.ImageLoader;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.widget.IDialogBox;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Common Controller for BaseAdapter of Property/Requirement Records for BaseListView  */
public abstract class IRecordAdapter extends BaseAdapter implements Response.Listener<JSONObject>, Response.ErrorListener {

	private static final String TAG = IRecordAdapter.class.getSimpleName();
	private final Context context;
	private JSONArray list; // list of records
	/**
	 * The constructor, refresh, refresh_ and setList set this to true; onResponse sets it to false
	 * when a page has fewer than 15 records.
	 */
	private boolean moreDataToLoad = false; // internal flag to Load more data
	/**
	 * Only setLoading sets this to true; onResponse and onErrorResponse set it back to false.
	 */
	private boolean isLoading; // flag to check loading in progress

	private View zeroResultView; // "No Results Found Message" View
	private ProgressBar progressBar;
	/**
	 * Static, so every adapter shares it; each new adapter replaces it with a loader built on its
	 * own context.
	 */
	private static ImageLoader imageLoader;

	private OnImgClickListener OnImgClickListener;

	public IRecordAdapter(Context context, JSONArray mData) {
		this.context = context;
		this.list = mData;
		this.moreDataToLoad = true;
		imageLoader = new ImageLoader(context);
	}


	/**
	 * moreDataToLoad must be true before load is called, or load would skip the request because
	 * the flag could still be false from the last short page.
	 */
	public void refresh() {
		list = new JSONArray();
		notifyDataSetChanged();
		moreDataToLoad = true;
		load();
	}
	// clears the list without triggering a reload
	public void refresh_() {
		list = new JSONArray();
		notifyDataSetChanged();
		moreDataToLoad = true;

	}
	public void load() {
		// Fetches only when the list is empty, no load is running and more data is allowed, so
		// calling it on a filled list does nothing.
		if (list.length() == 0 && !isLoading && moreDataToLoad) {
			loadMoreData(); // first 15 records
		}
	}

	/**
	 * Copies every entry except the one at position into a new array; a position out of range
	 * keeps every entry but still notifies.
	 */
	public void removeRecord(int position) {
		JSONArray arrList = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			if (i != position) {
				try {
					arrList.put(list.get(i));
				} catch (JSONException e) {
				}
			}
		}
		list = arrList;
		notifyDataSetChanged();
	}

	public void removeList(JSONArray arrList) {
		list = arrList;
		for (int i = 0; i < arrList.length(); i++) {
			if (arrList.isNull(i)) {
			}
		}
		notifyDataSetChanged();
	}

	public void addIRecord(JSONObject record) { // prepend to Adapter
		if (record != null) {
			System.out.println(record);
			JSONArray records = new JSONArray();
			records.put(record);
			list = IRXUtils.concat(records, list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the first record whose id matches, notifies once and stops; if no id matches,
	 * nothing changes and no notification is sent. Ids are compared as strings through optString,
	 * so a numeric id 5 matches a string id "5".
	 */
	public void updateIRecord(JSONObject record) {
		if (record != null) {

			for (int i = 0; i < list.length(); i++) {
				JSONObject oRecord = list.optJSONObject(i);
				if (oRecord.optString("id").equals(record.optString("id"))) {
					try {
						list.put(i, record);
					} catch (JSONException e) {
					}
					notifyDataSetChanged();
					return;
				}

			}

		}
	}

	/**
	 * Keeps every record whose id differs from ID, so all records that share that id are dropped,
	 * not just the first one.
	 */
	public void removeRecord(String ID) { // remove record by Id
		if (ID != null) {
			JSONArray items = new JSONArray();
			for (int i = 0; i < list.length(); i++) {
				JSONObject oRecord = list.optJSONObject(i);
				if (!oRecord.optString("id").equals(ID)) {
					items.put(oRecord);
				}
			}
			list = items;
			notifyDataSetChanged();
		}
	}

	// Overridden Methods Start
	@Override
	public int getCount() {
		return list.length();
	}

	@Override
	public Object getItem(int position) {
		return list.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return list.optJSONObject(position).optLong("id");
	}
	// Overridden Methods End

	public boolean shouldLoadMoreData(int position) {
		// Example: with 30 records, positions above 20 (30 - 10) ask for the next page when no
		// load is running and more data is allowed. An empty list asks whenever more data is
		// allowed, even while a load is running.
		return (list.length() == 0 && moreDataToLoad) ||
				(position > list.length() - 10 && !isLoading && moreDataToLoad);
	}

	public abstract void loadMoreData(); // loadmore implemented in every ListAdapter

	// response handler after load more data from server api
	@Override
	public void onResponse(JSONObject response) {
		// The page is read from RECORD_LIST when present, otherwise from response.data.results; if
		// that path is missing, the JSONException is only printed and arrList stays null, so the
		// list is left as it was.
		JSONArray arrList = null;
		try {

			if (response != null) {
				if (response.optJSONArray("RECORD_LIST") != null) {
					arrList = response.optJSONArray("RECORD_LIST");
				} else {
					arrList = response.getJSONObject("response")
							.getJSONObject("data").optJSONArray("results");
				}

			} else {
				// A null response stops the spinner here and again further down, and leaves the
				// list unchanged.
				if(IRXBaseActivity.getInstance()!=null)
					IRXBaseActivity.getInstance().stopSppiner();
				else if (progressBar!=null)
					new Handler().postDelayed(() -> progressBar.setVisibility(View.GONE), 2000);
				isLoading = false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (arrList != null) {

			// handle server response paginated list of records, append to previous list of records

			list = IRXUtils.concat(list, arrList);
			// 15 is taken as the page size: 15 or more records keep paging on, while for example 9
			// records end it until a refresh or setList.
			if (arrList.length() >= 15) {
				moreDataToLoad = true;
			} else {
				moreDataToLoad = false;
			}

			// refresh the matching requirements layout if that screen is active
			if(IRXMatchingRequirementsFragment.getInstance() != null){
				IRXMatchingRequirementsFragment.getInstance().setLayoutWithAdapter();
			}
			// adapter update and refresh
			notifyDataSetChanged();
		}

		// show zero results if list is empty
		if (zeroResultView != null) {
			if (list.length() == 0) {
				zeroResultView.setVisibility(View.VISIBLE);
			} else {
				zeroResultView.setVisibility(View.GONE);
			}
		}

		// The base activity's spinner is used first; only when there is no base activity is the
		// local progress bar hidden, after 2000 ms.
		if(IRXBaseActivity.getInstance()!=null)
			IRXBaseActivity.getInstance().stopSppiner();
		else if (progressBar!=null)
			new Handler().postDelayed(() -> progressBar.setVisibility(View.GONE), 2000);

		isLoading = false;
	}

	/**
	 * Clears the loading flag first, then takes the class name of the top activity to pick which
	 * screen shows the error dialog. MainActivity and the last branch both skip the dialog when
	 * tab 2 is selected. Any exception while doing this, such as an empty task list, is caught and
	 * printed.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		try {
			isLoading = false;
			if(IRXBaseActivity.getInstance()!=null)
				IRXBaseActivity.getInstance().stopSppiner();
			else if (progressBar!=null)
				new Handler().postDelayed(() -> progressBar.setVisibility(View.GONE), 2000);
			Context context = APP.getContext();

			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			Log.d("topActivity", "CURRENT Activity ::"
					+ taskInfo.get(0).topActivity.getClassName());
			String activityName = taskInfo.get(0).topActivity.getClassName();

			if (activityName.endsWith(MainActivity.class.getName()) && MainActivity.getInstance().getSelectedTab()!=2){
				new IDialogBox(MainActivity.getInstance(), "IRX", error.getMessage());
			}else if (activityName.endsWith(ProfileFragment.class.getSimpleName())){
				new IDialogBox(ProfileFragment.getInstance(), "IRX", error.getMessage());
			}else if (activityName.endsWith(IrxMyFavoriteActivity.class.getName())){
				new IDialogBox(IrxMyFavoriteActivity.getInstance(), "IRX", error.getMessage());
			}else if (activityName.endsWith(IrxMachingProReqActivity.class.getName())){
				new IDialogBox(IrxMachingProReqActivity.getInstance(), "IRX", error.getMessage());
			}
			else if (IRXBaseActivity.getInstance()!=null && MainActivity.getInstance()!=null
					&& MainActivity.getInstance().getSelectedTab()!=2){
				new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
			}

		}
		catch (Exception e){
			e.printStackTrace();
		}

	}


	/**
	 * When the base activity exists, this also starts its spinner and returns the loader view
	 * inside its progress dialog; otherwise it returns the bar given to setProgressBar, which may
	 * be null.
	 */
	public View getProgressBar() {
		if(IRXBaseActivity.getInstance()!=null) {
			IRXBaseActivity.getInstance().startSppiner();
			return IRXBaseActivity.getInstance().mProgressDialog.findViewById(R.id.iv_progress_loader);
		}
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	// getter and setter for Zero Result View
	public View getZeroResultView() {
		return zeroResultView;
	}

	public void setZeroResultView(View zeroResultView) {
		this.zeroResultView = zeroResultView;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	// getter and setter Adapter List
	public JSONArray getList() {
		return list;
	}

	/**
	 * A null list is ignored; any other list sets moreDataToLoad back to true, so paging can go on
	 * after it.
	 */
	public void setList(JSONArray list) {
		if (list != null) {
			moreDataToLoad = true;
			this.list = list;
			System.out.println("A4 " + list);
			notifyDataSetChanged();
		}
	}

	public Context getContext() {
		return context;
	}

	public boolean isMoreDataToLoad() {
		return moreDataToLoad;
	}

	public void setMoreDataToLoad(boolean moreDataToLoad) {
		this.moreDataToLoad = moreDataToLoad;
	}

	// getter and setter for record image click listener
	public OnImgClickListener getOnImgClickListener() {
		return OnImgClickListener;
	}

	public void setOnImgClickListener(OnImgClickListener onImgClickListener) {
		this.OnImgClickListener = onImgClickListener;
	}

	/**
	 * Callbacks a row raises for its image, favourite, call, chat and share controls; only
	 * imgFavClicked passes no record.
	 */
	public static interface OnImgClickListener {
		public void imgClicked(JSONObject oRecord);

		public void imgFavClicked();

		public void imgCallClicked(JSONObject oObj);

		public void imgChatClicked(JSONObject oObj);

		public void imgShareClicked(JSONObject oObj);

	}

}
