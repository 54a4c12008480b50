/*
 * Shows photos in a dialog in one of two modes, chosen by the fragment arguments: a single image
 * loaded from a URL, or a swipeable pager over a list of URLs with an "n/total" indicator and left
 * and right arrows. onCreateView reads the arguments and wires the close button. In single mode it
 * hands the URL to showPhotoWithPicasso, which either downloads an animated GIF or loads a resized
 * image with Picasso. In pager mode, the page-change listener and both arrow click handlers share
 * the position, the list, the indicator texts and the arrow views, and each handler keeps the
 * indicator and arrow visibility in step with the current page.
 */
package com.fentarex.irx.android.common.gui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.adapter.SwipeImageAdapter;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.widget.gifimageview.GifDataDownloader;
import com.fentarex.irx.android.widget.gifimageview.GifImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class IrxShowPhotoFragment extends AppCompatDialogFragment{

    /**
     * Holds the fragment whose view was created most recently; it is null until the first
     * onCreateView and is never cleared here.
     */
    private static IrxShowPhotoFragment instance;

    private GifImageView mIvFullPhoto;

    private String photoUrl;
    /**
     * Selects pager mode when true and single-photo mode when false.
     */
    private boolean swipeFlag = false;

    public static IrxShowPhotoFragment getInstance() {
        return instance;
    }

    /**
     * Expects to run as a shown dialog with arguments set, because getDialog() and getArguments()
     * are dereferenced without checks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.popup_animation ;

        instance = this;
        View rv = inflater.inflate(R.layout.irx_show_photo_fragment, container, false);
        mIvFullPhoto = (GifImageView)rv.findViewById(R.id.iv_full_photo);

        rv.findViewById(R.id.iv_cross_photo).setOnClickListener(v -> {
            getDialog().dismiss();
        });

        // Missing keys fall back to an empty URL and to false, so a bundle without "swipe" gives
        // single-photo mode.
        photoUrl = getArguments().getString("photo_url", "");
        swipeFlag = getArguments().getBoolean("swipe");
        Log.d("Swipe", ""+swipeFlag);
        propertyUrlsList = getArguments().getStringArrayList("photo_url_list");
        if(!swipeFlag){
        showPhotoWithPicasso();

            //Dismiss fragment on click of photo container
            rv.findViewById(R.id.rl_photo_container).setOnClickListener(v -> {
                getDialog().dismiss();
            });


        }

        else {
            // The page to open on; Bundle.getInt returns 0 when the key is absent, so the first
            // image is the default.
            imagePosition = getArguments().getInt("photo_position");
            propertyUrlsList = getArguments().getStringArrayList("photo_url_list");
            if (propertyUrlsList != null) {
                // The pager replaces the single image view, which stays hidden in this mode.
                mIvFullPhoto.setVisibility(View.GONE);
                viewPager = (ViewPager) rv.findViewById(R.id.viewpager);
                viewPager.setVisibility(View.VISIBLE);
                SwipeImageAdapter swipeImageAdapter = new SwipeImageAdapter(
                        getActivity(),
                        getActivity().getApplicationContext(),
                        0,
                        propertyUrlsList
                );
                viewPager.setAdapter(swipeImageAdapter);
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    // Runs for swipes and also for the arrows' setCurrentItem calls. For example,
                    // with 4 images, selecting position 3 shows "4", keeps the left arrow and
                    // hides the right one.
                    @Override
                    public void onPageSelected(int position) {
                        imagePosition = position;
                        textViewImageSequence.setText("" + (imagePosition + 1));
                        if (imagePosition == 0)                                                 //hide the left arrow if the current image is first image of the list
                            imageViewLeftArrow.setVisibility(View.GONE);
                        else                                                                    //show the left arrow
                            imageViewLeftArrow.setVisibility(View.VISIBLE);
                        if (imagePosition == propertyUrlsList.size() - 1)                       //hide the right arrow if the current image is last image of the list
                            imageViewRightArrow.setVisibility(View.GONE);
                        else                                                                    //show the right arrow
                            imageViewRightArrow.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                // select the initial page once the pager is ready
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(imagePosition);
                    }
                }, 10);

                //Creating custom indicator
                Log.d("Swipe", "true");
                // The indicator reads as two texts side by side; at position 2 of 5 it shows "3"
                // and "/5".
                textViewImageTotal = (TextView) rv.findViewById(R.id.textView_image_indicator_total);
                textViewImageSequence = (TextView) rv.findViewById(R.id.textView_image_indicator);
                textViewImageTotal.setVisibility(View.VISIBLE);
                textViewImageSequence.setVisibility(View.VISIBLE);
                textViewImageSequence.setText("" + (imagePosition + 1));
                if (propertyUrlsList != null) {
                    textViewImageTotal.setText("/" + propertyUrlsList.size());
                }
                imageViewLeftArrow = (ImageView) rv.findViewById(R.id.imageView_left_arrow);
                imageViewRightArrow = (ImageView) rv.findViewById(R.id.imageView_right_arrow);
                if (imagePosition != 0)                                                 //show the left arrow if the current image is not the first one
                    imageViewLeftArrow.setVisibility(View.VISIBLE);
                if (imagePosition != propertyUrlsList.size() - 1)                         //show the right arrow if the current image is not the last one
                    imageViewRightArrow.setVisibility(View.VISIBLE);
                // Because this block comes after the two checks above, it overrides whatever
                // visibility they set.
                if (propertyUrlsList.size() <= 1) {                                      //hide indicators and arrows if there is only one image
                    imageViewLeftArrow.setVisibility(View.GONE);
                    imageViewRightArrow.setVisibility(View.GONE);
                    textViewImageTotal.setVisibility(View.GONE);
                    textViewImageSequence.setVisibility(View.GONE);
                }
                imageViewLeftArrow.setOnClickListener(view1 -> {

                    // Starts from the page the pager is actually showing, then steps back one.
                    imagePosition = viewPager.getCurrentItem();
                    imagePosition--;

                    Log.d("Position", imagePosition + "  " + (propertyUrlsList.size() - 1));
                    // With 3 images on page 1, the index becomes 0, the indicator shows "1", the
                    // pager moves to page 0, and the check below hides the left arrow. On page 0
                    // the index would reach -1, so the else branch puts it back to 0 and nothing
                    // moves.
                    if (imagePosition >= 0) {
                        photoUrl = propertyUrlsList.get(imagePosition);
                        textViewImageSequence.setText(imagePosition + 1 + "");
                        viewPager.setCurrentItem(imagePosition);
                        if (imageViewRightArrow.getVisibility() == View.GONE)                   //if there are 2 images and current image is the first one then right arrow will be visible
                            imageViewRightArrow.setVisibility(View.VISIBLE);


                    } else imagePosition++;


                    if (imagePosition == 0)
                        imageViewLeftArrow.setVisibility(View.GONE);

                });

                // Mirrors the left arrow, stepping forward from the pager's current page.
                imageViewRightArrow.setOnClickListener(view12 -> {

                    imagePosition = viewPager.getCurrentItem();
                    imagePosition++;
                    Log.d("Position", imagePosition + "  " + (propertyUrlsList.size() - 1));
                    // With 3 images on page 1, the index becomes 2, the indicator shows "3", and
                    // the check below hides the right arrow. On page 2 the index would reach 3, so
                    // the else branch returns it to 2.
                    if (imagePosition < propertyUrlsList.size()) {
                        photoUrl = propertyUrlsList.get(imagePosition);
                        textViewImageSequence.setText(imagePosition + 1 + "");
                        viewPager.setCurrentItem(imagePosition);
                        if (imageViewLeftArrow.getVisibility() == View.GONE)                               //if there are 2 images and current image is second image then left arrow will be visible
                            imageViewLeftArrow.setVisibility(View.VISIBLE);


                    } else imagePosition--;

                    if (imagePosition == (propertyUrlsList.size() - 1))
                        imageViewRightArrow.setVisibility(View.GONE);
                });



                // Logs the URL at the starting position.
                Log.d("URLS", "" + propertyUrlsList.get(imagePosition));
            }
        }

        return rv;
    }

    private TextView textViewImageSequence;
    private TextView textViewImageTotal;
    /**
     * Loads photoUrl into mIvFullPhoto, picking GIF playback, a Picasso load or a bundled fallback
     * image.
     */
    private void showPhotoWithPicasso() {

        // A null or empty URL skips both network paths and shows the fallback drawable instead.
        if (!IRXUtils.isStringNullOrEmpty(photoUrl)) {
            // The extension test is case-sensitive, so only ".gif" and ".GIF" take the GIF path.
            if (photoUrl.endsWith(".gif") || photoUrl.endsWith(".GIF")) {
                // The downloader gets the raw GIF bytes, and onPostExecute gives them to the view
                // and then starts its animation.
                new GifDataDownloader() {
                    @Override
                    protected void onPostExecute(byte[] bytes) {
                        mIvFullPhoto.setBytes(bytes);
                        mIvFullPhoto.startAnimation();
                    }
                }.execute(photoUrl);
            } else {
                // Removes the "_sm" part of the name; for example, "a_sm.png" splits into "a" and
                // ".png" and becomes "a.png".
                if (photoUrl.endsWith("_sm.png")) {
                    String[] url = photoUrl.split("_sm");
                    photoUrl = url[0]+url[1];
                }
                // Scales the image down to fit inside 600 by 600 pixels, keeping its aspect ratio,
                // and shows the progress drawable while it loads.
                Picasso.with(APP.getContext())
                        .load(photoUrl)
                        .resize(600, 600)
                        .centerInside()
                        .placeholder(R.drawable.progress_animation)
                        .into(mIvFullPhoto);
            }
        }else{
            // FIT_CENTER scales the fallback image to fit the view.
            mIvFullPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mIvFullPhoto.setImageResource(R.drawable.irx_property_full_img);
        }
    }


    /**
     * The pager and the list are set in pager mode and read later by the listeners and click
     * handlers.
     */
    ViewPager viewPager;
    ArrayList<String> propertyUrlsList;
    /**
     * The current page index, shared and updated by the page-change listener and both arrow
     * handlers.
     */
    int imagePosition=0;
    ImageView imageViewLeftArrow ;
    ImageView imageViewRightArrow ;
}
