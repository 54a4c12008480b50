/*
 * Shows the favourites on the two-tab screen from IrxTwoTabActivity, supplying its title and a
 * favourites pager adapter, and exposes the running screen through the static getInstance.
 */
package com.fentarex.irx.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

import com.fentarex.irx.android.common.adapter.IrxMyFavoritesPagerAdapter;

/**
 * My favourites: favourite properties (tab 0) and requirements (tab 1).
 */
public class IrxMyFavoriteActivity extends IrxTwoTabActivity {

    private static IrxMyFavoriteActivity instance;

    public static IrxMyFavoriteActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages read getInstance() when their views are created.
        instance = this;
        // super.onCreate builds the pager through createPagerAdapter, so the instance has to be
        // set before this call.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume, so the reference points back at this screen when it returns to the
        // front.
        instance = this;
    }

    @Override
    protected int getTitleRes() {
        return R.string.my_favorites_title;
    }

    @Override
    protected PagerAdapter createPagerAdapter(FragmentManager fm, int tabCount) {
        return new IrxMyFavoritesPagerAdapter(fm, tabCount);
    }
}
