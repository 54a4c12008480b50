/*
 * Lays out up to MAX_VISIBLE adapter items as overlapping cards and hands the top one a
 * FlingCardListener. Every layout pass rebuilds the child views from the adapter, keeping the
 * dragged top card while a finger is on it, and a DataSetObserver turns adapter changes into a new
 * layout. The card listener's callbacks are forwarded to the onFlingListener and
 * OnItemClickListener. inLayout stops the rebuild from requesting layouts of itself, and lastCount
 * makes onAdapterAboutToEmpty fire once per change in item count.
 */
package com.fentarex.irx.android.widget.swipegesture;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * Shows the first items of an adapter as a stack of cards, item 0 on top. The top card can be
 * dragged; flung out to the left or right it reports onLeftCardExit or onRightCardExit with item
 * 0, then removeFirstObjectInAdapter. Removing the item from the adapter is up to the listener;
 * the stack is rebuilt whenever the adapter's data changes.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {

    public interface onFlingListener {
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onScroll(float scrollProgressPercent);
    }

    public interface OnItemClickListener {
        void onItemClicked(int itemPosition, Object dataObject);
    }

    /**
     * Only this many items get views, e.g. with 10 items only positions 0 to 3 are shown.
     */
    private static final int MAX_VISIBLE = 4;
    /**
     * onAdapterAboutToEmpty is reported when the count drops to this or below.
     */
    private static final int MIN_ADAPTER_STACK = 6;

    private Adapter adapter;
    private DataSetObserver dataSetObserver;
    private onFlingListener flingListener;
    private OnItemClickListener onItemClickListener;
    private View activeCard;
    private FlingCardListener flingCardListener;
    /**
     * Starts at -1, a count the adapter cannot report, so the first layout always counts as a
     * change.
     */
    private int lastCount = -1;
    private boolean inLayout;

    public SwipeFlingAdapterView(Context context) {
        super(context);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter's observer is removed so its changes no longer lay out this view again.
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
            dataSetObserver = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            dataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    requestLayout();
                }

                @Override
                public void onInvalidated() {
                    requestLayout();
                }
            };
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // Resetting lets a new adapter report onAdapterAboutToEmpty even when it has the same
        // count as the old one.
        lastCount = -1;
        requestLayout();
    }

    public void setFlingListener(onFlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The top card's view, or null when there is none.
     */
    @Override
    public View getSelectedView() {
        return activeCard;
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void requestLayout() {
        // Requests made while onLayout rebuilds the cards are dropped, so the rebuild does not
        // schedule itself again.
        if (!inLayout) super.requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        inLayout = true;
        int count = adapter == null ? 0 : adapter.getCount();
        // With no items, every card and the listener are dropped.
        if (count == 0) {
            removeAllViewsInLayout();
            activeCard = null;
            flingCardListener = null;
        } else if (activeCard != null && flingCardListener != null && flingCardListener.isTouching()) {
            // keep the card under the finger; rebuild the ones beneath it
            removeViewsInLayout(0, getChildCount() - 1);
            // Positions start at 1 because item 0 is the kept card; the new cards go beneath it,
            // and its FlingCardListener stays in place.
            addCards(1, count);
        } else {
            removeAllViewsInLayout();
            addCards(0, count);
            setTopCard();
        }
        inLayout = false;

        // Reported after inLayout is cleared, so layouts the listener requests are not dropped;
        // e.g. counts 8, 7, 6, 6, 5 report at 6 and at 5 only.
        if (flingListener != null && adapter != null && count != lastCount && count <= MIN_ADAPTER_STACK) {
            flingListener.onAdapterAboutToEmpty(count);
        }
        lastCount = count;
    }

    /**
     * Adds the cards for positions from..min(count, MAX_VISIBLE)-1, each below the ones already
     * added.
     */
    private void addCards(int from, int count) {
        int last = Math.min(count, MAX_VISIBLE);
        for (int position = from; position < last; position++) {
            // No old view is offered for reuse, so each card's view is requested anew on every
            // layout.
            View card = adapter.getView(position, null, this);
            if (card.getVisibility() != GONE) addCard(card);
        }
    }

    private void addCard(View card) {
        LayoutParams params = card.getLayoutParams();
        FrameLayout.LayoutParams lp;
        if (params == null) lp = generateDefaultLayoutParams();
        else if (params instanceof FrameLayout.LayoutParams) lp = (FrameLayout.LayoutParams) params;
        else lp = generateLayoutParams(params);
        // Index 0 puts each card under those already added, so position 0, added first, ends as
        // the last child and is drawn on top.
        addViewInLayout(card, 0, lp, true);

        // Each card is measured against this view's exact size less padding and margins, under its
        // own width and height rules.
        int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
        int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY),
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
        card.measure(widthSpec, heightSpec);

        int w = card.getMeasuredWidth();
        int h = card.getMeasuredHeight();
        // -1 is FrameLayout's unset gravity; such cards default to the top, centred horizontally.
        int gravity = lp.gravity == -1 ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : lp.gravity;
        int childLeft;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                // Example: width 1080, no padding or margins, and a card 900 wide give a left edge
                // of 90.
                childLeft = (getWidth() + getPaddingLeft() - getPaddingRight() - w) / 2 + lp.leftMargin - lp.rightMargin;
                break;
            case Gravity.RIGHT:
            case Gravity.END:
                childLeft = getWidth() - getPaddingRight() - w - lp.rightMargin;
                break;
            default:
                childLeft = getPaddingLeft() + lp.leftMargin;
                break;
        }
        int childTop;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                childTop = (getHeight() + getPaddingTop() - getPaddingBottom() - h) / 2 + lp.topMargin - lp.bottomMargin;
                break;
            case Gravity.BOTTOM:
                childTop = getHeight() - getPaddingBottom() - h - lp.bottomMargin;
                break;
            default:
                childTop = getPaddingTop() + lp.topMargin;
                break;
        }
        // Cards are positioned here as they are added, in this view's coordinates.
        card.layout(childLeft, childTop, childLeft + w, childTop + h);
    }

    /**
     * Makes the last child, item 0, the draggable top card.
     */
    private void setTopCard() {
        if (getChildCount() == 0) {
            activeCard = null;
            flingCardListener = null;
            return;
        }
        activeCard = getChildAt(getChildCount() - 1);
        final Object dataObject = adapter.getItem(0);
        // A new listener per rebuild captures the card's freshly laid out position as its origin.
        flingCardListener = new FlingCardListener(activeCard, dataObject, new FlingCardListener.FlingListener() {
            @Override
            public void onCardExited() {
                // Clearing the card first leaves getSelectedView null until a later layout sets a
                // new top card.
                activeCard = null;
                if (flingListener != null) flingListener.removeFirstObjectInAdapter();
            }

            @Override
            public void leftExit(Object dataObject) {
                if (flingListener != null) flingListener.onLeftCardExit(dataObject);
            }

            @Override
            public void rightExit(Object dataObject) {
                if (flingListener != null) flingListener.onRightCardExit(dataObject);
            }

            @Override
            public void onClick(Object dataObject) {
                // Clicks always report position 0, the top card.
                if (onItemClickListener != null) onItemClickListener.onItemClicked(0, dataObject);
            }

            @Override
            public void onScroll(float scrollProgressPercent) {
                if (flingListener != null) flingListener.onScroll(scrollProgressPercent);
            }
        });
        // Only the top card gets drag handling.
        activeCard.setOnTouchListener(flingCardListener);
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        // Cards without layout params fill the width and wrap their height.
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected FrameLayout.LayoutParams generateLayoutParams(LayoutParams p) {
        return new FrameLayout.LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof FrameLayout.LayoutParams;
    }
}
