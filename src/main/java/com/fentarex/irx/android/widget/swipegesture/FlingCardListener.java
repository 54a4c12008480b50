/*
 * Drags one card view with the finger and, on release, decides between a click, a fling off screen
 * and a spring back. onTouch follows a gesture from ACTION_DOWN to UP or CANCEL using downX,
 * downY, dragging and touching. Positions are offsets from the origin captured in the constructor,
 * rotation grows with horizontal distance, and each move reports a scroll progress. A fling sets
 * exiting, which swallows every later touch, and the end of its animation reports the side and
 * then onCardExited to the FlingListener.
 */
package com.fentarex.irx.android.widget.swipegesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch handler of the top card of a SwipeFlingAdapterView: the card follows the finger, and is
 * flung out to the side once dragged past a quarter of its width, else it springs back. A tap
 * counts as a click.
 */
public class FlingCardListener implements View.OnTouchListener {

    /**
     * Told when a finger goes down on the card.
     */
    public interface ActionDownInterface {
        void onActionDownPerform();
    }

    interface FlingListener {
        void onCardExited();

        void leftExit(Object dataObject);

        void rightExit(Object dataObject);

        void onClick(Object dataObject);

        void onScroll(float scrollProgressPercent);
    }

    private static final float MAX_ROTATION = 15f;
    private static final long ANIMATION_DURATION = 200;

    private final View frame;
    private final Object dataObject;
    private final FlingListener listener;
    /**
     * Card position when this listener was made; drags and the spring back are offsets from it, so
     * the card must already be laid out.
     */
    private final float originX;
    private final float originY;
    private final int touchSlop;
    private ActionDownInterface actionDownInterface;

    private float downX;
    private float downY;
    private boolean dragging;
    private boolean touching;
    /**
     * Set when a fling starts and never cleared, so the listener serves one card until it leaves.
     */
    private boolean exiting;

    FlingCardListener(View frame, Object dataObject, FlingListener listener) {
        this.frame = frame;
        this.dataObject = dataObject;
        this.listener = listener;
        this.originX = frame.getX();
        this.originY = frame.getY();
        this.touchSlop = ViewConfiguration.get(frame.getContext()).getScaledTouchSlop();
    }

    public void setActionDownInterface(ActionDownInterface actionDownInterface) {
        this.actionDownInterface = actionDownInterface;
    }

    boolean isTouching() {
        return touching;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // During the exit animation every touch is consumed and ignored.
        if (exiting) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                touching = true;
                if (actionDownInterface != null) actionDownInterface.onActionDownPerform();
                // Keeps parent views from intercepting the gesture while the finger is down.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return true;

            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Example: with a slop of 8 px, a move of 6 px right and 6 px down (length 8.49)
                // starts the drag.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) dragging = true;
                if (dragging) {
                    frame.setX(originX + dx);
                    frame.setY(originY + dy);
                    // Tilt follows horizontal distance over card width, e.g. width 400 and dx 200
                    // give 7.5 degrees, capped at 15.
                    frame.setRotation(MAX_ROTATION * clamp(dx / frame.getWidth()));
                    listener.onScroll(getScrollProgress(dx));
                }
                return true;
            }

            case MotionEvent.ACTION_UP: {
                touching = false;
                view.getParent().requestDisallowInterceptTouchEvent(false);
                float dx = event.getRawX() - downX;
                if (!dragging) {
                    listener.onClick(dataObject);
                } else if (Math.abs(dx) > threshold()) {
                    exit(dx > 0);
                } else {
                    resetCard();
                }
                return true;
            }

            case MotionEvent.ACTION_CANCEL:
                touching = false;
                view.getParent().requestDisallowInterceptTouchEvent(false);
                // A cancelled tap reports no click.
                if (dragging) resetCard();
                return true;
        }
        return false;
    }

    /**
     * From -1 (fully to the right) through 0 (centred) to 1 (fully to the left).
     */
    private float getScrollProgress(float dx) {
        return clamp(-dx / threshold());
    }

    private float threshold() {
        // The floor of 1 keeps a zero-width card from giving an infinite ratio.
        return Math.max(1, frame.getWidth() / 4f);
    }

    private static float clamp(float v) {
        return Math.max(-1f, Math.min(1f, v));
    }

    private void resetCard() {
        dragging = false;
        // Clearing the listener drops any that an earlier animation of this view left on its
        // animator.
        frame.animate().x(originX).y(originY).rotation(0).setDuration(ANIMATION_DURATION).setListener(null);
        listener.onScroll(0);
    }

    private void exit(final boolean right) {
        exiting = true;
        float width = frame.getWidth();
        float parentWidth = ((View) frame.getParent()).getWidth();
        // Both targets are fully off screen: for a 300 wide card in a 1080 wide parent, right goes
        // to 1380 and left to -600.
        float targetX = right ? parentWidth + width : -2 * width;
        frame.animate()
                .x(targetX)
                .rotation(right ? MAX_ROTATION : -MAX_ROTATION)
                .setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The side is reported before onCardExited.
                        if (right) listener.rightExit(dataObject);
                        else listener.leftExit(dataObject);
                        listener.onCardExited();
                    }
                });
    }
}
