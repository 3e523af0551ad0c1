// Stand-in for the Facebook SDK core (com.facebook.android:facebook-core; see FacebookSdk): its runtime exception.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
