/*
 * Gives fragments Volley request helpers that go through the shared RequestQueueManager queue with
 * Volley caching off and a single 10 second attempt. Results come back through the abstract
 * onRequestSuccess and onRequestError, and every helper except fetchData brackets the call with
 * the abstract showProgress. The two cache variants save each non-empty reply in AppPreferences
 * and, when asked, replay that saved text to onRequestSuccess if a later request fails.
 * parsePayloadAndNotify is an optional second step that unwraps an "ok" reply's payload for
 * onDataReceived. onCreate must run before trackScreen, since onCreate fetches the tracker.
 */
package com.talvabex.fragments2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talvabex.SkillMapApplication;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.network.ApiUrls;
import com.talvabex.network.CharsetRequest;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.util.AppPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Base class for all fragments which are needed to fetch and process data
 * All such fragments should extend this class
 *
 */
public abstract class NetworkFragment extends Fragment {

    public ApiUrls session;
    /**
     * Set in onCreate only while the fragment has an activity; trackScreen dereferences it
     * directly, so it may only be called after that point.
     */
    private Tracker analyticsTracker;

    /**
     * A fresh policy is made for each request, since Volley's DefaultRetryPolicy keeps its own
     * current timeout and retry count: a 10000 ms timeout and 0 retries.
     */
    private DefaultRetryPolicy defaultRetyPolicy() {
        return new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * Entries that Integer.parseInt rejects are skipped rather than failing the whole list; for
     * {"3", "x", " 7", "12"} the result is [3, 12], because the leading space makes " 7" invalid
     * too.
     */
    public List<Integer> parseIntArray(String[] datas) {
        List<String> listOfSuggestions = new ArrayList<>(Arrays.asList(datas));

        List<Integer> suggestionList = new ArrayList<>();
        for (String number : listOfSuggestions) {
            try {
                suggestionList.add(Integer.parseInt(number));
            } catch (NumberFormatException e) {
                continue;
            }
        }
        return suggestionList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 triggers the check; every code, including 1, is still passed on to
        // super.
        if (requestCode == 1) {
            // The result of this check is not used
            ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_PHONE_STATE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public abstract void onRequestError(VolleyError error, String url);

    /**
     * Empty by default, so parsePayloadAndNotify has no visible effect unless a subclass overrides
     * this.
     */
    public void onDataReceived(Object data, String url) {

    }

    /**
     * data only selects the payload type: a JSONObject reads payload as an object, a JSONArray
     * reads it as an array, and anything else, including null, returns without a callback.
     */
    public void parsePayloadAndNotify(String response, Object data, String url) {
        if (!TextUtils.isEmpty(response)) {

            // Here we have successful response from server
            // Lets parse it in JSONObject

            try {
                JSONObject responseJSONObject = new JSONObject(response);

                // A missing type reads as an empty string, so only replies whose type is "ok" in
                // any letter case reach onDataReceived; every other reply is dropped silently.
                if (responseJSONObject.optString("type").
                        equalsIgnoreCase("ok")) {
                    Object payloadObject = null;

                    if (data instanceof JSONObject) {
                        // optJSONObject gives null when payload is absent or is not an object, and
                        // that null is still passed on to onDataReceived.
                        payloadObject = responseJSONObject.
                                optJSONObject("payload");
                    } else if (data instanceof JSONArray) {
                        payloadObject = responseJSONObject.
                                optJSONArray("payload");
                    } else return;
                    onDataReceived(payloadObject,url);
                }


            } catch (Exception ex) {
                // Catches invalid JSON and also any exception thrown by onDataReceived itself,
                // reporting both through onRequestError with the url.
                onRequestError(new VolleyError(ex), url);
            }
        }
    }

    public abstract void onRequestSuccess(String response, String url);

    /**
     * Never calls showProgress, and an empty body calls neither onRequestSuccess nor
     * onRequestError, so the caller hears nothing back.
     */
    public void fetchData(final String url, final Map<String, String> params) {
        final Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            onRequestSuccess(response, url);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onRequestError(error, url);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.buildRequestParams(getActivity(),
                        AppPreferences.getUid(getActivity()));
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(defaultRetyPolicy());
        RequestQueueManager.getInstance(getActivity().getApplicationContext())
                .addToRequestQueue(stringRequest);
    }


    /**
     * With fetchFromCacheOnFailure false, this behaves like fetchData plus the progress indicator
     * and the saving of each non-empty reply.
     */
    public void fetchDataWithCache(final String url, final Map<String, String> params, final boolean fetchFromCacheOnFailure) {

        showProgress(true);
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showProgress(false);
                        if (!TextUtils.isEmpty(response)) {
                            // getActivity() is null once the fragment is detached, so the reply is
                            // saved only while the fragment is added, but onRequestSuccess is
                            // called either way.
                            if (isAdded()) {
                                // The key is the url alone, so calls to one url with different
                                // params share a single entry, and a failure may replay the reply
                                // of another call.
                                AppPreferences.savePreferenceString(getActivity(), url, response);
                            }
                            onRequestSuccess(response, url);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                if (fetchFromCacheOnFailure) {
                    // A detached fragment gets no callback at all, not even onRequestError.
                    if (!isAdded()) {
                        return;
                    }
                    // Try to fetch last data fetched from that url
                    String savedData = AppPreferences.getPreferenceText(getActivity(), url);
                    if (!savedData.isEmpty()) {
                        onRequestSuccess(savedData, url);
                        return;
                    }
                }
                // Reached when the cache flag is off or the cached text is empty, and passes on
                // the original Volley error.
                onRequestError(error, url);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.buildRequestParams(getActivity(),
                        AppPreferences.getUid(getActivity()));
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(defaultRetyPolicy());
        RequestQueueManager.getInstance(getActivity().getApplicationContext())
                .addToRequestQueue(stringRequest);
    }

    public void postJsonMapWithCache(final String url, final Map<String, JSONObject> params, final boolean fetchFromCacheOnFailure, final int userPositionIndex) {

        showProgress(true);
        // The map becomes a JSON object body with each key holding its JSONObject value, and
        // JsonObjectRequest parses the reply as a JSONObject.
        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        showProgress(false);
                        // A reply that CommonUtils.isJsonEmpty reports as empty is neither cached
                        // nor delivered.
                        if (!CommonUtils.isJsonEmpty(response)) {
                            if (isAdded()) {
                                // userPositionIndex is appended to the url to form the key, so one
                                // url keeps a separate entry per index: a url ending in /list with
                                // index 2 is stored under a key ending in /list2.
                                AppPreferences.savePreferenceString(getActivity(), url + userPositionIndex, response.toString());
                            }
                            // Handed on in string form, so the same onRequestSuccess(String,
                            // String) handler serves every helper.
                            onRequestSuccess(response.toString(), url);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                if (fetchFromCacheOnFailure) {
                    if (!isAdded()) {
                        return;
                    }
                    // Try to fetch last data fetched from that url
                    String savedData = AppPreferences.getPreferenceText(getActivity(), url + userPositionIndex);
                    if (!savedData.isEmpty()) {
                        onRequestSuccess(savedData, url);
                        return;
                    }
                }
                onRequestError(error, url);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.buildRequestParams(getActivity(),
                        AppPreferences.getUid(getActivity()));
            }
        };
        jsonRequest.setShouldCache(false);
        jsonRequest.setRetryPolicy(defaultRetyPolicy());
        RequestQueueManager.getInstance(getActivity().getApplicationContext())
                .addToRequestQueue(jsonRequest);
    }

    public void postJsonObject( final String url, JSONObject jsonObject) {

        showProgress(true);
        // CharsetRequest sends the JSONObject as the body and yields a String reply; any reply,
        // including an empty one, goes to onRequestSuccess.
        Request<String> stringRequest = new CharsetRequest<JSONObject, String>(Request.Method.POST, url, jsonObject,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showProgress(false);
                        onRequestSuccess(response, url);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                onRequestError(error, url);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.buildRequestParams(getActivity(),
                        AppPreferences.getUid(getActivity()));
            }
        };
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(defaultRetyPolicy());
        RequestQueueManager.getInstance(getActivity().getApplicationContext())
                .addToRequestQueue(stringRequest);
    }

    /**
     * Returns a non-null object in every case: a new empty one when nothing is stored, when the
     * stored text fails to parse, or when CommonUtils.isJsonEmpty judges the parsed object empty.
     */
    public JSONObject loadCachedJson(Context applicationContext) {
        JSONObject cachedFunctionalities = new JSONObject();
        String functionalitiesString = AppPreferences.getFunctionalitiesData(applicationContext);
        if (!TextUtils.isEmpty(functionalitiesString)) {
            try {
                cachedFunctionalities = new JSONObject(functionalitiesString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (CommonUtils.isJsonEmpty(cachedFunctionalities)) {
                cachedFunctionalities = new JSONObject();
            }
        }

        return cachedFunctionalities;
    }

    public abstract void showProgress(boolean show);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Session class instance
        session = new ApiUrls(getActivity());

        // Obtain the shared Tracker instance.
        if(getActivity()!=null) {
            // The cast requires the host's Application to be a SkillMapApplication; the tracker is
            // fetched only when an activity is attached.
            SkillMapApplication application = (SkillMapApplication) getActivity().getApplication();
            analyticsTracker = application.getTracker();
        }

    }

    /**
     * Split by a delimiter given in Common Utils
     *
     * @param value String
     * @return String []
     */
    public String[] splitByDelimiter(final String value) {
        // String.split treats CommonUtils.COMMA as a regular expression and drops trailing empty
        // pieces; a null value throws NullPointerException.
        return value.split(CommonUtils.COMMA);
    }


    public void trackScreen(final String screenName) {
        analyticsTracker.setScreenName(screenName);
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void fetchRawData( final String url) {

        showProgress(true);
        // A GET with no body, and because the anonymous subclass overrides nothing, no AppUtils
        // headers are added, unlike in the POST helpers.
        Request<String> stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showProgress(false);
                        onRequestSuccess(response, url);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                onRequestError(error, url);
            }
        }) {
        };
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(defaultRetyPolicy());
        RequestQueueManager.getInstance(getActivity().getApplicationContext())
                .addToRequestQueue(stringRequest);
    }

    /**
     * Below Android M permissions are granted at install time, so the result is true; from M on it
     * is true only while WRITE_CONTACTS is currently granted.
     */
    public boolean hasContactsPermission() {
        boolean haspermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            haspermission = true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            haspermission = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            haspermission = false;
        }
        return haspermission;
    }

    public boolean isPermissionOptional() {
        // Returns true here; a subclass can override it to return a different answer.
        return true;
    }
}
