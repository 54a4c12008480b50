/*
 * Shows a grid of picked images followed by one extra empty tile, and lets the user replace or
 * delete each image. The hosting context must be a MultipleMediaAdd: tapping an image or the empty
 * tile calls its startSelectImage with the slot position, and tapping a slot's cross opens a
 * confirmation dialog whose positive button calls its deletePictureAPI with that slot's media id
 * and position. The image URLs and the media ids are read by the same position, so the two lists
 * are expected to line up. The updated flags record which slots have been bound with an image.
 */
package com.fentarex.irx.android.common.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fentarex.irx.android.activity.MultipleMediaAdd;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AddImageRecycleAdapter extends RecyclerView.Adapter<AddImageRecycleAdapter.RecyclerHolder> {
    ArrayList<String> imageArrayList;
    ArrayList<String> mediaIdList;
    Context context;
    /**
     * Holds flags for positions 0 to 7 only, so flagging or resetting position 8 or above throws
     * ArrayIndexOutOfBoundsException.
     */
    boolean[] updated = new boolean[8];

    public AddImageRecycleAdapter(Context context, ArrayList<String> imageArrayList, ArrayList<String> mediaIdList) {
        this.context = context;
        this.imageArrayList = imageArrayList;
        this.mediaIdList = mediaIdList;
    }

    @Override
    public int getItemCount() {
        // The extra item is the trailing empty tile. For example, 3 images give 4 items, and
        // position 3 falls through to the camera-icon branch of onBindViewHolder.
        return imageArrayList.size() +1;
    }


    @Override
    public AddImageRecycleAdapter.RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.add_gallery_item2, parent, false);
        return new AddImageRecycleAdapter.RecyclerHolder(v);
    }

    @Override
    public void onBindViewHolder(final AddImageRecycleAdapter.RecyclerHolder holder, final int position) {
        // The position is stored as the tag so the image click listener can hand it to
        // startSelectImage as a string.
        holder.imageView.setTag(position);

        // A slot shows an image only when its index is inside the list and its URL is not blank.
        // Any other slot, including the trailing tile, gets the camera icon and no cross.
        if (imageArrayList.size() > position && imageArrayList.get(position) != null && !imageArrayList.get(position).toString().trim().equals("")) {

            try {
                if (position == 0) {
                    Picasso.with(APP.getContext())
                            .load(imageArrayList.get(position))
                            .resize(600, 600)
                            .placeholder(R.drawable.progress_animation)
                            .into(holder.imageView);
                    // The first slot is the cover, and its cross is shown only while the host
                    // reports that no cover image is available.
                    if (!((MultipleMediaAdd) context).isCoverImageAvailable()) {
                        holder.relativeLayoutCrossImageView.setVisibility(View.VISIBLE);
                        // Both cross views get a "mediaId,position" tag, for example "57,2". The
                        // layout's click listener splits this tag back into the id and the
                        // position.
                        holder.imageViewCross.setTag(mediaIdList.get(position) + "," + position);
                        holder.relativeLayoutCrossImageView.setTag(mediaIdList.get(position) + "," + position);
                        // The flag is set only for slots that got an image.
                        updated[position] = true;
                    } else {
                        holder.relativeLayoutCrossImageView.setVisibility(View.GONE);
                    }
                } else {
                    Picasso.with(APP.getContext())
                            .load(imageArrayList.get(position))
                            .resize(600, 600)
                            .placeholder(R.drawable.progress_animation)
                            .into(holder.imageView);
                    holder.relativeLayoutCrossImageView.setVisibility(View.VISIBLE);
                    holder.imageViewCross.setTag(mediaIdList.get(position) + "," + position);
                    holder.relativeLayoutCrossImageView.setTag(mediaIdList.get(position) + "," + position);
                    updated[position] = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            holder.relativeLayoutCrossImageView.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.irx_icon_camera_black);
        }
        holder.relativeLayoutCrossImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Posted  cross", "clicked");
                // The text after the comma is the position and the text before it is the media id,
                // as written by the setTag calls above.
                String[] idAndPos = v.getTag().toString().split(",");
                int pos = Integer.parseInt(idAndPos[1]);
                String id = idAndPos[0];
                Log.d("Id and pos", id + pos);
                deletePictureDialog(pos, id);
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MultipleMediaAdd) context).startSelectImage(holder.imageView.getTag().toString());
            }
        });
    }
    /**
     * Reports whether the slot at this position was bound with an image. The position must be in
     * the range 0 to 7.
     */
    public boolean alreadyEdited(int position)
    {
        return updated[position];
    }

    /**
     * Only the positive button triggers the delete. Cancel has no listener, so it only dismisses
     * the dialog.
     */
    private void deletePictureDialog(final int position, final String mediaId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.context.getString(R.string.confirm_string_delete_pic));
        builder.setMessage(this.context.getString(R.string.property_picture_remove_confirmation));
        builder.setPositiveButton(this.context.getString(R.string.yes_delete_picture_string), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((MultipleMediaAdd) context).deletePictureAPI(mediaId, position);
            }
        }).setNegativeButton(this.context.getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        // The window animation is set between create() and show(), so it is in place when the
        // dialog first appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
    }

    public void resetUpdatedImageList() {
        // Clears only the flag at index mediaIdList.size(). All other flags keep their values.
        updated[mediaIdList.size()] = false;
    }

    public static class RecyclerHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public RelativeLayout relativeLayoutCrossImageView;
        public ImageView imageViewCross;

        private RecyclerHolder(View v) {
            super(v);
            // The three views are looked up once per holder and reused each time the holder is
            // rebound.
            imageView = (ImageView) v.findViewById(R.id.imgQueue);
            relativeLayoutCrossImageView = (RelativeLayout) v.findViewById(R.id.relativeLayout_Cross);
            imageViewCross = (ImageView) v.findViewById(R.id.imageView_Cross);
        }

    }
}
