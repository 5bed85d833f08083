// Stand-in for Firebase Realtime Database ValueEventListener, used because the real service cannot run here.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);
    void onCancelled(DatabaseError error);
}
