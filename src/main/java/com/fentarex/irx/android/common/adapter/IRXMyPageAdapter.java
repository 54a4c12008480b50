/*
 * Serves view-pager pages from a fragment list given by the caller; getCount uses that list's size
 * and getItem returns its entries by index. Page titles come by position from a fixed five-entry
 * array.
 */
package com.fentarex.irx.android.common.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class IRXMyPageAdapter extends FragmentStatePagerAdapter {

    final int PAGE_COUNT;
    Context context;

    /**
     * Indexed directly by position, so only positions 0 to 4 have a title.
     */
    private String tabtitles[] = new String[] {"FEEDS", "PROPERTIES", "REQUIREMENTS", "AGENTS", "GROUPS"};
    private List<Fragment> fragments;

    public IRXMyPageAdapter(FragmentManager fm) {
        super(fm);
        PAGE_COUNT = 5;
    }

    public IRXMyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        PAGE_COUNT = 5;
        this.fragments = fragments;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }
}
