package com.talvabex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talvabex.network.ApiService;
import com.talvabex.network.ApiUrls;
import com.talvabex.util.AppPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Background work started by the screens. With "intent_to_get_user_data_config" or
 * "intent_to_must_get_user_data_config" it fetches the registration form config and stores it
 * as the user detail data (the one UserInfoScreen reads); otherwise it stops.
 */
public class ServiceClassSendDataInBackgroundForStats extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && (intent.hasExtra("intent_to_get_user_data_config")
                || intent.hasExtra("intent_to_must_get_user_data_config"))) {
            Map<String, String> params = new HashMap<>();
            params.put("type", "reg");
            new ApiService(this, new ApiService.ApiServiceCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(Exception e) {
                    stopSelf(startId);
                }

                @Override
                public void onSuccess(String response) {
                    AppPreferences.setUserDetailData(ServiceClassSendDataInBackgroundForStats.this, response);
                    stopSelf(startId);
                }
            }).postRequest(new ApiUrls(this).getUserConfigurationUrl(), params);
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
