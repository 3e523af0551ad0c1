/*
 * Loads one job's detail for a listener and turns the JSON "payload" object into a JobDetail. The
 * data comes from the latest walk-in payload held in preferences, from one of three local stores,
 * or from a network POST. Constructing the object starts the work, because the constructor builds
 * the request parameters and calls load at once. The listener hears onLoadStarted first, then
 * normally onJobLoaded or onError. Preference data, stored detail data and network responses go
 * through ResponseDecoder.decrypt before parseJob, while the two walk-in caches are parsed as
 * stored. parseJob also records the job's action type in InterestedActionsDb when none is stored
 * for that id.
 */
package com.talvabex.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.database.InterestedActionsDb;
import com.talvabex.database.PrefetchDatabase;
import com.talvabex.database.PrefetchDbHelper;
import com.talvabex.helpers.ResponseDecoder;
import com.talvabex.model.JobDetail;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.util.AppPreferences;

import java.sql.SQLDataException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JobDetailFetcher {

    private ApiUrls apiUrls;
    private JobDetailListener listener;
    private InterestedActionsDb jobDatabase;
    private PrefetchDbHelper jobCache;
    private PrefetchDatabase prefetchDatabase;
    /**
     * Stays 0 when the id text is not a number, and load treats 0 as "skip the caches and go to
     * the network".
     */
    private int jobId = 0;
    private Context context;

    /**
     * The parameters are "id", a fixed "uid" of "0" and "app_ver" from versionCode. If the package
     * lookup fails, app_ver is left out and loading still goes ahead. The map is only sent if load
     * falls back to requestJob.
     */
    public JobDetailFetcher(Context context, JobDetailListener listener, String jobIdText) {
        this.listener = listener;
        apiUrls = new ApiUrls(context);
        jobDatabase = new InterestedActionsDb(context);
        jobCache = new PrefetchDbHelper(context);
        prefetchDatabase = new PrefetchDatabase(context);
        this.context = context;
        Map<String, String> params = new HashMap<String, String>();
        params.put("id",jobIdText);
        params.put("uid","0");
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            params.put("app_ver",String.valueOf(pInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        load(jobIdText,params);
    }

    /**
     * Unlike the decrypt path at the end of load, an exception reaching this catch is only
     * printed, so the listener is not told.
     */
    private void processSafely(String content) {
        try {
            parseJob(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order is: the preference payload when this id equals the latest walk-in id, then network
     * for id 0, then jobCache, then prefetched detail data, then the prefetched walk-in cache,
     * then network. Example: id "42" with an empty jobCache and detail data "abc" decrypts "abc",
     * and the walk-in cache is ignored even when present.
     */
    private void load(String jobIdText, Map<String, String> params) {
        listener.onLoadStarted();

        String payload;
        try {
            // "0" and any non-numeric text both leave jobId at 0, so both take the network branch.
            jobId = Integer.parseInt(jobIdText);
        } catch (NumberFormatException nfe) {
        }

        // Locally stored detail data is used before falling back to a network request
        if(!AppPreferences.getLatestWalkInId(context).equals(jobIdText)) {
            if (jobId == 0) {
                requestJob(apiUrls.getWalkinDetailUrl(), params);
                return;
            } else {
                // All three stores are read before any result is checked, so every lookup runs
                // even when the first one hits.
                String data = jobCache.getWalkInDetail(jobId);
                String storedDetailData = prefetchDatabase.getDetailData(jobIdText);

                String walkInCache = prefetchDatabase.getWalkInDetail(jobId);

                // A jobCache hit is parsed directly without decrypting.
                if (!TextUtils.isEmpty(data)) {
                    processSafely(data);
                    return;
                }
                else if(TextUtils.isEmpty(storedDetailData))
                {
                    // The walk-in cache is used only when the stored detail data is empty, and it
                    // is also parsed without decrypting.
                    if (!TextUtils.isEmpty(walkInCache)) {
                        processSafely(walkInCache);
                        return;
                    }

                    requestJob(apiUrls.getWalkinDetailUrl(), params);
                    return;
                }

                else
                {
                    payload = storedDetailData;
                }
            }
        }

        else
        {
            payload = AppPreferences.getLatestWalkInIdData(context);
        }

        // Reached only with preference data or stored detail data. A decrypt or parse failure is
        // passed to listener.onError.
        try {
            String decryptedBody = ResponseDecoder.decrypt(payload);
            parseJob(decryptedBody);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(e);
        }
    }

    /**
     * Null content reports onError(null). A missing "payload" key throws a JSONException, which is
     * caught below and reported. An empty payload object reports onJobLoaded(null).
     */
    protected void parseJob(String content) {
        if (content == null) {
            if (listener != null)
                listener.onError(null);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(content);
            jsonObject = jsonObject.getJSONObject("payload");

            if (jsonObject.length() > 0) {
                JobDetail jobDetail = new JobDetail();
                jobDetail.setDate(jsonObject.optString("date_string"));
                jobDetail.setCandidate_profile(jsonObject.optString("desired_profile", null));
                jobDetail.setCmp_name(jsonObject.optString("company", null));
                jobDetail.setEmp_about(jsonObject.optString("employer_about", null));
                jobDetail.setEmp_email(jsonObject.optString("employer_email", null));
                jobDetail.setEmp_person(jsonObject.optString("employer_contact_person", null));
                jobDetail.setUrl(jsonObject.optString("url", null));
                String actionType = jsonObject.optString("action_type", null);
                jobDetail.setAction_type(actionType);
                jobDetail.setAction_icon(jsonObject.optString("action_icon", null));
                String jobTags = jsonObject.optString("jobSkills", null);
                jobDetail.setTagsInfoList(jobTags);
                jobDetail.setEmp_phone(jsonObject.optString("employer_phone", null));
                jobDetail.setQualification(jsonObject.optString("qualification", null));
                jobDetail.setEmp_website(jsonObject.optString("employer_website", null));
                jobDetail.setIsWalkIn(jsonObject.optString("is_walkin", null));
                // Experience text is built from the keys present. Example: min 2 and max 5 gives
                // "2-5years", min 2 alone gives "2 year", and max alone sets nothing.
                if(jsonObject.optString("min_experience", null)!=null && jsonObject.optString("max_experience", null)!=null) {
                    String exp = jsonObject.optString("min_experience") + "-" +  jsonObject.optString("max_experience") + "years";
                    jobDetail.setExperience(exp);
                }else if(jsonObject.optString("min_experience", null)!=null){
                    String exp = jsonObject.optString("min_experience")+ " year";
                    jobDetail.setExperience(exp);
                }
                jobDetail.setFunctional_area(jsonObject.optString("job_functional_area", null));
                jobDetail.setIndustry(jsonObject.optString("industry", null));
                jobDetail.setJobRelatedMessage(jsonObject.optString("action_message", null));
                jobDetail.setInterview_add(jsonObject.optString("address", null));
                jobDetail.setJob_desc(jsonObject.optString("description", null));
                jobDetail.setAttachments(jsonObject.optString("attachments", null));
                jobDetail.setCompany_profile(jsonObject.optString("company_profile", null));
                jobDetail.setLocation(jsonObject.optString("location", null));
                jobDetail.setRole(jsonObject.optString("job_role", null));
                jobDetail.setRole_category(jsonObject.optString("job_role_category", null));
                jobDetail.setStartDate(jsonObject.optString("start_date", null));
                jobDetail.setMapEnabled(jsonObject.optBoolean("enableMap", false));
                jobDetail.setSalary(jsonObject.optString("raw_compensation", null));
                jobDetail.setTime(jsonObject.optString("raw_time", null));
                jobDetail.setTitle(jsonObject.optString("name", null));
                jobDetail.setId(jsonObject.optString("id", null));
                // When the key is absent, test_id and campaign_id fall back to
                // AppUtils.nullErrorCode rather than 0.
                jobDetail.setTestId(jsonObject.optInt("test_id", AppUtils.nullErrorCode));
                jobDetail.setCampaignId(jsonObject.optInt("campaign_id", AppUtils.nullErrorCode));
                jobDetail.setQuestions(jsonObject.optString("questions", null));
                jobDetail.setVacancies(jsonObject.optString("openings", null) + " Vacancies");
                jobDetail.setShrMsgWA(jsonObject.optString("shrMsgWA", null));
                jobDetail.setShrMsgFB(jsonObject.optString("shrMsgFB", null));
                jobDetail.setShrMsgAS(jsonObject.optString("shrMsgAS", null));
                jobDetail.setShrMsgCLTCB(jsonObject.optString("shrMsgCLTCB", null));
                jobDetail.setRelatedJobMsg(jsonObject.optString("relatedJobMsg", null));

                // The id must parse as an int. A missing or non-numeric id throws here, so the
                // catch reports onError and onJobLoaded is never called for this payload.
                int actionId = Integer.parseInt(jobDetail.getId());
                String fetchedActionType = jobDatabase.getActionType(actionId);

                // The action type is matched case-insensitively against five values. Each saves a
                // row only when no action type is stored yet for this id, so a row that already
                // exists is never overwritten. "sendemail" stores the resume-email URL and the
                // other four store the add-interested URL. Any other value saves nothing.
                if (!TextUtils.isEmpty(actionType)) {
                    if (actionType.equalsIgnoreCase("setalert")) {
                        if (TextUtils.isEmpty(fetchedActionType)) {
                            try {
                                // A failed save is swallowed so the job still reaches the
                                // listener.
                                jobDatabase.saveActionIfNew(actionId, CommonUtils.EMPTY, apiUrls.getAddInterestedUrl(), JobDetail.SET_ALERT);
                            } catch (SQLDataException e) {
                            }
                        }
                    } else if (actionType.equalsIgnoreCase("sendemail")) {
                        if (fetchedActionType == null || fetchedActionType.isEmpty())
                            try {
                                jobDatabase.saveActionIfNew(actionId, CommonUtils.EMPTY, apiUrls.getSendResumeEmailUrl(), JobDetail.SEND_EMAIL);
                            } catch (SQLDataException e) {
                            }
                    } else if (actionType.equalsIgnoreCase("apply")) {
                        if (fetchedActionType == null || fetchedActionType.isEmpty())
                            try {
                                jobDatabase.saveActionIfNew(actionId, CommonUtils.EMPTY, apiUrls.getAddInterestedUrl(), JobDetail.APPLY_JOB);
                            } catch (SQLDataException e) {
                            }
                    } else if (actionType.equalsIgnoreCase("viewwebsite")) {
                        if (fetchedActionType == null || fetchedActionType.isEmpty())
                            try {
                                jobDatabase.saveActionIfNew(actionId, CommonUtils.EMPTY, apiUrls.getAddInterestedUrl(), JobDetail.VIEW_WEBSITE);
                            } catch (SQLDataException e) {
                            }
                    } else if (actionType.equalsIgnoreCase("callnow")) {
                        if (fetchedActionType == null || fetchedActionType.isEmpty())
                            try {
                                jobDatabase.saveActionIfNew(actionId, CommonUtils.EMPTY, apiUrls.getAddInterestedUrl(), JobDetail.CALL_NOW);
                            } catch (SQLDataException e) {
                            }
                    }
                }


                if (listener != null)
                    listener.onJobLoaded(jobDetail);

            } else {
                if (listener != null)
                    listener.onJobLoaded(null);
            }
        } catch (Exception e) {
            listener.onError(e);
        }
    }

    /**
     * Sends the parameters as a form-encoded POST. The response is decrypted and parsed like the
     * stored payloads, and Volley errors go straight to listener.onError.
     */
    public void requestJob(String url, final Map<String,String> params) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String decryptedBody = ResponseDecoder.decrypt(response);
                    parseJob(decryptedBody);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onError(volleyError);
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the same map the constructor filled, so the body carries uid "0"
                // whatever the stored user is.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built each time the request is sent, from the uid stored in
                // preferences at that moment.
                return AppUtils.buildRequestParams(context,AppPreferences.getUid(context.getApplicationContext()));
            }
        };
        // Disabling the cache means every call reaches the server instead of being answered from
        // Volley's response cache.
        stringRequest.setShouldCache(false);
         // A 5000 ms timeout with zero retries and a backoff multiplier of 1.0 gives one attempt
         // of five seconds before onErrorResponse fires.
         stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * onLoadStarted is called at the start of load. The result then comes through onJobLoaded,
     * whose argument may be null for an empty payload, or through onError, whose exception may be
     * null when the content was null.
     */
    public interface JobDetailListener {
        void onLoadStarted();
        void onJobLoaded(JobDetail jobDetail);
        void onError(Exception e);
    }
}
