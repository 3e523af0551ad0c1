// Stand-in for the Facebook SDK core (com.facebook.android:facebook-core 5.0.0 is served, but it is built on the
// pre-AndroidX support library, which this build does not have, so it cannot run here): keeps the application id
// and the application context that AppLinkData needs.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile String applicationId;
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static synchronized void sdkInitialize(Context context) {
        if (applicationId == null) {
            throw new FacebookException("A valid Facebook app id must be set before the SDK is initialized.");
        }
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
