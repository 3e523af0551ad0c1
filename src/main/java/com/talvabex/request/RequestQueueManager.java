/*
 * Holds one process-wide Volley RequestQueue. getInstance creates the manager lazily with
 * double-checked locking, and addToRequestQueue hands requests to the queue built from the
 * application context.
 */
package com.talvabex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueManager {
        /**
         * Declared volatile so that the double-checked locking in getInstance publishes a fully
         * built instance to other threads.
         */
        private static volatile RequestQueueManager instance;
        private RequestQueue requestQueue;
        /**
         * Static and set only from the first caller's context; contexts passed to later
         * getInstance calls are ignored.
         */
        private static Context appContext;

        private RequestQueueManager(Context context){
            appContext = context.getApplicationContext();
            // getRequestQueue creates the Volley queue here, so the queue exists as soon as the
            // manager does.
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

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
    }
