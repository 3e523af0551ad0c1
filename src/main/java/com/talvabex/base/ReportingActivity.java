/*
 * Adds question reporting, HTML page building and navigation helpers to BaseActivity. A report
 * starts in showReportDialog, passes its text to sendQuestionResponse, which builds the form
 * fields, and ends in submitReport, which posts them through ApiService and toasts the server's
 * message on an "ok" reply. postRequest is a separate Volley POST path whose replies go to the
 * abstract onResponseReceived, which each concrete subclass implements. Both network paths show
 * the progress indicator when a request starts and hide it when it ends. The page builders return
 * HTML strings that either render content with KaTeX or insert it as markup.
 */
package com.talvabex.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talvabex.R;
import com.talvabex.activities.ParagraphScreen;
import com.talvabex.activities.PermissionHelperScreen;
import com.talvabex.config.AppUtils;
import com.talvabex.fragments.CameraFragment;
import com.talvabex.network.ApiService;
import com.talvabex.network.ApiUrls;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.util.AppPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To report any question/response in the app
 */
public abstract class ReportingActivity extends BaseActivity {
    /**
     * One worker thread, so tasks scheduled on it run one after another in submission order rather
     * than in parallel.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Receives the raw body of each successful postRequest call with its url and the caller's key,
     * so one implementation can tell several requests apart; it runs before the progress indicator
     * is hidden.
     */
    public abstract void onResponseReceived(String response, String url, String key);

