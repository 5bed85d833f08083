// Stand-in for FirebaseUI AuthUI, used because the real service cannot run here.
package com.firebase.ui.auth;

import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() { return INSTANCE; }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        // Done at once, unlike FirebaseUI.
        return Tasks.forResult(null);
    }
}
