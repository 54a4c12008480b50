/*
 * Sets alpha, scale, horizontal translation and Y rotation on each ViewPager page from its
 * position relative to the centre: 0 is the current page, -1 is one page to the left and 1 is one
 * page to the right. Every call starts from neutral values and writes all five properties, so a
 * page that leaves a transformed range is reset. The chosen TransformType decides how those values
 * vary.
 */
package com.fentarex.irx.android.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transitions for a ViewPager.
 */
public class ReaderViewPagerTransformer implements ViewPager.PageTransformer {

    public enum TransformType {
        FLOW,
        DEPTH,
        ZOOM,
        SLIDE_OVER
    }

    private static final float MIN_SCALE_DEPTH = 0.75f;
    private static final float MIN_SCALE_ZOOM = 0.85f;
    private static final float MIN_ALPHA_ZOOM = 0.5f;
    private static final float SCALE_FACTOR_SLIDE = 0.85f;
    private static final float MIN_ALPHA_SLIDE = 0.35f;

    private final TransformType type;

    public ReaderViewPagerTransformer(TransformType type) {
        this.type = type;
    }

    @Override
    public void transformPage(View page, float position) {
        float alpha = 1f;
        float scale = 1f;
        float translationX = 0f;
        float rotationY = 0f;

        switch (type) {
            case FLOW:
                // Tilts a page by 30 degrees per page of distance about the Y axis; for example,
                // position 0.5 gives -15.
                rotationY = position * -30f;
                break;

            case SLIDE_OVER:
                // The outgoing page stays put, shrinks and fades while the next one slides over it.
                if (position < 0 && position > -1) {
                    // Scale runs from 1 at position 0 to 0.85 at -1, so -0.5 gives 0.925. The
                    // translation cancels the page's own slide, which keeps it in place.
                    scale = (1 + position) * (1f - SCALE_FACTOR_SLIDE) + SCALE_FACTOR_SLIDE;
                    alpha = Math.max(MIN_ALPHA_SLIDE, 1 + position);
                    translationX = -position * page.getWidth();
                }
                break;

            case DEPTH:
                if (position > 0 && position < 1) {
                    alpha = 1 - position;
                    scale = MIN_SCALE_DEPTH + (1 - MIN_SCALE_DEPTH) * (1 - Math.abs(position));
                    translationX = page.getWidth() * -position;
                }
                break;

            case ZOOM:
                if (position >= -1 && position <= 1) {
                    scale = Math.max(MIN_SCALE_ZOOM, 1 - Math.abs(position));
                    // Alpha grows linearly from 0.5 at scale 0.85 to 1 at scale 1.
                    alpha = MIN_ALPHA_ZOOM + (scale - MIN_SCALE_ZOOM) / (1 - MIN_SCALE_ZOOM) * (1 - MIN_ALPHA_ZOOM);
                    float vMargin = page.getHeight() * (1 - scale) / 2;
                    float hMargin = page.getWidth() * (1 - scale) / 2;
                    translationX = position < 0 ? hMargin - vMargin / 2 : -hMargin + vMargin / 2;
                }
                break;
        }

        page.setAlpha(alpha);
        page.setTranslationX(translationX);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setRotationY(rotationY);
    }
}
