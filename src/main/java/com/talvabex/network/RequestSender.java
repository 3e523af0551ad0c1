/*
 * Sends four kinds of requests through the shared Volley queue: POST with an object body, GET,
 * form POST and JSON POST. Each uses headers the caller supplies and has caching turned off, and
 * outcomes go to one ErrorListener keyed by URL. The first three call onSuccess(url) before the
 * request is queued, so that call marks the start of a request rather than a reply; replies go to
 * onResult and failures to onError. sendJsonPost skips onSuccess and reports failures through
 * onErrorWithData with its body map.
 */
package com.talvabex.network;

import android.content.Context;

import com.talvabex.listeners.ErrorListener;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.util.BodyRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

public class RequestSender<T> {

    private ErrorListener listener;
    private Context context;

    public RequestSender(ErrorListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    private com.android.volley.DefaultRetryPolicy createRetryPolicy() {
        // 10 second timeout, zero retries and a multiplier of 1, shared by the first three send
        // methods, so each of their requests is tried once.
        return new com.android.volley.DefaultRetryPolicy(10 * 1000, 0, 1f);
    }

    /**
     * The typed body is handed to BodyRequest for encoding, and the caller's header map is
     * returned exactly as passed.
     */
    public void sendRequest(final String url, T body, final Map<String, String> headers) {
        // Called synchronously before queueing, so the listener hears about the request even if it
        // later fails.
        this.listener.onSuccess(url);
        Request<Object> request = new BodyRequest<T>(Request.Method.POST, url, body,
                new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        listener.onResult(response, url);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onError(volleyError, url);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                return headers;
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(createRetryPolicy());
        RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(request);
    }

    public void sendGet(final String url, final Map<String, String> headers) {
        this.listener.onSuccess(url);
        Request<String> stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onResult(response, url);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onError(volleyError, url);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                return headers;
            }
        };
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(createRetryPolicy());
        RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * StringRequest's default getBody form-encodes the map returned by getParams, so bodyParams
     * becomes the request body.
     */
    public void sendPost(final String url, final Map<String, String> bodyParams, final Map<String, String> headers) {
        this.listener.onSuccess(url);
        Request<String> stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onResult(response, url);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onError(volleyError, url);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return bodyParams;
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                return headers;
            }
        };
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(createRetryPolicy());
        RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public void sendJsonPost(final String url, final Map<String, JSONObject> bodyParams, final Map<String, String> headers) {
        // Each entry of bodyParams becomes a nested JSON object under its key in the request body.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(bodyParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onResult(response, url);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The original body map is passed back with the failure, so the listener can tell
                // which payload failed.
                listener.onErrorWithData(volleyError, url, bodyParams);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                return headers;
            }
        };
        request.setShouldCache(false);
        // 5 second timeout with one retry, so the request is tried at most twice, unlike the
        // single try of the other methods.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 1, 1f));
        RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(request);
    }
}
