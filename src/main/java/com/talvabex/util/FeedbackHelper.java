/*
 * Sends fire-and-forget POST requests through the app's shared Volley request queue: a static
 * error-log report, and a request to email attachments for a job. Both build their form parameters
 * lazily, when Volley asks for the body, so preference values such as the registration session and
 * uid are read at send time rather than when the method is called. The response and error
 * listeners are empty, so callers get no result and failures are dropped without notice. Headers
 * for both come from AppUtils.buildRequestParams with the stored uid.
 */
package com.talvabex.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talvabex.R;
import com.talvabex.config.AppUtils;
import com.talvabex.network.ApiUrls;
import com.talvabex.request.RequestQueueManager;

import java.util.HashMap;
import java.util.Map;

public class FeedbackHelper {

    /**
     * Severity sent as the level parameter by its constant name; for example, error is sent as
     * "error".
     */
    public enum LogLevel{
        warn,info,error,debug
    }

    /**
     * Host activity; its application context is used for the toast, preferences, package lookup
     * and the queue.
     */
    private final Activity activity;
    /**
     * Built once at construction from the application context; supplies the attachment-mail URL.
     */
    private ApiUrls apiUrls;

    public  FeedbackHelper(Activity activity){
        this.activity = activity;
        this.apiUrls = new ApiUrls(activity.getApplicationContext());
    }

    /**
     * Static, so it can be called without an instance; apiUrls supplies the logger URL, and the
     * caller's canonical class name is sent, which Java gives as null for anonymous or local
     * classes.
     */
    public static void sendErrorLog(final Context context, final LogLevel level, final Class caller, final String errorMessage, final ApiUrls apiUrls){

            StringRequest errorLogRequest = new StringRequest(Request.Method.POST, apiUrls.getServerLoggerUrl(), new Response.Listener<String>() {


                    @Override
                    public void onResponse(String volleyResponse) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }

            ){


                @Override
                protected Map<String, String> getParams() {
                    // Called by Volley when it encodes the body, so the passkey and the other
                    // values reflect preferences at that moment.
                    Map<String, String> map = new HashMap<>();

                    map.put("level", level.name());
                    map.put("source", "skillMap");
                    map.put("className", caller.getCanonicalName());
                    map.put("message", errorMessage);
                    map.put("passkey", AppPreferences.getRegistrationSession(context));

                    //add app version to track it
                    try {
                        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                        // The version code is added only if the package lookup succeeds; otherwise
                        // the parameter is left out and the request is still sent.
                        map.put("app_ver", String.valueOf(pInfo.versionCode));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    return map;
                }

                @Override
                public Map<String, String> getHeaders() {
                    return AppUtils.buildRequestParams(context,AppPreferences.getUid(context.getApplicationContext()));
                }
            };

            // Enqueued through the application context rather than the caller's context.
            RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(errorLogRequest);
        }


    /**
     * Shows a long toast at once, before the request is even queued, so the message appears
     * whatever the outcome; then posts the attachment and job ids.
     */
    public void sendEmailLink(final int attachmentId, final int jobId){

        Toast.makeText(activity.getApplicationContext(),activity.getApplicationContext().getResources().getString(R.string.email_link),Toast.LENGTH_LONG).show();
        StringRequest emailPdfRequest = new StringRequest(Request.Method.POST, apiUrls.getSendMailAttachmentUrl(), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return AppUtils.buildRequestParams(activity.getApplicationContext(),AppPreferences.getUid(activity.getApplicationContext()));
                }

                /**
                 * Passing the request params
                 */
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", AppPreferences.getUid(activity.getApplicationContext()));
                    // A single id goes into the CSV field; for example, 42 becomes "42".
                    params.put("attachmentIdCsv",String.valueOf(attachmentId));
                    params.put("walkin_id",String.valueOf(jobId));

                    String emeil = AppPreferences.getUserEnteredEmail(activity);

                    // The entered email is sent only when non-empty; the getter must not return
                    // null, or isEmpty throws.
                    if(!emeil.isEmpty())
                        params.put("userEnteredEmail",emeil);

                    params.put("passkey",AppPreferences.getRegistrationSession(activity.getApplicationContext()));

                    //add app version to track it
                    try {
                        PackageInfo pInfo = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
                        // Same version lookup as the error log: on failure, app_ver is simply
                        // omitted.
                        params.put("app_ver", String.valueOf(pInfo.versionCode));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    return params;
                }
            };

            RequestQueueManager.getInstance(activity.getApplicationContext()).addToRequestQueue(emailPdfRequest);
        }

}
