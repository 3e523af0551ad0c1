// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served): listening
// to one location of the in-memory database. Listeners are called on the main thread.
package com.google.firebase.database;

public class Query {

    final FirebaseDatabase database;
    final String[] path;

    Query(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    /** Calls the listener with the current data, then again each time the data here changes. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener, false);
        return listener;
    }

    /** Calls the listener once with the current data. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(path, listener, true);
    }

    /** Stops calling the listener for this location. */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}
