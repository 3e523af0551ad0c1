// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served): a location
// of the in-memory database that can be written.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String[] path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        String[] more = FirebaseDatabase.segments(pathString);
        String[] childPath = new String[path.length + more.length];
        System.arraycopy(path, 0, childPath, 0, path.length);
        System.arraycopy(more, 0, childPath, path.length, more.length);
        return new DatabaseReference(database, childPath);
    }

    /** The last part of the path, null at the root. */
    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    /** Writes the value here (a Map writes children, null removes); listeners see the change. */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    @Override
    public String toString() {
        return FirebaseDatabase.DATABASE_URL + "/" + String.join("/", path);
    }
}
