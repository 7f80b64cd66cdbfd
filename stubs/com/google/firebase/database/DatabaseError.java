package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's DatabaseError: why a listener was cancelled (here: the
 * data file could not be read or parsed).
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
