/*
 * Abstract activity base that gives subclasses Volley request helpers, runtime-permission requests
 * with their result handling, stock dialogs, and a one-time pull of the user's job actions into a
 * local database. Subclasses implement onDataLoaded, onError, showProgress and
 * updatePermissionState. The request helpers other than fetchCountryData report outcomes through
 * the first three. Permission outcomes reach updatePermissionState as a granted flag plus request
 * code, whether they come from the system prompt or from returning from app settings. Request
 * codes tie the pieces together: each request method uses one code, both result callbacks branch
 * on the same codes, and showPermissionDialog reuses the code when it launches settings. session
 * is created in onCreate, so URL-dependent calls must come after it.
 */
package com.talvabex.base;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.talvabex.GetDataInBackgroundService;
import com.talvabex.R;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.database.InterestedActionsDb;
import com.talvabex.helpers.FontAwesome;
import com.talvabex.model.FormChoice;
import com.talvabex.model.JobAction;
import com.talvabex.model.JobDetail;
import com.talvabex.network.ApiService;
import com.talvabex.network.ApiUrls;
import com.talvabex.network.CharsetRequest;
import com.talvabex.network.InterestSubmitter;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.services.ServiceClassSendDataInBackgroundForStats;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Multipart boundary text built once per instance from the current time in milliseconds; the
     * constructor places it in a multipart content-type string.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    /**
     * Last choice made in showSelectionDialog; the name and id are always overwritten together,
     * from the same list position.
     */
    public String selectedName, selectedId;

    /**
     * Most recent rate, feedback or permission dialog. Each of those builders reassigns it, and
     * their button handlers dismiss through this field rather than through the callback's own
     * dialog argument, so they act on whichever dialog was assigned last.
     */
    private AlertDialog dialog;

    /**
     * Supplies every endpoint URL used here; it stays null until onCreate runs, so request and
     * sync helpers must not be called before that.
     */
    public ApiUrls session;

    /**
     * Both selection fields start as CommonUtils.EMPTY, so they are non-null before the user has
     * picked anything.
     */
    public BaseActivity() {
        String contentType = "multipart/form-data;boundary=" + boundary;
        selectedId = selectedName = CommonUtils.EMPTY;
    }

    /**
     * Shared by all requests here: a 10000 ms timeout, zero retries and a backoff multiplier of 1,
     * so a request gets one ten-second attempt before its error listener fires.
     */
    private DefaultRetryPolicy retryPolicy() {
        return new DefaultRetryPolicy(10000, 0, 1f);
    }

    /**
     * Splits an "a=1&b=2" query into a map. Pairs that do not split on "=" into exactly two parts
     * are dropped, so "a=1&b&c=2=3" yields only {a=1}, and "a=" is dropped too because split
     * removes the trailing empty piece. A repeated name keeps its last value, values are not
     * URL-decoded, and an empty query gives an empty map.
     */
    public static Map<String, String> parseQuery(String query) {
        String[] pairs = query.split("&");
        Map<String, String> map = new HashMap<>();
        for (String pair : pairs) {
            String[] parts = pair.split("=");
            if (parts.length == 2) {
                // The pair is split again here; these two values equal parts[0] and parts[1].
                String name = pair.split("=")[0];
                String value = pair.split("=")[1];
                map.put(name, value);
            }
        }
        return map;
    }

    /**
     * Request code 7 asks for storage write and contact read together; onRequestPermissionsResult
     * needs both granted and shows the contact-and-storage settings dialog otherwise.
     */
    public void requestStorageAndContactsPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS}, 7);
    }

    /**
     * Request code 3 shares READ_CONTACTS with code 0, but its denial shows the email-permission
     * text and does not finish the activity on cancel.
     */
    public void requestEmailPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 3);
    }

    /**
     * Request code 6; the result is reported in both directions with no settings dialog on denial.
     */
    public void requestWriteContactsPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, 6);
    }

    /**
     * Request code 0; a denial shows the contacts settings dialog, and cancelling that dialog
     * finishes this activity.
     */
    public void requestContactsPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 0);
    }

    /**
     * Starts GetDataInBackgroundService with a boolean extra; startStateDataService below differs
     * only in the extra key it sets.
     */
    public void startCityDataService() {
        Intent serviceIntent = new Intent(this, GetDataInBackgroundService.class);
        serviceIntent.putExtra("intent_state_city_data", Boolean.TRUE);
        startService(serviceIntent);
    }

    public void startStateDataService() {
        Intent serviceIntent = new Intent(this, GetDataInBackgroundService.class);
        serviceIntent.putExtra("intent_state_data", Boolean.TRUE);
        startService(serviceIntent);
    }

    /**
     * Request code 1 covers two permissions, and the result handler counts the grant only when
     * both results are granted.
     */
    public void requestPhoneStatePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, 1);
    }

    /**
     * Request code 2; onActivityResult issues it again if storage is still missing after the user
     * returns from settings.
     */
    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    /**
     * Opens a chooser for a mailto intent to the fixed feedback address, with the app name in the
     * subject and the stored user email under EXTRA_EMAIL.
     */
    public void sendFeedbackEmail() {
        String email = AppPreferences.getEmail(getApplicationContext());
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode("feedback@company.example")));
        String subject = "Feedback for " + getString(R.string.app_name);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_EMAIL, email);
        startActivity(Intent.createChooser(intent, "Send feedback via email..."));
    }

    /**
     * Non-cancelable prompt, so only its two buttons close it; the positive button opens the store
     * page and then dismisses, the negative one only dismisses.
     */
    public void showRateAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.app_store_message));
        builder.setPositiveButton(getString(R.string.ok_sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listing URL is built from getPackageName(), so it follows the package the
                // app is installed under.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
                BaseActivity.this.dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.no_thanks), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.this.dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Same non-cancelable two-button pattern as the rate dialog; the positive button starts the
     * feedback email before dismissing.
     */
    public void showFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.mail_feedback_message));
        builder.setPositiveButton(getString(R.string.ok_sure_email), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.this.sendFeedbackEmail();
                BaseActivity.this.dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.no_thanks), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.this.dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Starts the statistics service with a plain intent that carries no extras.
     */
    public void startStatsService() {
        Intent statsIntent = new Intent(this, ServiceClassSendDataInBackgroundForStats.class);
        this.startService(statsIntent);
    }

    /**
     * Called on a request failure with the URL, so one subclass can tell apart several requests in
     * flight.
     */
    public abstract void onError(VolleyError error, String url);

    /**
     * Receives the raw response body unparsed, tagged with the URL it came from.
     */
    public abstract void onDataLoaded(String data, String url);

    /**
     * Hook left empty here; handleResponse calls it with the already unwrapped payload.
     */
    public void onResponse(Object data, String url) {

    }

    /**
     * Parses an envelope of the form {"type": ..., "payload": ...} and forwards the payload only
     * when type equals "ok", ignoring case. The data argument is only a type tag: a JSONObject
     * selects optJSONObject, a JSONArray selects optJSONArray, and any other type forwards
     * nothing. For example, {"type":"OK","payload":[1,2]} with data = new JSONArray() passes [1,2]
     * to onResponse. A payload of the other shape arrives as null, and parse errors are printed
     * and swallowed.
     */
    public void handleResponse(String jsonStr, Object data, String url) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String responseStatus = jsonObject.optString("type");
                if (responseStatus.equalsIgnoreCase("ok")) {
                    if (data instanceof JSONObject) {
                        JSONObject payload = jsonObject.optJSONObject("payload");
                        onResponse(payload, url);
                    } else if (data instanceof JSONArray) {
                        JSONArray payload = jsonObject.optJSONArray("payload");
                        onResponse(payload, url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * POSTs the saved country id to the configuration URL and stores the raw response with
     * AppPreferences.setFunctionalitiesData. It shows no progress and calls neither onDataLoaded
     * nor onError; a failure stores nothing.
     */
    public void fetchCountryData() {

        String url = session.getConfigurationDataUrl();
        Request<String> jsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppPreferences.setFunctionalitiesData(BaseActivity.this, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for headers when it sends the request, so they carry the uid stored
                // at that moment rather than at enqueue time.
                return AppUtils.buildRequestParams(BaseActivity.this, AppPreferences.getUid(getApplicationContext()));
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("countryId", AppPreferences.getCurrentCountryId(BaseActivity.this));
                return params;
            }
        };
        // Volley's response cache is off, so every call goes to the network under the one-attempt
        // retry policy.
        jsonRequest.setShouldCache(false);
        jsonRequest.setRetryPolicy(retryPolicy());
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);
    }

    /**
     * Form POST that turns progress on, then hands the body to onDataLoaded or the error to
     * onError. Progress is hidden only after that callback returns, so a subclass handling the
     * result still sees it showing.
     */
    public void postRequest(final String url, final Map<String, String> params) {
        showProgress(true);
        Request<String> jsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onDataLoaded(response, url);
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
                return AppUtils.buildRequestParams(BaseActivity.this, AppPreferences.getUid(getApplicationContext()));
            }

            @Override
            protected Map<String, String> getParams() {
                // The caller's map is returned as is and read when Volley builds the body, so
                // changes made to it before sending go out with the request.
                return params;
            }
        };
        jsonRequest.setShouldCache(false);
        jsonRequest.setRetryPolicy(retryPolicy());
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);
    }

    /**
     * Form POST that saves every successful body in preferences keyed by URL alone, whatever
     * useCache is. On failure with useCache true, the saved body is replayed through onDataLoaded.
     * For example, if an earlier call to U stored "X" and a later call times out,
     * onDataLoaded("X", U) runs instead of onError. Calls to one URL with different params share
     * that single entry.
     */
    public void postRequestWithCache(final String url, final Map<String, String> params, final boolean useCache) {
        showProgress(true);
        Request<String> jsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Unlike postRequest, progress is hidden before the response is saved and
                // delivered.
                showProgress(false);
                AppPreferences.savePreferenceString(BaseActivity.this, url, response);
                onDataLoaded(response, url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                if (useCache) {
                    String response = AppPreferences.getPreferenceText(BaseActivity.this, url);
                    // An empty saved string counts as no cache and falls through to onError.
                    if (!response.isEmpty())
                        onDataLoaded(response, url);
                    else
                        onError(error, url);
                } else {
                    onError(error, url);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.buildRequestParams(BaseActivity.this, AppPreferences.getUid(getApplicationContext()));
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        jsonRequest.setShouldCache(false);
        jsonRequest.setRetryPolicy(retryPolicy());
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);
    }

    /**
     * Sends the JSONObject as the POST body through CharsetRequest, with the same uid headers,
     * one-attempt policy and no caching as the form helpers; progress is hidden before either
     * callback runs.
     */
    public void postJsonRequest(final String url, final JSONObject jsonObject) {
        showProgress(true);
        Request<String> charsetRequest = new CharsetRequest<JSONObject, String>(Request.Method.POST, url, jsonObject, response -> {
            showProgress(false);
            onDataLoaded(response, url);
        }, error -> {
            showProgress(false);
            onError(error, url);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.buildRequestParams(BaseActivity.this, AppPreferences.getUid(BaseActivity.this));
            }

        };

        charsetRequest.setShouldCache(false);
        charsetRequest.setRetryPolicy(retryPolicy());
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(charsetRequest);
    }

    /**
     * Shows the choices' names in a list dialog with a custom title bar. Tapping row `which`
     * copies that name and the id at the same index in choices into selectedName and selectedId,
     * puts the name in mTxtValue, and reveals button with its scale-up animation. An empty choices
     * list shows a dialog with no rows.
     */
    public void showSelectionDialog(final ArrayList<FormChoice> choices, final TextView mTxtValue, final Button button) {
        final List<String> names = new ArrayList<>();
        String name;
        for (FormChoice choice : choices) {
            name = choice.getName();
            names.add(name);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        RelativeLayout titleLayout = new RelativeLayout(this);
        // 60 dp converted for this screen; at density 2.0 the title bar is at least 120 px tall.
        titleLayout.setMinimumHeight(dpToPx(60));
        titleLayout.setBackgroundColor(Color.parseColor("#009688"));

        FontAwesome closeButton = new FontAwesome(this);
        closeButton.setText(".");
        closeButton.setTextSize(26f);
        TextView heading = new TextView(this);
        heading.setText("  <  select");
        Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
        heading.setTypeface(typeface);
        heading.setTextSize(26f);
        heading.setTextColor(getResources().getColor(R.color.white));
        heading.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The heading fills the whole bar; the close view is added after it, so it draws on top,
        // pinned to the end edge and centred vertically.
        titleLayout.addView(heading, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayout.addView(closeButton, closeParams);
        builder.setCustomTitle(titleLayout);
        // Each row inflates R.layout.qualification_txt and puts its string into the view with id
        // mTxtName, so that layout must contain such a TextView.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.qualification_txt, R.id.mTxtName);
        adapter.addAll(names);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedName = adapter.getItem(which);
                // Position `which` indexes choices directly, which works because names was filled
                // from choices in the same order.
                selectedId = choices.get(which).getId();
                mTxtValue.setText(selectedName);
                setButtonVisible(true, button);
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // getWindow() can return null, hence the check; the width is set to match parent once the
        // dialog has been shown.
        if (alertDialog.getWindow() != null)
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The close listener is attached last because it needs the alertDialog built above.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * String.split treats the separator as a regular expression and drops trailing empty pieces.
     */
    public String[] splitValues(String values) {
        return values.split(CommonUtils.COMMA);
    }

    /**
     * Scales by the display density and rounds to the nearest pixel; for example, 60 dp at density
     * 2.625 is 157.5, which rounds to 158.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Non-cancelable explanation dialog. Settings opens this app's details screen via
     * startActivityForResult with the request code, so onActivityResult re-checks that code when
     * the user comes back. Cancel always dismisses, and finishes the activity only for codes 0 and
     * 2 when finishOnCancel is true.
     */
    private void showPermissionDialog(String message, final int type, boolean finishOnCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.allow));
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, type);
                BaseActivity.this.dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 0) {
                    BaseActivity.this.dialog.dismiss();
                    if (finishOnCancel)
                        finish();
                } else if (type == 2) {
                    BaseActivity.this.dialog.dismiss();
                    if (finishOnCancel)
                        finish();
                } else
                    BaseActivity.this.dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Showing sets VISIBLE before scaling up to full size, so the growth can be seen. Hiding
     * starts a scale-down and then sets GONE in the same call.
     */
    public void setButtonVisible(boolean isVisible, final Button button) {
        if (isVisible) {
            button.setVisibility(View.VISIBLE);
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(button);
            animator.scaleX(1f);
            animator.scaleY(1f);
            animator.start();
        } else {
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(button);
            animator.scaleX(0f);
            animator.scaleY(0f);
            animator.start();
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the return from the app-settings screen opened by showPermissionDialog and re-checks
     * the permission for that code. Code 0 asks again and reports false if still missing. Codes 3
     * and 6 report either result, while codes 1 and 4 report only a grant. Code 2 only asks again,
     * leaving the report to onRequestPermissionsResult. Code 5 checks the camera alone and, if
     * missing, asks for camera and storage and reports false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestContactsPermission();
                updatePermissionState(false, 0);
            } else {
                updatePermissionState(true, 0);
            }
        } else if (requestCode == 6) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                updatePermissionState(true, 6);
            } else
                updatePermissionState(false, 6);

        } else if (requestCode == 2) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
            }
        } else if (requestCode == 1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                updatePermissionState(true, 1);
            }
        } else if (requestCode == 4) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                updatePermissionState(true, 4);
            }
        } else if (requestCode == 5) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                updatePermissionState(true, 5);
            } else {
                requestCameraAndStoragePermission();
                updatePermissionState(false, 5);
            }
        } else if (requestCode == 3) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                updatePermissionState(true, 3);
            } else {
                updatePermissionState(false, 3);
            }
        }
        // Other codes, including 7, pass straight to the superclass, which is always called after
        // the checks above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * session must be created before any subclass code uses URLs, so subclasses should call
     * super.onCreate first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new ApiUrls(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * An empty or wrong-length grantResults, as when the prompt is interrupted, counts as a
     * denial. Codes 0 and 6 report both outcomes and return. Codes 1, 2 and 4 report a grant or
     * show the settings dialog without reporting false. Codes 3, 5 and 7 return early on denial,
     * code 3 also reporting false, and a grant falls through to the last line. For example, code 7
     * with results [GRANTED, DENIED] shows the contact-and-storage dialog and reports nothing.
     * Unknown codes return silently.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updatePermissionState(true, 0);
            } else {
                showPermissionDialog(getString(R.string.allow_contact_permission), 0, true);
                updatePermissionState(false, 0);
            }
            return;
        } else if (requestCode == 3) {
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog(getString(R.string.allow_email_permission), 3, false);
                updatePermissionState(false, 3);
                return;
            }
        } else if (requestCode == 6) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updatePermissionState(true, 6);
            } else
                updatePermissionState(false, 6);
            return;
        } else if (requestCode == 1) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                updatePermissionState(true, 1);
                return;
            } else {
                showPermissionDialog(getString(R.string.allow_phone_permission), 1, false);
                return;
            }
        } else if (requestCode == 4) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updatePermissionState(true, 4);
                return;
            } else {
                showPermissionDialog(getString(R.string.allow_phone_permission), 4, false);
                return;
            }
        } else if (requestCode == 2) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updatePermissionState(true, 2);
                return;
            } else {
                showPermissionDialog(getString(R.string.allow_storage_permission), 2, false);
                return;
            }
        } else if (requestCode == 5) {
            if (grantResults.length != 2 || !(grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                showPermissionDialog(getString(R.string.allow_camera_and_storage_permission_dialog), 5, false);
                return;
            }
        } else if (requestCode == 7) {
            if (grantResults.length != 2 || !(grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                showPermissionDialog(getString(R.string.allow_contact_and_storage_permission_dialog), 7, false);
                return;
            }
        } else {
            return;
        }
        updatePermissionState(true, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Below API 23 (M) permissions are granted at install, so this returns true there; from M on,
     * it is true only when the camera and storage write are both granted.
     */
    public boolean hasCameraAndStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
            return true;
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ;
        return false;
    }

    /**
     * Same rule as above for READ_CONTACTS alone.
     */
    public boolean hasContactsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
            return true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) ;
        return false;
    }

    /**
     * Same rule for storage write alone; checkStoragePermission below returns the same result in
     * fewer branches.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
            return true;
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ;
        return false;
    }

    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
            return true;
        else return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public boolean isPreMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Receives each permission outcome from both result callbacks, keyed by the request code that
     * was used.
     */
    public abstract void updatePermissionState(boolean permissiongranted, int requestCode);

    /**
     * Toggled by the request helpers around network work; Volley delivers its callbacks on the
     * main thread, so the hide calls arrive there.
     */
    public abstract void showProgress(boolean isProgressShowing);

    /**
     * Keeps only accounts of type "com.google" whose names match Patterns.EMAIL_ADDRESS, in the
     * order AccountManager returns them; with no such accounts the list is empty. The declared
     * SecurityException reaches the caller if the account lookup is refused.
     */
    public List<String> getGoogleAccountEmails() throws SecurityException {
        List<String> googleAccEmails = new ArrayList<>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        for (Account account : AccountManager.get(getApplicationContext()).getAccountsByType("com.google")) {
            if (emailPattern.matcher(account.name).matches()) {
                googleAccEmails.add(account.name);
            }
        }
        return googleAccEmails;
    }

    /**
     * Request code 5 lists storage first and camera second; the result handler needs both granted.
     */
    public void requestCameraAndStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 5);
    }

    /**
     * Pulls the user's saved job actions once, guarded by a preference flag; it does nothing once
     * that flag is set. For each id in a payload array it calls saveActionIfNew with one action
     * and then saveAction with the final one. Undecided ids seed SET_ALERT and then record
     * REMOVE_ALERT, reminderSet does the reverse, and completed and applied use the same action
     * twice. Bookmarked ids go through saveBookmark instead.
     */
    public void syncUserData(final InterestedActionsDb db) {
        boolean userActionPulled = AppPreferences.getUserActionSynced(this);
        if (!userActionPulled) {
            ApiService.ApiServiceCallback callback = new ApiService.ApiServiceCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(Exception exception) {

                }

                @Override
                public void onSuccess(String jsonStr) {
                    if (!TextUtils.isEmpty(jsonStr)) {
                        try {
                            JSONObject jObj = new JSONObject(jsonStr);
                            String responseStatus = jObj.optString("type");
                            if (responseStatus.equalsIgnoreCase("OK")) {
                                JSONObject data = jObj.optJSONObject("payload");
                                // A missing array is skipped. A database error on one id is
                                // printed and the loop moves on, so one bad row does not stop the
                                // rest.
                                JSONArray undecidedData = data.optJSONArray("undecided");
                                if (undecidedData != null && undecidedData.length() > 0) {
                                    for (int i = 0; i < undecidedData.length(); i++) {
                                        int jobId = Integer.parseInt(undecidedData.getString(i));
                                        try {
                                            db.saveActionIfNew(jobId, CommonUtils.EMPTY, session.getAddInterestedUrl(), JobDetail.SET_ALERT);
                                            db.saveAction(jobId, CommonUtils.EMPTY, session.getAddInterestedUrl(), JobDetail.REMOVE_ALERT);
                                        } catch (SQLDataException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // sync reminders set
                                JSONArray remindersSetData = data.optJSONArray("reminderSet");
                                if (remindersSetData != null && remindersSetData.length() > 0) {
                                    for (int i = 0; i < remindersSetData.length(); i++) {
                                        int jobId = Integer.parseInt(remindersSetData.getString(i));
                                        try {
                                            db.saveActionIfNew(jobId, "", session.getAddInterestedUrl(), JobDetail.REMOVE_ALERT);
                                            db.saveAction(jobId, "", session.getAddInterestedUrl(), JobDetail.SET_ALERT);
                                        } catch (SQLDataException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                //sync completed jobs
                                JSONArray completedData = data.optJSONArray("completed");
                                if (completedData != null && completedData.length() > 0) {
                                    for (int i = 0; i < completedData.length(); i++) {
                                        int jobId = Integer.parseInt(completedData.getString(i));
                                        try {
                                            db.saveActionIfNew(jobId, "", session.getAddInterestedUrl(), JobDetail.COMPLETED_JOB);
                                            db.saveAction(jobId, "", session.getAddInterestedUrl(), JobDetail.COMPLETED_JOB);
                                        } catch (SQLDataException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                //sync applied jobs
                                JSONArray appliedData = data.optJSONArray("applied");
                                if (appliedData != null && appliedData.length() > 0) {
                                    for (int i = 0; i < appliedData.length(); i++) {
                                        int jobId = Integer.parseInt(appliedData.getString(i));
                                        try {
                                            db.saveActionIfNew(jobId, "", session.getAddInterestedUrl(), JobDetail.APPLIED_JOB);
                                            db.saveAction(jobId, "", session.getAddInterestedUrl(), JobDetail.APPLIED_JOB);


                                        } catch (SQLDataException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                JSONArray bookmarkedData = data.optJSONArray("bookmarked");
                                if (bookmarkedData != null && bookmarkedData.length() > 0) {
                                    for (int i = 0; i < bookmarkedData.length(); i++) {
                                        int jobId = Integer.parseInt(bookmarkedData.getString(i));
                                        try {
                                            db.saveBookmark(jobId, AppUtils.levelDefault, AppUtils.levelOne);
                                        } catch (SQLDataException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }


                                // The flag is set only after all five arrays are processed, so a
                                // failed call, a non-"OK" type or a JSONException leaves it unset
                                // and the next call tries again.
                                AppPreferences.markUserActionSynced(BaseActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            ApiService service = new ApiService(this, callback);
            Map<String, String> params = new HashMap<>();
            params.put("uid", AppPreferences.getUid(this));
            // The uid is the only parameter; the server result decides what each list contains.
            service.requestWithCache(session.getUserWalkinsUrl(), params, false);
        }
    }

    /**
     * Sends at most one pending change per call: an unsynced action if one exists, otherwise one
     * unsynced bookmark. An action with an empty server action type sends nothing. A bookmark
     * whose status is levelDefault goes as BOOKMARKED and any other status as BOOKMARKED_REMOVED.
     * Draining the queue takes repeated calls.
     */
    public void syncBookmark(InterestedActionsDb db) {

        JobAction jobAction = db.getUnsyncedAction();
        if (jobAction != null) {
            String actionType = jobAction.getActionTypeSendServer();
            int jobId = jobAction.getJobId();
            if (!actionType.isEmpty()) {
                InterestSubmitter submitter = new InterestSubmitter(this);
                submitter.sendInterestRequest(jobId, actionType);
            }
        } else {

            int bookmarkId = db.getUnsyncedBookmarkId();
            // AppUtils.defaultErrorCode marks that no unsynced bookmark was found.
            if (bookmarkId != AppUtils.defaultErrorCode) {
                if (db.getBookmarkStatus(bookmarkId) == AppUtils.levelDefault) {
                    InterestSubmitter submitter = new InterestSubmitter(BaseActivity.this);
                    submitter.sendInterestRequest(bookmarkId, JobDetail.BOOKMARKED);
                } else {
                    InterestSubmitter submitter = new InterestSubmitter(BaseActivity.this);
                    submitter.sendInterestRequest(bookmarkId, JobDetail.BOOKMARKED_REMOVED);
                }
            }
        }
    }

    /**
     * Form POST with the same headers, params and policy as postRequest, but it never turns
     * progress on. On success progress is left untouched; on error it is hidden before onError.
     */
    public void getRequest(final String url, final Map<String, String> params) {
        Request<String> jsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onDataLoaded(response, url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                onError(error, url);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.buildRequestParams(BaseActivity.this, AppPreferences.getUid(getApplicationContext()));
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        jsonRequest.setShouldCache(false);
        jsonRequest.setRetryPolicy(retryPolicy());
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);
    }

    //requesting url using get
    public void fetchUrl(final String url) {
        showProgress(true);
        // No headers or params are overridden, so this request carries Volley's defaults and none
        // of the uid headers the POST helpers add.
        Request<String> jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showProgress(false);
                onDataLoaded(response, url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                onError(error, url);
            }
        }) {

        };
        jsonRequest.setShouldCache(false);
        jsonRequest.setRetryPolicy(retryPolicy());
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);
    }
}
