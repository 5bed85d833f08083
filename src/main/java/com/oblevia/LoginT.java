/*
 * Sign-in screen that loads a banner ad, connects a GoogleApiClient for the location API and
 * checks the device location settings against a default LocationRequest. If the settings can be
 * fixed, it shows the system dialog to change them. The login button checks network access and the
 * waitcon1 busy flag before Identification() sends the trimmed email and password to FirebaseAuth.
 * A successful sign-in opens Welcome and clears the task; a failed one clears the password and
 * frees the flag. The other links finish this screen and open password reset or registration, and
 * onDestroy disconnects the client.
 */
package com.oblevia;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Objects;

public class LoginT extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    // 1 while a sign-in request is in progress
    private int waitcon1 = 0;
    /**
     * Built and connected in onCreate, passed to the settings check, and disconnected in
     * onDestroy.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Request code given to startResolutionForResult; onActivityResult matches it so the settings
     * dialog result is not forwarded to super.
     */
    private final int REQUEST_CHECK_SETTINGS = 3;
    private LocationRequest locationRequest;
    private EditText ClientEmail, ClientPassword;
    TextView forgetPassword;
    public static String Mail ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_t);
        AdView mAdView = (AdView) findViewById(R.id.adViewT);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Create a GoogleApiClient instance
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Default request; it is only used as the input to the settings check below.
        locationRequest = LocationRequest.create();
        googleApiClient.connect();
        checkForLocationRequestSetting(locationRequest);
        Button b1 = (Button) findViewById(R.id.LoginT);
        Button b2 = (Button) findViewById(R.id.RegisterT);
        ClientEmail = (EditText) findViewById(R.id.emailT);
        ClientPassword = (EditText) findViewById(R.id.passwordT);
        forgetPassword = (TextView) findViewById(R.id.forget_password_linkT);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules the end of this activity, so the new screen still
                // starts, and back from it does not return to login.
                finish();
                Intent intent = new Intent(LoginT.this, ForgetPasswordT.class);
                startActivity(intent);
            }
        });

        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (isConnectingToInternet(LoginT.this)) {
                    // The first tap sets the flag to 1 and starts sign-in, and later taps only
                    // show a wait message. The flag goes back to 0 on auth failure, on empty
                    // fields or when offline; on success the screen is closed instead.
                    if (waitcon1 == 0) {
                        waitcon1 = 1;
                        Identification();
                    } else {
                        Toast.makeText(LoginT.this, "Merci de patienter, nous traitons votre demande", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Resetting here lets the next tap try again once a network is up.
                    waitcon1 = 0;
                    Toast.makeText(LoginT.this, "Vérifiez votre connexion internet !", Toast.LENGTH_LONG).show();
                }
            }
        });

        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(LoginT.this, RegisterT.class);
                startActivity(intent);
            }
        });
    }

    private void Identification() {
        EditText ClientEmail = (EditText) findViewById(R.id.emailT);
        EditText ClientPassword = (EditText) findViewById(R.id.passwordT);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        String email = ClientEmail.getText().toString().trim();
        String password = ClientPassword.getText().toString().trim();

        if (!Objects.equals(email, "") && !Objects.equals(password, "")) {
            progressBar.setVisibility(View.VISIBLE);
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            // The listener is registered with this activity, so the Tasks API drops it if the
            // activity stops before the result arrives.
            mAuth.signInWithEmailAndPassword(email, password).
                    addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            progressBar.setVisibility(View.GONE);
                            if (task.isSuccessful()) {
                                Intent intent = new Intent(LoginT.this, Welcome.class);
                                startActivity(intent);
                                // Closes this and the activities below it in the task, so back
                                // from Welcome does not return to a login screen.
                                finishAffinity();

                            } else {
                                // Only the password is cleared, so the user can correct it without
                                // retyping the email.
                                ClientPassword.setText("");
                                waitcon1 = 0;
                                Toast.makeText(LoginT.this, "Vérifiez vos informations de connection", Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
        } else {
            // Empty email or password ends silently, with no request and no message, but the
            // button is usable again.
            waitcon1 = 0;
        }
    }

    /**
     * Asks SettingsApi whether current settings satisfy the request. SUCCESS needs nothing,
     * RESOLUTION_REQUIRED shows the system fix dialog, and SETTINGS_CHANGE_UNAVAILABLE closes the
     * screen. Any other code is ignored, and exceptions thrown while building or sending the check
     * are only logged.
     */
    private void checkForLocationRequestSetting(LocationRequest locationRequest) {
        try {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                    final Status status = locationSettingsResult.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // The user's answer comes back through onActivityResult with
                                // REQUEST_CHECK_SETTINGS.
                                status.startResolutionForResult(LoginT.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {

                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Settings cannot be changed on this device, so the login screen is
                            // closed.
                            finish();
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with connect() in onCreate, so the client does not outlive the activity.
        googleApiClient.disconnect();
    }

    /**
     * These callbacks are required by the implemented interfaces and do nothing, so connection
     * state is never acted on.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is in CONNECTED state. It
     * returns false when the service or the array is null or none is connected. For example, Wi-Fi
     * DISCONNECTED plus mobile CONNECTED gives true.
     */
    public static boolean isConnectingToInternet(Context context) {
        // Check whether any network is connected
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The location-settings dialog result is consumed here whether the user accepted or
        // declined; every other request code goes to super.
        if (requestCode != REQUEST_CHECK_SETTINGS) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
