/*
 * Leads screen with two tabs that fills IrxTwoTabActivity's hooks: a title resource and a pager
 * adapter built for the tab count. It also keeps the latest created or resumed instance in a
 * static field for callers that have no reference to it.
 */
package com.fentarex.irx.android.common.gui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

import com.fentarex.irx.android.activity.IrxTwoTabActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.common.adapter.IrxMachingProReqPagerAdapter;

/**
 * My leads: properties matching my requirements (tab 0) and requirements matching my properties (tab 1).
 */
public class IrxMachingProReqActivity extends IrxTwoTabActivity {

    /**
     * Null until the first onCreate; after that it holds the last instance to run onCreate or
     * onResume.
     */
    private static IrxMachingProReqActivity instance;

    public static IrxMachingProReqActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages read getInstance() when their views are created.
        instance = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When another instance of this screen comes back to the front, the field points at it
        // again.
        instance = this;
    }

    @Override
    protected int getTitleRes() {
        return R.string.my_leads_title;
    }

    @Override
    protected PagerAdapter createPagerAdapter(FragmentManager fm, int tabCount) {
        return new IrxMachingProReqPagerAdapter(fm, tabCount);
    }
}