    public boolean hasFrontCamera() {
        return getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * Dismiss the progress dialog if it is being shown
     **/
    public void dismissProgressDialog() {
        // The null check covers a dialog that was never assigned, and isShowing avoids dismissing
        // one that is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Appends every object of the given JSON array text to the given array.
     *
     * @param jsonArrayText JSON array text, may be empty
     * @param target        array the objects are appended to
     * @return the same array that was passed in
     */
    public JSONArray appendJsonObjects(String jsonArrayText, JSONArray target) {
        // An empty string leaves target untouched and returns it; a null string throws
        // NullPointerException here.
        if (!jsonArrayText.isEmpty()) {
            try {
                JSONArray parsed = new JSONArray(jsonArrayText);
                // Objects are put one at a time, so a failure part way leaves earlier ones
                // appended: for [{"a":1},2] the first object is added, then getJSONObject(1)
                // throws and target keeps that one extra item.
                for (int i = 0; i < parsed.length(); i++) {
                    target.put(parsed.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The same instance is returned, so results of several calls can accumulate in one array.
        return target;
    }

    /**
     * Send Question responses to server
     *
     * @param questionID   questionID
     * @param responseText responseText
     */
    public void sendQuestionResponse(int questionID, String responseText) {
        // Values come from stored preferences and the installed package at the moment of the call,
        // not when the dialog was opened.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppPreferences.getUid(this));
        params.put("report_type", "question");
        // AppUtils.negativeLargeNumber marks a report without a question, in which case the
        // question_id field is left out entirely rather than sent with that value.
        if (questionID != AppUtils.negativeLargeNumber) {
            params.put("question_id", String.valueOf(questionID));
        }
        params.put("response_text", responseText);
        params.put("passkey", AppPreferences.getRegistrationSession(this));
        try {
            // If the package lookup fails, the app_ver field is simply missing and the report is
            // still submitted.
            params.put("app_ver", String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        submitReport(params);
    }

    /**
     * Always opens a CameraFragment; the context id is added to its arguments only when non-null,
     * so the fragment may receive just the screen context.
     */
    public void openFragmentForContext(int containerId, String contextFor,
                                       String contextId) {
        Bundle bundle = new Bundle();
        if (contextId != null)
            bundle.putString("intent_job_id_for_context_id", contextId);
        bundle.putString("intent_coming_from_screen_context", contextFor);
        replaceFragment(new CameraFragment(), containerId, bundle);
    }

    public void replaceFragment(Fragment fragment, int containerId,
                                Bundle bundle) {
        // This is the framework android.app FragmentManager, so the fragment passed in must be an
        // android.app.Fragment, not an androidx one.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Arguments are set before the transaction commits, so the fragment can read them when it
        // is created.
        fragment.setArguments(bundle);
        transaction.replace(containerId, fragment);
        // Adding to the back stack lets the back button undo the replace and restore the previous
        // fragment in the container.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void postRequest(final String url, final Map<String, String> params, final String key) {
        // Shown before the request is queued; both the response and the error listener hide it
        // again.
        showProgress(true);
        final Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        onResponseReceived(response, url, key);
                        showProgress(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError(error, url);
                showProgress(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are built when Volley sends the request, using the uid stored at that
                // moment rather than when postRequest was called.
                return AppUtils.buildRequestParams(ReportingActivity.this,
                        AppPreferences.getUid(getApplicationContext()));
            }

            @Override
            protected Map<String, String> getParams() {
                // The caller's map is returned as it is, so changes made to it before the request
                // is sent still reach the body.
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        // A 10 second timeout with zero retries, so a slow or failed request goes straight to the
        // error listener instead of being sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueManager.getInstance(getApplicationContext())
                .addToRequestQueue(stringRequest);
    }

    public void submitReport(Map<String, String> requestParams) {
        // The callback brackets the call with the progress indicator: onStart shows it, and
        // onFailure and onSuccess both hide it; failures are otherwise ignored.
        ApiService apiService = new ApiService(this, new ApiService.ApiServiceCallback() {
            @Override
            public void onStart() {
                showProgress(true);
            }

            @Override
            public void onFailure(Exception exception) {
                showProgress(false);
            }

            @Override
            public void onSuccess(String response) {
                showProgress(false);
                // Only a non-empty body that parses to an object holding both type and message
                // strings can produce a toast; a missing key throws JSONException, which is logged
                // and ignored.
                if (response != null && !response.equals("")) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        String type = jsonObject.getString("type");
                        String message = jsonObject.getString("message");
                        // type is compared case-insensitively, so "OK" also shows the message; any
                        // other type stays silent.
                        if (type.equalsIgnoreCase("ok")) {
                            Toast.makeText(ReportingActivity.this, "" + message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Posts to the add-report URL taken from the inherited session object.
        apiService.postRequest(session.getAddReportUrl(), requestParams);
    }

    public String buildWhitePage(String content, String katexNeedToShow) {
        String html;
        // Only the exact string "1" selects KaTeX rendering; unlike buildGreenPage, "true" falls
        // into the plain branch, and a null flag throws NullPointerException.
        if (katexNeedToShow.equals("1")) {

            // The stylesheet and script URLs come from ApiUrls, and the content is embedded as a
            // JavaScript string literal that katex.renderToString renders into the data div once
            // the page has loaded.
            html = "<!DOCTYPE html>\n" +
                    "<meta charset=\"utf-8\">\n" +
                    "<link rel=\"stylesheet\" href=" +
                    ApiUrls.getCssUrl(this) + ">\n" +
                    "<script src=" +
                    ApiUrls.getJsUrl(this) + "></script>\n" +
                    "<body  bgcolor=\"white\">\n" +
                    "<font color=\"black\">\n" +
                    "<script>\n" +
                    "  window.onload = function() {\n" +
                    "\t  var html = katex.renderToString(" +
                    toJsString(content) +
                    ");\n" +
                    "\t  \n\t  \n\t  \n" +
                    "\t  var datadiv= document.getElementById(\'data\');\n" +
                    "\t  \n" +
                    "\t  datadiv.innerHTML=html;\n" +
                    "\t  \n" +
                    "  };\n" +
                    "</script>\n" +
                    "<div id=\"data\"></div>\n" +
                    "</font>\n" +
                    "</body>\n";

        } else {
            // Content is inserted as raw HTML, so any markup in it is interpreted by the page.
            html = "<!DOCTYPE html>\n" +
                    "<body bgcolor=\"white\">\n" +
                    "<font color=\"black\">\n" +
                    content +
                    "</font>\n" +
                    "</body>\n" +
                    "</html>";

        }
        return html;
    }

    public String buildGreenPage(String content, String isKatex) {
        String html;
        // Accepts "1" or, case-insensitively, "true", so "TRUE" and "1" both render with KaTeX;
        // anything else is treated as HTML.
        if (isKatex.equals("1") || isKatex.equalsIgnoreCase("true")) {

            // The same KaTeX page as buildWhitePage, except for the #00B38D background and white
            // text.
            html = "<!DOCTYPE html>\n" +
                    "<meta charset=\"utf-8\">\n" +
                    "<link rel=\"stylesheet\" href=" +
                    ApiUrls.getCssUrl(this) + ">\n" +
                    "<script src=" +
                    ApiUrls.getJsUrl(this) + "></script>\n" +
                    "<body  bgcolor=\"#00B38D\">\n" +
                    "<font color=\"white\">\n" +
                    "<script>\n" +
                    "  window.onload = function() {\n" +
                    "\t  var html = katex.renderToString(" +
                    toJsString(content) +
                    ");\n" +
                    "\t  \n\t  \n\t  \n" +
                    "\t  var datadiv= document.getElementById(\'data\');\n" +
                    "\t  \n" +
                    "\t  datadiv.innerHTML=html;\n" +
                    "\t  \n" +
                    "  };\n" +
                    "</script>\n" +
                    "<div id=\"data\"></div>\n" +
                    "</font>\n" +
                    "</body>\n";

        } else {
            html = "<!DOCTYPE html>\n" +
                    "<body bgcolor=\"#00B38D\">\n" +
                    "<font color=\"white\">\n" +
                    content +
                    "</font>\n" +
                    "</body>\n" +
                    "</html>";

        }
        return html;
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value).replace("<", "\\u003c");
    }

    public void showErrorAndFinish(String errorMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so back presses and outside taps do nothing; the only way out is Ok,
        // which cancels the dialog and then finishes this activity.
        alertDialogBuilder.setCancelable(false);

        // set dialog message
        alertDialogBuilder.setMessage(errorMessage)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    public void openParagraphScreen(int paragraphId) {
        Intent in = new Intent(this, ParagraphScreen.class);
        in.putExtra("intent_paragraph_id", paragraphId);
        startActivity(in);
    }

    public void openPermissionHelper(int requestCode) {
        Intent in = new Intent(this, PermissionHelperScreen.class);
        in.putExtra("intent_run_time_permission_id", requestCode);
        // The same code goes in as an extra and as the request code, so the helper screen receives
        // it and its result comes back to onActivityResult under that code.
        startActivityForResult(in, requestCode);
    }

    /**
     * Shows a dialog to report a problem with the given question.
     *
     * @param questionID questionID
     */
    public void showReportDialog(final int questionID) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.report_dialog);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnSendReport = dialog.findViewById(R.id.btnSend);
        final EditText etxtReportHere = dialog.findViewById(R.id.txtReportHere);
        btnSendReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected, which leaves the dialog open with an
                // error; whitespace such as "  " passes and is sent as the report.
                if (!etxtReportHere.getText().toString().equals("")) {
                    // The server call through sendQuestionResponse and submitReport starts before
                    // the dialog is dismissed.
                    sendQuestionResponse(questionID, etxtReportHere.getText().toString());
                    dialog.dismiss();
                } else {
                    etxtReportHere.setError("Please Enter Something");
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
