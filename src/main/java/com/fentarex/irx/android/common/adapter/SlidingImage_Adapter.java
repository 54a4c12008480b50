/*
 * Supplies a ViewPager with one ImageView per entry of a JSON array, each showing the drawable
 * whose resource id is the entry's "id". instantiateItem builds the view, adds it to the container
 * and returns it as the page key. So isViewFromObject is an identity check, and destroyItem
 * removes that same view.
 */
package com.fentarex.irx.android.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pager of full-size images; each item is {"id": drawable resource id}.
 */
public class SlidingImage_Adapter extends PagerAdapter {

    private final Context context;
    private final JSONArray items;

    public SlidingImage_Adapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null array gives an empty pager, so instantiateItem never runs and never reads the
        // null array.
        return items == null ? 0 : items.length();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        JSONObject item = items.optJSONObject(position);
        // An entry that is not an object leaves the view blank; optInt gives 0 when "id" is
        // missing.
        if (item != null) imageView.setImageResource(item.optInt("id"));
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
