// Stand-in for Firebase core (com.google.firebase:firebase-common, not served): the base Firebase exception.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String detailMessage) {
        super(detailMessage);
    }
}
