// Stand-in for Firebase Realtime Database ChildEventListener, used because the real service cannot run here.
// Only used as a field type, so it declares nothing.
package com.google.firebase.database;

public interface ChildEventListener {
}
