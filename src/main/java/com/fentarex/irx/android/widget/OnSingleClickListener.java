package com.fentarex.irx.android.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores repeated taps within a short interval, so a double tap does not
 * run an action twice.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;

    /**
     * Starts one interval in the past, so the first click always passes even when elapsedRealtime
     * is still small.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Taps within 1000 ms of the last accepted tap are dropped. Dropped taps do not restart
        // the interval.
        if (now - lastClickTime < MIN_CLICK_INTERVAL) return;
        lastClickTime = now;
        onSingleClick(v);
    }

    public static View.OnClickListener wrap(final View.OnClickListener l) {
        return new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                l.onClick(v);
            }
        };
    }
}
