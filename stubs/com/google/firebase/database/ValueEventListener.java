/** Stand-in for the Firebase Realtime Database client's value listener (called on the main thread). */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
