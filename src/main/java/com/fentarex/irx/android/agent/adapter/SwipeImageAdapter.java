/*
 * Supplies ViewPager pages that each show one image from a URL list, along with a position
 * indicator such as 3 and /5. Each call to instantiateItem inflates a fresh page and fills it from
 * a GIF download, through Picasso, or with a default drawable. It then adds the page to the pager
 * and returns the page itself as its key, so isViewFromObject can match by identity and
 * destroyItem can remove it.
 */
package com.fentarex.irx.android.agent.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.widget.gifimageview.GifDataDownloader;
import com.fentarex.irx.android.widget.gifimageview.GifImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SwipeImageAdapter extends PagerAdapter {

    /**
     * Backing list read by getCount and instantiateItem; the constructor stores the caller's own
     * list here in place of this empty default.
     */
    private ArrayList<String> propertyUrlsList = new ArrayList<>();
    Context applicationContext;
    private Context mContext;
    /**
     * These shared fields are overwritten by every instantiateItem call, so afterwards they point
     * at the most recently created page, which need not be the page on screen.
     */
    GifImageView imageViewPropety;
    private TextView textViewImageTotal, textViewImageSequence;
    private LayoutInflater inflater;
    private View view;
    private String propertyUrl;

    public SwipeImageAdapter(Context context, Context applicationContext, int position, ArrayList<String> propertyUrls) {
        this.mContext = context;
        this.applicationContext = applicationContext;
        this.propertyUrlsList = propertyUrls;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.property_image, null);
        textViewImageTotal = (TextView) view.findViewById(R.id.textView_image_indicator_total);
        textViewImageSequence = (TextView) view.findViewById(R.id.textView_image_indicator);
        imageViewPropety = (GifImageView) view.findViewById(R.id.imageView_property);
        // The position comes from the pager, which stays within getCount, so the index always lies
        // inside this list.
        propertyUrl = propertyUrlsList.get(position);
        if (!IRXUtils.isStringNullOrEmpty(propertyUrl)) {
            // Only the all-lowercase and all-uppercase suffixes count; a name ending in .Gif goes
            // to the Picasso branch instead.
            if (propertyUrl.endsWith(".gif") || propertyUrl.endsWith(".GIF")) {
                // The callback writes to a local copy of this page's view, so a page created
                // before the download finishes does not receive these bytes.
                final GifImageView gifView = imageViewPropety;
                new GifDataDownloader() {
                    @Override
                    protected void onPostExecute(final byte[] bytes) {
                        gifView.setBytes(bytes);
                        gifView.startAnimation();
                    }
                }.execute(propertyUrl);
            } else {
                // Turns a small-size file name into the full one: photo_sm.png splits into photo
                // and .png, which join to photo.png.
                if (propertyUrl.endsWith("_sm.png")) {
                    String url[] = propertyUrl.split("_sm");
                    propertyUrl = url[0] + url[1];
                }
                // Picasso scales the image to fit within 600 by 600 pixels, keeping its aspect
                // ratio, and shows the progress drawable until loading ends.
                Picasso
                        .with(APP.getContext())
                        .load(propertyUrl)
                        .resize(600, 600)
                        .centerInside()
                        .placeholder(R.drawable.progress_animation)
                        .into(imageViewPropety);
            }
        } else {
            // A null or empty URL shows the bundled default image, cropped to fill the view.
            imageViewPropety.setImageResource(R.drawable.irx_property_full_img);
            imageViewPropety.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (textViewImageTotal != null) {
            textViewImageTotal.setText("/" + propertyUrlsList.size());
        }
        // One-based, so the first page reads 1 against a total such as /5, while getPageTitle
        // returns the zero-based position.
        textViewImageSequence.setText("" + (position + 1));
        ((ViewPager) collection).addView(view, 0);
        // The page view itself serves as the key object, which is what the identity check in
        // isViewFromObject and the cast in destroyItem rely on.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return propertyUrlsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "" + position;
    }
}
