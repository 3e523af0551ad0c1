/*
 * Sends form-encoded POST requests through the shared Volley queue and reports each one to a
 * single ApiClientCallback: onRequestStarted before queueing, then onSuccess or onFailure. Headers
 * come from AppUtils using the stored uid. A successful response from the all-states URL is also
 * saved to preferences.
 */
package com.talvabex.network;

import android.content.Context;

import com.talvabex.config.AppUtils;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.util.AppPreferences;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class ApiClient {
    private Context context;
    private ApiUrls apiUrls;
    private ApiClientCallback callback;

    public ApiClient(Context context, ApiClientCallback callback) {
        this.context = context;
        this.callback = callback;
        apiUrls = new ApiUrls(context);
    }


    public interface ApiClientCallback {
        void onRequestStarted();

        void onFailure(Exception e);

        void onSuccess(String response);
    }

    public interface ApiClientMarker {

    }

    public void postWithParams(String url, final Map<String,String> params) {
        callback.onRequestStarted();
        Request<String> req = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(response);
                // Runs after the callback, so if onSuccess throws, the state data is not saved.
                // The URL comparison ignores case.
                if (url.equalsIgnoreCase(apiUrls.getAllStatesUrl())) {
                    AppPreferences.setStateData(context, response);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                // Volley calls this when it performs the request, so the uid is read at send time
                // rather than when the request is queued.
                return AppUtils.buildRequestParams(context, AppPreferences.getUid(context.getApplicationContext()));
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // First timeout is 5000 ms, with one retry and multiplier 1. Volley grows the timeout by
        // itself on retry, so the retry waits up to 10000 ms.
        req.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 1, 1f));
        req.setShouldCache(false);
        RequestQueueManager.getInstance(context.getApplicationContext()).
                addToRequestQueue(req);
    }

}
