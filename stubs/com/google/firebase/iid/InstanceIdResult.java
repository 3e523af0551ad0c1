// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid, not served): an instance id with
// its messaging token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
