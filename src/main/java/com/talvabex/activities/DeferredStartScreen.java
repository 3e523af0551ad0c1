/*
 * Collects a new user's name, phone, email and optional referral code, sends them with device
 * details as one JSON registration request, and on a success reply stores the returned identity
 * and opens the home screen. setupViews fills in and hides fields already known from
 * AppPreferences or the launching intent. The contacts permission flow fills selectedEmails, which
 * submitRegistration compares with the typed email to set isDevicePicked. The request goes out
 * through postJsonRequest and its reply comes back in onDataLoaded, matched by URL, while
 * showProgress and onError open and close the shared progressDialog.
 */
package com.talvabex.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.CommonUtils;
import com.talvabex.network.ApiClient.ApiClientCallback;
import com.talvabex.network.DeviceInfo;
import com.talvabex.util.AppPreferences;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class DeferredStartScreen extends BaseActivity implements ApiClientCallback, View.OnClickListener {
    /**
     * Set to true only in saveUserAndNavigate, when a walk-in id from the launching intent is
     * forwarded; nothing in this class clears it, so it stays true for as long as the process
     * lives.
     */
    public static boolean walkInSelected;
    private EditText nameField;
    private EditText phoneField;
    private EditText emailField;
    private EditText referralField;
    private Button continueButton;
    private ProgressDialog progressDialog;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later, so only a second
     * press inside that window closes the screen.
     */
    private boolean backPressedOnce = false;
    /**
     * Comma-joined device account emails, or the saved email when it is reused; joinEmails returns
     * null for an empty list, so this can become null after a permission grant or an email passed
     * in the intent.
     */
    private String selectedEmails = CommonUtils.EMPTY;

    // Account emails can only be read once the contacts permission is granted on Android 6.0+
    private List<String> getDeviceEmails() {
        List<String> retrievedEmails = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return getGoogleAccountEmails();
        }
        // Below 6.0 accounts are read with no runtime check; on 6.0 or later without the
        // permission the caller gets the empty list from this method.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? getGoogleAccountEmails() : retrievedEmails;
    }

    /**
     * Closes only the dialog most recently created, and only while it is showing, so calling it
     * twice or before any dialog exists does nothing.
     */
    private void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    private void setupViews() {
        TextView titleBar = findViewById(R.id.titleBar);
        titleBar.setText(R.string.register);
        titleBar.setOnClickListener(view -> {
        });
        this.nameField = findViewById(R.id.edit_name);
        this.phoneField = findViewById(R.id.edit_phone);
        // A phone number already saved in preferences is written into the field before it is
        // hidden, so submitRegistration still reads it from the field.
        if (!TextUtils.isEmpty(AppPreferences.getPhone(this))) {
            this.phoneField.setText(AppPreferences.getPhone(this));
            this.phoneField.setVisibility(View.GONE);
        }
        this.phoneField.setOnFocusChangeListener((view, focused) -> {
            // Counts characters, not digits: on losing focus anything shorter than 10 characters,
            // such as the 5-character 98765, gets an inline error, while input that still has
            // focus is not checked.
            if (!focused && this.phoneField.getText().toString().length() < 10) {
                this.phoneField.setError("Phone entered is not valid. Enter 10 digits");
            }
        });
        this.emailField = findViewById(R.id.edit_email);
        String prefEmail = AppPreferences.getEmail(this);
        // Three cases decide the email field: an email passed in the intent is hidden and used as
        // is, a missing or invalid saved email leaves the field open for typing, and a valid saved
        // email is hidden and reused.
        if (getIntent().hasExtra("userEmail")) {
            String receivedEmail = getIntent().getStringExtra("userEmail");
            this.emailField.setVisibility(View.GONE);
            this.emailField.setText(receivedEmail);
            List<String> allEmails = getDeviceEmails();
            if (allEmails != null) {
                // selectedEmails here holds the device accounts, not the intent email, so
                // isDevicePicked is later true only when the device has exactly one account and it
                // equals that email.
                prefEmail = joinEmails(allEmails);
                this.selectedEmails = prefEmail;
            }
        } else if (prefEmail.isEmpty() || !isValidEmail(prefEmail)) {
            this.emailField.setOnFocusChangeListener((view, focused) -> {
                if (!focused && !isValidEmail(emailField.getText().toString())) {
                    emailField.setError("Email entered is not valid");
                }
                // Each focus change asks for the contacts permission until it is granted; the
                // grant arrives in updatePermissionState, which fills the field with the first
                // device account.
                if (!hasContactsPermission()) {
                    requestEmailPermission();
                }
            });
        } else {
            this.emailField.setVisibility(View.GONE);
            this.emailField.setText(prefEmail);
            // Storing the same string here makes a reused saved email count as device picked at
            // submit time.
            this.selectedEmails = prefEmail;
        }
        this.referralField = findViewById(R.id.edit_refer);
        if (!TextUtils.isEmpty(AppPreferences.getReferredFromCode(this))) {
            this.referralField.setText(AppPreferences.getReferredFromCode(this));
            this.referralField.setVisibility(View.GONE);
        }
        this.continueButton = findViewById(R.id.btn_continue);
        this.continueButton.setOnClickListener(this);
    }

    private void showProgressDialog() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.please_wait));
        // Cancelable, so the user can close the dialog with back; no cancel listener is set, so
        // the request itself is left running.
        this.progressDialog.setCancelable(true);
        this.progressDialog.show();
    }

    private void submitRegistration() {
        String userId = AppPreferences.getUid(getApplicationContext());
        String name = this.nameField.getText().toString();
        String phone = this.phoneField.getText().toString();
        String email = this.emailField.getText().toString();
        String referralCode;
        // A hidden referral field means the code came from preferences, so it is read from there
        // again rather than from the field.
        if (this.referralField.getVisibility() == View.VISIBLE) {
            referralCode = this.referralField.getText().toString();
        } else {
            referralCode = AppPreferences.getReferredFromCode(getApplicationContext());
        }
        // Checks run in this order and stop at the first failure with one toast; nothing is sent
        // until all of them pass.
        if (name.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter Name", Toast.LENGTH_LONG).show();
        } else if (phone.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter Phone Number", Toast.LENGTH_LONG).show();
        } else if (phone.length() < 10) {
            Toast.makeText(getApplicationContext(), "Please Enter Valid Phone", Toast.LENGTH_LONG).show();
        } else if (email.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter Email", Toast.LENGTH_LONG).show();
        } else if (isValidEmail(email)) {
            boolean devicePicked;
            if (StringUtils.isNotEmpty(this.selectedEmails) && StringUtils.isEmpty(email)) {
                email = this.selectedEmails.split(",")[0];
                devicePicked = true;
            } else if (!StringUtils.isNotEmpty(this.selectedEmails) || !StringUtils.isNotEmpty(email) || !StringUtils.equals(this.selectedEmails, email)) {
                devicePicked = false;
            } else {
                devicePicked = true;
            }
            try {
                JSONObject params = new JSONObject();
                JSONObject emailObject = new JSONObject();
                JSONObject appObject = new JSONObject();
                params.put("id", userId);
                emailObject.put("email", email);
                emailObject.put("isDevicePicked", devicePicked);
                JSONArray emailArray = new JSONArray();
                emailArray.put(emailObject);
                params.put("userEmailColl", emailArray);
                params.put("name", name);
                JSONObject phoneObject = new JSONObject();
                phoneObject.put("phone", phone);
                // The phone is always reported as not manually entered, and the app version as the
                // fixed 184, whatever the user did.
                phoneObject.put("isManualEntered", false);
                JSONArray phoneArray = new JSONArray();
                phoneArray.put(phoneObject);
                params.put("userPhoneColl", phoneArray);
                appObject.put("appName", getString(R.string.skillmap_app_unique_name));
                appObject.put("version", 184);
                JSONArray appArray = new JSONArray();
                appArray.put(appObject);
                params.put("userAppColl", appArray);
                params.put("deviceManufacturer", Build.MANUFACTURER);
                params.put("deviceModel", Build.MODEL);
                params.put("osType", "android");
                params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
                params.put("screenResolution", DeviceInfo.getScreenSize(this));
                params.put("screenSize", DeviceInfo.getScreenDiagonal(this));
                params.put("memory", DeviceInfo.getTotalMemory(this));
                params.put("locale", Locale.getDefault().getDisplayLanguage());
                params.put("isSdcard", DeviceInfo.isExternalStorageReadOnly());
                params.put("cpu", DeviceInfo.readCpuInfo());
                // The referral key is left out of the request entirely when the code is null or
                // empty, rather than sent blank.
                if (StringUtils.isNotEmpty(referralCode)) {
                    params.put("referralFrom", referralCode);
                }
                // The reply is handled later in onDataLoaded or onError; this method returns
                // before any reply arrives.
                postJsonRequest(session.getAddUpdateUserV2Url(), params);
            } catch (JSONException e) {
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Enter Valid Email", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Joins in list order with CommonUtils.COMMA between items, so two accounts give the first,
     * the separator, then the second; an empty list yields null rather than an empty string.
     */
    private String joinEmails(List<String> emailList) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!emailList.isEmpty()) {
            for (String email : emailList) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(CommonUtils.COMMA);
                }
                stringBuilder.append(email);
            }
            return stringBuilder.toString();
        }
        return null;
    }

    /**
     * Saves the user details before choosing where to go, then opens HomeActivity with extras
     * chosen from the launching intent and closes this screen.
     */
    private void saveUserAndNavigate(String userId, String username, String mobile, String emailPrimary, String referrerId, String emailSecondary) {
        AppPreferences.saveUserDetails(getApplicationContext(), userId, username, mobile, emailPrimary, referrerId, emailSecondary);
        if (getIntent().hasExtra("registerUser")) {
            String queuedJobs = AppPreferences.getWalkinAfterInstall(getApplicationContext());
            Intent intent = new Intent(this, HomeActivity.class);
            // Job ids queued after install take priority and are cleared once forwarded, so they
            // are handed on only once; otherwise an id passed in the intent as walkInIdSelected is
            // forwarded and walkInSelected is raised.
            if (!queuedJobs.isEmpty()) {
                intent.putExtra("intent_jobs_ids", queuedJobs);
                AppPreferences.setWalkinAfterInstall(getApplicationContext(), CommonUtils.EMPTY);
            } else if (getIntent().hasExtra("registerUser") && getIntent().hasExtra("walkInIdSelected")) {
                intent.putExtra("intent_jobs_ids", getIntent().getStringExtra("walkInIdSelected"));
                walkInSelected = true;
            }
            startActivity(intent);
        } else {
            // Without the registerUser extra the home screen is asked to open its notification
            // screen instead of a job list.
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("intent_screen_name_to_open_from_main", "notification_screen");
            intent.putExtra("intent_action_to_open_screen", Boolean.TRUE);
            startActivity(intent);
        }
        finish();
    }

    private boolean isValidEmail(String emailAddress) {
        return Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(emailAddress).matches();
    }

    @Override
    public void onRequestStarted() {
    }

    @Override
    public void onError(VolleyError error, String url) {
        dismissProgress();
        // Only a lost connection gets a toast; any other network error just closes the dialog with
        // no message.
        if (error instanceof NoConnectionError) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(Exception exception) {
    }

    @Override
    public void onSuccess(String response) {
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            showProgressDialog();
        } else {
            dismissProgress();
        }
    }

    @Override
    public void updatePermissionState(boolean granted, int requestCode) {
        // A denial changes nothing, so the user goes on typing the email by hand.
        if (granted) {
            List<String> emails = getDeviceEmails();
            this.selectedEmails = joinEmails(emails);
            // The field is made visible and overwritten with the first account even if the user
            // already typed something, while selectedEmails keeps the whole list.
            if (emails.size() > 0) {
                String firstEmail = emails.get(0);
                this.emailField.setVisibility(View.VISIBLE);
                this.emailField.setText(firstEmail);
            }
        }
    }

    @Override
    public void onDataLoaded(String response, String requestUrl) {
        // Replies are matched to the registration URL ignoring case, and an empty body is dropped
        // without any toast.
        if (StringUtils.equalsIgnoreCase(requestUrl, session.getAddUpdateUserV2Url()) && !TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                // Only code 101 counts as success; any other code or JSON that fails to parse
                // shows a retry toast and leaves the form as it was.
                if (json.optInt("successOrErrorCode") == 101) {
                    JSONObject responseObject = json.optJSONObject("response");
                    String userId = responseObject.optString("uid");
                    String referralCode = responseObject.optString("referral");
                    AppPreferences.setUid(this, userId);
                    AppPreferences.setRegistrationSession(this, responseObject.optString("passkey"));
                    // Both email arguments get the same field text, and the server's referral
                    // value is saved as the referrer id.
                    saveUserAndNavigate(userId, this.nameField.getText().toString(), this.phoneField.getText().toString(), this.emailField.getText().toString(), referralCode, this.emailField.getText().toString());
                    // finish() inside saveUserAndNavigate only schedules the close, so this flag
                    // is still set afterwards.
                    AppPreferences.setIsRegistered(this);
                    return;
                }
                Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public int dpToPx(int dp) {
        // Multiplies by the display density and rounds to nearest: 10 dp at density 2.75 is 27.5,
        // giving 28 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }
        // The Handler is bound to the calling UI thread's looper, so the reset runs on that thread
        // after the delay.
        backPressedOnce = true;
        Toast.makeText(this, "Press back once more to exit", Toast.LENGTH_SHORT).show();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000L);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(this.continueButton)) {
            this.submitRegistration();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.deferred_start_screen);
        this.setupViews();
    }

    @Override
    protected void onDestroy() {
        // Closing the dialog before the activity is destroyed stops Android from reporting a
        // leaked window if the screen closes while a request is running.
        this.dismissProgress();
        super.onDestroy();
    }
}
