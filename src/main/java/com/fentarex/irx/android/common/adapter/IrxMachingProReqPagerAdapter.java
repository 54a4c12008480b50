/*
 * Gives a ViewPager two tabs: position 0 gets a new MyLeadsPropertyFragment and position 1 a new
 * MyLeadsRequirementFragment. getCount returns the tab count given to the constructor, and any
 * position past 1 gets null.
 */
package com.fentarex.irx.android.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fentarex.irx.android.common.gui.MyLeadsPropertyFragment;
import com.fentarex.irx.android.common.gui.MyLeadsRequirementFragment;

public class IrxMachingProReqPagerAdapter  extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public IrxMachingProReqPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                MyLeadsPropertyFragment myLeadsPropertyFragment = new MyLeadsPropertyFragment();
                return myLeadsPropertyFragment;
            case 1:
                MyLeadsRequirementFragment myLeadsRequirementFragment = new MyLeadsRequirementFragment();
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
