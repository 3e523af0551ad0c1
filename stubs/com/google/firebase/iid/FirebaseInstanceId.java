// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid, not served): makes this app
// install's instance id and token once (random) and keeps them in the app's shared preferences, as the
// real client keeps them across starts.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.android.gms.appid";

    private static FirebaseInstanceId instance;

    private final FirebaseApp app;
    private final SecureRandom random = new SecureRandom();

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String id;
        final String token;
        synchronized (this) {
            if (!prefs.contains("|S|id")) {
                String newId = randomString(16);
                prefs.edit().putString("|S|id", newId)
                        .putString("|T|token", newId + ":" + randomString(105)).apply();
            }
            id = prefs.getString("|S|id", null);
            token = prefs.getString("|T|token", null);
        }
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private String randomString(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
