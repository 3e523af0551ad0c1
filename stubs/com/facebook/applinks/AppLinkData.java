// Stand-in for Facebook's deferred app link (com.facebook.android:facebook-applinks; see com.facebook.FacebookSdk):
// there is no Facebook backend to ask for the link an install came from, so the fetch answers, on a background
// thread as the real one does, that there is none (null).
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        if (context == null || completionHandler == null) {
            throw new IllegalArgumentException("context and completionHandler must not be null");
        }
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(null);
            }
        }, "deferred-app-link").start();
    }
}
