/*
 * Full-screen YouTube player that cues the video id passed in the intent once the player view has
 * initialized with the app's API key. A share button sends a text link for the video: it uses the
 * intent's shareable link if present, and otherwise builds one from the video id. The button is
 * hidden when no id was passed. When the player was launched from a notification or a deep link,
 * closing or going back opens the home screen's notification list, and a notification launch with
 * an id also queues a click report.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.talvabex.R;
import com.talvabex.config.AppUtils;
import com.talvabex.helpers.ApiRequester;
import com.talvabex.network.ApiUrls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillVideos extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private String videoId;


    /**
     * Stays 0 unless the intent carries a notificationId extra; it is checked against
     * AppUtils.emptyErrorCode before a click is reported.
     */
    private int notificationId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
        // Either the notification extra or the deep-link extra sends the user to HomeActivity's
        // notification screen instead of the previous activity.
        if (getIntent().hasExtra("intent_action_to_open_screen") || getIntent().hasExtra("intent_for_deep")) {
            Intent mainIntent = new Intent(SkillVideos.this, HomeActivity.class);
            mainIntent.putExtra("intent_screen_name_to_open_from_main", "notification_screen");
            mainIntent.putExtra("intent_action_to_open_screen", Boolean.TRUE);
            startActivity(mainIntent);
            finish();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature and the fullscreen flag are applied before setContentView, because
        // a window feature must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.video_dialog);
        ApiUrls session = new ApiUrls(this);
        ApiRequester apiHelper = new ApiRequester(this);
        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        ImageView crossBack = (ImageView) findViewById(R.id.crossBack);
        TextView shareBtn = (TextView) findViewById(R.id.shareBtn);
        crossBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same redirect as onBackPressed, but finish runs in both branches, so
                // the cross button always closes the player.
                if (getIntent().hasExtra("intent_action_to_open_screen") || getIntent().hasExtra("intent_for_deep")) {
                    Intent mainIntent = new Intent(SkillVideos.this, HomeActivity.class);
                    mainIntent.putExtra("intent_screen_name_to_open_from_main", "notification_screen");
                    mainIntent.putExtra("intent_action_to_open_screen", Boolean.TRUE);
                    startActivity(mainIntent);

                }
                SkillVideos.this.finish();
            }
        });
        // Read before initialization starts, because onInitializationSuccess cues the video from
        // this field.
        videoId = getIntent().getStringExtra("intent_video_id");
        youTubePlayerView.initialize(getString(R.string.youtube_api_key), this);
        // With no video id the share button is hidden, even if a shareable link extra exists.
        if (TextUtils.isEmpty(videoId)) {
            shareBtn.setVisibility(View.GONE);
        }
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVideo();
            }
        });
        if (getIntent().hasExtra("notificationId")) {
            notificationId = getIntent().getIntExtra("notificationId", AppUtils.emptyErrorCode);
        }

        // A click is reported only for a notification launch whose id differs from the empty
        // marker. The payload is {"id": notificationId}.
        if (getIntent().hasExtra("intent_action_to_open_screen") && notificationId != AppUtils.emptyErrorCode) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", notificationId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            apiHelper.queueTimestampedAction(session.getNotificationClickedUrl(), object, false);
        }


    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its own state, so the video is cued only on a fresh
        // initialization. cueVideo loads the video without starting playback.
        if (!wasRestored) {
            player.cueVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
    }

    private void shareVideo() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String texttoShare = null;
        // A non-empty shareable link from the intent takes priority. Otherwise the video id is
        // URL-encoded into a fixed share link, so an id such as "a b" is sent as "a+b".
        if (getIntent().hasExtra("intent_shareable_link")
                && !TextUtils.isEmpty(getIntent().getStringExtra("intent_shareable_link"))) {
            texttoShare = getIntent().getStringExtra("intent_shareable_link");
        } else {
            try {
                texttoShare = "http://share.example/l?vid=" + URLEncoder.encode(videoId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The link is sent as plain text through ACTION_SEND, which lets the user pick any app
        // that accepts shared text.
        sendIntent.putExtra(Intent.EXTRA_TEXT, texttoShare);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }
}
