/*
 * Stand-in for Firebase Realtime Database (com.google.firebase.database): no server can be had
 * here. The in-memory tree refuses no read, so no error is ever made; the type is kept for
 * ValueEventListener.onCancelled.
 */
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
