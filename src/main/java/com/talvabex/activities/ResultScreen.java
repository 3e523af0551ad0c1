/*
 * Shows a finished test's result. onCreate reads a message and an image URL from the launching
 * Intent, and setupViews puts the message into a text view and loads the image through a Volley
 * ImageLoader. "Take more test" sends an in-app broadcast asking a view pager to show page 1, then
 * closes this screen so the page below can appear. The BaseActivity callbacks are empty.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.base.BaseActivity;
import com.talvabex.helpers.FeedImageView;
import com.talvabex.util.BitmapCache;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class ResultScreen extends BaseActivity {
    private TextView answerText;
    private FeedImageView personalityImage;
    private String resultMessage, resultImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_screen);
        // Both extras are read before setupViews, because it passes them straight to the views.
        resultMessage = getIntent().getStringExtra("intent_result_message");
        resultImageUrl = getIntent().getStringExtra("intent_result_image_url");
        setupViews();
    }

    private void setupViews() {
        answerText = (TextView) findViewById(R.id.mTxtAnswer);
        personalityImage = (FeedImageView) findViewById(R.id.mImgPersonality);
        Button takeMoreTestButton = (Button) findViewById(R.id.mBtnTakeMoreTest);
        answerText.setText(resultMessage);
        // The loader shares the request queue from RequestQueueManager but uses a cache instance
        // made here.
        BitmapCache cache = new BitmapCache();
        ImageLoader imageLoader = new ImageLoader(RequestQueueManager.getInstance(this).getRequestQueue(), cache);
        personalityImage.setImageUrl(resultImageUrl, imageLoader);
        takeMoreTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTestsTab();
                // LocalBroadcastManager delivers asynchronously, so the receiver handles the page
                // switch after this activity has started finishing.
                finish();
            }
        });
    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void onDataLoaded(String response, String tag) {

    }

    @Override
    public void onError(VolleyError request, String tag) {

    }

    @Override
    public void updatePermissionState(boolean isGranted, int type) {

    }

    // Asks the view pager to switch to page 1
    private void openTestsTab() {
        // Only receivers registered with LocalBroadcastManager for this action get the intent, and
        // they read the page index from "view_pager_page_no". The broadcast never leaves the app's
        // process.
        Intent intent = new Intent("open_the_specific_page_of_view_pager");
        intent.putExtra("view_pager_page_no", 1);
        intent.setAction("open_the_specific_page_of_view_pager");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
