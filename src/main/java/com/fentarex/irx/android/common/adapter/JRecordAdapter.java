/*
 * Base RecyclerView adapter that keeps its rows in a JSONArray and pages them in from Volley
 * replies, acting as its own response and error listener. Subclasses implement loadMoreData to
 * send a request. onResponse appends the returned page, decides from its size whether another page
 * may exist, toggles an empty-state view and hides progress. shouldLoadMoreData, isLoading and
 * moreDataToLoad together decide when a further fetch starts. The remaining methods edit the list
 * locally and notify the RecyclerView after each change.
 */
package com.fentarex.irx.android.common.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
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

public abstract class JRecordAdapter extends RecyclerView.Adapter implements Response.Listener<JSONObject>, Response.ErrorListener {
    private static final String TAG = "JRecordAdapter";

    /**
     * The loader is static, so all instances share one; each new adapter's constructor replaces
     * it, and getImageLoader returns the most recently created one.
     */
    private static ImageLoader imageLoader;

    /**
     * The adapter only stores the listener passed to setOnImgClickListener; imgFavClicked is the
     * only callback that receives no record.
     */
    public interface OnImgClickListener {
        void imgClicked(JSONObject recordJson);
        void imgFavClicked();
        void imgShareClicked(JSONObject recordJson);
        void imgCallClicked(JSONObject recordJson);
        void imgChatClicked(JSONObject recordJson);
    }

    private JSONArray list;
    /**
     * Stays true until a page shorter than 15 records arrives; refresh, refresh_ and setList set
     * it back to true.
     */
    private boolean moreDataToLoad ;

    private ProgressBar progressBar;
    private View zeroResultView;

    private final Context context;
    /**
     * Set through setLoading, and cleared when a reply or an error arrives.
     */
    private boolean isLoading;

    public JRecordAdapter(final Context context, JSONArray mData) {
        this.context    = context;
        this.list       = mData;
        this.moreDataToLoad = true;

        imageLoader = new ImageLoader(context);
    }

    /**
     * Notifying before loading makes the old rows disappear at once; load then fetches only if no
     * request is still in flight.
     */
    public void refresh() {
        this.list = new JSONArray();
        this.notifyDataSetChanged();
        this.moreDataToLoad = true;
        load();
    }
    public void refresh_() {  // clears the list like refresh() but does not start loading
        this.list = new JSONArray();
        this.notifyDataSetChanged();
        this.moreDataToLoad = true;
    }

    /*
        function to load the initial data if it is empty
         */
    public void load() {
        // All three conditions must hold, so a refresh made while a request is pending does not
        // start a second one.
        if(this.list.length() == 0 && !this.isLoading && this.moreDataToLoad== true) {
            loadMoreData();
        }
    }

    /*
  Function is used to delete single record from the list(params: position of item)
   */
    public void removeRecord(int position) {
        // Rebuilds the array without the entry at position; a position outside 0 to length-1
        // copies every entry and leaves the content unchanged.
        JSONArray arrList = new JSONArray();
        for(int i=0; i<list.length(); i++)
        {
            if(i != position)
            {
                try {
                    arrList.put(list.get(i));
                } catch (JSONException e) {
                }
            }
        }
        list = arrList;
        notifyDataSetChanged();
    }
    /*
   Function is used to replace the list (params: arlist)
    */
    public void removeList( JSONArray arlist) {
        // The list now refers to the caller's array itself, so later edits to arlist change the
        // adapter's data.
        this.list = arlist;
        for(int i=0; i<arlist.length(); i++)
        {
            arlist.isNull(i);
        }
        notifyDataSetChanged();
    }

