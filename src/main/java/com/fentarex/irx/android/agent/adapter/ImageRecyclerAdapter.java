/*
 * Shows a list of image URLs in a RecyclerView, one gallery_item2 cell per URL, loading each URL
 * through Picasso. The list given to the constructor is kept by reference, so getItemCount reads
 * its current size directly.
 */
package com.fentarex.irx.android.agent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageRecyclerAdapter extends RecyclerView.Adapter<ImageRecyclerAdapter.RecyclerHolder> {

    Context context;
    ArrayList<String> imageArrayList;

    @Override
    public int getItemCount() {
        // Logs the size on every call, and RecyclerView calls this often.
        Log.d("Size", imageArrayList.size() + " ");
        return imageArrayList.size();
    }

    public ImageRecyclerAdapter(Context context, ArrayList<String> imageArrayList) {
        this.context = context;
        this.imageArrayList = imageArrayList;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context stored in the constructor rather than the parent's context.
        View v = LayoutInflater.from(context).inflate(R.layout.gallery_item2, parent, false);
        RecyclerHolder holder = new RecyclerHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        try {
            // Each URL is scaled to 600x600 with progress_animation shown while it loads. Both
            // callbacks do nothing, and exceptions are only printed.
            Picasso.with(APP.getContext())
                    .load(imageArrayList.get(position))
                    .resize(600, 600)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Static, so it holds no reference to the adapter; the private constructor can still be called
     * from the enclosing class.
     */
    public static class RecyclerHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        private RecyclerHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.imgQueue);
        }
    }
}
