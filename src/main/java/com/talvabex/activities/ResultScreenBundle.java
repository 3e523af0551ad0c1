/*
 * Shows a result page in a WebView and closes when Continue is pressed. The page URL comes from
 * the extra "intent_result_result_url" and JavaScript is enabled. onCreate calls initViews before
 * loadResultUrl, because initViews assigns the WebView field that loadResultUrl uses. The
 * BaseActivity callbacks are empty.
 */
package com.talvabex.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;

import com.android.volley.VolleyError;

public class ResultScreenBundle extends BaseActivity {
    private WebView resultWebView;
    private Button continueButton;
    private String resultUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_screen_bundle);
        resultUrl = getIntent().getStringExtra("intent_result_result_url");
        initViews();
        loadResultUrl(resultUrl);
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

    private void initViews() {
        resultWebView = (WebView) findViewById(R.id.mWvResult);
        WebSettings webSettings = resultWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport combined with overview mode opens the page zoomed out to the screen
        // width. SINGLE_COLUMN reflows content into one column.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        resultWebView.setScrollbarFadingEnabled(false);
        // The scrollbars stay visible and are drawn over the content at the view's edge.
        resultWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        continueButton = (Button) findViewById(R.id.mBtnContinue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadResultUrl(String url) {
        resultWebView.loadUrl(url);
    }
}
