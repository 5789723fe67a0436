/*
 * Stand-in for Firebase Realtime Database (com.google.firebase.database): no server can be had
 * here. Called on the main thread with the value at the listened path.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
