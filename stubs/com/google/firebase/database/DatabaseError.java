// Stand-in for Firebase Realtime Database DatabaseError, used because the real service cannot run here.
// The stand-in never fails, so none is ever created.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) { this.message = message; }

    public String getMessage() { return message; }
    public String b() { return getMessage(); }
}
