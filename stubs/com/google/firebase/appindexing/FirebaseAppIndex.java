// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing, not served): the index is
// a list in memory that keeps what update(..) is given.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FirebaseAppIndex {

    private static FirebaseAppIndex instance;

    private final FirebaseApp app;
    private final List<Indexable> indexed = new ArrayList<>();

    private FirebaseAppIndex(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAppIndex getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAppIndex(app);
        }
        return instance;
    }

    public Task<Void> update(Indexable... indexables) {
        synchronized (indexed) {
            indexed.addAll(Arrays.asList(indexables));
        }
        return Tasks.forResult(null);
    }

    /** What was indexed so far, oldest first (stand-in only). */
    public List<Indexable> getIndexed() {
        synchronized (indexed) {
            return Collections.unmodifiableList(new ArrayList<>(indexed));
        }
    }
}
