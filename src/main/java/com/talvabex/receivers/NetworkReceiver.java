/*
 * When a broadcast carrying an action arrives and the active network is connected or connecting,
 * this starts ChatMessageService with an "update" check. It does so only for registered users
 * whose language is English and whose stored uid is positive.
 */
package com.talvabex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.talvabex.services.ChatMessageService;
import com.talvabex.util.AppPreferences;

public class NetworkReceiver extends BroadcastReceiver {
    private final static String TAG = NetworkReceiver.class.getSimpleName();
    /**
     * This is an instance field, so if no ConnectivityManager is returned it keeps any value set
     * by an earlier receive on this object.
     */
    private NetworkInfo networkInfo;

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        if (intent.getAction() != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm != null){
                networkInfo = cm.getActiveNetworkInfo();
            }
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                startChatUpdateIfOnline(context);
            }
        } else {
            Log.e(TAG, "ERROR in onReceive");
        }

    }

    private void startChatUpdateIfOnline(Context context){
        // Integer.valueOf throws NumberFormatException if the stored uid is not numeric, so the
        // preference must hold digits.
        int uid = Integer.valueOf(AppPreferences.getUid(context));
        String lang = AppPreferences.getLanguageOrDefault(context, "locale");

        if(lang.equalsIgnoreCase("en") && AppPreferences.getIsRegistered(context) && uid > 0){
            Intent msgService = new Intent(context, ChatMessageService.class);
            msgService.putExtra("update_check", "update");
            context.startService(msgService);
        }
    }
}
