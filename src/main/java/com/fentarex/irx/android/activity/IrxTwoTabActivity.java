/*
 * Base for screens with a toolbar title and two tabs, property then requirement, over a swipeable
 * pager. Subclasses supply the title resource and a pager adapter. onCreate builds the layout,
 * asks for both and links the TabLayout and ViewPager both ways, so swiping selects the tab and
 * tapping a tab moves the pager. The toolbar's home arrow closes the screen, and a failed request
 * stops the spinner and shows the error in a dialog.
 */
package com.fentarex.irx.android.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fentarex.irx.android.widget.IDialogBox;

import org.json.JSONObject;

/**
 * A titled screen with a property tab (0) and a requirement tab (1).
 */
public abstract class IrxTwoTabActivity extends IRXBaseActivity {

    /**
     * A string resource shown in the toolbar's own title view.
     */
    protected abstract int getTitleRes();

    /**
     * Called once from onCreate, after both tabs are added, so tabCount is 2 here.
     */
    protected abstract PagerAdapter createPagerAdapter(FragmentManager fm, int tabCount);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor("#FF1B86CC"));
        }
        setContentView(R.layout.activity_add_property_or_requirement);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getTitleRes());
        setSupportActionBar(toolbar);
        // The title already shows in R.id.toolbar_title, so the action bar's own title is hidden
        // to keep it from appearing twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.irx_icon_profile_arrow);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.property));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.requirement));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is created only after the tabs exist, because it is sized by the tab count.
        viewPager.setAdapter(createPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResponse(JSONObject o) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        stopSppiner();
        new IDialogBox(this, "IRX", error.getMessage());
    }
}
