/*
 * Verifies a phone number and returns it to the caller as the "user_mobile" extra with RESULT_OK,
 * or returns RESULT_CANCELED on skip or back. startPhoneVerification asks Firebase phone auth to
 * send a code. Its callbacks switch from the number page to the code page and start a 45-second
 * resend countdown. When Firebase reports too many requests, sendOtp generates a six-digit code
 * locally, posts it to the app's SMS endpoint, and later compares typed or broadcast codes against
 * it. isFallbackOtpSent decides which of the two checks verifyOtp performs and which texts the
 * countdown shows.
 */
package com.talvabex.activities;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.CommonUtils;
import com.talvabex.util.AppPreferences;

import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileAuth extends BaseActivity implements View.OnClickListener{

    private EditText phoneInput, otpInput;
    private Button otpSubmitButton, skipButton;
    private FirebaseRemoteConfig remoteConfig;
    private String verificationId;
    private TextView resendText,otpSentToText;
    private RelativeLayout mobilePage,otpPage;
    private ProgressDialog progressDialog;
    /**
     * Set by sendOtp and cleared for each new number; it switches verifyOtp, the receiver and the
     * countdown between the Firebase path and the local-code path.
     */
    private Boolean isFallbackOtpSent = false;
    private GoogleApiClient apiClient;
    private SmsRetrieverClient smsClient;
    private String phoneNumber;
    private FirebaseAuth firebaseAuth;
    /**
     * Built at the end of onCreate; Firebase calls it during startPhoneVerification.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * Ties the hint picker launch in requestPhoneHint to its result in onActivityResult.
     */
    private int credentialRequestCode = 11;
    /**
     * The six-digit code from generateOtp; it stays null until the local-code path has been used.
     */
    private String genratedOtp;

    /**
     * Reacts only to the "otp" action, and only while the local code is active. If the message
     * contains the generated code, the code is filled in and submitted. Registered in onResume and
     * removed in onPause, so it listens only while the screen is in front.
     */
    private BroadcastReceiver otpReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction()!=null && intent.getAction().equalsIgnoreCase("otp") && isFallbackOtpSent){
                if(intent.hasExtra("message") && intent.getStringExtra("message").contains(genratedOtp)){
                    setOtpText(genratedOtp);
                    verifyOtp();
                }
            }
        }
    };

    @Override
    public void onError(VolleyError error, String url) {

    }

    @Override
    public void updatePermissionState(boolean granted, int requestCode) {

    }

    /**
     * Only a successful hint-picker result is used; the chosen credential's id is the phone
     * number, which fills the input.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == credentialRequestCode && resultCode == RESULT_OK) {
            Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
            phoneInput.setText(credential.getId());
        }
    }

    /**
     * Runs on every text change and enables submit only at exactly six characters. For example,
     * "12345" stays grey, and "123456" turns the button to the accent colour.
     */
    private void updateOtpButtonState() {
        if (!TextUtils.isEmpty(otpInput.getText().toString()) && otpInput.getText().toString().length() == 6) {
            otpSubmitButton.setEnabled(true);
            otpSubmitButton.getBackground().setColorFilter(getResources().getColor(R.color.jatin_a), PorterDuff.Mode.SRC_IN);
            otpSubmitButton.setTextColor(getResources().getColor(R.color.white));
        }
        else {
            otpSubmitButton.setEnabled(false);
            otpSubmitButton.getBackground().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_IN);
            otpSubmitButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Concatenates six digits from 0 to 9 drawn from SecureRandom. Because it builds a string,
     * leading zeros survive, for example "047193".
     */
    private void generateOtp(){
        String otp = "";
        Random random = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            otp += random.nextInt(10);
        }
        genratedOtp = otp;
    }

    @Override
    public void onDataLoaded(String response, String baseUrl) {

    }
    @Override
    public void showProgress(boolean show) {

    }

    /**
     * On the code page, back returns to the number page; on the number page, it cancels the whole
     * screen.
     */
    @Override
    public void onBackPressed() {
        if(mobilePage.getVisibility() == View.GONE){
            otpPage.setVisibility(View.GONE);
            mobilePage.setVisibility(View.VISIBLE);
        }else {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    private void hideProgressDialog()
    {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Opens the credentials hint picker so the user can pick a device number; a launch failure is
     * only printed, leaving manual entry.
     */
    private void requestPhoneHint() {
        HintRequest.Builder hintRequestBuilder = new HintRequest.Builder();
        hintRequestBuilder.setPhoneNumberIdentifierSupported(true);
        HintRequest hint = hintRequestBuilder.build();
        PendingIntent hintPickerIntent = Auth.CredentialsApi.getHintPickerIntent(apiClient, hint);
        try {
            startIntentSenderForResult(hintPickerIntent.getIntentSender(), credentialRequestCode, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resend always goes through the local SMS path, never back to Firebase.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.mobile_auth_button_phone :
                startPhoneVerification();
                break;

            case R.id.mobile_auth_button_otp :
                verifyOtp();
                break;

            case R.id.mobile_auth_resend_text :
                sendOtp();
                break;

            case R.id.mobileauth_skipfornow_button :
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mobile_auth);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.mobileauth_titlebar);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The client is connected here for the hint picker and disconnected in onDestroy.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(Auth.CREDENTIALS_API);
        apiClient = builder.build();
        apiClient.connect();
        smsClient = SmsRetriever.getClient(this);
        firebaseAuth = FirebaseAuth.getInstance();
        remoteConfig = FirebaseRemoteConfig.getInstance();

        bindViews();
        requestPhoneHint();

        // Created before any click can reach startPhoneVerification, which passes these callbacks
        // to Firebase.
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationFailed(FirebaseException exception) {

                // When Firebase throttles, the screen switches to an app-generated code and shows
                // the code page with its own countdown.
                if (exception instanceof FirebaseTooManyRequestsException) {
                    // Fall back to an app-generated OTP sent by SMS
                    sendOtp();
                    mobilePage.setVisibility(View.GONE);
                    otpPage.setVisibility(View.VISIBLE);
                    otpInput.requestFocus();
                    hideProgressDialog();
                    startResendTimer();

                } else {
                    hideProgressDialog();
                    Toast.makeText(MobileAuth.this,"Invalid Phone Number",Toast.LENGTH_SHORT).show();
                    mobilePage.setVisibility(View.VISIBLE);
                    otpPage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(String verificationId) {
                super.onCodeAutoRetrievalTimeOut(verificationId);
            }

            @Override
            public void onCodeSent(
                    String verificationId, PhoneAuthProvider.ForceResendingToken token
            ) {
                super.onCodeSent(verificationId, token);
                // Kept so verifyOtp can pair it with the typed code.
                MobileAuth.this.verificationId = verificationId;
                mobilePage.setVisibility(View.GONE);
                otpPage.setVisibility(View.VISIBLE);
                otpInput.requestFocus();
                hideProgressDialog();
                startResendTimer();
            }

            // Firebase verified the number without the code being typed, so the number is returned
            // at once; any retrieved code is only shown in the field.
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                String code = credential.getSmsCode();
                if (code != null) {
                    setOtpText(code);
                }
                Intent intent = new Intent();
                intent.putExtra("user_mobile", phoneNumber);
                setResult(RESULT_OK, intent);
                finish();
            }
        };

    }

    /**
     * The action-bar up button behaves exactly like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(mobilePage.getVisibility() == View.GONE){
            otpPage.setVisibility(View.GONE);
            mobilePage.setVisibility(View.VISIBLE);
        }else {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }

        return true;
    }


    private void bindViews(){

        phoneInput = (EditText) findViewById(R.id.mobile_auth_enter_mobile);
        Button phoneSubmitButton = (Button) findViewById(R.id.mobile_auth_button_phone);
        otpSubmitButton = (Button) findViewById(R.id.mobile_auth_button_otp);
        skipButton = (Button) findViewById(R.id.mobileauth_skipfornow_button);
        otpSentToText = (TextView) findViewById(R.id.mobile_auth_otp_sent_to_number);
        resendText = (TextView) findViewById(R.id.mobile_auth_resend_text);
        mobilePage = (RelativeLayout) findViewById(R.id.mobileauth_mobile_page);
        otpPage = (RelativeLayout) findViewById(R.id.mobileauth_otp_page);

        phoneInput.requestFocus();

        // Resend stays disabled until a countdown finishes on the Firebase path.
        resendText.setEnabled(false);

        resendText.setOnClickListener(this);

        phoneSubmitButton.setOnClickListener(this);
        otpSubmitButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        otpInput = (EditText) findViewById(R.id.et_main_otp_field);

        otpInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                updateOtpButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                //nothing to do
            }

            @Override
            public void afterTextChanged(Editable s) {

                //nothing to do
            }
        });
    }

    /**
     * Ticks every second for 45 seconds. On the Firebase path it shows the remaining seconds and
     * then enables Resend, for example showing the resend text followed by "  30". On the
     * local-code path it instead shows the sent text with seconds, then the not-received message
     * and the skip button, and Resend stays disabled.
     */
    private void startResendTimer() {

                 new CountDownTimer(45000, 1000) {

                    @Override
                    public void onFinish() {

                        if(isFallbackOtpSent){
                            resendText.setText(getString(R.string.otp_not_received_msg));
                            skipButton.setVisibility(View.VISIBLE);
                        }else {
                            resendText.setEnabled(true);
                            resendText.setText(getResources().getString(R.string.Resend));
                            resendText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        }
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isFallbackOtpSent){
                            resendText.setText(getString(R.string.otp_sent)+ (millisUntilFinished / 1000));
                        }else {
                            resendText.setText(getResources().getString(R.string.resend_in) + "  " + (millisUntilFinished / 1000));
                        }

                    }
                }.start();

    }


    /**
     * The progress dialog is shown first and hidden on every branch. The Firebase branch returns
     * early and leaves hiding it to the sign-in listeners.
     */
    private void verifyOtp() {

        String message;
        showProgressDialog(getResources().getString(R.string.verifying));
        if (TextUtils.isEmpty(otpInput.getText().toString())) {
            hideProgressDialog();
            message = getString(R.string.enter_otp);
        }
        else {
            String otp = otpInput.getText().toString();
            if(!isFallbackOtpSent){

                // Pairs the typed code with the verification id saved in onCodeSent.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otp);
                signInWithCredential(credential);
                return;
            }
                // The local code must match exactly, digit for digit.
                if(otp.equals(genratedOtp)){
                        Intent intent = new Intent();
                        hideProgressDialog();
                        intent.putExtra("user_mobile",phoneNumber);
                        setResult(RESULT_OK,intent);
                        finish();
                        return;
                }else {
                    hideProgressDialog();
                    message = "Incorrect OTP";
                }
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Success returns the number to the caller. Failure only shows a toast, so the user stays on
     * the code page to retry.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {

        Task<AuthResult> task = firebaseAuth.signInWithCredential(credential);

        task.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {

                Intent intent = new Intent();
                hideProgressDialog();
                intent.putExtra("user_mobile", phoneNumber);
                setResult(RESULT_OK, intent);
                finish();

            }
        });


        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                hideProgressDialog();
                Toast.makeText(MobileAuth.this, getString(R.string.incorrect_otp), Toast.LENGTH_SHORT).show();

            }
        });



    }

    private void setOtpText(String code) {
        otpInput.setText(String.valueOf(code));
    }

    /**
     * Only an input of exactly 10 characters gets the country-code prefix; for example,
     * "0123456789" becomes COUNTRY_CODE_IN followed by those digits, and any other length passes
     * unchanged.
     */
    private String formatPhoneNumber(String currentPhone) {

        if(currentPhone.length()==10){

            return CommonUtils.COUNTRY_CODE_IN + currentPhone;
        }
        else{
            return currentPhone;
        }
    }

    /**
     * The raw typed number is what gets saved to preferences, shown and returned; only the
     * formatted number goes to Firebase, with a 30-second auto-retrieval timeout.
     */
    private void startPhoneVerification() {

        if(phoneInput.getText()==null || TextUtils.isEmpty(phoneInput.getText().toString())){
            Toast.makeText(this,getString(R.string.enter_valid_otp),Toast.LENGTH_SHORT).show();

        }else {
            phoneNumber = phoneInput.getText().toString();

            String formattedPhoneNumber= formatPhoneNumber(phoneNumber);
            showProgressDialog(getString(R.string.sending_otp));
            otpSentToText.setText(phoneNumber);
            AppPreferences.setPhone(this,phoneNumber);
            // Reset so a new attempt starts on the Firebase path even after an earlier fallback.
            isFallbackOtpSent = false;

            PhoneAuthProvider.getInstance().verifyPhoneNumber(formattedPhoneNumber, 30L, TimeUnit.SECONDS, MobileAuth.this, verificationCallbacks);
        }

    }

    private void showProgressDialog(String message) {

        // Any earlier dialog is dismissed first, so only one is ever showing.
        hideProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * The flag is set before anything else, so the receiver and verifyOtp check against the new
     * local code. The message template comes from remote config with the app name substituted. A
     * JSONException is only printed, and the request is still posted. The SMS retriever is
     * started, and Resend is disabled while a fresh countdown runs.
     */
    private void sendOtp(){
        isFallbackOtpSent = true;
        JSONObject jsonRequest = new JSONObject();
        JSONArray listOfNumber = new JSONArray();
        generateOtp();
        String message = String.format(remoteConfig.getString("send_otp_message"),getString(R.string.app_name));
        try {
            // The raw typed number, not the formatted one, is sent as the recipient.
            listOfNumber.put(phoneNumber);
            jsonRequest.put("contactNumbers", listOfNumber);
            jsonRequest.put("smsContent", "<#> "+ message +" : " + genratedOtp +" m2WkfqVgZ5q");
            jsonRequest.put("smsType", "transactional");
            jsonRequest.put("sender", "HIRING");
            jsonRequest.put("campaign", "otp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJsonRequest(session.getSendOtpUrl(), jsonRequest);
        Log.e(MobileAuth.class.getSimpleName(), "OTP request sent");
        smsClient.startSmsRetriever();
        resendText.setTextColor(getResources().getColor(R.color.grey));
        resendText.setEnabled(false);
        startResendTimer();
    }

    /**
     * Unregistering here stops code broadcasts while the screen is in the background, and hiding
     * the dialog keeps it from outliving the window.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReciever);
        hideProgressDialog();
        super.onPause();
    }

    @Override
    protected void onResume() {
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReciever,new IntentFilter("otp"));
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }
}
