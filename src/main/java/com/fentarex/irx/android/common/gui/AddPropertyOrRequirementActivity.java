/*
 * Post screen with two tabs, property and requirement, backed by a ViewPager. onCreate reads
 * intent extras to choose one of four adapter modes: a new post, editing a property by id, editing
 * a requirement by id, or a form prefilled from a Result together with its source string. It then
 * picks the starting page and links the tabs and the pager both ways. The done menu action does
 * not post anything itself: it calls post() on whichever fragment's static instance matches the
 * visible page.
 */
package com.fentarex.irx.android.common.gui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fentarex.irx.android.DataClasses.Property_Details_Activity_Data.Result;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.common.adapter.IrxPostPropertyReqPagerAdapter;
import com.fentarex.irx.android.widget.IDialogBox;

import org.json.JSONObject;

public class AddPropertyOrRequirementActivity extends IRXBaseActivity{


    ViewPager viewPager;
    /**
     * Starting page taken from the "Key" extra. 0 selects the property page, and any other value
     * selects the requirement page.
     */
    int view=0;
    String propId;
    private Result result;
    private String requirementId;
    private String comingFrom;

    protected void onCreate(Bundle savedInstanceState) { ;
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar color.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor("#FF1B86CC"));
        }
        setContentView(R.layout.activity_add_property_or_requirement);
        // DATA is read only when COMING_FROM is present, so a Result sent without a source string
        // is ignored and the activity opens as a new post.
        if (getIntent().getExtras()!=null) {
            if(getIntent().getExtras().getString("COMING_FROM")!=null) {
                comingFrom = this.getIntent().getExtras().getString("COMING_FROM");
                result = (Result) this.getIntent().getExtras().getSerializable("DATA");
            }
        }

        if(getIntent().hasExtra("Key")){
           view=getIntent().getExtras().getInt("Key");
        }
        if (getIntent()!=null) {
            if (getIntent().getStringExtra("prop_id") != null) {
                propId = getIntent().getStringExtra("prop_id");
        }
    }
        if (getIntent()!=null) {
            if (getIntent().getStringExtra("requirement_id") != null) {
                requirementId = getIntent().getStringExtra("requirement_id");
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Post");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.irx_icon_profile_arrow);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.property)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.requirement)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FFFFFF"));
        viewPager = (ViewPager) findViewById(R.id.pager);
        IrxPostPropertyReqPagerAdapter adapter=null;
        // The checks run in order, so propId takes priority: an intent with both prop_id and
        // requirement_id opens property editing with 0. The first branch handles the case where
        // all three are null, so one of the others always matches and adapter is never left null.
        if (propId==null&&requirementId==null&&result==null)
             adapter= new IrxPostPropertyReqPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        else if(propId!=null)
           adapter= new IrxPostPropertyReqPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(),true,propId,0);
        else if(requirementId!=null)
            adapter= new IrxPostPropertyReqPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(),true,requirementId,1);
        else if (result!=null)
            adapter= new IrxPostPropertyReqPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(),false,comingFrom,result,0);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Each later setCurrentItem overrides the earlier ones. For example, Key=0 together with a
        // requirement_id ends on page 1, and any Result ends on page 0 whatever Key says.
        if (view==0)
            viewPager.setCurrentItem(0);
        else
            viewPager.setCurrentItem(1);

        if (requirementId!=null)
            viewPager.setCurrentItem(1);

        if (result!=null)
            viewPager.setCurrentItem(0);


        // This listener moves the pager when a tab is chosen. The page-change listener added above
        // moves the tabs when the user swipes. Together they keep both in step.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {



            }
        });
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The spinner is stopped before the error dialog appears, so it does not stay visible
        // behind it.
        stopSppiner();
        new IDialogBox(IRXBaseActivity.getInstance(),"IRX",error.getMessage());
    }

    @Override
    public void onResponse(JSONObject msg) {

    }

    @Override
    public void onClick(View v) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_done:
                // Page 0 holds the property form and page 1 the requirement form. Each fragment's
                // getInstance must already be set, which happens once the pager has created that
                // page.
                int currentPageSelected = viewPager.getCurrentItem();
                if(currentPageSelected == 0){
                    IrxPostPropertyFragment.getInstance().post();
                }else if(currentPageSelected == 1){
                    IrxPostRequirementFragment.getInstance().post();
                }
                break;
        }
        // Both handled items still fall through to the superclass, which receives every item.
        return super.onOptionsItemSelected(item);
    }
}
