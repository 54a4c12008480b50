/*
 * Turns a list of URLs into grid thumbnails loaded through Picasso, reusing recycled item views.
 */
package com.fentarex.irx.android.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fentarex.irx.android.activity.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of image thumbnails, one per URL. The list is kept by reference, so changes show after
 * notifyDataSetChanged.
 */
public class ImageGridAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> imageUrls;

    public ImageGridAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the list order and do not stay with a URL
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // gallery_item2 is inflated only when no recycled view is passed. A reused view gets the
        // new image, because Picasso cancels the earlier request for the same ImageView when a new
        // one targets it.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.gallery_item2, parent, false);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.imgQueue);
        String url = imageUrls.get(position);
        // Picasso rejects an empty path; null just shows the placeholder
        Picasso.with(context)
                .load(url == null || url.trim().length() == 0 ? null : url)
                .resize(600, 600)
                .placeholder(R.drawable.progress_animation)
                .into(imageView);
        // Every image is decoded at 600 by 600 pixels, and the progress animation shows until it
        // arrives.
        return view;
    }
}
