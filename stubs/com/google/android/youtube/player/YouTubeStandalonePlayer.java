// Plain stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is
// not served here. It holds only the members the app calls. The intent simply views the video's
// web page.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    /**
     * An ACTION_VIEW intent for the video's URL; videoId may already be a URL.
     */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        // Ignores key, start time, autoplay and lightbox, which the library uses.
        String url = videoId != null && videoId.startsWith("http")
                ? videoId : "https://www.youtube.com/watch?v=" + videoId;
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
