/*
 * Wraps Volley POST requests for city details, search, config and generic form posts, all
 * reporting to the one ApiServiceCallback supplied at construction. Each public method calls
 * onStart and builds a StringRequest. Its headers come from AppUtils with the stored uid and its
 * form body from getParams. The method then sets caching and a retry policy and adds the request
 * to the shared queue, and the response later reaches onSuccess or onFailure. Because the callback
 * is shared, overlapping requests report to the same object, which cannot tell them apart.
 */
package com.talvabex.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talvabex.config.AppUtils;
import com.talvabex.helpers.ResponseDecoder;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.util.AppPreferences;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class ApiService {
    private Context context;
    private ApiUrls apiUrls;
    private ApiServiceCallback callback;

    public ApiService(Context context, ApiServiceCallback callback) {
        this.context = context;
        this.callback = callback;
        apiUrls = new ApiUrls(context);
    }

    public void fetchCityDetails(String cityId) {
        this.fetchDetails(cityId);
    }

    /**
     * Fetches the details for the given city id
     * @param cityId the city id to send
     */
    private void fetchDetails(final String cityId) {
        callback.onStart();
        // Posts to the state URL from ApiUrls, with the city id as the only body parameter.
        String url = apiUrls.getStateUrl();
        Request<String> newRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Exceptions thrown by the callback are printed and dropped here, so they never
                // trigger onFailure.
                try {
                    callback.onSuccess(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(error);

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // Built on each call, so the headers reflect the uid stored at send time.
                return AppUtils.buildRequestParams(context,AppPreferences.getUid(context.getApplicationContext()));
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as city_id; Volley form-encodes this map into the POST body.
                params.put("city_id",cityId);
                return params;
            }

        };
        newRequest.setShouldCache(false);
        // 10000 ms timeout and zero retries, so one slow response goes straight to onFailure; the
        // multiplier has no effect without a retry.
        newRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 0, 1f));
        RequestQueueManager.getInstance(context.getApplicationContext()).
                addToRequestQueue(newRequest);
    }

    /**
     * onStart fires synchronously inside each request method, before the request is queued;
     * onSuccess and onFailure arrive later from Volley.
     */
    public interface ApiServiceCallback {
        void onStart();

        void onFailure(Exception e);

        void onSuccess(String response);
    }

    /**
     * The caller supplies the URL. Unlike fetchDetails, an exception thrown by onSuccess is not
     * caught here.
     */
    public void search(String url, final String query) {
        callback.onStart();
        Request<String> newRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(response);
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.buildRequestParams(context,AppPreferences.getUid(context.getApplicationContext()));
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("query", query);
                // The uid is sent as a body field and is also passed to the header builder.
                params.put("uid", AppPreferences.getUid(context.getApplicationContext()));
                params.put("passkey", AppPreferences.getRegistrationSession(context));
                String qualification = AppPreferences.getUserQualification(context);
                // qualification is added only when the stored value is non-empty, so an empty
                // field is never sent.
                if(!qualification.equals("")) {
                    params.put("qualification", qualification);
                }
                return params;
            }
        };
        newRequest.setShouldCache(false);
        newRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000,
                0, 1f));
        RequestQueueManager.getInstance(context.getApplicationContext()).
                addToRequestQueue(newRequest);
    }

    /**
     * Sends walkinId and configType as walkinid and configType, together with the session passkey
     * and the app version.
     */
    public void postConfig(String url, final String walkinId, final String configType) {
        callback.onStart();
        Request<String> req = new StringRequest(Request.Method.POST,url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onSuccess(response);

                    }
                },
                new com.android.volley.Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        callback.onFailure(e);
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.buildRequestParams(context,AppPreferences.getUid(context.getApplicationContext()));
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("configType",configType);
                params.put("walkinid",walkinId);
                // passkey is the stored registration session, read when the body is built.
                params.put("passkey", AppPreferences.getRegistrationSession(context));
                //version code of app
                PackageInfo pinfo = null;
                try {
                    // versionCode is the integer build number of this package; for example, 42 is
                    // sent as "42".
                    pinfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                    params.put("app_ver",String.valueOf(pinfo.versionCode));
                } catch (PackageManager.NameNotFoundException e) {
                    // If the package lookup fails, app_ver is left out and the request still goes
                    // out.
                    e.printStackTrace();
                }
                return params;
            }
        };
        req.setShouldCache(false);
        req.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 0, 1f));
        RequestQueueManager.getInstance(context.getApplicationContext()).
                addToRequestQueue(req);
    }

    /**
     * Posts the caller's params and passes the response body through ResponseDecoder.decrypt
     * before the callback sees it.
     */
    public void fetchDecoded(String url, final Map<String, String> params) {
        callback.onStart();
        Request<String> newRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String raw) {
                String decoded;
                try {
                    // A decode failure is reported through onFailure and returns early, so
                    // onSuccess never receives raw, undecoded text.
                    decoded = ResponseDecoder.decrypt(raw);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(e);
                    return;
                }
                // Kept in a separate try so that an exception from the callback is only printed,
                // not reported as a decode failure.
                try {
                    callback.onSuccess(decoded);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(error);

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.buildRequestParams(context,AppPreferences.getUid(context.getApplicationContext()));
            }

            @Override
            protected Map<String, String> getParams() {
                // Returns the caller's map itself, so the body holds whatever the map contains
                // when Volley encodes it.
                return params;
            }

        };
        newRequest.setShouldCache(false);
        // Uses a shorter 5000 ms timeout than the other requests in this class, and no retries.
        newRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 0, 1f));
        RequestQueueManager.getInstance(context.getApplicationContext()).
                addToRequestQueue(newRequest);
    }

    /**
     * @param setCacheFlag cache the results of this request
     */
    public void requestWithCache(String url, final Map<String,String> params, boolean setCacheFlag) {
        // Same as postRequest, except that the caller chooses caching and exceptions from the
        // callback are swallowed.
        callback.onStart();
        Request<String> newRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    callback.onSuccess(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(error);

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.buildRequestParams(context,AppPreferences.getUid(context.getApplicationContext()));
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

        };
        // Only this method lets Volley's cache store or serve the response; every other request
        // here turns caching off.
        newRequest.setShouldCache(setCacheFlag);
        newRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 0, 1f));
        RequestQueueManager.getInstance(context.getApplicationContext()).
                addToRequestQueue(newRequest);
    }

    /**
     * Plain POST of the caller's params with no caching, a 10000 ms timeout and no retries; the
     * raw response goes to onSuccess.
     */
    public void postRequest(String url, final Map<String,String> params) {
        callback.onStart();
        Request<String> newRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(response);
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(error);

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.buildRequestParams(context,AppPreferences.getUid(context.getApplicationContext()));
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

        };
        newRequest.setShouldCache(false);
        newRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 0, 1f));
        RequestQueueManager.getInstance(context.getApplicationContext()).
                addToRequestQueue(newRequest);
    }

}
