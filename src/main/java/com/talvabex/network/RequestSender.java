package com.talvabex.network;

import android.content.Context;

import com.talvabex.listeners.ErrorListener;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.util.BodyRequest;

import d.a.a.n;
import d.a.a.p;
import d.a.a.u;
import d.a.a.w.m;

import java.util.Map;

import org.json.JSONObject;

public class RequestSender<T> {

    private ErrorListener listener;
    private Context context;

    public RequestSender(ErrorListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    private d.a.a.e_2 createRetryPolicy() {
        return new d.a.a.e_2(10 * 1000, 0, 1f);
    }

    public void sendRequest(final String url, T body, final Map<String, String> params) {
        this.listener.onSuccess(url);
        n<Object> stringRequest = new BodyRequest<T>(1, url, body,
                new p.b_2<Object>() {
                    @Override
                    public void a(Object o) {
                        listener.onResult(o, url);
                    }
                }, new p.a_2() {
            @Override
            public void a(u volleyError) {
                listener.onError(volleyError, url);
            }
        }) {
            @Override
            public Map<String, String> o() throws d.a.a.a_2 {
                return params;
            }
        };
        stringRequest.b(false);
        stringRequest.a(createRetryPolicy());
        RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public void sendGet(final String url, final Map<String, String> params) {
        this.listener.onSuccess(url);
        n<String> stringRequest = new d.a.a.w.p(0, url,
                new p.b_2<String>() {
                    @Override
                    public void a(String s) {
                        listener.onResult(s, url);
                    }
                }, new p.a_2() {
            @Override
            public void a(u volleyError) {
                listener.onError(volleyError, url);
            }
        }) {
            @Override
            public Map<String, String> o() throws d.a.a.a_2 {
                return params;
            }
        };
        stringRequest.b(false);
        stringRequest.a(createRetryPolicy());
        RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public void sendPost(final String url, final Map<String, String> bodyParams, final Map<String, String> params) {
        this.listener.onSuccess(url);
        n<String> stringRequest = new d.a.a.w.p(1, url,
                new p.b_2<String>() {
                    @Override
                    public void a(String s) {
                        listener.onResult(s, url);
                    }
                }, new p.a_2() {
            @Override
            public void a(u volleyError) {
                listener.onError(volleyError, url);
            }
        }) {
            @Override
            protected Map<String, String> q() {
                return bodyParams;
            }

            @Override
            public Map<String, String> o() throws d.a.a.a_2 {
                return params;
            }
        };
        stringRequest.b(false);
        stringRequest.a(createRetryPolicy());
        RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public void sendJsonPost(final String url, final Map<String, JSONObject> bodyParams, final Map<String, String> params) {
        n<JSONObject> stringRequest = new m(1, url, new JSONObject(bodyParams),
                new p.b_2<JSONObject>() {
                    @Override
                    public void a(JSONObject s) {
                        listener.onResult(s, url);
                    }
                }, new p.a_2() {
            @Override
            public void a(u volleyError) {
                listener.onErrorWithData(volleyError, url, bodyParams);
            }
        }) {
            @Override
            public Map<String, String> o() throws d.a.a.a_2 {
                return params;
            }
        };
        stringRequest.b(false);
        stringRequest.a(new d.a.a.e_2(5000, 1, 1f));
        RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(stringRequest);
    }
}
