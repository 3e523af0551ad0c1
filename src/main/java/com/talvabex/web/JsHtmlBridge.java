package com.talvabex.web;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.talvabex.customviews.SkillMapWebView;

/**
 * JavaScript interface "HTMLOUT": receives the loaded page's HTML. When the page is shorter than the
 * expected content length (a broken optimized page), it shows the content error message and loads the original url.
 */
public class JsHtmlBridge {
    private final SkillMapWebView webView;
    private final Activity activity;
    private final String originalUrl;
    private final int contentLength;
    private final String contentErrorText;

    public JsHtmlBridge(SkillMapWebView webView, Activity activity, String originalUrl, int contentLength, String contentErrorText) {
        this.webView = webView;
        this.activity = activity;
        this.originalUrl = originalUrl;
        this.contentLength = contentLength;
        this.contentErrorText = contentErrorText;
    }

    @JavascriptInterface
    public void showHTML(String html) {
        if (contentLength < 0 || html == null || html.length() >= contentLength) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(contentErrorText)) {
                    Toast.makeText(activity, contentErrorText, Toast.LENGTH_LONG).show();
                }
                if (!TextUtils.isEmpty(originalUrl) && !originalUrl.equals(webView.getUrl())) {
                    webView.loadUrl(originalUrl);
                }
            }
        });
    }
}
