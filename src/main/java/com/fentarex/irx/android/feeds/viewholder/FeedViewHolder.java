/*
 * Holds, in public fields and with no logic, the views and values that make up one feed row,
 * including the row's JSON record and the strings ID, _ID_, parent_ID_ and mobile; whatever code
 * builds the row must set and read every field itself.
 */
package com.fentarex.irx.android.feeds.viewholder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentarex.irx.android.widget.gifimageview.GifImageView;

import org.json.JSONObject;

public class FeedViewHolder {
    public JSONObject record;
    public LinearLayout layout, commentLayout;
    public TextView timeStamp, txtText0, description, sponsored, txtContactName, txtCompanyName, address, title, type, lastComment, commentPoster, imgInterested, imgCall, imgComment, imgShare, txtVerify;
    public GifImageView thumbnail;
    public ProgressBar progressBar;
    public ImageView fbImage, playIcon, posterImage;
    public String ID, _ID_, parent_ID_, mobile;
    public RelativeLayout captureRelativeLayout, rlAgentContainer;
}
