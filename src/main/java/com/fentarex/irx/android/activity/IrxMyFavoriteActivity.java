package com.fentarex.irx.android.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fentarex.irx.android.common.adapter.IrxMyFavoritesPagerAdapter;
import com.fentarex.irx.android.widget.IDialogBox;

import org.json.JSONObject;

/**
 * My favourites: favourite properties (tab 0) and requirements (tab 1).
 */
public class IrxMyFavoriteActivity extends IRXBaseActivity {

    private static IrxMyFavoriteActivity instance;

    public static IrxMyFavoriteActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages read getInstance() when their views are created.
        instance = this;
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor("#FF1B86CC"));
        }
        setContentView(R.layout.activity_add_property_or_requirement);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.my_favorites_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.irx_icon_profile_arrow);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.property));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.requirement));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new IrxMyFavoritesPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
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
