// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, not served): the player view.
// initialize(..) hands over a player on the main thread (there is no YouTube service to check the developer
// key with). There is no YouTube service: the player only records the video it was
// cued or loaded (and whether it plays), which getVideoId()/isPlaying() tell (stand-in only).
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private String videoId;
    private boolean playing;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (!(getContext() instanceof YouTubeBaseActivity)) {
            throw new IllegalStateException("A YouTubePlayerView can only be created with an Activity "
                    + "which extends YouTubeBaseActivity as its context.");
        }
        final YouTubePlayer player = new YouTubePlayer() {
            @Override
            public void cueVideo(String id) {
                videoId = id;
                playing = false;
            }

            @Override
            public void loadVideo(String id) {
                videoId = id;
                playing = true;
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isPlaying() {
        return playing;
    }
}
