// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served). verifyPhoneNumber(..) checks
// the number (E.164) and a per-number quota, makes a fresh verification id and a 6-digit code, kept by the
// FirebaseAuth stand-in, calls back onCodeSent(..), and then "receives the SMS": after a short delivery
// delay the code is auto-retrieved and handed over in onVerificationCompleted(credential) (or, when the
// timeout is shorter than that delay, onCodeAutoRetrievalTimeOut(..) is called instead).
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class PhoneAuthProvider {

    public static final String PROVIDER_ID = "phone";

    /** How long the simulated SMS takes to arrive and be auto-retrieved. */
    static final long SMS_DELIVERY_MILLIS = 3000;

    private static final Pattern E164 = Pattern.compile("^\\+[1-9][0-9]{6,14}$");

    private final FirebaseAuth auth;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PhoneAuthProvider(FirebaseAuth auth) {
        this.auth = auth;
    }

    public static PhoneAuthProvider getInstance() {
        return new PhoneAuthProvider(FirebaseAuth.getInstance());
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, final Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        final FirebaseException failure;
        final String verificationId;
        if (phoneNumber == null || !E164.matcher(phoneNumber).matches()) {
            failure = new FirebaseException("The format of the phone number provided is incorrect.");
            verificationId = null;
        } else if (!auth.takeVerificationQuota(phoneNumber)) {
            failure = new FirebaseTooManyRequestsException(
                    "We have blocked all requests from this device due to unusual activity. Try again later.");
            verificationId = null;
        } else {
            failure = null;
            verificationId = auth.sendVerificationCode();
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    return;
                }
                if (failure != null) {
                    callbacks.onVerificationFailed(failure);
                } else {
                    callbacks.onCodeSent(verificationId, new ForceResendingToken());
                }
            }
        });
        if (failure != null) {
            return;
        }

        final long timeoutMillis = unit.toMillis(timeout);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    return;
                }
                if (SMS_DELIVERY_MILLIS <= timeoutMillis) {
                    callbacks.onVerificationCompleted(
                            new PhoneAuthCredential(verificationId, auth.getSentCode(verificationId)));
                } else {
                    callbacks.onCodeAutoRetrievalTimeOut(verificationId);
                }
            }
        }, Math.min(SMS_DELIVERY_MILLIS, timeoutMillis));
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}
