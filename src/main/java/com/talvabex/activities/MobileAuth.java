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

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.f_2;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.a0;
import com.google.firebase.auth.b0;
import com.google.firebase.auth.d_2;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.util.AppPreferences;

import d.a.a.u;
import d.f.a.a.j.e_2;
import d.f.a.a.j.h_2;

import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileAuth extends BaseActivity implements View.OnClickListener{

    private EditText phoneInput, otpInput;
    private Button otpSubmitButton, skipButton;
    private com.google.firebase.remoteconfig.a_2 remoteConfig;
    private String verificationId;
    private TextView resendText,otpSentToText;
    private RelativeLayout mobilePage,otpPage;
    private ProgressDialog progressDialog;
    private Boolean isOtpSent = false;
    private f_2 apiClient;
    private d.f.a.a.b.a.d.c_2 smsClient;
    private String phoneNumber;
    private FirebaseAuth firebaseAuth;
    private b0.b_2 verificationCallbacks;
    private int credentialRequestCode = 11;
    private String genratedOtp;

    private BroadcastReceiver otpReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction()!=null && intent.getAction().equalsIgnoreCase("otp") && isOtpSent){
                if(intent.hasExtra("message") && intent.getStringExtra("message").contains(genratedOtp)){
                    setOtpText(genratedOtp);
                    verifyOtp();
                }
            }
        }
    };

    @Override
    public void onError(u request, String errorMsg) {

    }

    @Override
    public void updatePermissionState(boolean active, int packageNo) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == credentialRequestCode && resultCode == RESULT_OK) {
            Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
            String phoneNumber = credential.A();
            phoneInput.setText(phoneNumber);
        }
    }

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

    private void requestPhoneHint() {
        HintRequest.a_2 hintRequestBuilder = new HintRequest.a_2();
        hintRequestBuilder.b(true);
        HintRequest hint = hintRequestBuilder.a();
        PendingIntent pintent = d.f.a.a.b.a.a_2.g.a(apiClient, hint);
        try {
            startIntentSenderForResult(pintent.getIntentSender(), credentialRequestCode, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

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

        androidx.appcompat.app.a_2 actionBar = q();
        if (actionBar != null) {
            actionBar.b(R.string.mobileauth_titlebar);
            actionBar.d(true);
        }

        f_2.a_2 builder = new f_2.a_2(this);
        builder.a(d.f.a.a.b.a.a_2.e);
        apiClient = builder.a();
        apiClient.c();
        smsClient = d.f.a.a.b.a.d.a_2.a(this);
        firebaseAuth = FirebaseAuth.getInstance();
        remoteConfig = com.google.firebase.remoteconfig.a_2.c();

        bindViews();
        requestPhoneHint();

        verificationCallbacks = new b0.b_2() {

            @Override
            public void a(d.f.b.d_2 exception) {

                if (exception instanceof d.f.b.h_2) {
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
            public void a(String verificationId) {
                super.a(verificationId);
            }

            @Override
            public void a(
                    String verificationId, b0.a_2 token
            ) {
                super.a(verificationId, token);
                MobileAuth.this.verificationId = verificationId;
                mobilePage.setVisibility(View.GONE);
                otpPage.setVisibility(View.VISIBLE);
                otpInput.requestFocus();
                hideProgressDialog();
                startResendTimer();
            }

            @Override
            public void a(a0 credential) {
                String code = credential.y();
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

    private void startResendTimer() {

                 new CountDownTimer(45000, 1000) {

                    @Override
                    public void onFinish() {

                        if(isOtpSent){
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
                        if(isOtpSent){
                            resendText.setText(getString(R.string.otp_sent)+ (millisUntilFinished / 1000));
                        }else {
                            resendText.setText(getResources().getString(R.string.resend_in) + "  " + (millisUntilFinished / 1000));
                        }

                    }
                }.start();

    }


    private void verifyOtp() {

        String message;
        showProgressDialog(getResources().getString(R.string.verifying));
        if (TextUtils.isEmpty(otpInput.getText().toString())) {
            hideProgressDialog();
            message = getString(R.string.enter_otp);
        }
        else {
            String otp = otpInput.getText().toString();
            if(!isOtpSent){

                a0 credential = b0.a(verificationId, otp);
                signInWithCredential(credential);
                return;
            }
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

    private void signInWithCredential(a0 credential) {

        h_2<d_2> task = firebaseAuth.a(credential);

        task.a(new e_2<d_2>() {
            @Override
            public void a(d_2 authResult) {

                Intent intent = new Intent();
                hideProgressDialog();
                intent.putExtra("user_mobile", phoneNumber);
                setResult(RESULT_OK, intent);
                finish();

            }
        });


        task.a(new d.f.a.a.j.d_2() {
            @Override
            public void a(Exception e) {

                hideProgressDialog();
                Toast.makeText(MobileAuth.this, getString(R.string.incorrect_otp), Toast.LENGTH_SHORT).show();

            }
        });



    }

    private void setOtpText(String code) {
        otpInput.setText(String.valueOf(code));
    }

    private String formatPhoneNumber(String currentPhone) {

        if(currentPhone.length()==10){

            String NumberWithCountryCode="+91"+currentPhone;
            return NumberWithCountryCode;
        }
        else{
            return currentPhone;
        }
    }

    private void startPhoneVerification() {

        if(phoneInput.getText()==null || TextUtils.isEmpty(phoneInput.getText().toString())){
            Toast.makeText(this,getString(R.string.enter_valid_otp),Toast.LENGTH_SHORT).show();

        }else {
            phoneNumber = phoneInput.getText().toString();

            String finalPhoneNUmber= formatPhoneNumber(phoneNumber);
            showProgressDialog(getString(R.string.sending_otp));
            otpSentToText.setText(phoneNumber);
            AppPreferences.setPhone(this,phoneNumber);

            b0.a().a(finalPhoneNUmber, 30L, TimeUnit.SECONDS, MobileAuth.this, verificationCallbacks);
        }

    }

    private void showProgressDialog(String message) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void sendOtp(){
        isOtpSent = true;
        JSONObject jsonRequest = new JSONObject();
        JSONArray listOfNumber = new JSONArray();
        generateOtp();
        String message = String.format(remoteConfig.c("send_otp_message"),getString(R.string.app_name));
        try {
            listOfNumber.put(phoneNumber);
            jsonRequest.put("contactNumbers", listOfNumber);
            jsonRequest.put("smsContent", "<#> "+ message +" : " + genratedOtp +" m2WkfqVgZ5q");
            jsonRequest.put("smsType", "transactional");
            jsonRequest.put("sender", "HIRING");
            jsonRequest.put("campaign", "otp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJsonRequest(u.i0(), jsonRequest);
        Log.e(MobileAuth.class.getSimpleName(), "OTP request sent");
        smsClient.i();
        resendText.setTextColor(getResources().getColor(R.color.grey));
        resendText.setEnabled(false);
        startResendTimer();
    }

    @Override
    protected void onPause() {
        b.n.a.a_2.a(this).a(otpReciever);
        hideProgressDialog();
        super.onPause();
    }

    @Override
    protected void onResume() {
        b.n.a.a_2.a(this).a(otpReciever,new IntentFilter("otp"));
        super.onResume();
    }
}
