// Stand-in for Firebase core (com.google.firebase:firebase-common, not served): thrown when a quota of
// requests is used up (here: too many phone verifications for one number).
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String detailMessage) {
        super(detailMessage);
    }
}
