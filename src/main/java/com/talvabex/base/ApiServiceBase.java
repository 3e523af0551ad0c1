package com.talvabex.base;

import android.app.Service;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.request.RequestQueueManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the background services that talk to the server: sends form, plain and batch (JSON)
 * requests and reports each request's start/end and its result through the callbacks.
 */
public abstract class ApiServiceBase extends Service {

    public abstract void onResponse(Object response, String url);

    public abstract void onRequestError(Exception e, String url, Map<String, JSONObject> data);

    public abstract void onFailure(Exception e, String url);

    public abstract void onRequestStatusChanged(boolean started, String url);

    public abstract void onDataReceived(String data, String url);

    public void sendRequest(final String url, final Map<String, String> params, final Map<String, String> headers) {
        send(Request.Method.POST, url, params, headers);
    }

    public void sendSimpleRequest(final String url, final Map<String, String> headers) {
        send(Request.Method.GET, url, null, headers);
    }

    private void send(int method, final String url, final Map<String, String> params, final Map<String, String> headers) {
        onRequestStatusChanged(true, url);
        StringRequest request = new StringRequest(method, url, response -> {
            onResponse(response, url);
            onRequestStatusChanged(false, url);
        }, error -> {
            onFailure(error, url);
            onRequestStatusChanged(false, url);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        addToQueue(request);
    }

    public void sendBatchRequest(final String url, final Map<String, JSONObject> data, final Map<String, String> headers) {
        onRequestStatusChanged(true, url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(data), response -> {
            onResponse(response, url);
            onRequestStatusChanged(false, url);
        }, error -> {
            onRequestError(error, url, data);
            onRequestStatusChanged(false, url);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };
        addToQueue(request);
    }

    private void addToQueue(Request<?> request) {
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Hands a response on as text to onDataReceived.
     */
    public void dispatchResponse(Object response, String url) {
        onDataReceived(CommonUtils.toNonEmptyString(response), url);
    }

    public JSONObject getConfigJson(Context context) {
        return AppUtils.getStoredJson(context);
    }

    public String getAppVersion() {
        return AppUtils.getAppVersion(this);
    }

    public String[] splitToArray(String values) {
        return values.split(CommonUtils.COMMA);
    }
}
