package com.talvabex.network;

import android.content.Context;

import com.talvabex.config.AppUtils;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.util.AppPreferences;

import d.a.a.n;
import d.a.a.u;
import d.a.a.w.p;

import java.util.Map;

public class ApiClient {
    private Context context;
    private ApiUrls settings;
    private ApiClientCallback callback;

    public ApiClient(Context context, ApiClientCallback callback) {
        this.context = context;
        this.callback = callback;
        settings = new ApiUrls(context);
    }


    public interface ApiClientCallback {
        void onStart();

        void onFailure(Exception e);

        void onSuccess(String response);
    }

    public interface ApiClientMarker {

    }

    public void postWithParams(String url, final Map<String,String> params) {
        callback.onStart();
        n<String> req = new p(1, url, new d.a.a.p.b_2<String>() {
            @Override
            public void a(String response) {
                callback.onSuccess(response);
                if (url.equalsIgnoreCase(settings.getAllStatesUrl())) {
                    AppPreferences.setStateData(context, response);
                }
            }
        }, new d.a.a.p.a_2() {
            @Override
            public void a(u error) {
                callback.onFailure(error);
            }
        }) {
            @Override
            public Map<String, String> o() throws d.a.a.a_2 {
                return AppUtils.buildRequestParams(context, AppPreferences.getUid(context.getApplicationContext()));
            }

            @Override
            protected Map<String, String> q() {
                return params;
            }
        };
        req.a(new d.a.a.e_2(5000, 1, 1f));
        req.b(false);
        RequestQueueManager.getInstance(context.getApplicationContext()).
                addToRequestQueue(req);
    }

}
