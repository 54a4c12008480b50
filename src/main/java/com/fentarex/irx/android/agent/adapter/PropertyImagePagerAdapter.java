/*
 * Supplies ViewPager pages for a property's photos, one page per URL in propertyUrlsList. Each
 * page inflates its own layout and loads the URL through Picasso, resized to 600 by 300, with a
 * progress bar. It shows a "nophotos" image when the URL is empty or the load fails, and labels
 * itself like "3/5". Tapping a loaded photo opens IrxShowPhotoFragment as a translucent dialog,
 * passing the whole list and the page position so it can swipe. The context given as the first
 * constructor argument must be a PropertyDetailsActivity, because the tap handler casts it to get
 * the fragment manager.
 */
package com.fentarex.irx.android.agent.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentarex.irx.android.DataClasses.Property_Details_Activity_Data.Result;
import com.fentarex.irx.android.activity.PropertyDetailsActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.gui.IrxShowPhotoFragment;
import com.fentarex.irx.android.utils.IRXUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PropertyImagePagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    Context applicationContext;
    Result result;
    private String propertyUrl;

    ImageView imageViewPropety;
    private TextView textViewImageTotal;
    private TextView textViewImageSequence;
    private View view;
    private ArrayList<String> propertyUrlsList = new ArrayList<>();
    private Context mContext;

    private ProgressBar progressBar;

    /**
     * applicationContext is used to get the layout inflater. mContext is kept for the activity
     * cast when a photo is tapped. The list is stored by reference and also decides getCount.
     */
    public PropertyImagePagerAdapter(Context context, Context applicationContext, int pos, Result result,
                                     ArrayList<String> propertyUrlsList) {

        mContext = context;
        this.applicationContext = applicationContext;
        this.result = result;
        this.propertyUrlsList = propertyUrlsList;

    }

    /**
     * The view fields are overwritten each time a page is created, so they end up holding the last
     * instantiated page. For that reason the callbacks and click listener below use the final
     * locals captured for this page.
     */
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        inflater = (LayoutInflater) applicationContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.property_image, null);

        textViewImageTotal = (TextView) view
                .findViewById(R.id.textView_image_indicator_total);
        textViewImageSequence = (TextView) view
                .findViewById(R.id.textView_image_indicator);
        imageViewPropety = (ImageView) view.findViewById(R.id.imageView_property);
        final ImageView pageImageView = imageViewPropety;
        // A one-element array lets the Picasso callback and the click listener share a flag they
        // can both change for this page only.
        final boolean[] pageZoomRequired = {false};

        final ProgressBar progressBar =(ProgressBar) view.findViewById(R.id.progress);


        final String propertyUrl = propertyUrlsList.get(position);
        if (!IRXUtils.isStringNullOrEmpty(propertyUrl)) {
            progressBar.setVisibility(View.VISIBLE);
            Log.d("Progress11 ", "SHOW" + progressBar);
            Picasso.with(APP.getContext()).load(propertyUrl).resize(600, 300).into(imageViewPropety, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                    Log.d("Progress1 ", "GONE");
                }

                @Override
                public void onError() {
                    Log.d("Progress2 ", "GONE");
                    progressBar.setVisibility(View.GONE);
                    pageImageView.setImageResource(R.drawable.nophotos);
                    pageImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    pageZoomRequired[0] = false;
                }
            });
            // Zoom is enabled once a non-empty URL is being loaded. onError turns it off, so a
            // page showing the fallback image does not open the viewer.
            pageZoomRequired[0] = true;
        } else {
            imageViewPropety.setImageResource(R.drawable.nophotos);
            imageViewPropety.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }


        if (textViewImageTotal != null) {
            // For a list of 5 URLs, the total label reads "/5".
            textViewImageTotal.setText("/" + propertyUrlsList.size());
        }
        // The label is one-based: position 2 shows "3", which together with the total reads "3/5".
        textViewImageSequence.setText(position + 1 + "");

        imageViewPropety.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageZoomRequired[0]) {
                    IrxShowPhotoFragment showPhotoDialog = new IrxShowPhotoFragment();
                    Bundle args = new Bundle();
                    args.putString("photo_url", propertyUrl); // NON-NLS
                    args.putBoolean("swipe", true); // NON-NLS
                    args.putStringArrayList("photo_url_list", propertyUrlsList); // NON-NLS
                    args.putInt("photo_position", position); // NON-NLS
                    showPhotoDialog.setArguments(args);
                    showPhotoDialog.setStyle(
                            0, android.R.style.Theme_Translucent_NoTitleBar);

                    // Throws ClassCastException on tap if mContext is not a
                    // PropertyDetailsActivity.
                    showPhotoDialog.show(((PropertyDetailsActivity) mContext).getSupportFragmentManager(), ""); // NON-NLS

                }
            }
        });

        ((ViewPager) collection).addView(view, 0);

        // The page view itself is the key object that ViewPager later hands to isViewFromObject
        // and destroyItem.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Removes the page view that instantiateItem added to the ViewPager.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        // One page per URL. An empty list gives no pages.
        return propertyUrlsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity match works because instantiateItem returns the page view as its key.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // The title is the zero-based position, so the first page is titled "0".
        return "" + position;
    }
}
