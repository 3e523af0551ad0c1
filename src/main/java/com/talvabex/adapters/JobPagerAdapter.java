/*
 * Supplies one page per NotificationItem to a ViewPager, each page being an inflated layout whose
 * web view shows the item's inline HTML or loads one of its links. instantiateItem gives each page
 * its own load client, which records timing, handles load errors and routes dial, share,
 * dialog-close and ordinary links. It also adds a chrome client for progress and file picking, and
 * a scroll callback that reveals swipe arrows at the page bottom. The page client is stored as a
 * tag on the layout so destroyItem can release it. The timing fields are shared by all pages and
 * read by sendViewStats, which reports only when there is a single job.
 */
package com.talvabex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.fragment.app.FragmentManager;

import com.talvabex.R;
import com.talvabex.activities.SkillMapJobWebView;
import com.talvabex.config.AppUtils;
import com.talvabex.customviews.MessageBanner;
import com.talvabex.customviews.SkillMapWebView;
import com.talvabex.helpers.ApiRequester;
import com.talvabex.model.NotificationItem;
import com.talvabex.network.ApiUrls;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JobPagerAdapter extends PagerAdapter {

    /**
     * Backing list; its size is the page count, and it also gates the swipe arrows and the stats
     * report.
     */
    private ArrayList<NotificationItem> jobs;
    private Context context;
    private ApiUrls session;
    private com.talvabex.customviews.MessageBanner messageView;
    /**
     * Set by a page client when its page finishes; until then sendViewStats reports zero load and
     * view time.
     */
    private boolean pageLoaded = false;
    /**
     * Holds the client of the most recently instantiated page only; each page's own client is kept
     * in its layout's tag for destroyItem.
     */
    public com.talvabex.web.PageLoadClient webClient;
    /**
     * Sent with the view stats; the value AppUtils.nullErrorCode suppresses the report.
     */
    private int attachmentId;
    /**
     * Milliseconds from the start of instantiateItem to the page-loaded callback; like startTime
     * and finishTime it is shared across pages, so with several pages it reflects whichever page
     * set it last.
     */
    private long loadDuration = 0;
    private long startTime = 0;
    private long finishTime = 0;
    /**
     * Used to start the file chooser for a result and handed to the JS bridge.
     */
    private Activity activity;

    public JobPagerAdapter(FragmentManager fm, Context context, ArrayList<NotificationItem> jobs, int attachmentId, Activity act) {
        this.context = context;
        this.session = new ApiUrls(context);
        this.jobs = jobs;
        this.messageView = new MessageBanner(this.context);
        this.attachmentId = attachmentId;
        this.activity = act;
    }

    @Override
    public int getCount() {
        return this.jobs.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Start of the timing window; loadDuration and totalTime are measured from here.
        startTime = System.currentTimeMillis();
        LayoutInflater inflater = LayoutInflater.from(this.context);
        final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.viewpager_helper_item, container, false);
        final SkillMapWebView webView = (SkillMapWebView) layout.findViewById(R.id.webview);
        final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.pBar);
        final LinearLayout networkIssueText = (LinearLayout) layout.findViewById(R.id.llNetworkIssueText);
        final RelativeLayout swipeHint = (RelativeLayout) layout.findViewById(R.id.rlSwipeHint);
        final RelativeLayout leftArrow = (RelativeLayout) layout.findViewById(R.id.rlLeftArrow);
        final RelativeLayout rightArrow = (RelativeLayout) layout.findViewById(R.id.rlRightArrow);
        swipeHint.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        networkIssueText.setVisibility(View.GONE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        File cacheDir = new File(context.getCacheDir().getAbsolutePath());

        // The app cache path is set only when the cache directory exists.
        if(cacheDir.exists())
            webView.getSettings().setAppCachePath(context.getCacheDir().getAbsolutePath());

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        // Per-item sources: inline HTML takes priority over links, and a non-empty optimized link
        // takes priority over the normal one.
        String optimizedLink = jobs.get(position).getLinkOptimized();
        String normalLink = jobs.get(position).getLinkNormal();
        String contentHtml = jobs.get(position).getContentHtml();
        String whSize = jobs.get(position).getWebsiteHandlingData();
        // Defaults handed to the bridge when the handling data is absent or not valid JSON;
        // optString also yields an empty string for a missing key.
        int contentLength = -1;
        String contentErrorText = com.talvabex.config.CommonUtils.EMPTY;
        if (!TextUtils.isEmpty(whSize)) {
                try {
                    JSONObject jsonObject = new JSONObject(whSize);
                    contentLength = jsonObject.optInt("contentLength", -1);
                    contentErrorText = jsonObject.optString("contentErrorMessage");
                } catch (JSONException e){
                    // A parse failure is only logged, so the defaults above are kept.
                    e.printStackTrace();
                }
        }


        // The bridge gets the normal link before it can be replaced by the optimized one or given
        // a scheme, plus the parsed length and message; page scripts reach it as window.HTMLOUT.
        com.talvabex.web.JsHtmlBridge jsHtmlBridge = new com.talvabex.web.JsHtmlBridge(webView, activity, normalLink, contentLength, contentErrorText);
        webView.addJavascriptInterface(jsHtmlBridge, "HTMLOUT");



        // Each page gets its own client, and its callbacks close over this page's progress bar and
        // network-issue view.
        this.webClient = new com.talvabex.web.PageLoadClient(this.context) {
            @Override
            public void onPageLoaded(WebView webview, String url) {
                pageLoaded = true;
                // Load time counts from the most recent instantiateItem call, and finishTime marks
                // the start of viewing for viewTime in sendViewStats.
                loadDuration = System.currentTimeMillis() - startTime;
                finishTime = System.currentTimeMillis();
                progressBar.setVisibility(View.GONE);
                // Runs a script that wraps the document's inner HTML in head tags and passes it to
                // the bridge's showHTML.
                webview.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onReceivedError(WebView view, String url, int errorCode) {
                progressBar.setVisibility(View.GONE);
                // Any error hides the web view. A connect failure shows the inline network notice,
                // three other codes show a banner, and the remaining codes show nothing.
                view.setVisibility(View.GONE);
                if (errorCode == WebViewClient.ERROR_CONNECT)
                    networkIssueText.setVisibility(View.VISIBLE);
                else if (errorCode == WebViewClient.ERROR_TIMEOUT)
                    messageView.show("Slow Connection", Toast.LENGTH_SHORT);
                else if (errorCode == WebViewClient.ERROR_HOST_LOOKUP)
                    messageView.show("Server or proxy hostname lookup failed", Toast.LENGTH_SHORT);
                else if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND)
                    messageView.show("File not found", Toast.LENGTH_SHORT);
            }

            @Override
            public void onLoadStarted() {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A null or empty url returns false so the web view handles it itself; every
                // non-empty url is handled here and returns true.
                if (!TextUtils.isEmpty(url)) {
                    // Dial links open the dialer with the number filled in and reload the current
                    // page instead of navigating.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        context.startActivity(intent);
                        view.reload();
                        return true;
                    } else {
                        if (url.startsWith("whatsapp://send")) {
                            PackageManager pm = context.getPackageManager();

                            // Only links carrying ?text= are shared. A messaging link without it,
                            // or one whose text fails to decode, falls through and is loaded in
                            // the web view.
                            if(url.contains("?text=")) {
                                try {
                                    // A missing target app throws NameNotFoundException, which
                                    // shows a toast and consumes the link.
                                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                                    // The split pattern is a regex (optional slash, then text=),
                                    // so for a link ending in send?text=Hi%20there the second
                                    // element is Hi%20there, which decodes to Hi there.
                                    String[] urlData = url.split("/?text=");
                                    String msg = urlData[1];
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(msg, "utf-8"));
                                    sendIntent.setType("text/plain");
                                    sendIntent.setPackage("com.whatsapp");
                                    context.startActivity(sendIntent);
                                    view.reload();
                                    return true;
                                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (PackageManager.NameNotFoundException e) {
                                    Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                                    return true;
                                }
                            }
                        } else if(url.contains("dialog") && url.contains("close")){
                            if (view.canGoBack())
                                view.goBackOrForward(-view.copyBackForwardList().getCurrentIndex());
                            return true;
                        }
                        else if (url.contains("plus.google.com")) {
                            shareToGooglePlus(url);
                            return true;
                        }
                    }
                    // Any other link loads in the same web view, which is made visible again in
                    // case an earlier error hid it.
                    view.setVisibility(View.VISIBLE);
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }
        };

        webView.setWebViewClient(webClient);
        // Tagging the layout with the client lets destroyItem find and release this page's client.
        layout.setTag(R.id.webview, webClient);

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);

                if (progress > 85) {
                    // fetch the page HTML once, using the zoom-controls flag as the marker
                    if(!view.getSettings().getBuiltInZoomControls()) {
                            view.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                            view.getSettings().setBuiltInZoomControls(true);
                        }


                }
            }

            // Stores the callback in a static field of SkillMapJobWebView and opens a chooser for
            // any openable file with request code 100; returning true tells the web view that the
            // callback will be answered later.
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {

                SkillMapJobWebView.filePathCallback = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 100);
                return true;
            }
        });

        webView.setOnScrollChangedCallback(new SkillMapWebView.OnScrollChangedCallback() {
            @Override
            public void onScrollChanged(int l, int t) {
                // With more than one page, the arrows show when the scaled content height minus
                // the scroll offset equals the view height. For example, content 1000 at scale 2.0
                // is 2000, and at scrollY 1400 with height 600 the result is 600, so they show;
                // any other offset hides them.
                if (jobs.size() > 1) {
                    // show the swipe arrows only once the page is scrolled to its bottom
                    if ((int) Math.floor(webView.getContentHeight() * webView.getScale()) - webView.getScrollY() == webView.getHeight()) {
                        // A web view hidden by a load error never shows the arrows.
                        if (webView.getVisibility() == View.VISIBLE)
                            animateArrows(true, swipeHint, position, leftArrow, rightArrow);
                    } else
                        animateArrows(false, swipeHint, position, leftArrow, rightArrow);
                }
            }
        });

        if (!TextUtils.isEmpty(optimizedLink))
            normalLink = optimizedLink;
        if (!normalLink.contains("http") && !normalLink.contains("https"))
            normalLink = "http://" + normalLink;
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Only link loads send the from_where header; inline HTML is loaded without it.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("from_where", "android_web_view");
        // Inline HTML is loaded with no base URL and about:blank as its history entry, so its
        // links are not fetched from the item's link.
        if(TextUtils.isEmpty(contentHtml))
            webView.loadUrl(normalLink, extraHeaders);
        else
            webView.loadDataWithBaseURL (null, contentHtml,"text/html", "utf-8","about:blank") ;
        // Names each page's web view by index, for example WebView2 for position 2.
        webView.setTag("WebView" + position);
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page and releases the client that instantiateItem stored in its tag; a view
        // without that tag is just removed.
        View view = (View) object;
        container.removeView(view);
        Object pageClient = view.getTag(R.id.webview);
        if(pageClient instanceof com.talvabex.web.PageLoadClient)
            ((com.talvabex.web.PageLoadClient) pageClient).release();
    }


    /**
     * Shares the url as plain text to the package named below. A missing package shows a
     * not-installed toast, and an installed but disabled one shows a disabled toast.
     */
    public void shareToGooglePlus(String url) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("com.google.android.apps.plus", PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code in catch block will be called
            boolean appStatus = context.getPackageManager().getApplicationInfo("com.google.android.apps.plus", 0).enabled;

            if (appStatus) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                sendIntent.setPackage("com.google.android.apps.plus");
                context.startActivity(sendIntent);
            } else {
                Toast.makeText(context, "Google + App is disabled", Toast.LENGTH_SHORT).show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, "Google + not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Showing acts only while the hint is GONE, so repeated scroll callbacks at the bottom do not
     * replay the animation or rebind the listeners; hiding always runs.
     */
    public void animateArrows(boolean show, RelativeLayout swipeHint, final int position, RelativeLayout leftArrow, RelativeLayout rightArrow){
        if(show){
            if(swipeHint.getVisibility() == View.GONE) {
                swipeHint.setVisibility(View.VISIBLE);
                ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(swipeHint);
                viewPropertyAnimatorCompat.scaleX(1.0F);
                viewPropertyAnimatorCompat.scaleY(1.0F);
                viewPropertyAnimatorCompat.start();
                // The right arrow shows only if a next page exists: with 3 jobs, position 1 gives
                // 3 >= 3 and shows it, while position 2 gives 3 >= 4 and hides it.
                if (jobs.size() >= position + 2)
                    rightArrow.setVisibility(View.VISIBLE);
                else
                    rightArrow.setVisibility(View.GONE);

                if (position == 0)
                    leftArrow.setVisibility(View.GONE);
                else
                    leftArrow.setVisibility(View.VISIBLE);

                // Both click handlers cast context to SkillMapJobWebView, so the adapter must be
                // built with that activity as its context. They move to the neighbouring page
                // index.
                leftArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context != null)
                            ((SkillMapJobWebView) context).setCurrentPage(position - 1);
                    }
                });

                rightArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SkillMapJobWebView) context).setCurrentPage(position + 1);
                    }
                });
            }
        }
        else {
            // Hiding resets the hint's scale to zero, which the show branch then animates back to
            // one.
            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(swipeHint);
            viewPropertyAnimatorCompat.scaleX(0.0F);
            viewPropertyAnimatorCompat.scaleY(0.0F);
            viewPropertyAnimatorCompat.start();
            swipeHint.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the inflated layouts themselves, so identity comparison is enough.
        return view == object;
    }


    /**
     * Example: started at 0 ms, loaded at 1200 ms and called at 5000 ms gives loadTime 1200,
     * viewTime 3800 and totalTime 5000. If the page never loaded, loadTime and viewTime stay 0
     * while totalTime is still 5000.
     */
    public void sendViewStats(){

        if(jobs.size()==1 && attachmentId != AppUtils.nullErrorCode){
            ApiRequester viewStatRequester = new ApiRequester(context);
            JSONObject viewStats = new JSONObject();
            try {
                long loadTime = 0;
                long viewTime = 0;
                if (pageLoaded) {
                    loadTime = loadDuration;
                    viewTime = System.currentTimeMillis() - finishTime;
                }
                viewStats.put("attachmentId", attachmentId);
                viewStats.put("loadTime", loadTime);
                viewStats.put("viewTime", viewTime);
                viewStats.put("totalTime", System.currentTimeMillis() - startTime);
            } catch (JSONException e) {
                // If building the JSON fails, the request is still queued with whatever fields
                // were already added.
                e.printStackTrace();
            }
            viewStatRequester.queueRequest(session.getLogAttachmentViewedUrl(), viewStats, false);
        }
    }

}
