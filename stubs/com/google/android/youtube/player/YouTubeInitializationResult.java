// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, not served): why a player
// could or could not be initialized.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    INVALID_DEVELOPER_KEY
}
