// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served): thrown for
// a value that cannot be stored.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
