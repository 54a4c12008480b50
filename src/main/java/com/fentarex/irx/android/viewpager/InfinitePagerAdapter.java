package com.fentarex.irx.android.viewpager;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a PagerAdapter so its pages repeat: page p of this adapter is page p % realCount of the
 * wrapped one. A wrapped adapter with fewer than two pages is shown as it is.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    /**
     * How many times the real pages repeat; the pager starts in the middle.
     */
    static final int REPEAT = 1000;

    private final PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public PagerAdapter getWrappedAdapter() {
        return adapter;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    private boolean isLooping() {
        return getRealCount() > 1;
    }

    /**
     * The position to start from so that the user can page both ways.
     */
    public int getOffsetAmount() {
        // A multiple of realCount, so the start shows real page 0: 3 pages give 3 * 500 = 1500,
        // and 1500 % 3 = 0.
        return isLooping() ? getRealCount() * (REPEAT / 2) : 0;
    }

    public int getRealPosition(int position) {
        int realCount = getRealCount();
        // Avoids dividing by zero when the wrapped adapter is empty.
        return realCount == 0 ? 0 : position % realCount;
    }

    @Override
    public int getCount() {
        // 3 pages give 3000 positions. A single page is not repeated, so it cannot be swiped onto
        // itself.
        return isLooping() ? getRealCount() * REPEAT : getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The wrapped adapter only ever sees real positions.
        return adapter.instantiateItem(container, getRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, getRealPosition(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(container, getRealPosition(position), object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return adapter.getPageTitle(getRealPosition(position));
    }

    @Override
    public float getPageWidth(int position) {
        return adapter.getPageWidth(getRealPosition(position));
    }

    @Override
    public Parcelable saveState() {
        // The saved state is the wrapped adapter's own, keyed by real positions.
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }
}
