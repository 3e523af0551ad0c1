/*
 * Runs a two-step sign-up: the user enters a phone number, then a name, and submitting the name
 * posts a registration JSON built from stored preferences and device details. The step field
 * selects the stage. restorePhoneState jumps straight to the name stage when a usable phone is
 * already stored, and submitStep validates the current stage, stores its value and moves on
 * through advanceStep. The reply comes back in onDataLoaded. On success it stores the returned
 * identity fields, marks the user registered and opens a skill screen, a deep-link target, home or
 * the user-info screen, depending on which extras started this activity.
 */
package com.talvabex.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.network.DeviceInfo;
import com.talvabex.receivers.ReferrerCatcher;
import com.talvabex.util.AppPreferences;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NormalCaseStartScreen extends BaseActivity implements View.OnClickListener{

    /**
     * Kept for updateTitle; when null, titles are simply not set.
     */
    private androidx.appcompat.app.ActionBar actionBar;
    /**
     * Set by the first back press and cleared 2000 ms later; a second press inside that window
     * exits.
     */
    private  boolean backPressedOnce = false;
    private TextInputEditText mPhoneEdit;
    private TextInputEditText mEditTxtName;
    private TextInputLayout nameInputLayout;
    private TextInputLayout phoneInputLayout;

    /**
     * 0 is the phone stage and 1 the name stage; submitStep treats any value other than 0 as the
     * name stage.
     */
    private int step = 0;

    private Button submitButton;
    private ProgressDialog progressDialog;
    /**
     * Prefills the phone field from the SIM line number only when isPreMarshmallow is true,
     * keeping the last 10 characters. Example: a 13-character number becomes substring(3, 13), its
     * final 10.
     */
    private void fillPhoneNumber(){
        if(isPreMarshmallow()) {
            String mPhoneNumber = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            // With no number available, the field is left as it is.
            if (mPhoneNumber == null || mPhoneNumber.isEmpty())
                return;
            int length = mPhoneNumber.length();
            // keep only the last 10 digits
            if (length > 10) {
                mPhoneNumber = mPhoneNumber.substring(length - 10, length);
            }
            mPhoneEdit.setText("" + mPhoneNumber);
        }
    }

    /**
     * A stored phone that is non-empty and not CommonUtils.ZERO means the phone stage is done, so
     * the name field is shown and step becomes 1; otherwise the phone stage is shown with step 0.
     */
    private void restorePhoneState(){
        String phone = AppPreferences.getPhoneWithDefault(this);
        if(!TextUtils.isEmpty(phone) && !phone.equalsIgnoreCase(CommonUtils.ZERO)){
            mPhoneEdit.setText(phone);
            phoneInputLayout.setVisibility(View.GONE);
            mEditTxtName.setVisibility(View.VISIBLE);
            step = 1;
        }
        else{
        mPhoneEdit.setVisibility(View.VISIBLE);
        nameInputLayout.setVisibility(View.GONE);
            step = 0;
        }
        updateTitle(step);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_start_screen);
        initViews();
        // Submit starts disabled; the text watchers enable it once the user edits.
        setSubmitEnabled(false);
    }

    private void dismissProgress(){
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Passes a job id saved for after install to HomeActivity, then clears it so it is used once.
     * A blank or zero id opens home without the extra.
     */
    private void openHome(){
        String jobID = AppPreferences.getWalkinAfterInstall(getApplicationContext());
        Intent openHome = new Intent(this, HomeActivity.class);
        if(!CommonUtils.isBlankOrZero(jobID)){
            openHome.putExtra("intent_jobs_ids",jobID);
            AppPreferences.setWalkinAfterInstall(getApplicationContext(), CommonUtils.EMPTY);
        }
        // Resets the shared referrer source to AppUtils.zeroValue before leaving.
        ReferrerCatcher.sourceType = AppUtils.zeroValue;
        startActivity(openHome);
        finish();
    }
    /**
     * Forwards the first extra present, in this order: originalUrl, intent_content_id,
     * intent_video_id, intent_test_id, intent_campaign_id. Test and campaign ids both open
     * HomeActivity with intent_open_test. With none of them, the activity just finishes.
     */
    private void openDeepLink(){
        Intent openDeepLink = null;
        if(getIntent().hasExtra("originalUrl"))
        {
            openDeepLink = new Intent(this, SkillMapJobWebView.class);
            openDeepLink.putExtra("originalUrl", getIntent().getStringExtra("originalUrl"));
            openDeepLink.putExtra("intent_deferred_deep_linking", true);

        } else if(getIntent().hasExtra("intent_content_id")){
            openDeepLink = new Intent(this,SkillMapJobWebView.class);
            // The content id arrives as a string and is parsed to int; a non-numeric value throws
            // NumberFormatException.
            openDeepLink.putExtra("intent_content_id",Integer.parseInt((getIntent().getStringExtra("intent_content_id"))));
            openDeepLink.putExtra("intent_deferred_deep_linking", true);

        } else if(getIntent().hasExtra("intent_video_id")){
            openDeepLink = new Intent(this,SkillVideos.class);
            openDeepLink.putExtra("intent_video_id",(getIntent().getStringExtra("intent_video_id")));
            openDeepLink.putExtra("intent_for_deep",AppUtils.valueYes);
        } else if(getIntent().hasExtra("intent_test_id")){
            openDeepLink = new Intent(NormalCaseStartScreen.this, HomeActivity.class);
            openDeepLink.putExtra("intent_action_to_open_screen", true);
            openDeepLink.putExtra("intent_screen_name_to_open_from_main", "intent_open_test");
            openDeepLink.putExtra("intent_test_id", getIntent().getStringExtra("intent_test_id"));

        } else if(getIntent().hasExtra("intent_campaign_id")){
            openDeepLink = new Intent(NormalCaseStartScreen.this, HomeActivity.class);
            openDeepLink.putExtra("intent_action_to_open_screen", true);
            openDeepLink.putExtra("intent_screen_name_to_open_from_main", "intent_open_test");
            openDeepLink.putExtra("intent_campaign_id", getIntent().getStringExtra("intent_campaign_id"));

        }else{
            finish();
            return;
        }


        startActivity(openDeepLink);

        finish();
    }

    private void openUserInfo(){
        Intent userInfoIntent = new Intent(this, UserInfoScreen.class);
        startActivity(userInfoIntent);
        finish();
    }

    /**
     * Opens AdaptiveQuestionAnswers with skillId parsed to int when that extra is present, and
     * finishes either way.
     */
    private void openSkillCategory(){
            if(getIntent().hasExtra("skillId"))
            {
                Intent skillCatIntent = new Intent(this, AdaptiveQuestionAnswers.class);
                skillCatIntent.putExtra("intent_skill_category_id", Integer.parseInt(getIntent().getStringExtra("skillId")));
                skillCatIntent.putExtra("intent_action_to_open_screen",true);
                startActivity(skillCatIntent);
            }
            finish();
    }

    @Override
    public void onError(VolleyError error, String url) {
        // Only errors that are instances of NoConnectionError show the no-internet toast; all others are ignored.
        if(error instanceof NoConnectionError){
            Toast.makeText(this,getString(R.string.no_internet),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showProgress(boolean show) {
        if(show)
            showProgress();
        else
            dismissProgress();
    }

    @Override
    public void updatePermissionState(boolean isPermissionRequired, int permissionId) {

    }

    @Override
    public void onDataLoaded(String data, String apiUrl) {
        // Stays -1 unless the body parses; only 101 counts as success.
        int errorCode = -1;
        if(StringUtils.equalsIgnoreCase(apiUrl, session.getAddUpdateUserV2Url()))
        {
            if(!TextUtils.isEmpty(data))
            {
             try {
                 JSONObject jsonData = new JSONObject(data);
                 errorCode = jsonData.optInt("successOrErrorCode");
                 // Any other code, including a missing field, which optInt reads as 0, shows the
                 // retry toast.
                 if(errorCode == 101) {
                     //success
                     JSONObject responseData = jsonData.optJSONObject("response");
                     String uid = responseData.optString("uid");
                     String referral = responseData.optString("referral");

                     AppPreferences.setUid(this, uid);
                     String sessionId = responseData.optString("passkey");
                     AppPreferences.setRegistrationSession(this, sessionId);
                     // An empty referral or the literal text null is stored as "a"; otherwise the
                     // server value is kept.
                     if(referral!=null && !referral.equals(null) && !referral.equalsIgnoreCase("null") && !referral.isEmpty())
                         AppPreferences.setReferral(this, referral);
                     else
                         AppPreferences.setReferral(this, "a");

                     String  userRoleStrCsv = responseData.optString("userRoleStrCsv");
                   String  jobType = responseData.optString("jobType");
                   String workExp = responseData.optString("workExperience");
                     AppPreferences.setQueryString(this,userRoleStrCsv);
                     AppPreferences.setUserJobType(getApplicationContext(),jobType);
                     AppPreferences.setCurrentExp(getApplicationContext(),workExp);
                     AppPreferences.setIsRegistered(this);

                     // Registration is marked before routing. Targets are picked by priority:
                     // skillId, then any deep-link extra, then intent_job_detail_open, else the
                     // user-info screen.
                     if(getIntent().hasExtra("skillId")){
                         openSkillCategory();
                     }else if(getIntent().hasExtra("originalUrl") || getIntent().hasExtra("intent_content_id") || getIntent().hasExtra("intent_video_id")
                             || getIntent().hasExtra("intent_test_id") || getIntent().hasExtra("intent_campaign_id")) {
                         openDeepLink();
                     } else if(getIntent().hasExtra("intent_job_detail_open"))
                     {   openHome();

                     }else{

                         openUserInfo();
                     }

                 }
                 else{
                     Toast.makeText(getApplicationContext(),"Please try again",Toast.LENGTH_LONG).show();
                 }

             } catch (JSONException e) {
                 Toast.makeText(getApplicationContext(),"Please try again",Toast.LENGTH_LONG).show();
             }

            }
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 reaches the base class handling; results for other codes are dropped
        // here.
        switch (requestCode) {
            case 0:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    @Override
    public void onBackPressed(){
        // Example: a press at t=0 shows the toast; a second press before the handler clears the
        // flag at t=2000 ms exits, and a later one starts over.
        if (backPressedOnce){
            super.onBackPressed();
        }else{
            backPressedOnce = true;
            Toast.makeText(this,"Press back once more to exit",Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            },2000);
        }
    }

    private void initViews() {

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mPhoneEdit = (TextInputEditText) findViewById(R.id.mEditPhone);
        mEditTxtName = (TextInputEditText) findViewById(R.id.mEditTxtName);
        phoneInputLayout = (TextInputLayout)findViewById(R.id.input_layout_phone);
        nameInputLayout = (TextInputLayout)findViewById(R.id.input_layout_name);
        // onTextChanged runs after beforeTextChanged, so its count, the number of characters just
        // inserted, decides the final state. Typing one character or deleting (count 0 or 1)
        // enables submit, while pasting several characters at once disables it.
        mPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                if(count<=1)
                setSubmitEnabled(true);
                else
                    setSubmitEnabled(false);
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if(count<=1)
                    setSubmitEnabled(true);
                else
                    setSubmitEnabled(false);
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Any edit of the name, including clearing it, enables submit; submitStep is what rejects
        // an empty name.
        mEditTxtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                setSubmitEnabled(true);

            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        submitButton = (Button)findViewById(R.id.btn_normal_submit);
        submitButton.setOnClickListener(this);

        // Runs last because it needs both fields and the action bar in place.
        restorePhoneState();
    }


    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Cancelable, so back can close the dialog while the request runs.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Disables submit until the newly shown field is edited, shows the fields for the current
     * step, and in the phone stage also tries to prefill the number.
     */
    private void advanceStep(){
        setSubmitEnabled(false);
        switch (step){
            case 0:
                mPhoneEdit.setVisibility(View.VISIBLE);
                phoneInputLayout.setVisibility(View.VISIBLE);
                nameInputLayout.setVisibility(View.GONE);
                updateTitle(step);
                fillPhoneNumber();
                break;
            case 1:
                mPhoneEdit.setVisibility(View.GONE);
                phoneInputLayout.setVisibility(View.GONE);
                nameInputLayout.setVisibility(View.VISIBLE);
                mEditTxtName.setVisibility(View.VISIBLE);
                updateTitle(step);
                break;
            default:
                break;

        }

    }
    /**
     * The phone stage checks and stores the number, then moves to the name stage; any other stage
     * stores the name and posts the registration body. The phone format check applies only when
     * the current country id is 1, so in any other country any non-empty text passes.
     */
    private void submitStep(){
        switch (step){
            case 0:{
                String number = mPhoneEdit.getText().toString();
                if(number.isEmpty()){
                    Toast.makeText(getApplicationContext(),"Please Enter Phone Number",Toast.LENGTH_LONG).show();
                }else if(!isValidPhone(number) && AppPreferences.getCurrentCountryId(this).equalsIgnoreCase("1")){
                    Toast.makeText(getApplicationContext(),"Please Enter Valid Phone",Toast.LENGTH_LONG).show();
                }else{
                    AppPreferences.setPhone(this,number);
                    step=1;
                    advanceStep();
                }
            }
            break;
            default:{
                String name = mEditTxtName.getText().toString();
                if(name.isEmpty()){
                    Toast.makeText(getApplicationContext(),"Please Enter Name",Toast.LENGTH_LONG).show();
                }else{
                    String mEmail;
                    int mVersion;
                    AppPreferences.setName(this,name);
                    try {

                        mEmail = AppPreferences.getEmail(this);
                        mVersion = 184;
                        // Body layout: userEmailColl and userPhoneColl are one-element arrays,
                        // userAppColl is an array holding app name, version and the push fields
                        // when the fcmId check passes, and the device fields sit at the top level.
                        JSONObject jsonBody = new JSONObject();
                        JSONObject userEmailColl = new JSONObject();
                        JSONObject userAppColl = new JSONObject();
                        userEmailColl.put("email", mEmail);
                        userEmailColl.put("isDevicePicked", true);

                        JSONArray emailArray = new JSONArray();
                        emailArray.put(userEmailColl);

                        jsonBody.put("userEmailColl", emailArray);
                        jsonBody.put("name",name);
                        JSONObject userPhoneColl = new JSONObject();
                        userPhoneColl.put("phone", AppPreferences.getPhone(this));
                        userPhoneColl.put("isManualEntered", false);
                        JSONArray phoneArray = new JSONArray();
                        phoneArray.put(userPhoneColl);
                        jsonBody.put("userPhoneColl", phoneArray);
                        userAppColl.put("appName", getString(R.string.skillmap_app_unique_name));
                        userAppColl.put("version", mVersion);
                        JSONArray appArray = new JSONArray();
                        jsonBody.put("deviceManufacturer",Build.MANUFACTURER);
                        jsonBody.put("deviceModel",Build.MODEL);
                        jsonBody.put("osType","android");
                        jsonBody.put("osVersion",String.valueOf(Build.VERSION.SDK_INT));
                        jsonBody.put("screenResolution",DeviceInfo.getScreenSize(this));
                        jsonBody.put("screenSize",DeviceInfo.getScreenDiagonal(this));
                        jsonBody.put("memory",DeviceInfo.getTotalMemory(this));
                        jsonBody.put("locale",Locale.getDefault().getDisplayLanguage());
                        jsonBody.put("isSdcard",DeviceInfo.isExternalStorageReadOnly());
                        jsonBody.put("cpu",DeviceInfo.readCpuInfo());
                        String fcmId = AppPreferences.getFcmKey(this);
                        if (StringUtils.isNotEmpty(fcmId)) {
                            userAppColl.put("gcmRegId", fcmId);
                            userAppColl.put("gcmApiKey", session.getFcmApiKey());
                        }
                        // Added to its array only after the optional push fields, so they are
                        // included in it.
                        appArray.put(userAppColl);
                        jsonBody.put("userAppColl", appArray);

                        postJsonRequest(session.getAddUpdateUserV2Url(),jsonBody);
                    } catch (JSONException ex) {

                    }
                }
            }
        }
    }
    private void setSubmitEnabled(boolean enable){
        if(enable){
            submitButton.setEnabled(true);
        }else{
            submitButton.setEnabled(false);
        }
    }

    /**
     * Checks only length and prefix, not that the characters are digits. It passes 10 characters
     * not starting with CommonUtils.ZERO, 11 starting with it, or 13 starting with
     * CommonUtils.COUNTRY_CODE_IN. Example: a 12-character value with neither prefix fails.
     */
    private boolean isValidPhone(String phone) {
        if(phone.isEmpty()){
            return false;
        }
        int len = phone.length();
        if(len<10)
            return false;
            else if(!phone.startsWith(CommonUtils.ZERO)&&len==10)
            return true;
            else if(phone.startsWith(CommonUtils.ZERO)&&len==11)
            return true;
            else if(phone.startsWith(CommonUtils.ZERO)&&len>11)
            return false;
            else if(phone.startsWith(CommonUtils.COUNTRY_CODE_IN)&&len==13)
            return true;
            else if(phone.startsWith(CommonUtils.COUNTRY_CODE_IN)&&len>13)
            return false;
        return false;
    }

    /**
     * A null action bar or any step other than 0 or 1 leaves the title unchanged.
     */
    private void updateTitle(int step){
        switch (step){
            case 0:
                if(actionBar == null)
                    return;
                else {
                    actionBar.setTitle("PHONE NUMBER");
                }
                break;
            case 1:
                if(actionBar == null)
                    return;
                else {
                    actionBar.setTitle("ENTER NAME");
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is registered with this listener.
        switch (view.getId()){
            case R.id.btn_normal_submit:
                submitStep();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open dialog before the window goes away.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen, and every menu item reports as handled.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
}
