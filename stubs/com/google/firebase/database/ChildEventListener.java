package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's ChildEventListener: told about the children of a
 * reference as they are added, changed or removed (see DatabaseReference).
 */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
