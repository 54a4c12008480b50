/*
 * Serves one TrendingPagerFragment per record of a JSON array of trending groups, and fetches
 * further pages as the pager nears the end. getItem checks shouldLoadMoreData for the requested
 * position. loadMoreData shows the progress bar, advances the TRENDINGGROUP Search start in
 * AppData by 15 and calls IProcess.trendinglist_List_. The result arrives in onResponse, which
 * hands it entirely to the base class.
 */
package com.fentarex.irx.android.common.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.groups.gui.TrendingPagerFragment;
import com.fentarex.irx.android.volley.IProcess;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFeedViewPagerAdapter extends IFragmentPagerAdapter {

	private static final String TAG = "NewsFeedViewPagerAdapter";
    private Context mContext;

    private JSONArray mList;

	public NewsFeedViewPagerAdapter(Context context,FragmentManager fm)
	{
		super(context,new JSONArray() , fm);
        this.mContext=context;
	}

	public NewsFeedViewPagerAdapter(
			Context context,
			JSONArray mData,FragmentManager fm)
	{
		super(context, mData, fm);
		this.mContext=context;
	}


	@Override
	public void loadMoreData() {

		if (getProgressBar() != null) {
			getProgressBar().setVisibility(View.VISIBLE);
		}

		setLoading(true);

		// Each call moves the start offset forward by one page of 15, e.g. from 30 to 45.
		Search search = AppData.getSearch(APP.MODULE.TRENDINGGROUP.name());
		search.setStart(search.getStart() + 15);

		AppData.setSearch(APP.MODULE.TRENDINGGROUP.name(), search);



		IProcess.trendinglist_List_(this, this);


	}

	@Override
	public void onResponse(JSONObject response) {
		super.onResponse(response);
	}

    @Override
    public Fragment getItem(int position) {
        // Asking for a position near the end of the list starts the next page fetch before the
        // fragment is built.
        if(shouldLoadMoreData(position))
            loadMoreData();
		// The trending group's page, which also opens the group (NewsFeedPagerFragment shows the
		// same record without that).
		TrendingPagerFragment fragment;
        try{
		
		fragment= new TrendingPagerFragment();
		
		// The fragment gets its position and the whole record serialized as a JSON string; a
		// missing record or any other exception makes this method return null.
		Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("jsonRecord", getList().optJSONObject(position).toString());
        fragment.setArguments(args);
		
		}catch (Exception e){
		e.printStackTrace();
        fragment = null;
		}
		
		return fragment;
		
    }

}
