/*
 * On any broadcast that carries an action, starts ChatMessageService with an "update" check. It
 * uses the same gate as NetworkReceiver: language "en", a registered user, and a positive uid
 * parsed from preferences. No network state is checked here.
 */
package com.talvabex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvabex.services.ChatMessageService;
import com.talvabex.util.AppPreferences;

public class RestartReceiver extends BroadcastReceiver {

    private final static String TAG = RestartReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        if (intent.getAction() != null) {
            startChatService(context);
            Log.i(TAG, "onReceive hit");
        } else {
            Log.e(TAG, "ERROR in onReceive");
        }

    }

    private void startChatService(Context context){
        // A non-numeric stored uid makes Integer.valueOf throw before the gate is evaluated.
        int uid = Integer.valueOf(AppPreferences.getUid(context));
        String lang = AppPreferences.getLanguageOrDefault(context, "locale");

        if(lang.equalsIgnoreCase("en") && AppPreferences.getIsRegistered(context) && uid > 0){
            Intent msgService = new Intent(context, ChatMessageService.class);
            msgService.putExtra("update_check", "update");
            context.startService(msgService);
        }
    }
}
