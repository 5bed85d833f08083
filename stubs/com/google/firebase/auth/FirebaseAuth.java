// Stand-in for Firebase Authentication (FirebaseAuth), used because the real service cannot run here.
// Accounts live in memory: e-mail -> {password, uid}.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps accounts in static memory and returns already-finished tasks; unlike Firebase, failures
 * are plain Exception rather than FirebaseAuthException subclasses, and neither password strength
 * nor e-mail format is checked.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, String[]> accounts = new HashMap<>();
    private static FirebaseUser current;
    private static int lastUid;

    public static FirebaseAuth getInstance() { return INSTANCE; }

    /** Forgets every account and signs out. */
    public static synchronized void reset() { accounts.clear(); current = null; }

    public FirebaseUser getCurrentUser() { return current; }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String[] a = accounts.get(email);
        if (a == null || !a[0].equals(password))
            return Tasks.forException(new Exception("The password is invalid or the user does not exist."));
        current = new FirebaseUser(a[1], email);
        return Tasks.forResult(new AuthResult(current));
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email))
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        accounts.put(email, new String[] {password, "uid" + (++lastUid)});
        return signInWithEmailAndPassword(email, password);
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        return accounts.containsKey(email) ? Tasks.forResult(null)
                : Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
    }

    public void signOut() { current = null; }
}
