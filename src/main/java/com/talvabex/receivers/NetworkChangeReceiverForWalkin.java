/*
 * Reacts to a connectivity broadcast by starting background sync whenever the device is online. It
 * sends a local "internet_active" broadcast for in-app listeners and starts
 * GetDataInBackgroundService with a send flag. It then reads the local stores for a pending chat
 * entry, an unsolved test and unsent answers, and finally starts the stats upload service. Nothing
 * happens while the device is offline.
 */
package com.talvabex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvabex.GetDataInBackgroundService;
import com.talvabex.config.CommonUtils;
import com.talvabex.database.QuestionApplyDatabase;
import com.talvabex.database.QuestionDatabase;
import com.talvabex.database.UserActionsCache;
import com.talvabex.model.CategoryAnswers;
import com.talvabex.model.ChatMessage;
import com.talvabex.services.ServiceClassSendDataInBackgroundForStats;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Network Change Receiver For walkin receiver
 */

public class NetworkChangeReceiverForWalkin extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        intent.getAction();
        if (isNetworkConnected(context)) {

            Intent internetActiveIntent = new Intent();
            internetActiveIntent.setAction("internet_active");

            // LocalBroadcastManager keeps this notice inside the app process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(internetActiveIntent);
            startDataService(context);

            ChatMessage chatMessage = null;


            UserActionsCache userActionsCache = new UserActionsCache(context);
            QuestionApplyDatabase questionApplyDatabase = new QuestionApplyDatabase(context);
            QuestionDatabase questionDatabase = new QuestionDatabase(context);
            // These reads only decide which branch builds the service intent below; testId is used
            // only for logging.
            chatMessage = userActionsCache.getNextUnusedEntry();
            int testId = questionApplyDatabase.getFirstUnsolvedTestId();
            CategoryAnswers categoryAnswers = questionDatabase.getUnsolvedAnswer();
            boolean arrayIsNotEmpty = false;
            JSONArray jsonArray = null;
            // An answer set counts as pending only when its answers string is non-empty and parses
            // into a non-empty JSON array; a parse error leaves jsonArray null before the
            // emptiness check.
            if (categoryAnswers != null) {
                String answersStringToSend = categoryAnswers.getAnswers();
                if (!TextUtils.isEmpty(answersStringToSend)) {
                    try {
                        jsonArray = new JSONArray(answersStringToSend);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    arrayIsNotEmpty = !CommonUtils.isArrayEmpty(jsonArray) ? true : false;
                }
            }
            Log.d("Checking test id", "Test id is:- " + testId);

            Intent serviceIntent;
            // All three branches build the same intent, so the stats service starts on every
            // connected broadcast whether or not anything was found pending.
            if(chatMessage != null){
                serviceIntent = new Intent(context, ServiceClassSendDataInBackgroundForStats.class);
            } else if(arrayIsNotEmpty){
                serviceIntent = new Intent(context, ServiceClassSendDataInBackgroundForStats.class);
            } else {
                serviceIntent = new Intent(context, ServiceClassSendDataInBackgroundForStats.class);
            }

            context.startService(serviceIntent);

        }
    }

    private void startDataService(Context context) {
        Intent serviceIntent = new Intent(context, GetDataInBackgroundService.class);
        // The data service always gets intent_send_data set to true from here, and it is started
        // before the pending-data checks run.
        serviceIntent.putExtra("intent_send_data", Boolean.TRUE);
        context.startService(serviceIntent);
    }

    /**
     * Method for checking network connection of device
     * @param context context of the activity
     * @return true for connected network and false for not connected
     */
    private boolean isNetworkConnected(final Context context) {
        // Returns false when no ConnectivityManager is available or there is no active network. It
        // returns true only when the active network reports isConnected, not merely connecting.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isConnected = true;
            }
        }
        return isConnected;
    }
}
