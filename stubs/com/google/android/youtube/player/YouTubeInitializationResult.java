// Plain stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is
// not served here. It holds only the members the app calls.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
