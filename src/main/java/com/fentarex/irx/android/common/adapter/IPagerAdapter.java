/*
 * Feeds a plain PagerAdapter from a JSONArray of records that is filled page by page through
 * Volley callbacks, with the same data handling as IFragmentPagerAdapter. A subclass supplies
 * loadMoreData. load and shouldLoadMoreData gate when it runs, and onResponse appends each batch,
 * clears isLoading, and stops paging after a batch shorter than 15. A failed request also clears
 * isLoading and, when IRXBaseActivity has a current instance, shows the error message in an
 * IDialogBox.
 */
package com.fentarex.irx.android.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.common.gui.IRXMatchingRequirementsFragment;
import com.fentarex.irx.android.helper.ImageLoader;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.widget.IDialogBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class IPagerAdapter extends PagerAdapter implements Response.Listener<JSONObject>, Response.ErrorListener {
    private static final String TAG = "IRecordAdapter";
    private final Context context;
    private static ImageLoader imageLoader;
    private JSONArray list;
    private ProgressBar progressBar;
    private View zeroResultView;
    private boolean isLoading;
    private boolean moreDataToLoad;
    private OnImgClickListener OnImgClickListener;

    public IPagerAdapter(Context context, JSONArray mData) {
        this.context = context;
        this.list = mData;
        this.moreDataToLoad = true;
        // The loader is static, so the newest adapter's loader is what getImageLoader returns for
        // every instance.
        imageLoader = new ImageLoader(context);
    }

    /**
     * Clears the list and paging state first, so the following load sees an empty list and
     * requests a first page unless a request is already in flight.
     */
    public void refresh() {
        this.list = new JSONArray();
        notifyDataSetChanged();
        moreDataToLoad = true;
        load();
    }

    /**
     * Resets the data like refresh but leaves fetching to the caller.
     */
    public void refresh_() {
        this.list = new JSONArray();
        notifyDataSetChanged();
        moreDataToLoad = true;
    }

    public void load() {
        // A first page is requested only when the list is empty, nothing is loading and paging has
        // not been stopped by a short batch.
        if (list.length() == 0 && !isLoading && moreDataToLoad) {
            loadMoreData();
        }
    }

    public abstract void loadMoreData();

    /**
     * Removes by position in the array. For example, with three records, index 1 leaves the first
     * and third. An out-of-range index removes nothing.
     */
    public void removeRecord(int ID) {
        JSONArray arrList = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            if (i != ID) {
                try {
                    arrList.put(list.get(i));
                } catch (JSONException e) {
                }
            }
        }
        list = arrList;
        notifyDataSetChanged();
    }

    public void addIRecord(JSONObject oRecord) {
        if (oRecord != null) {
            System.out.println(oRecord);
            // The one-element array holding the new record is passed to IRXUtils.concat before the
            // existing list.
            JSONArray jsonArr = new JSONArray();
            jsonArr.put(oRecord);
            list = IRXUtils.concat(jsonArr, list);
            notifyDataSetChanged();
        }
    }

    /**
     * Only the first record with an equal "id" is replaced, and it keeps its position. When there
     * is no match, the adapter is not notified.
     */
    public void updateIRecord(JSONObject oRecord) {
        if (oRecord != null) {
            for (int i = 0; i < list.length(); i++) {
                if (list.optJSONObject(i).optString("id").equals(oRecord.optString("id"))) {
                    try {
                        list.put(i, oRecord);
                    } catch (JSONException e) {
                    }
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Filters out every record whose "id" equals the given id.
     */
    public void removeRecord(String ID) {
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

    @Override
    public int getCount() {
        return list.length();
    }

    public Object getItem(int position) {
        return list.optJSONObject(position);
    }

    /**
     * Uses the record's "id" field, which reads as 0 when missing.
     */
    public long getItemId(int position) {
        return list.optJSONObject(position).optLong("id");
    }

    /**
     * Asks for more data when the list is empty, or when the current position has entered the last
     * 10 records while idle with paging enabled. For example, with 20 records, position 11
     * qualifies.
     */
    public boolean shouldLoadMoreData(int currentPos) {
        return (list.length() == 0 && moreDataToLoad)
                || (currentPos > (list.length() - 10) && !isLoading && moreDataToLoad);
    }

    @Override
    public void onResponse(JSONObject o) {
        JSONArray arrList = null;
        try {
            if (o != null) {
                // A top-level RECORD_LIST array takes precedence; otherwise the array is read from
                // response.data.results. A missing nested object throws and is caught below, so no
                // records are added.
                if (o.optJSONArray("RECORD_LIST") != null) {
                    arrList = o.optJSONArray("RECORD_LIST");
                } else {
                    arrList = o.getJSONObject("response").getJSONObject("data").optJSONArray("results");
                }
            } else {
                if (progressBar != null) {

                    if (progressBar != null) {

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                }
                isLoading = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (arrList != null) {
            list = IRXUtils.concat(list, arrList);
            // Fewer than 15 records in a batch marks the end of the data. setList, refresh or
            // refresh_ re-enable paging.
            if (arrList.length() >= 15) {
                moreDataToLoad = true;
            } else {
                moreDataToLoad = false;
            }
            if (IRXMatchingRequirementsFragment.getInstance() != null) {
                IRXMatchingRequirementsFragment.getInstance().setLayoutWithAdapter();
            }
            notifyDataSetChanged();
        }
        // Shows the empty-state view once the list is still empty after a response. Nothing in
        // this class hides it again.
        if (zeroResultView != null && list.length() == 0) {
            zeroResultView.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            // The progress bar is hidden after a 2000 ms delay, on the thread whose Looper the
            // Handler is created on.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 2000);
        }
        isLoading = false;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        isLoading = false;
        // The error dialog is shown only when a base activity instance is available; otherwise the
        // failure is silent apart from clearing isLoading.
        if (IRXBaseActivity.getInstance() != null) {
            new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
        }
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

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

    public JSONArray getList() {
        return list;
    }

    /**
     * A non-null list replaces the data and turns paging back on; null is ignored.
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

    public OnImgClickListener getOnImgClickListener() {
        return OnImgClickListener;
    }

    public void setOnImgClickListener(OnImgClickListener onImgClickListener) {
        OnImgClickListener = onImgClickListener;
    }

    /**
     * Callbacks for image taps and for the favourite, chat, share and call actions on a record.
     * Only imgFavClicked receives no record.
     */
    public interface OnImgClickListener {
        void imgClicked(JSONObject obj);

        void imgFavClicked();

        void imgChatClicked(JSONObject obj);

        void imgShareClicked(JSONObject obj);

        void imgCallClicked(JSONObject obj);
    }
}
