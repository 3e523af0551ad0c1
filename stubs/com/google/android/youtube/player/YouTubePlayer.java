// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, not served): the player a
// YouTubePlayerView hands out once initialized.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Loads the video's thumbnail and prepares it; it plays when the user starts it. */
    void cueVideo(String videoId);

    /** Loads the video and starts playing it. */
    void loadVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
