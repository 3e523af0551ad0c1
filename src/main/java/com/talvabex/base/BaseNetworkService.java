package com.talvabex.base;

import android.app.Service;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvabex.network.ApiUrls;
import com.talvabex.request.RequestQueueManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the services that push JSON to the server: the result of each push comes back through
 * onPushSucceeded / onPushFailed with the URL it went to.
 */
public abstract class BaseNetworkService extends Service {

    public ApiUrls urls;

    public abstract void onRequestSucceeded(boolean isSubscription, String url);

    public abstract void onRequestFailed(Exception error, String url, Map<String, JSONObject> failedData);

    public abstract void onPushSucceeded(Object response, String url);

    public abstract void onPushFailed(Exception error, String url);

    @Override
    public void onCreate() {
        super.onCreate();
        urls = new ApiUrls(this);
    }

    public void postJson(final String url, JSONObject body, final HashMap<String, String> headers) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                response -> onPushSucceeded(response, url), error -> onPushFailed(error, url)) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(request);
    }
}
