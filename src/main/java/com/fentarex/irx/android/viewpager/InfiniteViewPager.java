package com.fentarex.irx.android.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for an InfinitePagerAdapter: a new adapter starts at the offset of the wrapped
 * adapter's first page, so the pages can be swiped both ways round.
 */
public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The offset has to be set after the adapter, or the pager opens at position 0 and nothing
        // lies before the first page.
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter) {
            // Jumps without animation, so no scroll through the repeats is shown.
            setCurrentItem(((InfinitePagerAdapter) adapter).getOffsetAmount(), false);
        }
    }
}
