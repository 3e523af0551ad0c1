// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, not served): the Activity base
// that a screen holding a YouTubePlayerView extends.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
