/*
 * Turns taps on a RecyclerView's items into item-click callbacks by watching touch events without
 * ever consuming them. Each event is fed to a GestureDetector whose single-tap handler returns
 * true, so only the lift-off that completes a tap reports true. That event's coordinates locate
 * the child view, and its adapter position goes to the OnItemClickListener.
 */
package com.fentarex.irx.android.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports single taps on the items of a RecyclerView, with the tapped item's adapter position.
 */
public class RecycleItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecycleItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // Only a completed single tap makes the detector return true; scrolls and flings fall to
        // the default handlers, which return false.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector must see every event, down included, to recognise a tap, so it is called on
        // each event that lands over a child.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            int position = rv.getChildAdapterPosition(child);
            // NO_POSITION is reported while a child is being removed or the adapter has pending
            // changes; taps on such a child are dropped.
            if (position != RecyclerView.NO_POSITION) listener.onItemClick(child, position);
        }
        // never takes the touch stream away from the list
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
