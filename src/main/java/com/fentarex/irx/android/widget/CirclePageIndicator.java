/*
 * Draws a centred row of dots for a ViewPager's pages and slides a filled dot between them as the
 * pager scrolls. In setViewPager the view registers itself as the pager's page-change listener. It
 * records the page and fractional offset from each scroll callback and redraws, then forwards
 * every callback to the optional listener. The page count is read from the pager's adapter on
 * every measure and draw, so notifyDataSetChanged only has to request a new layout and a redraw.
 */
package com.fentarex.irx.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.fentarex.irx.android.activity.R;

/**
 * Row of circles, one per page of a ViewPager, with the current page filled. Page events are
 * passed on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * currentPage plus pageOffset (from 0 to just under 1) gives the filled dot's position in page
     * units. For example, page 2 scrolled by 0.5 places it halfway between dots 2 and 3.
     */
    private int currentPage;
    private float pageOffset;
    /**
     * Holds the last scroll state reported by the pager. onPageSelected only moves the dot while
     * this is idle, because during a drag or settle onPageScrolled already tracks the position.
     */
    private int scrollState;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default radius is 3dp, converted to pixels through the display density.
        radius = 3 * getResources().getDisplayMetrics().density;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(ContextCompat.getColor(context, R.color.iob_unselected));
        currentPaint.setStyle(Paint.Style.FILL);
        currentPaint.setColor(ContextCompat.getColor(context, R.color.irx_blue));
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Setting the same pager again returns early, so this view is not added as a listener
        // twice.
        if (viewPager == view) return;
        // Detaches from the old pager so that it stops driving this view.
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        viewPager = view;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            currentPage = viewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager != null) viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (listener != null) listener.onPageScrollStateChanged(state);
    }

    private int getPageCount() {
        if (viewPager == null) return 0;
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) return;

        // centres are four radii apart, the row centred in the padded area
        float step = 4 * radius;
        float rowWidth = (count - 1) * step;
        // Example: with width 200, no padding, 3 pages and radius 3, the step is 12, the row width
        // is 24 and the first centre sits at 88.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, pagePaint);
        }
        float cx = left + (currentPage + pageOffset) * step;
        canvas.drawCircle(cx, cy, radius, currentPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // The wanted width is count diameters plus count-1 gaps of one diameter each, which puts
        // centres 4 radii apart as in onDraw, plus padding. The +1 makes up for the truncating int
        // cast.
        int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * 2 * radius + 1);
        int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        // resolveSize lets an EXACTLY spec, or a smaller AT_MOST limit, override the wanted size.
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }
}
