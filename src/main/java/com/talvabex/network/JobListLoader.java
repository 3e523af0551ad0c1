/*
 * Loads pages of walk-in job listings and reports them to a ResultCallback, showing a progress
 * dialog while it works. The first constructor starts the user's own job list through fetchPage.
 * The second serves a stored copy when one exists, otherwise calling fetchJobs with search
 * filters. Every path ends in parseResponse, which turns a header-row-plus-data-rows payload into
 * WalkInItem objects, tracks location sections, and then calls onResults or onError. After a
 * page-1 fetchPage success it also posts the collected ids to a multi-detail endpoint, and
 * storeResults saves the decrypted details in the prefetch database.
 */
package com.talvabex.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.talvabex.R;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.database.InterestedActionsDb;
import com.talvabex.database.PrefetchDatabase;
import com.talvabex.database.PrefetchDbHelper;
import com.talvabex.helpers.ResponseDecoder;
import com.talvabex.model.JobDetail;
import com.talvabex.model.WalkInItem;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.util.AppHelper;
import com.talvabex.util.AppPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobListLoader {

    /**
     * onResults receives the parsed list together with paging and location state taken from the
     * response; onError can receive null when parseResponse was handed a null response.
     */
    public interface ResultCallback {
        void onResults(List<WalkInItem> jobs, int page, boolean hasMorePages, final String nextCity, final String resultsSource, String nextExcludeCity,
                       String source, String location);

        void onError(Exception error);
    }

    private Context context;
    private Activity activity;
    private ResultCallback callback;
    private PrefetchDatabase resultStore;
    private PrefetchDbHelper jobDataStore;
    private ApiUrls urlProvider;
    private ProgressDialog progressDialog;
    /**
     * Mutable: parseResponse resets it to 1 when the result source changes, and that value decides
     * whether ids are collected and the detail prefetch runs.
     */
    private int page;
    private ArrayList<WalkInItem> jobs;
    private AppHelper timeFormatter;
    private InterestedActionsDb jobStatusStore;
    /**
     * Last seen source marker; parseResponse compares it with each row's "s" column to detect the
     * start of a new section, then overwrites it.
     */
    private String resultsSource;
    private String excludeCityId;
    /**
     * Request source filter; the value "a" forces the city id to zero in the second constructor.
     */
    private String source;
    private String defaultLocation = CommonUtils.EMPTY;
    /**
     * Ids of the rows parsed while page is 1, joined with CommonUtils.COMMA; cleared at the start
     * of each parse and sent as the "id" parameter of the detail prefetch.
     */
    private String resultIds = CommonUtils.EMPTY;
    /**
     * Kept across parseResponse calls on the same loader, so a later page keeps the last location
     * unless the response supplies a new one.
     */
    private String currentLocation = CommonUtils.EMPTY;

    /**
     * Starts the user's own job list; activity stays null here, and this path never reaches
     * fetchJobs.
     */
    public JobListLoader(Context context, ResultCallback callback, int page) {
        this.callback = callback;
        this.urlProvider = new ApiUrls(context);
        this.page = page;
        this.timeFormatter = new AppHelper();
        this.context = context;
        jobStatusStore = new InterestedActionsDb(context);
        jobDataStore = new PrefetchDbHelper(context);
        resultStore = new PrefetchDatabase(context);
        // The dialog is shown before loading begins so that each completion path can hide it with
        // dismissProgress.
        showProgress();
        fetchPage(page, context);
    }

    public JobListLoader(Context context, Activity activity, ResultCallback callback, String cityId, String experience, String walkinId, String query, int page, String lastExcludeCityId,
                         String source, String resultsSource, String defaultLocation) {
        this.activity = activity;
        this.urlProvider = new ApiUrls(context);
        this.callback = callback;
        this.page = page;
        this.timeFormatter = new AppHelper();
        this.context = context;
        this.excludeCityId = lastExcludeCityId;
        this.source = source;
        this.resultsSource = resultsSource;
        this.defaultLocation = defaultLocation;
        jobStatusStore = new InterestedActionsDb(context);
        jobDataStore = new PrefetchDbHelper(context);
        resultStore = new PrefetchDatabase(context);
        showProgress();
        String cachedData = resultStore.getDetailData(walkinId);

        // Order of sources: the saved latest walk-in data when its id is non-empty and equals
        // walkinId, then the prefetch database entry for walkinId, then the network.
        if (!AppPreferences.getLatestWalkInId(context).isEmpty() && AppPreferences.getLatestWalkInId(context).equals(walkinId)) {
            parseCached(AppPreferences.getLatestWalkInIdData(context));
        } else if (!TextUtils.isEmpty(cachedData)) {
            parseCached(cachedData);
        } else {
            // An empty city id becomes CommonUtils.ZERO, and a source of "a" (any case) forces
            // ZERO even when a city was given.
            if (TextUtils.isEmpty(cityId)) {
                cityId = CommonUtils.ZERO;
            }
            if (!TextUtils.isEmpty(source) && source.equalsIgnoreCase("a")) {
                cityId = CommonUtils.ZERO;
            }
            fetchJobs(cityId, experience, walkinId, query, page); //via network
        }
    }

    /**
     * Inserts an empty placeholder detail for a listed job. A non-numeric id such as "abc" or an
     * id of "0" parses to 0 and is skipped; "123" gives insertDetailIfSpace(123, EMPTY, 0).
     */
    private void updateStatus(String walkinId) {
        int id = 0;
        try {
            id = Integer.parseInt(walkinId);
        } catch (Exception ex) {
        }
        if (id != 0) {
            try {
                jobDataStore.insertDetailIfSpace(id, CommonUtils.EMPTY, 0);
            } catch (SQLDataException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each element of the decrypted "payload" array holds a nested "payload" object whose "id" is
     * the database key, and the whole element is stored as text. A SQL error skips only that row,
     * but any other failure, such as a missing array or a non-numeric id, stops the remaining
     * rows.
     */
    private void storeResults(String encryptedResponse, int notificationId) {
        try {
            encryptedResponse = ResponseDecoder.decrypt(encryptedResponse);
            JSONObject jsonObject = new JSONObject(encryptedResponse);
            JSONArray payload = jsonObject.optJSONArray("payload");
            for (int i = 0; i < payload.length(); i++) {
                JSONObject payloadRow = payload.optJSONObject(i);
                JSONObject payloadObj = payloadRow.optJSONObject("payload");
                int id = Integer.parseInt(payloadObj.optString("id"));
                try {
                    resultStore.insertWalkInDetail(id, payloadRow.toString(), notificationId, 1);
                } catch (SQLDataException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fire-and-forget POST: a non-empty reply is stored through storeResults, and a failure is
     * ignored, so the listing shown to the user never waits on it.
     */
    private void postRequest(String url, final Map<String, String> params) {
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    if (!response.isEmpty()) {
                        storeResults(response, AppUtils.emptyErrorCode);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.buildRequestParams(context, AppPreferences.getUid(context.getApplicationContext()));
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        // 5 second timeout, zero retries and a backoff multiplier of 1, so each request is tried
        // exactly once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * singlePageRequest is true only for a fetchPage network success. The dialog is hidden first,
     * so it closes even when parsing then fails.
     */
    private void parseResponse(String response, boolean singlePageRequest) {
        dismissProgress();
        resultIds = CommonUtils.EMPTY;
        if (response != null) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                // A missing "payload" array throws, and the outer catch reports it through
                // onError.
                JSONArray payload = jsonResponse.getJSONArray("payload");
                String nextCity;
                try {
                    // Each optional top-level field below falls back to null when it is missing,
                    // so one absent key does not fail the whole parse.
                    nextCity = jsonResponse.getString("next_city");
                } catch (Exception e) {
                    nextCity = null;
                }

                String jsonCityName;
                try {
                    jsonCityName = jsonResponse.getString("city_name");
                } catch (Exception e) {
                    jsonCityName = null;
                }
                String jsonStateName;
                try {
                    jsonStateName = jsonResponse.getString("state_name");
                } catch (Exception e) {
                    jsonStateName = null;
                }
                String jsonCountryName;
                try {
                    jsonCountryName = jsonResponse.getString("country_name");
                } catch (Exception e) {
                    jsonCountryName = null;
                }
                String nextExcludeCity;
                try {
                    nextExcludeCity = jsonResponse.getString("exclude_city_id");
                } catch (Exception e) {
                    nextExcludeCity = null;
                }

                String responseSource;
                try {
                    responseSource = jsonResponse.getString("source");
                } catch (Exception e) {
                    responseSource = null;
                }

                String stateResultsMessage;
                try {
                    stateResultsMessage = jsonResponse.getString("message_state");
                } catch (Exception e) {
                    stateResultsMessage = null;
                }

                String countryResultsMessage;
                try {
                    countryResultsMessage = jsonResponse.getString("message_country");
                } catch (Exception e) {
                    countryResultsMessage = null;
                }
                jobs = new ArrayList<>();
                // One map is reused for every row; each row rewrites every header key, and
                // optString(j, null) gives null for a missing column, so values never carry over
                // from the previous row.
                Map<String, String> resultRow = new HashMap<>();
                Map<Integer, String> keys = new HashMap<>();

                String tempResultsFrom = CommonUtils.EMPTY;
                String jobIdText = "";
                // the first payload row holds the column names of the following rows
                JSONArray keysArr = payload.getJSONArray(0);
                for (int i = 0; i < keysArr.length(); i++) {
                    resultRow.put(keysArr.getString(i), null);
                    keys.put(i, keysArr.getString(i));
                }
                if (payload.length() > 1) {
                    for (int i = 1; i < payload.length(); i++) {
                        WalkInItem walkInItem = new WalkInItem();
                        JSONArray jsonArray = payload.getJSONArray(i);
                        for (int j = 0; j < keys.size(); j++) {
                            resultRow.put(keys.get(j), jsonArray.optString(j, null));
                        }
                        jobIdText = resultRow.get("id");
                        walkInItem.setId(jobIdText);
                        walkInItem.setDate(resultRow.get("date_string"));
                        walkInItem.setWalkindetail(resultRow.get("name"));

                        // A null or literal "null" company or work location becomes an empty
                        // string.
                        walkInItem.setWalkincompany(((resultRow.get("company") != null) && !resultRow.get("company").equalsIgnoreCase("null")) ? resultRow.get("company") : CommonUtils.EMPTY);
                        walkInItem.setWalkInLocation(((resultRow.get("work_location") != null) && !resultRow.get("work_location").equalsIgnoreCase("null")) ? resultRow.get("work_location") : CommonUtils.EMPTY);
                        // A non-numeric id throws here and aborts the whole parse into onError,
                        // dropping rows already built.
                        int jobId = Integer.parseInt(jobIdText);
                        String status = jobStatusStore.getSendType(jobId);
                        // A job counts as interested when its stored send type is one of four
                        // statuses: alert set, applied, completed or email sent.
                        if (status != null && (status.equals(JobDetail.SET_ALERT) || status.equals(JobDetail.APPLIED_JOB) || status.equals(JobDetail.COMPLETED_JOB) || status.equals(JobDetail.SEND_EMAIL))) {
                            walkInItem.setIsJobInterested(true);
                        } else {
                            walkInItem.setIsJobInterested(false);
                        }

                        // Example: min "2" and max "5" give "2 - 5 years"; min "2" with max "null"
                        // gives "2 year"; a min of "null" leaves the experience unset.
                        if (!resultRow.get("min_experience").equals("null") && !resultRow.get("max_experience").equals("null")) {
                            walkInItem.setWalkinexp(resultRow.get("min_experience") + " - " + resultRow.get("max_experience") + " years");
                        } else if (!resultRow.get("min_experience").equals("null")) {
                            walkInItem.setWalkinexp(resultRow.get("min_experience") + " year");
                        }

                        walkInItem.setWhenPosted(resultRow.get("whenPosted"));
                        walkInItem.setWhenPostedWord(timeFormatter.timeAgo(resultRow.get("whenPosted")));
                        String sourceField = resultRow.get("s");
                        walkInItem.setResultsFrom(sourceField);

                        // Section handling runs only when next_city is present and a results
                        // source was known. Example: with resultsSource "c" and rows whose sources
                        // are c, c, s, the third row gets message_state, page becomes 1, and the
                        // location switches to state_name. Each message and name is used once and
                        // then cleared.
                        if (!CommonUtils.isEmptyOrNull(nextCity) && resultsSource != null) {
                            if (!resultsSource.equals(sourceField)) {
                                resultsSource = sourceField;

                                String sectionMessage;
                                if (!TextUtils.isEmpty(stateResultsMessage) && sourceField.equalsIgnoreCase("s")) {
                                    sectionMessage = stateResultsMessage;
                                    stateResultsMessage = CommonUtils.EMPTY;
                                } else if (!TextUtils.isEmpty(countryResultsMessage) && sourceField.equalsIgnoreCase("a")) {
                                    sectionMessage = countryResultsMessage;
                                    countryResultsMessage = CommonUtils.EMPTY;
                                } else {
                                    sectionMessage = CommonUtils.EMPTY;
                                }
                                // A message that is exactly "Results from " (any case) is dropped
                                // and not set on the item.
                                if (!sectionMessage.equalsIgnoreCase("Results from ")) {
                                    walkInItem.setMessage(sectionMessage);
                                }

                                page = 1;
                                // The city, state and country names are checked in that order, so
                                // the last non-empty one becomes the location.
                                if (!TextUtils.isEmpty(jsonCityName)) {
                                    currentLocation = jsonCityName;
                                    jsonCityName = CommonUtils.EMPTY;
                                }
                                if (!TextUtils.isEmpty(jsonStateName)) {
                                    currentLocation = jsonStateName;
                                    jsonStateName = CommonUtils.EMPTY;

                                }
                                if (!TextUtils.isEmpty(jsonCountryName)) {
                                    currentLocation = jsonCountryName;
                                    jsonCountryName = CommonUtils.EMPTY;
                                }
                            }
                        }

                        // City rows take city_name once; clearing it keeps later rows from
                        // resetting the location.
                        if (sourceField.equalsIgnoreCase("c") && !TextUtils.isEmpty(jsonCityName)) {
                            currentLocation = jsonCityName;
                            jsonCityName = CommonUtils.EMPTY;
                        }

                        if (TextUtils.isEmpty(currentLocation)) {
                            currentLocation = defaultLocation;
                        }
                        walkInItem.setWalkinCityOrStateOrAllIndia(currentLocation);
                        jobs.add(walkInItem);
                        // Example: ids 11 then 12 on page 1 give resultIds "11" and then "11" +
                        // COMMA + "12"; each id also gets a placeholder detail row.
                        if (page == 1) {
                            updateStatus(jobIdText);
                            if (!resultIds.isEmpty()) {
                                resultIds += (CommonUtils.COMMA + jobIdText);
                            } else {
                                resultIds += jobIdText;
                            }
                        }
                        // Holds the source of the last data row, which is reported to the callback
                        // as the results source.
                        tempResultsFrom = sourceField;
                    }
                }
                boolean hasMorePages;
                try {
                    // More pages are assumed whenever the payload had at least one data row; a
                    // response with only the header row ends paging.
                    hasMorePages = payload.length() > 1;
                } catch (Exception e) {
                    hasMorePages = true;
                }
                if (callback != null) {
                    callback.onResults(jobs, page, hasMorePages, nextCity, tempResultsFrom, nextExcludeCity, responseSource, currentLocation);
                }

            } catch (Exception ex) {
                callback.onError(ex);
            }

        } else {
            if (callback != null) {
                callback.onError(null);
            }
        }

        // prefetch the details of the collected walk-ins
        if (singlePageRequest && page == 1) {
            Map<String, String> postParams = new HashMap<>();
            postParams.put("id", resultIds);
            postParams.put("uid", "0");
            postParams.put("passkey", AppPreferences.getRegistrationSession(context));
            postRequest(urlProvider.getWalkinDetailMultiUrl(), postParams);
        }

    }

    /**
     * Cached text is decrypted first; it is parsed with singlePageRequest false, so no detail
     * prefetch follows. The extra dismissProgress has no effect once the dialog is hidden.
     */
    private void parseCached(String cachedResponse) {
        try {
            cachedResponse = ResponseDecoder.decrypt(cachedResponse);
            parseResponse(cachedResponse, false);
            dismissProgress();
        } catch (Exception ex) {
            ex.printStackTrace();
            dismissProgress();
            if (callback != null) {
                callback.onError(ex);
            }
        }
    }

    /**
     * Checking for null and isShowing lets the success, error and cache paths all call this.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The page parameter is separate from the field: it decides caching, fallback and the request
     * parameter, while parseResponse reads the field.
     */
    public void fetchPage(final int page, final Context context) {
        String url = urlProvider.getUserJobsUrl();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String decoded = ResponseDecoder.decrypt(response);
                    if (page == 1) {
                        // The still-encrypted response is saved as the offline copy, so the
                        // fallback below must decrypt it again.
                        AppPreferences.setUserMyJob(context, response);
                    }
                    parseResponse(decoded, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    dismissProgress();
                    if (callback != null) {
                        callback.onError(ex);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only page 1 falls back to the saved copy, parsed without the prefetch; other
                // pages, or an empty copy, report the Volley error.
                if (page == 1) {
                    String strJson = AppPreferences.getUserMyJob(context);
                    if (!strJson.isEmpty()) {
                        try {
                            strJson = ResponseDecoder.decrypt(strJson);
                            parseResponse(strJson, false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            callback.onError(ex);
                        }
                    } else {
                        callback.onError(volleyError);
                    }
                } else {
                    callback.onError(volleyError);
                }

                dismissProgress();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.buildRequestParams(context, AppPreferences.getUid(context.getApplicationContext()));
            }

            @Override
            protected Map<String, String> getParams() {
                // Sends uid, page and the app versionCode; if the package lookup fails, app_ver is
                // left out.
                Map<String, String> params = new HashMap<>();
                params.put("uid", AppPreferences.getUid(context));
                params.put("page", String.valueOf(page));
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                    String version = String.valueOf(pInfo.versionCode);
                    params.put("app_ver", version);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };

        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));

        RequestQueueManager.getInstance(context.getApplicationContext()).
                addToRequestQueue(stringRequest);
    }

    /**
     * Searches the listing endpoint; the reply is parsed without the detail prefetch, and a
     * network failure goes straight to onError.
     */
    public void fetchJobs(final String cityId, final String experience, final String walkinId, final String query, final int page) {
        String url = urlProvider.getListingDataUrl();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    response = ResponseDecoder.decrypt(response);
                    parseResponse(response, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    dismissProgress();
                    if (callback != null) {
                        callback.onError(ex);
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onError(volleyError);
                dismissProgress();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.buildRequestParams(context, AppPreferences.getUid(context.getApplicationContext()));
            }

            @Override
            protected Map<String, String> getParams() {
                // Optional filters are sent only when non-empty; uid and page are always sent, and
                // jobType and qualification come from the stored user preferences.
                Map<String, String> params = new HashMap<>();

                if (!TextUtils.isEmpty(experience)) {
                    params.put("experience", experience);
                }

                if (!TextUtils.isEmpty(cityId)) {
                    params.put("city_id", cityId);
                }

                if (!TextUtils.isEmpty(walkinId)) {
                    params.put("walkinIds", walkinId);
                }

                if (!TextUtils.isEmpty(query)) {
                    params.put("query", query);
                }
                params.put("uid", AppPreferences.getUid(context));
                params.put("page", String.valueOf(page));
                if (!CommonUtils.isEmptyOrNull(excludeCityId)) {
                    params.put("exclude_city_id", excludeCityId);
                }

                if (!CommonUtils.isEmptyOrNull(source)) {
                    params.put("source", source);
                }

                String jobType = AppPreferences.getUserJobType(context);
                if (!TextUtils.isEmpty(jobType)) {
                    params.put("jobType", jobType);
                }

                String qualification = AppPreferences.getUserQualification(context);
                if (!CommonUtils.isEmptyOrNull(qualification)) {
                    params.put("qualification", qualification);
                }

                try {
                    // activity is set only by the second constructor, which is the only caller of
                    // this method.
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                    String version = String.valueOf(packageInfo.versionCode);
                    params.put("app_ver", version);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                return params;
            }
        };

        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));

        RequestQueueManager.getInstance(context.getApplicationContext()).
                addToRequestQueue(stringRequest);
    }

    /**
     * The dialog can be cancelled by the user, but that only hides it; the pending request still
     * runs and still calls back.
     */
    protected void showProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
}
