/*
 * Serves pager pages and tab titles from two lists filled by addFragment, so index i in one
 * matches index i in the other.
 */
package com.fentarex.irx.android.property.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of fragments with a title each; pages and tab titles follow the order of addFragment.
 */
public class IRXPropertyPanelViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> fragmentTitleList = new ArrayList<>();

    public IRXPropertyPanelViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * Both lists always grow together, which keeps each title beside its page.
     */
    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        fragmentTitleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below getCount; there are no page or title lookups beyond the lists.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitleList.get(position);
    }
}
