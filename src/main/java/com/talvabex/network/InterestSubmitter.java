/*
 * Sends a user's interest or bookmark action on a walkin to the server and records its sync state
 * in a local database. sendInterestRequest first writes non-bookmark actions to
 * InterestedActionsDb, then queues a single-attempt POST on the shared Volley queue. Only an "ok"
 * reply marks the local record as reflected or bookmark-synced, so failed or rejected sends leave
 * the earlier local state in place.
 */
package com.talvabex.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talvabex.config.AppUtils;
import com.talvabex.database.InterestedActionsDb;
import com.talvabex.model.JobDetail;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.util.AppPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InterestSubmitter {
    private Context context;
    private InterestedActionsDb localStore;
    /**
     * Value written as the reflected flag once the server confirms a non-bookmark action.
     */
    private int reflectedStatus = 1;
    private ApiUrls apiUrls;
    
    public InterestSubmitter(Context context){
        this.context = context;
        apiUrls = new ApiUrls(context);
        localStore = new InterestedActionsDb(context);
    }
    
    
    public void sendInterestRequest(final int walkinId, final String walkinState){
        // All requests from this method share one tag, so this cancels any still-queued request
        // from an earlier call before adding the new one. That earlier request may have been for
        // another walkin.
        RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().cancelAll("add_interested_request");
        if (!walkinState.equalsIgnoreCase(JobDetail.BOOKMARKED) && !walkinState.equalsIgnoreCase(JobDetail.BOOKMARKED_REMOVED)){
            // Bookmark actions are not recorded here. Other states are written via setSendType
            // before the network call, whether or not the call later succeeds.
            localStore.setSendType(walkinId, walkinState);
        }
        String url = apiUrls.getAddInterestedUrl();

        /**
         @param uid  User ID
         @param passkey
         @param app_ver
         @param walkin_state
         @param walkin_id
         */
        Request<String> request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            String msgType = jsonResponse.optString("type");
                            // Only a reply whose type field equals "ok", ignoring case, updates
                            // local state; a missing type field fails this comparison.
                            if (msgType.equalsIgnoreCase("ok")) {
                                if (!walkinState.equalsIgnoreCase(JobDetail.BOOKMARKED) && !walkinState.equalsIgnoreCase(JobDetail.BOOKMARKED_REMOVED)) {
                                    localStore.setReflectedFlag(walkinId, reflectedStatus);
                                }else {
                                    localStore.setBookmarkSynced(walkinId, AppUtils.levelOne);
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is logged and the local record is left untouched.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built by AppUtils from the stored uid, and the same uid is also sent
                // in the body.
                return AppUtils.buildRequestParams(context, AppPreferences.getUid(context.getApplicationContext()));
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("walkin_id",walkinId + "");
                parameters.put("uid",AppPreferences.getUid(context));
                parameters.put("walkin_state", walkinState);
                // The registration session is sent as the passkey parameter alongside the uid.
                parameters.put("passkey", AppPreferences.getRegistrationSession(context));

                try {
                    // app_ver is the installed versionCode; if the package lookup fails, the
                    // parameter is omitted and the request is still sent.
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                    int versionCode = pInfo.versionCode;
                    parameters.put("app_ver", String.valueOf(versionCode));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }



                return parameters;
            }
        };
        request.setShouldCache(false);
        // A 5 second timeout, zero retries and a backoff multiplier of 1.0 mean each call makes a
        // single attempt; caching is disabled on the request.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        // This tag must match the string passed to cancelAll above, or earlier requests would no
        // longer be cancelled.
        request.setTag("add_interested_request");
        RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(request);
    }
}
