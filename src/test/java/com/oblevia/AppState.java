package com.oblevia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

/** Test helper: a fresh start of the stand-ins and the app's shared statics, and a signed-in user. */
final class AppState {

    /**
     * Welcome's fields are statics that outlive each activity, so every test clears them along
     * with the database and auth state.
     */
    static void reset() {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        Welcome.Mode = "";
        Welcome.userID = null;
        Welcome.Name = "";
        Welcome.Phone = "";
        Welcome.Lat = Welcome.Lng = Welcome.MyLat = Welcome.MyLng = Welcome.credit = 0;
    }

    /** Registers and signs in a user whose profile has this mode and credit; returns the uid. */
    static String signIn(String mode, double credit) {
        String email = mode + "@test.sn";
        String uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1").getResult().getUser().getUid();
        FirebaseDatabase.getInstance().getReference().child("Clients").child(uid)
                .setValue(new Profile("Awa", "Diop", "770000000", email, null, mode, credit));
        // Runs the queued write so that screens launched next already find the profile.
        idle();
        return uid;
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
