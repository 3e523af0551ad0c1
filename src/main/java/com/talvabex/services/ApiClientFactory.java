package com.talvabex.services;

import android.content.Context;

import com.talvabex.network.ApiUrls;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Builds the Retrofit services on the app's server address (remote config, through ApiUrls).
 */
public class ApiClientFactory {

    private Retrofit retrofit;

    public ApiClientFactory(Context context) {
        retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.getBaseUrl())
                .client(new OkHttpClient())
                .build();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
