package com.talvabex.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that reports page start, page end and load errors through simpler callbacks.
 */
public class PageLoadClient extends WebViewClient {
    protected Context context;

    public PageLoadClient(Context context) {
        this.context = context;
    }

    public void onLoadStarted() {
    }

    public void onPageLoaded(WebView view, String url) {
    }

    public void onReceivedError(WebView view, String url, int errorCode) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        onLoadStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        onPageLoaded(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        onReceivedError(view, failingUrl, errorCode);
    }

    // drops the context once the page is gone
    public void release() {
        context = null;
    }
}
