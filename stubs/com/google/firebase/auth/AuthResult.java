// Stand-in for Firebase Authentication AuthResult, used because the real service cannot run here.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) { this.user = user; }

    public FirebaseUser getUser() { return user; }
}
