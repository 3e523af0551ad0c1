package com.talvabex.request;

import android.content.Context;

import d.a.a.n;
import d.a.a.o;
import d.a.a.w.q;

public class RequestQueueManager {
        private static RequestQueueManager instance;
        private o requestQueue;
        private static Context appContext;

        private RequestQueueManager(Context context){
            appContext = context;
            requestQueue = getRequestQueue();
        }

        public static RequestQueueManager getInstance(Context context){
            if (instance == null){
                synchronized (RequestQueueManager.class){
                    if (instance == null){
                        instance = new RequestQueueManager(context);
                    }
                }
            }
            return instance;
        }

    public o getRequestQueue() {
        if (requestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = q.a(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(n<T> req) {
        getRequestQueue().a(req);
    }
    }