    /*
    Function use to add one record to list
     */
    public void addIRecord(JSONObject record) {
        if(record  != null) {
            System.out.println(record);
            JSONArray records = new JSONArray();
            records.put(record);
            // The new record goes first in the concatenation, whereas onResponse places incoming
            // pages after the current list.
            this.list = IRXUtils.concat(records,this.list);
            notifyDataSetChanged();
        }
    }
    /*
    Function use to replace the record with the same id in the list
     */
    public void updateIRecord(JSONObject record) {
        if(record != null) {
            // Ids are compared as strings and only the first match is replaced; a record with no
            // id matches entries that also lack one, since optString yields an empty string for
            // both.
            for(int i=0; i<list.length(); i++) {
                if(list.optJSONObject(i).optString("id").equals(record.optString("id"))) {
                    try {
                        list.put(i, record);
                    } catch (JSONException e) {
                    }
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /*
        Function is used to delete single record from the list(params: ID)
         */
    public void removeRecord(String ID) {
        if(ID != null ) {
            JSONObject oRecord;
            JSONArray   items = new JSONArray();

            // Unlike updateIRecord, this drops every entry with the matching id, not just the
            // first.
            for(int i=0; i<list.length(); i++) {
                oRecord = list.optJSONObject(i);
                if(!oRecord.optString("id").equals(ID)) {
                    items.put(oRecord);
                }
            }
            list = items;
            notifyDataSetChanged();

        }
    }

    @Override
    public int getItemCount() {
        return list.length();
    }

    public Object getItem(int position) {
        return list.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // A missing or non-numeric id gives 0 from optLong.
        return list.optJSONObject(position).optLong("id");
    }

    /**
     * An empty list asks for data whenever paging is still open, even during a load; otherwise a
     * fetch is triggered once position is within the last 9 rows. With 30 rows, position 21
     * triggers a fetch and position 20 does not.
     */
    public boolean shouldLoadMoreData(int position) {
        if (list.length() == 0 && this.moreDataToLoad) {
            return true;
        }
        return ((position > list.length()-10) && !this.isLoading && this.moreDataToLoad) ;
    }

    @Override
    public void onResponse(JSONObject o) {
        JSONArray arrList = null;
        if (o != null) {
            try {
                // Two reply shapes are accepted: a top-level RECORD_LIST array, or results under
                // response.data; a missing level leaves arrList null, and nothing is appended.
                if(o.optJSONArray("RECORD_LIST")!=null) {
                    arrList = o.optJSONArray("RECORD_LIST");
                } else {
                arrList = o.getJSONObject("response").getJSONObject("data").optJSONArray("results");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // A null reply ends the loading state and hides progress here; the list is left
            // unchanged.
            if(IRXBaseActivity.getInstance()!=null) {
                IRXBaseActivity.getInstance().stopSppiner();
            }
            else if(progressBar != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 2000);
            }
            this.isLoading = false;
        }

        if (arrList != null) {
            list =  IRXUtils.concat(list, arrList);
            // A page with fewer than 15 records is taken as the last one; for example, pages of
            // 15, 15 and 7 records stop paging after the third.
            if(arrList.length() >= 15) {
                this.moreDataToLoad = true;
            } else {
                this.moreDataToLoad = false;
            }
            // If the matching-requirements fragment exists, it is asked to re-apply its layout
            // before the change notification.
            if(IRXMatchingRequirementsFragment.getInstance()!=null){
                IRXMatchingRequirementsFragment.getInstance().setLayoutWithAdapter();
            }
            notifyDataSetChanged();
        }

        // This runs for every reply, including null or unparsable ones, so the empty view always
        // reflects the current list length.
        if(zeroResultView != null) {

            if(list.length() == 0) {
                zeroResultView.setVisibility(View.VISIBLE);
            } else {
                zeroResultView.setVisibility(View.GONE);

            }
        }
         // When there is no base activity, the local progress bar is hidden 2 seconds later on a
         // Handler created on the calling thread.
         if(IRXBaseActivity.getInstance()!=null) {
            IRXBaseActivity.getInstance().stopSppiner();
        }

        else if(progressBar != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 2000);
        }

        this.isLoading = false;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Loading is cleared first so paging can resume even if the dialog code below throws.
            this.isLoading = false;
           if(IRXBaseActivity.getInstance()!=null) {
                IRXBaseActivity.getInstance().stopSppiner();
            }
            else if(progressBar != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 2000);
            }
            String activityName = "";
            // The top activity of the first running task decides which screen instance hosts the
            // error dialog.
            List<ActivityManager.RunningTaskInfo> taskInfo = ((ActivityManager) APP.getContext().getSystemService(
                    APP.getContext().ACTIVITY_SERVICE)).getRunningTasks(1);
            Log.d("topActivity", "CURRENT Activity ::"
                    + taskInfo.get(0).topActivity.getClassName());

            activityName = taskInfo.get(0).topActivity.getClassName();
            // On MainActivity the dialog is skipped while tab 2 is selected, and the fallback
            // branch applies the same tab check.
            if (activityName.endsWith(MainActivity.class.getName()) && MainActivity.getInstance().getSelectedTab() !=  2) {
                new IDialogBox(MainActivity.getInstance(), "IRX", error.getMessage());
            } else if (activityName.endsWith(ProfileFragment.class.getSimpleName())) {
                new IDialogBox(ProfileFragment.getInstance(), "IRX", error.getMessage());
            }  else if (activityName.endsWith(IrxMyFavoriteActivity.class.getName())) {
                new IDialogBox(IrxMyFavoriteActivity.getInstance(), "IRX", error.getMessage());
            } else if (activityName.endsWith(IrxMachingProReqActivity.class.getName())) {
                new IDialogBox(IrxMachingProReqActivity.getInstance(), "IRX", error.getMessage());
            } else {
                if(IRXBaseActivity.getInstance() != null ) {
                    if(MainActivity.getInstance() != null ) {
                        if(MainActivity.getInstance().getSelectedTab() != 2) {
                            new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
                        }
                    }

                }
            }

            }
        catch (Exception e) {
            // Any exception, such as an empty task list or a missing screen instance, is printed
            // here rather than thrown.
            e.printStackTrace();
        }
    }

    /**
     * Implemented by subclasses to fetch the next page; load calls it when the list is empty, idle
     * and paging is still open.
     */
    public abstract void loadMoreData();

    /*
   starts the base activity spinner and returns its loader view, otherwise the own progress bar
    */
    public View getProgressBar() {
        View progress;
        if (IRXBaseActivity.getInstance() != null) {
            // Calling this getter starts the base activity spinner as a side effect.
            IRXBaseActivity.getInstance().startSppiner();
            progress = IRXBaseActivity.getInstance().mProgressDialog.findViewById(R.id.iv_progress_loader);
        } else {
            progress = this.progressBar;
        }

        return progress;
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

    public void setList(JSONArray list) {
        if(list != null) {
            // A null list is ignored; a new list reopens paging and replaces the rows without
            // changing isLoading.
            this.moreDataToLoad = true;
            this.list = list;
            System.out.println("A4 "+list);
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

    private OnImgClickListener OnImgClickListener;

    public OnImgClickListener getOnImgClickListener() {
        return OnImgClickListener;
    }

    public void setOnImgClickListener(OnImgClickListener onImgClickListener) {
        OnImgClickListener = onImgClickListener;
    }

}
