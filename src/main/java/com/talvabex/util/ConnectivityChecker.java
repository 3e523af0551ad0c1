/*
 * Reports whether the device currently has a usable network, using the context given at
 * construction.
 */
package com.talvabex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Check internet connectivity
 */

public class ConnectivityChecker {
    private Context context;

    public ConnectivityChecker(Context context) {
        this.context = context;
    }

    public boolean isOnline() {
        boolean state = false;
        if (this.context != null) {
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                // Needs an active network that is both available and connected; a null context,
                // manager or active network yields false.
                state = info != null && info.isAvailable() && info.isConnected();
            }
        }
        return state;
    }
}
