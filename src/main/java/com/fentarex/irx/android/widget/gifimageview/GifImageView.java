package com.fentarex.irx.android.widget.gifimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can also play a GIF given as raw bytes (setBytes, then startAnimation). Frames
 * are drawn into one bitmap shown by the view. Bytes that are not an animated GIF show as a still
 * image, and null bytes leave the view unchanged.
 */
public class GifImageView extends ImageView {

    /**
     * About 25 frames per second.
     */
    private static final long FRAME_DELAY = 40;
    private static final int DEFAULT_DURATION = 1000;

    private Movie movie;
    private Bitmap frame;
    private Canvas frameCanvas;
    private boolean animating;
    private long startTime;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!animating || movie == null) return;
            // A GIF reporting duration 0 is looped over 1000 ms, so the modulo below never divides
            // by zero.
            int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_DURATION;
            // Elapsed time wrapped to the loop. For example, 2500 ms into a 1000 ms GIF shows the
            // frame at 500 ms.
            movie.setTime((int) ((SystemClock.uptimeMillis() - startTime) % duration));
            // Clears the last frame, so transparent pixels do not keep old content.
            frame.eraseColor(0);
            movie.draw(frameCanvas, 0, 0);
            // The shown drawable wraps frame itself, so invalidating is enough to show the new
            // frame.
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBytes(byte[] gif) {
        // Any running loop stops; the new GIF plays only after startAnimation.
        stopAnimation();
        movie = null;
        if (gif == null || gif.length == 0) return;

        Movie m = Movie.decodeByteArray(gif, 0, gif.length);
        if (m != null && m.width() > 0 && m.height() > 0) {
            movie = m;
            frame = Bitmap.createBitmap(m.width(), m.height(), Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas(frame);
            m.setTime(0);
            // Draws the first frame, so the view shows something before startAnimation.
            m.draw(frameCanvas, 0, 0);
            setImageDrawable(new BitmapDrawable(getResources(), frame));
        } else {
            // Bytes Movie cannot decode are tried as a still image. If that fails too, the view
            // keeps its old image.
            Bitmap still = BitmapFactory.decodeByteArray(gif, 0, gif.length);
            if (still != null) setImageBitmap(still);
        }
    }

    /**
     * Plays the GIF from its first frame; does nothing without one.
     */
    public void startAnimation() {
        // A second call while playing does not post a second loop.
        if (movie == null || animating) return;
        animating = true;
        startTime = SystemClock.uptimeMillis();
        post(nextFrame);
    }

    public void stopAnimation() {
        animating = false;
        removeCallbacks(nextFrame);
    }

    public boolean isAnimating() {
        return animating;
    }
}
