/*
 * Shows skill content as HTML in a WebView. The HTML comes from the launching intent first, then
 * from the PrefetchDatabase cache keyed by content id, and is requested from the server only when
 * both are empty. The server reply reaches onDataLoaded, which caches it under the notification id
 * when one was given and then renders it. When the activity is opened from a notification,
 * onCreate also queues a click report, and back navigation leads to the home screen's notification
 * list instead of the previous activity.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.database.PrefetchDatabase;
import com.talvabex.error.AppError;
import com.talvabex.helpers.ApiRequester;
import com.talvabex.util.AppPreferences;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillMapWebContent extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate only when the intent carries both the open-screen and notificationId extras;
     * otherwise it keeps Java's default of 0.
     */
    private int notificationId;

    private Integer contentId;

    private TextView backButton;

    private PrefetchDatabase contentCache;

    private WebView webView;

    private String contentHtml;

    private ApiRequester apiHelper;

    private TextView titleBar;

    // binds the views and the back button listener
    private void bindViews() {
        backButton = (TextView) findViewById(R.id.backBtn);
        titleBar = (TextView) findViewById(R.id.titleBar);
        webView = (WebView) findViewById(R.id.webview);

        backButton.setOnClickListener(this);
    }

    /**
     * Sends the content id, the stored uid and the registration session as form parameters to the
     * skill content URL through BaseActivity's postRequest. The reply is matched by URL in
     * onDataLoaded.
     */
    private void fetchContent(Integer contentId) {

        Map<String, String> params = new HashMap<>();


        params.put("cid", String.valueOf(contentId));
        params.put("uid", AppPreferences.getUid(SkillMapWebContent.this));
        params.put("passkey", AppPreferences.getRegistrationSession(SkillMapWebContent.this));

        postRequest(session.getSkillContentUrl(), params);
    }

    /**
     * JavaScript is enabled before loading, and the page is loaded with a null base URL, so
     * relative links in the HTML have no real origin to resolve against.
     */
    private void showHtml(String contentHtml) {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL(null, contentHtml, "text/html", "utf-8", "about:blank");
    }

    @Override
    public void onError(VolleyError error, String url) {

    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void updatePermissionState(boolean granted, int requestCode) {

    }

    @Override
    public void onDataLoaded(String response, String url) {
        // Only replies for the skill content URL are handled; replies to any other request made
        // through this activity are ignored.
        if (url.equalsIgnoreCase(session.getSkillContentUrl())) {
            // The HTML is cached under the notification id only when that id differs from the
            // empty marker; it is rendered in either case.
            if (notificationId != AppUtils.emptyErrorCode) {
                contentCache.updateHomeDetail(notificationId, response);
            }
            showHtml(response);
        }
    }

    @Override
    public void onBackPressed() {
        // This extra marks a launch from a notification. HomeActivity is started with extras
        // asking it to open the notification screen, and this activity finishes so it is not left
        // beneath it.
        if (getIntent().hasExtra("intent_action_to_open_screen")) {
            Intent mainIntent = new Intent(this, HomeActivity.class);
            mainIntent.putExtra("intent_screen_name_to_open_from_main", "notification_screen");
            mainIntent.putExtra("intent_action_to_open_screen", Boolean.TRUE);
            startActivity(mainIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backBtn) {
            // Routed through onBackPressed so that notification launches get the same redirect to
            // the home screen.
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skillmap_web_content);
        contentCache = new PrefetchDatabase(this);
        apiHelper = new ApiRequester(this);
        bindViews();
        // The content id is required; without it the activity stops at once with AppError instead
        // of loading an undefined id.
        if (!getIntent().hasExtra("intent_sub_skill_content_id")) {
            throw new AppError("Please send content id in IntentHelper.INTENT_SUB_SKILL_CONTENT_ID");
        }

        contentHtml = getIntent().getStringExtra("intent_sub_skill_content");
        contentId = getIntent().getIntExtra("intent_sub_skill_content_id", AppUtils.nullErrorCode);

        String titleName = getIntent().getStringExtra("intent_sub_skill_content_title");

        titleBar.setText(titleName);


        //check first in cache now
        if (TextUtils.isEmpty(contentHtml)) {
            // The cache lookup uses the id as a string key. An empty result falls through to a
            // network fetch, whose reply is shown later by onDataLoaded.
            contentHtml = contentCache.getDetailData(String.valueOf(contentId));
            if (TextUtils.isEmpty(contentHtml)) {
                fetchContent(contentId);
            } else {
                showHtml(contentHtml);
            }

        } else {
            showHtml(contentHtml);
        }

        if (getIntent().hasExtra("intent_action_to_open_screen") && getIntent().hasExtra("notificationId")) {
            notificationId = getIntent().getIntExtra("notificationId", AppUtils.emptyErrorCode);

            // The click report is a JSON object {"id": notificationId} queued through
            // ApiRequester.
            JSONObject object = new JSONObject();
            try {
                object.put("id", notificationId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            apiHelper.queueTimestampedAction(session.getNotificationClickedUrl(), object, false);
        }

    }
}
