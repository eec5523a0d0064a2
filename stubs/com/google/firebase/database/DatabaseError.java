// Stand-in for Firebase Realtime Database's DatabaseError; the in-process database never fails a read or write.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
