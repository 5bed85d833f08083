/*
 * Serves as the start screen. It asks for location permission, connects a Google Play services
 * location client whose updates fill the static Lat and Lng fields, checks device location
 * settings, shows a remote welcome message and prompts for an update when a newer remote code
 * exists. For a signed-in user it loads the Clients profile into public static fields. When Mode
 * is neither empty nor "Client" and credit is later than the current time, it writes a GPScoord
 * under Reservations and starts ClientAlert; otherwise it opens Credit. The two buttons, the
 * drawer and the options menu route to other activities, and the database callbacks and button
 * handlers share state only through the static fields.
 */
package com.oblevia;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Acts as its own listener for drawer items, fused location updates and client connection
 * callbacks, so all of those callbacks run on this instance.
 */
public class Welcome extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code handed to the Play services error dialog so its result can be told apart.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Tags the location-settings resolution so onActivityResult can recognise its answer; unlike
     * the other codes it is an instance field.
     */
    private final int REQUEST_CHECK_SETTINGS = 3;
    /**
     * Permission request codes matched in onRequestPermissionsResult; CALL_PERM has no branch
     * there, so no follow-up runs after the call-permission answer.
     */
    private static final int LOCATION_PERM = 1;
    private static final int CALL_PERM = 4;
    private static final int PHONE_STATE_PERM = 111;
    private static final int AUDIO_PERM = 11;
    /**
     * Set from the signed-in user's uid before the Clients read; it keys both reservation writes
     * and is passed to ClientAlert.
     */
    public static String userID;
    /**
     * Latest fix rounded to eight decimals by onLocationChanged; a value of 0 counts as no fix,
     * and every reservation write is skipped while either coordinate is 0.
     */
    public static double Lat;
    public static double Lng;
    public static double MyLat;
    public static double MyLng;
    /**
     * Language code of the default locale, set at the start of onCreate.
     */
    public static String Langue;
    /**
     * Loaded from the profile and compared with the current epoch milliseconds, so only a value
     * later than now lets a driver proceed; it is also stored in GPScoord and passed to
     * ClientAlert as a string.
     */
    public static double credit;
    /**
     * Count shown in the notification text built by createNotification.
     */
    int clientCount = 0;
    /**
     * Empty until the profile loads; empty or "Client" marks a non-driver, and any other value
     * names the Reservations branch that is written.
     */
    public static String Mode = "";
    public static String Name = "";
    public static String Phone = "";
    public static int dimensionLiv;
    public static double distanceLiv;
    /**
     * Navigation drawer menu, captured in onCreate.
     */
    Menu menu;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    FirebaseUser user;
    /**
     * Passed unchanged to Uri.parse as the dial target in callAgence.
     */
    String STUNum = "";
    Button clientButton, driverButton;
    TextView client;
    TextView driver;
    ImageView persoimg;
    int versionCode;
    TextView messageView;

    /**
     * Requests RECORD_AUDIO only when it is not yet granted; the toast appears only when the
     * system says a rationale is due, and the request is sent either way. A grant is answered
     * under AUDIO_PERM, which then chains to the phone-state request.
     */
    private static void requestAUDIOPermission(Context context, Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(context, "Permission to use audio", Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO},
                    AUDIO_PERM);
        }
    }

    /**
     * Requests both location permissions only when neither fine nor coarse is granted, so holding
     * coarse alone skips the request. A grant reaches the LOCATION_PERM branch, which restarts
     * updates and then asks for phone state.
     */
    private static void requestGPSPermission(Context context, Activity activity) {
        if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(context, "Permission to use GPS", Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERM);
        }
    }

    /**
     * Same pattern for READ_PHONE_STATE; its answer only produces a toast.
     */
    private static void requestPhoneStatePermission(Context context, Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
                Toast.makeText(context, "Permission to read contacts", Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE},
                    PHONE_STATE_PERM);
        }
    }

    /**
     * Starts ACTION_CALL at once when CALL_PHONE is held. Otherwise it requests the permission
     * only on API 23+ and only when no rationale is due, and the call is not placed again after
     * the answer. Any exception, such as no activity for the intent, is printed and swallowed.
     */
    private void callAgence() {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(STUNum));
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PERM);
                    }
                }
            } else {
                startActivity(intent);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Asks the settings API whether the device can serve the given request. RESOLUTION_REQUIRED
     * opens the system dialog, whose answer returns to onActivityResult under
     * REQUEST_CHECK_SETTINGS. SETTINGS_CHANGE_UNAVAILABLE closes the screen, and SUCCESS or any
     * other code does nothing.
     */
    private void checkForLocationRequestSetting(LocationRequest locationRequest) {
        try {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // Needs googleApiClient to be built already; the outcome arrives asynchronously
            // through the callback below.
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult locationSettingsResult) {
                    final Status status = locationSettingsResult.getStatus();

                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // If the dialog cannot be launched, the exception is dropped and
                                // settings stay as they are with no message.
                                status.startResolutionForResult(Welcome.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                //ignore error;
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // The device cannot be brought to the required settings, so the screen
                            // closes.
                            Welcome.this.finish();

                            break;
                    }
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns true only when Play services report SUCCESS, and for resolvable errors it also shows
     * the library's fix dialog. When it returns false, onCreate skips the remote reads and leaves
     * both buttons without listeners.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Posts with id 1, the same id deleteNotification cancels, so a later post replaces the
     * earlier one; with clientCount 3 the text reads "3 Client(s) dans votre secteur".
     */
    private void createNotification() {
        String info = clientCount + " Client(s) dans votre secteur";
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.newstuicon)
                        .setContentTitle("Client(s) connecté(s)")
                        .setContentText(info);
        // Get an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mBuilder.setSound(alarmSound);
        mNotifyMgr.notify(1, mBuilder.build());
    }

    /**
     * Cancels the id-1 notification; the signed-in driver button calls it before moving on.
     */
    private void deleteNotification() {
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(1);
    }

    /**
     * Handles only the settings-resolution code. On RESULT_OK the screen finishes and a fresh
     * Welcome starts, so onCreate reruns with location on. On RESULT_CANCELED a dialog says the
     * services are unusable, and its OK button closes the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        Welcome.this.finish();
                        Welcome.this.startActivity(new Intent(this, Welcome.class));
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        final Dialog diy = new Dialog(this);
                        diy.setContentView(R.layout.maj);
                        TextView txt = diy.findViewById(R.id.alertmaj);
                        txt.setText("Votre GPS n'est pas activé," +
                                "\n" + "vous ne pourrez malheureusement pas utiliser nos services");
                        // The guard avoids showing a dialog on an activity already finishing; the
                        // button listener is attached either way.
                        if (!Welcome.this.isFinishing()) {
                            diy.show();
                        }
                        Button btnOK = diy.findViewById(R.id.compris);
                        btnOK.setText("OK");
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                diy.dismiss();
                                finish();
                            }
                        });
                        break;
                    }
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Back first closes an open drawer, and only a press with the drawer closed finishes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.welcome);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Welcome.this.finish();
        }
    }

    /**
     * Runs when the client connects, and is also called directly from onRequestPermissionsResult
     * with a null bundle, which is why the bundle is never read.
     */
    @Override
    public void onConnected(Bundle bundle) {

        try {
            // A SecurityException is raised here when location permission has not been granted
            // yet. The updates are then requested again once the permission is granted.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

        } catch (SecurityException e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Sets up in order: layout and drawer, location permission, client connection, the settings
     * check, and then, only if Play services are available, the remote message read and the
     * user-dependent button wiring. Fixes arrive later, so Lat and Lng may still be 0 when the
     * profile callback runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Langue = Locale.getDefault().getLanguage();
        user = FirebaseAuth.getInstance().getCurrentUser();
        // This is the local build number compared against the remote "code" value.
        versionCode = BuildConfig.VERSION_CODE;
        // Stops any ClientAlert left from an earlier run; it is started again below only for a
        // driver whose credit is still valid.
        stopService(new Intent(Welcome.this, ClientAlert.class));
        // The ads SDK is initialised and the banner loaded independently of the rest of the setup.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        AdView adViewb = findViewById(R.id.adWelcome);

        AdRequest adRequestb = new AdRequest.Builder().build();
        adViewb.loadAd(adRequestb);
        // on definit la toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarT);

        // on defini le drawer layout
        DrawerLayout drawer1 = findViewById(R.id.welcome);
        // on defini le toggle
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer1, toolbar, R.string.open, R.string.close);
        // The toggle must be registered as a drawer listener and synced so the toolbar icon
        // reflects and opens the drawer.
        drawer1.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Header view at index 0 holds the profile image.
        View navv = navigationView.getHeaderView(0);
        persoimg = navv.findViewById(R.id.profile);
        persoimg.setBackgroundResource(R.drawable.newstuicon);
        navigationView.setNavigationItemSelectedListener(this);
        menu = navigationView.getMenu();
        client = (TextView) findViewById(R.id.client);
        driver = (TextView) findViewById(R.id.driver);
        client.setText("Facilite vos déplacements");
        driver.setText("Vous êtes un chauffeur de taxi, de moto-taxi, ou un livreur, rejoignez-nous." +
                " Avec STU, vos passagers sont à portée de clic !");
        clientButton = (Button) findViewById(R.id.button1);
        driverButton = (Button) findViewById(R.id.button2);


        // Permission is requested before the client is built, so onConnected can run before a
        // grant; the grant branch calls onConnected again.
        requestGPSPermission(getApplicationContext(), this);


        // This instance serves as both connection callback and failure listener.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        googleApiClient.connect();

        // The request is created after connect() has been called, and onConnected reads this
        // field; this works because the connection completes asynchronously, after onCreate has
        // set it.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(60 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        googleApiClient.connect();

        // The request checked against device settings is the 60-second high-accuracy request
        // configured above.
        checkForLocationRequestSetting(locationRequest);

        final ProgressBar progressBar = findViewById(R.id.progressBar);

        TextView ccm = (TextView) findViewById(R.id.ccm);
        messageView = (TextView) findViewById(R.id.wmsg);
        // Html.fromHtml turns the anchor into a link span, and LinkMovementMethod makes it respond
        // to taps.
        ccm.setText(Html.fromHtml("<a href=\"https://howto.example/\">Comment ça marche ?</a> "));
        ccm.setMovementMethod(LinkMovementMethod.getInstance());

        // Every remote read and button listener below depends on Play services; without them only
        // the error dialog is offered.
        if (checkPlayServices()) {

            // message d'accueil et derniere version publiee
            FirebaseDatabase.getInstance().getReference().child("Visible").addListenerForSingleValueEvent(new ValueEventListener() {
                // Reads the Visible node once. Wmsg becomes the welcome text, and code is parsed
                // as an integer and compared with the local build number: remote 12 against local
                // 11 shows the update dialog, while an equal or lower value shows nothing.
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()) {
                        messageView.setText((String) dataSnapshot.child("Wmsg").getValue());

                        if (Integer.parseInt(String.valueOf(dataSnapshot.child("code").getValue())) > versionCode) {
                            final Dialog diy = new Dialog(Welcome.this);
                            diy.setContentView(R.layout.maj);
                            TextView txt = diy.findViewById(R.id.alertmaj);
                            txt.setText("Votre application STU a évolué," +
                                    "\n" + "veuillez la mettre à jour en allant sur GOOGLE PLAY");
                            if (!Welcome.this.isFinishing()) {
                                diy.show();
                            }
                            Button btnOK = diy.findViewById(R.id.compris);
                            btnOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    diy.dismiss();
                                    try {
                                        // A market URI opens the store app; when no app handles
                                        // it, ActivityNotFoundException falls back to the web
                                        // store page.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));

                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.oblevia/")));
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // Failed to read value
                    System.out.println("The read failed: " + error.getMessage());
                }


            });

            // With nobody signed in, the client button opens Client and the driver button opens
            // LoginT, each finishing this screen.
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {

                clientButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Welcome.this.finish();
                        Welcome.this.startActivity(new Intent(Welcome.this, Client.class));
                    }
                });
                driverButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Welcome.this.finish();
                        Welcome.this.startActivity(new Intent(Welcome.this, LoginT.class));
                    }
                });
            } else {
                // Mode is reset so that presses made before the profile arrives treat the user as
                // a non-driver.
                Welcome.Mode = "";

                Welcome.userID = FirebaseAuth.getInstance().getCurrentUser().getUid();
                // Single read of this user's Clients node mapped to Profile; nothing happens when
                // the node is absent or maps to null.
                FirebaseDatabase.getInstance().getReference().child("Clients").child(Welcome.userID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            Profile profile = dataSnapshot.getValue(Profile.class);
                            if (profile != null) {
                                Welcome.Mode = profile.getNumber();
                                Welcome.Name = profile.getSurname();
                                Welcome.Phone = profile.getPhone();
                                Welcome.credit = profile.getCredit();
                                // The timestamp is taken once and shared by both reservation
                                // records written below.
                                Long  tsLong = new Date().getTime();
                                if (!Objects.equals(Welcome.Mode, "") && !Objects.equals(Welcome.Mode, "Client")) {
                                    // credit is compared with epoch milliseconds, so a future
                                    // value lets the driver continue; otherwise finishAffinity
                                    // closes this task's activities and Credit opens.
                                    if (Welcome.credit > new Date().getTime()) {


                                        // Writes only when a fix exists, under
                                        // Reservations/Mode/Mode/userID, overwriting this user's
                                        // earlier record there.
                                        if (Lat!=0 && Lng!=0) {

                                            FirebaseDatabase.getInstance().getReference().child("Reservations").child(Welcome.Mode).child(Welcome.Mode).child(Welcome.userID).setValue(new GPScoord(Name, Phone, Lat, Lng, userID, tsLong, credit));


                                        }
                                        // A Mode of exactly "Jakarta" is also written under
                                        // Reservations/Livreur/Livreur, so that user appears in
                                        // two branches.
                                        if (Lat!=0 && Lng!=0 && Welcome.Mode.equals("Jakarta")) {

                                            FirebaseDatabase.getInstance().getReference().child("Reservations").child("Livreur").child("Livreur").child(Welcome.userID).setValue(new GPScoord(Name, Phone, Lat, Lng, userID, tsLong, credit));


                                        }



                                        // ClientAlert receives the identity, Mode and credit as
                                        // extras, with credit converted to a string.
                                        Intent service = new Intent(Welcome.this, ClientAlert.class);
                                        service.putExtra("userid", userID);
                                        service.putExtra("Mode", Mode);
                                        service.putExtra("credit", String.valueOf(credit));
                                        service.putExtra("Name", Name);
                                        service.putExtra("Phone", Phone);
                                        service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        startService(service);
                                    } else {
                                        Welcome.this.finishAffinity();
                                        Welcome.this.startActivity(new Intent(Welcome.this, Credit.class));

                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Failed to read value
                        System.out.println("The read failed: " + error.getMessage());
                    }


                });

                // Signed-in users reach Client from this button whatever their Mode.
                clientButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Welcome.this.finish();
                        Intent intent = new Intent(Welcome.this, Client.class);
                        startActivity(intent);

                    }
                });
                // Re-publishes the current fix the same way the profile callback does, so a press
                // after a fix arrives refreshes the reservation. Name, Phone and Mode are used as
                // loaded; while the profile read is pending, Mode is empty and both writes are
                // skipped.
                driverButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteNotification();
                        progressBar.setVisibility(View.VISIBLE);
                        Long tsLong = new Date().getTime();

                        // With Lat still 0 before the first fix, both writes are skipped, but a
                        // driver still continues to SeeMyCommands.
                        if (Lat!=0 && Lng!=0 && !Welcome.Mode.equals("") && !Welcome.Mode.equals("Client")) {

                            FirebaseDatabase.getInstance().getReference().child("Reservations").child(Welcome.Mode).child(Welcome.Mode).child(Welcome.userID).setValue(new GPScoord(Name, Phone, Lat, Lng, userID, tsLong, credit));


                        }
                        if (Lat!=0 && Lng!=0 && !Welcome.Mode.equals("") &&  Welcome.Mode.equals("Jakarta")) {

                            FirebaseDatabase.getInstance().getReference().child("Reservations").child("Livreur").child("Livreur").child(Welcome.userID).setValue(new GPScoord(Name, Phone, Lat, Lng, userID, tsLong, credit));


                        }

                        // Disables the button for 5000 ms to absorb repeated taps; the Handler is
                        // created on the main thread inside onClick, so the re-enable runs there.
                        driverButton.setClickable(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                driverButton.setClickable(true);
                            }
                        }, 5000);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                            // Drivers go on to SeeMyCommands; anyone else gets a toast and stays
                            // on this screen.
                            if (!Objects.equals(Welcome.Mode, "") && !Objects.equals(Welcome.Mode, "Client")) {
                                progressBar.setVisibility(View.GONE);

                                Welcome.this.finish();
                                Intent intent = new Intent(Welcome.this, SeeMyCommands.class);
                                startActivity(intent);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Entrée réservée aux DRIVERS", Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                });
            }


        }

    }

    /**
     * Inflates the action-bar menu whose sign-out item onOptionsItemSelected handles.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Updates are removed before disconnecting because removal needs a connected client; when
     * onStop has already disconnected, the check skips both calls.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();


        }
    }

    /**
     * Rounds each coordinate to eight decimals: 4.123456789 × 1E8 = 412345678.9 rounds to
     * 412345679, and dividing back gives 4.12345679. A coordinate of exactly 0 still reads as no
     * fix elsewhere.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {

            Double lat = location.getLatitude();
            Double lon = location.getLongitude();
            Lat = Math.round(lat * (1E8)) / (1E8);
            Lng = Math.round(lon * (1E8)) / (1E8);


        }
    }

    /**
     * Most items start another activity and finish this one. Share and rate leave it open, and
     * logout restarts Welcome only after sign-out completes. The drawer closes and true is
     * returned for every id, unknown ones included.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // on traite ici la selection d'un item
        int id = item.getItemId();
        Intent intent;

        if (id == R.id.nav_home) {

            intent = new Intent(this, Welcome.class);
            startActivity(intent);
            finish();

        }
        else if (id == R.id.nav_user) {

            // user was captured in onCreate, so a sign-in made since then is only seen after the
            // screen is recreated.
            if (user != null) {
                intent = new Intent(this, AccountActivity.class);
            } else {
                intent = new Intent(this, LoginT.class);
            }
            startActivity(intent);
            finish();

        }
        else if (id == R.id.nav_contact) {

            intent = new Intent(this, ContactsUsActivity.class);


            startActivity(intent);
            finish();

        } else if (id == R.id.nav_logout) {


            // Sign-out is asynchronous; restarting Welcome in the callback lets the new onCreate
            // find no current user and wire the signed-out buttons.
            AuthUI.getInstance()
                    .signOut(this)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        public void onComplete(@NonNull Task<Void> task) {


                            startActivity(new Intent(Welcome.this, Welcome.class));
                            finish();

                        }
                    });
        } else if (id == R.id.nav_share) {
           {

                // Sends plain text through a chooser; any exception is swallowed, so a failure
                // leaves the drawer closing with no message.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "STU");
                    String sAux = "\nJe vous invite à utiliser STU\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=com.oblevia" + "\n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "Partager via"));
                } catch (Exception e) {
                }
            }

        }else if (id == R.id.nav_rate) {
            {

                try {

                    // Same store-app-then-web fallback as the update dialog.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));

                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.oblevia/")));
                }
            }

        }else if (id == R.id.nav_w) {

            intent = new Intent(this, LinkedApps.class);


            startActivity(intent);
            finish();

        }

        DrawerLayout drawer = findViewById(R.id.welcome);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Handles only menu_sign_out. After sign-out completes, a driver's ClientAlert is stopped and
     * finishAffinity closes every activity in this task. Returns true for any item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sign_out:

                AuthUI.getInstance()
                        .signOut(this)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            public void onComplete(@NonNull Task<Void> task) {
                                if (!Objects.equals(Welcome.Mode, "") && !Objects.equals(Welcome.Mode, "Client")) {
                                    Intent service = new Intent(Welcome.this, ClientAlert.class);
                                    stopService(service);

                                }
                                finishAffinity();
                            }
                        });
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (googleApiClient.isConnected()) {

        }
    }

    /**
     * Only the first grant result is checked, so for the location pair the fine permission
     * decides, and an empty array counts as a refusal. A location grant reruns onConnected when
     * already connected, since the first update request may have lacked permission, and then asks
     * for phone state.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Toast toast;
        switch (requestCode) {
            case LOCATION_PERM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (googleApiClient.isConnected()) onConnected(null);
                    requestPhoneStatePermission(getApplicationContext(), this);
                } else {
                    toast = Toast.makeText(getApplicationContext(), "Permission refusée, vous ne pourrez accéder à notre service.", Toast.LENGTH_LONG);
                    toast.show();
                }
                return;
            }

            // The phone-state answer only chooses which toast to show.
            case PHONE_STATE_PERM: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toast = Toast.makeText(Welcome.this, "Permissions acceptées...", Toast.LENGTH_SHORT);

                } else {
                    toast = Toast.makeText(getApplicationContext(), "Permission refusée, vous ne pourrez pas contacter les autres utilisateurs.", Toast.LENGTH_LONG);

                }
                toast.show();
                return;
            }

            // An audio grant chains to the phone-state request, as the location grant does.
            case AUDIO_PERM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPhoneStatePermission(getApplicationContext(), this);
                } else {
                    toast = Toast.makeText(getApplicationContext(), "Permission refusée, vous ne pourrez accéder à notre service.", Toast.LENGTH_LONG);
                    toast.show();
                }
                return;
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Connects each time the screen becomes visible, pairing with the disconnect in onStop;
     * onConnected then restarts location updates.
     */
    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();


    }

    /**
     * Stops updates and disconnects while hidden, so Lat and Lng keep their last values until the
     * next onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (googleApiClient != null && googleApiClient.isConnected()) {

            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
    }
}
