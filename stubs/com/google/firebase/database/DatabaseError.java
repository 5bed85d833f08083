// Stand-in for Firebase Realtime Database DatabaseError, used because the real service cannot run here.
// One is created only for a write that FirebaseDatabase.denyWrites refuses.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) { this.message = message; }

    public String getMessage() { return message; }
}
