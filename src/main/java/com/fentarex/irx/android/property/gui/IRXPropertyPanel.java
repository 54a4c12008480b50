/*
 * Shows a property screen with two pagers: an image carousel at the top and a pager of four tabbed
 * fragments tied to a tab strip. onCreate inflates the layout, finds both pagers, fills the
 * fragment pager and then binds the tabs to it. loadImages keeps the list it is given, and each
 * onResume rebuilds the carousel from that kept list.
 */
package com.fentarex.irx.android.property.gui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.property.adapter.IRXPropertyPanelViewPagerAdapter;
import com.fentarex.irx.android.property.adapter.ImageAdapter;
import com.fentarex.irx.android.viewpager.InfinitePagerAdapter;
import com.fentarex.irx.android.viewpager.InfiniteViewPager;

import org.json.JSONArray;

public class IRXPropertyPanel extends AppCompatActivity{

    private  LinearLayout back;

    private ViewPager fragment_view_pager;
    private TabLayout tabLayout;
    IRXPropertyPanelViewPagerAdapter paneladapter;






    private android.app.ActionBar actionBar;
     private TextView type;
     private TextView property;
     private TextView location;
     private TextView company;
     private ImageView agentPic;
     private TextView agentName;
     private ImageButton chat;
     private ImageButton like;
     private ImageButton call;

     private FragmentTabHost mTabHost;

     public String detailHTML;
     private InfiniteViewPager viewPager;
     /**
      * Starts as an empty array, so the first onResume builds a carousel with no images instead of
      * passing null.
      */
     private JSONArray imageList=new JSONArray();
       public String mapLocation="";
     public String propertyID="1000";
     public TabDetailFragment detailFragment;


    private String TAG = "PropertyPanel";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.irx_property_panel_new);
        // Must be assigned here, because onResume runs after onCreate and calls loadImages, which
        // sets this pager's adapter.
        viewPager= (InfiniteViewPager) findViewById(R.id.view_pager);

        fragment_view_pager = (ViewPager) findViewById(R.id.fragment_view_pager);
        // setupViewPager sets the adapter on the field, not on its parameter, so the field has to
        // be assigned on the line above first.
        setupViewPager(fragment_view_pager);

        tabLayout=(TabLayout)findViewById(R.id.tabs);
        // Runs after the adapter is set, so there are pages for the tabs to match.
        tabLayout.setupWithViewPager(fragment_view_pager);

    }


    private void setupViewPager(ViewPager viewPager) {
        IRXPropertyPanelViewPagerAdapter adapter = new IRXPropertyPanelViewPagerAdapter(getSupportFragmentManager());
        // The order of these calls fixes the tab order: DETAIL first at position 0, REVIEWS last
        // at position 3.
        adapter.addFragment(new IRXPropertyPanelDetailFragment(), "DETAIL");
        adapter.addFragment(new IRXPropertyPanelAgentFragment(), "AGENT");
        adapter.addFragment(new IRXPropertyPanelSimllerFragment(), "SIMLLER ");
        adapter.addFragment(new IRXPropertyPanelReviewsFragment(), "REVIEWS");
        fragment_view_pager.setAdapter(adapter);

    }





    public void loadImages(JSONArray imageList) {
        this.imageList = imageList;
        // Each call builds a new adapter over the given list.
        PagerAdapter adapter = new InfinitePagerAdapter(new ImageAdapter(getApplicationContext(),imageList));
        viewPager.setAdapter(adapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Shows the last list passed to loadImages, or an empty carousel if it was never called.
        loadImages(imageList);



    }








}
