/*
 * Hosts a YouTube player that cues the video whose ID arrives in the fragment arguments.
 * newInstance stores the ID under "VIDEO_ID"; onCreateView reads it back, adds a
 * YouTubePlayerSupportFragment as a child into the player frame, and then initializes that player.
 * When initialization succeeds the video is cued unless the player state was restored. When it
 * fails, the failure text is shown in a toast and logged.
 */
package com.fentarex.irx.android.feeds.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.fentarex.irx.android.activity.R;

public class YouTubeFragment extends Fragment {

	protected static final String TAG = YouTubeFragment.class.getSimpleName();

	/**
	 * Stays "" when the fragment has no arguments; if the bundle lacks the key, getString yields
	 * null.
	 */
	private String videoId = "";

	private static YouTubeFragment instance;

	public static YouTubeFragment getInstance() {
		return instance;
	}

	public static final YouTubeFragment newInstance(String text) {
		YouTubeFragment f = new YouTubeFragment();
		Bundle args = new Bundle();
		args.putString("VIDEO_ID", text);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_youtube_player, container,
				false);

		Bundle bundle = getArguments();
		if(bundle != null)
			videoId = bundle.getString("VIDEO_ID");

		YouTubePlayerSupportFragment youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
		// Uses the child fragment manager so the player fragment's lifecycle follows this
		// fragment.
		getChildFragmentManager().beginTransaction().add(R.id.youtube_player_frame, youTubePlayerFragment).commit();
		youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY",
				new YouTubePlayer.OnInitializedListener() {
					@Override
					public void onInitializationSuccess(YouTubePlayer.Provider provider,
											YouTubePlayer player, boolean wasRestored) {
						if (null == player)
							return;
						// A restored player already carries its previous state, so the style and
						// cued video are set only on a fresh start.
						if (!wasRestored) {
							player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
							// cueVideo loads the video without starting playback; the user starts
							// it.
							player.cueVideo(videoId);
						}
					}
					@Override
					public void onInitializationFailure(YouTubePlayer.Provider provider,
											YouTubeInitializationResult result) {
						// The failure result's string form is used for both the toast and the
						// debug log.
						String errorMessage = result.toString();
						Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG)
								.show();
						Log.d("errorMessage:", errorMessage);
					}
				});
		return rootView;
	}
}
