// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served). It keeps the codes sent by
// PhoneAuthProvider per verification id: a phone credential signs in only when its code matches the one
// sent for its verification id (a code is used once); a Google credential signs in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    /** Verification requests allowed per phone number within QUOTA_WINDOW_MILLIS. */
    static final int QUOTA_PER_NUMBER = 5;
    static final long QUOTA_WINDOW_MILLIS = 60 * 60 * 1000L;

    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, List<Long>> requestTimes = new HashMap<>();

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phone = (PhoneAuthCredential) credential;
            String code = phone.getSmsCode();
            synchronized (this) {
                String sent = sentCodes.get(phone.getVerificationId());
                if (sent == null || !sent.equals(code)) {
                    return Tasks.forException(new FirebaseException(
                            "The sms verification code used to create the phone auth credential is invalid."));
                }
                sentCodes.remove(phone.getVerificationId());
            }
        }
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public AuthCredential getCredential() {
                return credential;
            }
        });
    }

    /** Counts one verification request for the number; false when its quota is used up. */
    synchronized boolean takeVerificationQuota(String phoneNumber) {
        long now = System.currentTimeMillis();
        List<Long> times = requestTimes.get(phoneNumber);
        if (times == null) {
            times = new ArrayList<>();
            requestTimes.put(phoneNumber, times);
        }
        for (Iterator<Long> it = times.iterator(); it.hasNext(); ) {
            if (now - it.next() >= QUOTA_WINDOW_MILLIS) {
                it.remove();
            }
        }
        if (times.size() >= QUOTA_PER_NUMBER) {
            return false;
        }
        times.add(now);
        return true;
    }

    /** Makes a fresh verification id with a new 6-digit code and keeps the code; returns the id. */
    synchronized String sendVerificationCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(random.nextInt(10));
        }
        String verificationId = UUID.randomUUID().toString();
        sentCodes.put(verificationId, code.toString());
        return verificationId;
    }

    synchronized String getSentCode(String verificationId) {
        return sentCodes.get(verificationId);
    }
}
