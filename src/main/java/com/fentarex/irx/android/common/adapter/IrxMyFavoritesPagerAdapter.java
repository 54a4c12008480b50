/*
 * Gives a ViewPager two favourites tabs: position 0 gets a new IrxMyFavoritesPropertyFragment and
 * position 1 a new IrxMyFavoritesRequirementFragment. getCount returns the tab count given to the
 * constructor, and any position past 1 gets null.
 */
package com.fentarex.irx.android.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fentarex.irx.android.common.gui.IrxMyFavoritesPropertyFragment;
import com.fentarex.irx.android.common.gui.IrxMyFavoritesRequirementFragment;

public class IrxMyFavoritesPagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public IrxMyFavoritesPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                IrxMyFavoritesPropertyFragment myLeadsPropertyFragment = new IrxMyFavoritesPropertyFragment();
                return myLeadsPropertyFragment;
            case 1:
                IrxMyFavoritesRequirementFragment myLeadsRequirementFragment = new IrxMyFavoritesRequirementFragment();
                return myLeadsRequirementFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
