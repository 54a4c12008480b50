package com.fentarex.irx.android.helper;

import android.content.Context;
import android.widget.ImageView;

import com.fentarex.irx.android.utils.ColorGenerator;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.widget.CircleTransformation;
import com.fentarex.irx.android.widget.TextDrawable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads images into views through Picasso (which caches them), with a letter tile of the given
 * text shown while loading and when there is no image.
 */
public class ImageLoader {

    /**
     * Round tile and round image; any other shape gives square ones.
     */
    public static final int SHAPE_ROUND = 1;

    private final Context context;

    public ImageLoader(Context context) {
        // The application context is kept so that a loader held for long does not keep an activity
        // alive; the given context is only used when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void displayImage(String url, ImageView view, String text, int shape, int size, ImageView.ScaleType scaleType) {
        // The colour follows the text, so the same name always gets the same tile colour.
        displayImage(url, view, text, shape, size, scaleType, ColorGenerator.MATERIAL.getStringColor(text));
    }

    /**
     * Shows the image at url in the view; while it loads, or when url is empty or fails, the view
     * shows a size x size tile of text in color.
     */
    public void displayImage(String url, ImageView view, String text, int shape, int size, ImageView.ScaleType scaleType, int color) {
        view.setScaleType(scaleType);
        TextDrawable.IShapeBuilder builder = TextDrawable.builder()
                .beginConfig().bold().width(size).height(size).toUpperCase().endConfig();
        // Any shape other than SHAPE_ROUND gives a square tile with corner radius 0.
        TextDrawable tile = shape == SHAPE_ROUND ? builder.buildRound(text, color) : builder.buildRoundRect(text, color, 0);

        // A url of only spaces counts as no image.
        if (IRXUtils.isStringNullOrEmpty(url) || url.trim().length() == 0) {
            // Cancels an earlier load into this view; otherwise it could finish later and replace
            // the tile.
            Picasso.with(context).cancelRequest(view);
            view.setImageDrawable(tile);
            return;
        }
        RequestCreator request = Picasso.with(context).load(url).placeholder(tile).error(tile);
        // The circle crop matches the round tile, so the shape does not change when the image
        // arrives.
        if (shape == SHAPE_ROUND) request.transform(new CircleTransformation());
        request.into(view);
    }
}
