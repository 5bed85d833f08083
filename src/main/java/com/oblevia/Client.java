/*
 * Runs the client home screen with an ad, a navigation drawer and three service tiles. On creation
 * it starts a chain of permission requests and connects a Google API client to ask for location
 * settings. When Play services are present, it then reads the Visible node once: the flags there
 * decide which tiles respond, and the texts fill the message view and two static fields. A second
 * read of the user's Clients entry stores the profile number and phone in Welcome's static fields.
 * A tile tap sets Welcome.Mode, deletes the user's entries under that mode through Annuler, and
 * opens SeeMyannonces.
 */
package com.oblevia;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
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
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

/**
 * Client home screen: navigation drawer and choice of the service (taxi, Jakarta, delivery).
 */
public class Client extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Used only to carry the location settings check; its connection callbacks are empty.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Request code for the location settings dialog; onActivityResult stops results with this code
     * from reaching the superclass.
     */
    private final int REQUEST_CHECK_SETTINGS = 3;

    // Constant integers
    private static final int LOCATION_PERM = 1;
    /**
     * Together with LOCATION_PERM, these codes tell onRequestPermissionsResult which step of the
     * location, audio and phone-state chain is answering.
     */
    private static final int AUDIO_PERM = 11;
    private static final int CALL_PERM = 4;
    private static final int PHONE_STATE_PERM = 111;

    /**
     * Request code given to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    // Variable declarations
    RelativeLayout taxiLayout, jakartaLayout, livreurLayout;
    TextView txtmsg;

    String STUNum = "", Pays = "Monde";

    /**
     * The three connection callbacks are empty, so connection, suspension and failure cause no
     * action here.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    /**
     * Filled from Visible/MessageLiv and Visible/MessageLivSN when that node exists; being public
     * static, they outlive this activity and can be read from any class.
     */
    public static String LivMsg;
    public static String LivMsgSN;

    private final float[] results = new float[1];

    /**
     * nearbyClients supplies the count shown by createNotification.
     */
    int nearbyClients = 0, retryLimit = 4;

    Menu menu;
    FirebaseUser user;

    ImageView persoimg;

    /**
     * Flags and message text from the Visible node. A tile acts only when its flag equals "yes",
     * so a null value (node or child absent) leaves it inert.
     */
    String SeeJak = null, SeeLiv = null, SeeTax = null, SeeMsg = null;

    // THE ONCREATE METHOD //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);


        // Captured once at creation and not refreshed afterwards.
        user= FirebaseAuth.getInstance().getCurrentUser();

        AdView mAdView;

        mAdView = (AdView) findViewById(R.id.adClient);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        /////// M E N U  ///////
        // add toolbar
        // add navigation drawer
        Toolbar toolbar = findViewById(R.id.toolbarT);
        DrawerLayout drawerLayout = findViewById(R.id.client);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        // syncState draws the toggle icon to match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_viewclient);
        View header=navigationView.getHeaderView(0);
        persoimg=header.findViewById(R.id.profile);
        persoimg.setBackgroundResource(R.drawable.newstuicon);
        navigationView.setNavigationItemSelectedListener(this);
        // get menu from navigationView
        this.menu = navigationView.getMenu();
        /////// E N D  M E N U  ///////

        taxiLayout = findViewById(R.id.LTaxi);
        jakartaLayout = findViewById(R.id.LJakarta);
        livreurLayout = findViewById(R.id.LLivreur);
        txtmsg = findViewById(R.id.tvmsg);

        // Starts the permission chain with location; audio and phone state are requested only from
        // onRequestPermissionsResult, each after the previous grant.
        requestGPSPermission(getApplicationContext(), this);

        // Create an instance of GoogleAPIClient for location update
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        // The client is connected here and again in onStart and onResume, and onStop disconnects
        // it. The location settings check below is sent through it.
        googleApiClient.connect();
        //Request location settings
        LocationRequest locationRequest = LocationRequest.create();

        //Launch location request
        checkForLocationRequestSetting(locationRequest);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Checking whether connected to GooglePlayServices
        if (checkPlayServices()) {

            // The tiles become clickable before any flag is known. Until the Visible read returns,
            // and for good if that node is missing, they have no click handler and taps do
            // nothing.
            taxiLayout.setClickable(true);
            jakartaLayout.setClickable(true);
            livreurLayout.setClickable(true);

            DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
            // A single read, so later changes to Visible are not seen until onCreate runs again.
            reference.child("Visible").addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    System.out.println("The read failed: " + databaseError.getMessage());
                }

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        // Each child is cast to String, so the stored values must be strings; a
                        // number or boolean child would make the cast throw.
                        SeeJak = (String) snapshot.child("Jakarta").getValue();
                        SeeLiv = (String) snapshot.child("Livreur").getValue();
                        SeeTax = (String) snapshot.child("Taxi").getValue();
                        SeeMsg = (String) snapshot.child("Message").getValue();
                        LivMsg = (String) snapshot.child("MessageLiv").getValue();
                        LivMsgSN = (String) snapshot.child("MessageLivSN").getValue();

                        txtmsg.setText(SeeMsg);

                        // Mode is cleared before the profile read below. It stays empty until that
                        // asynchronous read sets it to the profile number, and AccountActivity
                        // treats an empty Mode as a client.
                        Welcome.Mode="";

                        // Welcome.userID, not the FirebaseUser held above, keys this read; when it
                        // is null the profile is not read and Mode stays empty.
                        if (Welcome.userID != null) {
                            DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
                            DatabaseReference databaseReference = reference.child("Clients").child(Welcome.userID);
                            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    System.out.println("The read failed: " + databaseError.getMessage());
                                }
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if(dataSnapshot.exists()){
                                        // A missing or unmappable profile leaves Mode empty and
                                        // Phone as it was.
                                        Profile userProfile = dataSnapshot.getValue(Profile.class);
                                        if(userProfile!=null){
                                            // The profile's number becomes the mode; this is the
                                            // value AccountActivity compares with "" and "Client".
                                            Welcome.Mode = userProfile.getNumber();
                                            Welcome.Phone=userProfile.getPhone();
                                        }
                                    }
                                }
                            });
                        }

                        taxiLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Order matters: Mode is set before Annuler because Annuler builds
                                // its paths from Mode, so a taxi tap removes
                                // Reservations/Taxi/Demandes/<userID> and
                                // Reservations/Taxi/Confirmed/<userID>. dimensionLiv is then reset
                                // to 1 before leaving.
                                if ("yes".equals(SeeTax)) {
                                    Welcome.Mode = "Taxi";
                                    Annuler();
                                    Welcome.dimensionLiv=1;
                                    finish();
                                    // finish runs before startActivity; the new screen still opens
                                    // because finishing only schedules this activity's teardown.
                                    startActivity(new Intent(Client.this, SeeMyannonces.class));
                                }
                            }
                        });

                        jakartaLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Same sequence as the taxi tile, with mode "Jakarta"; when SeeJak
                                // is null or any text other than "yes", the tap is ignored.
                                if ("yes".equals(SeeJak)) {
                                    Welcome.Mode="Jakarta";
                                    Annuler();
                                    Welcome.dimensionLiv=1;
                                    finish();
                                    startActivity(new Intent(Client.this, SeeMyannonces.class));
                                }
                            }
                        });
                        livreurLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("yes".equals(SeeLiv)) {
                                    // As with taxi, Mode changes before Annuler, so the Livreur
                                    // entries are cleared.
                                    Welcome.Mode="Livreur";
                                    Annuler();
                                    Welcome.dimensionLiv=1;
                                    finish();
                                    startActivity(new Intent(Client.this, SeeMyannonces.class));
                                }
                            }
                        });
                    }
                }
            });
        }
    }

	/**
	 * Removes the user's pending request and confirmed reservation for the current mode.
	 */
	private void Annuler(){
		// Without a userID nothing is removed. Both removals are sent without waiting for or
		// checking their results, so the next screen can open before they complete.
		if (Welcome.userID != null) {
			Query databaseReferencedemande = FirebaseDatabase.getInstance()
					.getReference("Reservations").child(Welcome.Mode).child("Demandes").child(Welcome.userID);
			Query databaseReferencereservation = FirebaseDatabase.getInstance()
					.getReference("Reservations").child(Welcome.Mode).child("Confirmed").child(Welcome.userID);
			databaseReferencedemande.getRef().removeValue();
			databaseReferencereservation.getRef().removeValue();
		}
	}


    //Checking for location settings
    private void checkForLocationRequestSetting(LocationRequest locationRequest) {

        // Any exception while building or sending the check is printed and otherwise ignored, and
        // the activity keeps running.
        try {

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            // The check goes through the googleApiClient connected just before, and asks whether
            // the device settings satisfy a LocationRequest with default values.
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(
                    googleApiClient, builder.build());

            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

                @Override
                public void onResult(LocationSettingsResult result) {

                    final Status status = result.getStatus();

                    // SUCCESS needs nothing. RESOLUTION_REQUIRED shows the system dialog, whose
                    // answer comes back to onActivityResult with code 3.
                    // SETTINGS_CHANGE_UNAVAILABLE closes the screen. Any other code leaves the
                    // switch with no action.
                    switch (status.getStatusCode()) {

                        case LocationSettingsStatusCodes.SUCCESS:

                            break;

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            //Location settings are not satisfied, prompt the user

                            try {

                                status.startResolutionForResult(Client.this, REQUEST_CHECK_SETTINGS);

                            } catch (IntentSender.SendIntentException e) {

                                // Ignore the error.
                            }

                            break;

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                            //Location settings cannot be changed, close the activity
                            finish();

                            break;

                    }

                }

            });

        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    /**
     * Results with code 3 stop here, so nothing follows whether or not the user turned location
     * on; every other code goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The location settings dialog result is not passed on
        if (requestCode != REQUEST_CHECK_SETTINGS) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Method to check the Google Play services
     */

    private boolean checkPlayServices() {
        // Returns true only when the service reports SUCCESS. Otherwise a problem the user can fix
        // gets the platform's error dialog, and in every failing case the false result stops
        // onCreate from wiring the tiles or reading Visible.
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }

            return false;
        }

        return true;
    }

    /**
     * Reconnects after the disconnect in onStop. Calling connect on a client that is already
     * connected or connecting has no effect, so the calls in onCreate, onStart and onResume do not
     * stack.
     */
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();

    }

    protected void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    protected void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();

        googleApiClient.connect();
    }


    /**
     * Shows a notification with the number of clients nearby
     */
    private void createNotification() {
        // For nearbyClients = 3 the text reads "3 Client(s) dans votre secteur"; the notification
        // also plays the default notification sound.
        String nc = nearbyClients + " Client(s) dans votre secteur";

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.newstuicon);
        mBuilder.setContentTitle("Client(s) connecté(s)");
        mBuilder.setContentText(nc);
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(notification);
        // Sets an ID for the notification
        int mNotificationId = 1;
// Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
// Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }

    //DELETE NOTIFICATION
    private void deleteNotification() {
        // Cancels id 1, the same id that createNotification posts under, so it removes that
        // notification and no other.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    /*
     * PERMISSIONS
     */

    // location permission
    private static void requestGPSPermission(final Context _c, final Activity _a) {
        // Permission has not been granted and must be requested.
        if (ContextCompat.checkSelfPermission(_a, Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(_a, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // We do not have the permission..
            if (ActivityCompat.shouldShowRequestPermissionRationale(_a, Manifest.permission.ACCESS_FINE_LOCATION
            )) {
                // Provide an additional rationale to the user if permission was not granted.
                Toast.makeText(_c, "Permission to use GPS",
                        Toast.LENGTH_LONG).show();
            }
            // The request runs only when neither fine nor coarse location is granted, so holding
            // just coarse access skips it. Both permissions are asked for in one dialog, and the
            // answer arrives under LOCATION_PERM.
            ActivityCompat.requestPermissions(_a,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    LOCATION_PERM);
        }
    }

    /**
     * Same pattern for READ_PHONE_STATE: a rationale toast when the platform advises one, then a
     * request answered under PHONE_STATE_PERM.
     */
    private static void requestPhoneStatePermission(final Context _c, final Activity _a) {
        // Permission has not been granted and must be requested.
        if (ContextCompat.checkSelfPermission(_a, Manifest.permission.
                READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(_a,
                    Manifest.permission.READ_PHONE_STATE)) {
                // Provide an additional rationale to the user if permission was not granted.
                Toast.makeText(_c, "Permission to read contacts",
                        Toast.LENGTH_LONG).show();
            }
            // Request the permission.
            ActivityCompat.requestPermissions(
                    _a,
                    new String[]{Manifest.permission.READ_PHONE_STATE
                    },
                    PHONE_STATE_PERM);
        }
    }

    /**
     * Same pattern for RECORD_AUDIO, answered under AUDIO_PERM; it is reached only after a granted
     * location result.
     */
    private static void requestAUDIOPermission(final Context _c, final Activity _a) {
        // Permission has not been granted and must be requested.
        if (ContextCompat.checkSelfPermission(_a, Manifest.permission.
                RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(_a,
                    Manifest.permission.RECORD_AUDIO)) {
                // Provide an additional rationale to the user if permission was not granted.
                Toast.makeText(_c, "Permission to use audio",
                        Toast.LENGTH_LONG).show();
            }
            // Request the permission.
            ActivityCompat.requestPermissions(
                    _a,
                    new String[]{Manifest.permission.RECORD_AUDIO
                    },
                    AUDIO_PERM);
        }
    }
    // T O  D E S T R O Y
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Whenever the permission is requested and is granted to (or denied to) the user.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case reads only grantResults[0], the first permission asked for, and an empty array
        // (as when the request is interrupted) counts as refused. A grant moves to the next step:
        // location, then audio, then phone state, then a confirmation toast. A refusal shows the
        // refusal toast and ends the chain. For location, denying fine but allowing coarse still
        // counts as refused, because fine comes first.
        switch (requestCode) {
            // If the permission granted
            case LOCATION_PERM: {
                if (!(grantResults.length > 0)
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),
                            "Permission refusée, vous ne pourrez accéder à notre service.",
                            Toast.LENGTH_LONG).show();
                }
                else {
                    requestAUDIOPermission(getApplicationContext(), Client.this);
                }
                return;
            }
            case AUDIO_PERM:{
                if (!(grantResults.length > 0) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),
                            "Permission refusée, vous ne pourrez accéder à notre service.",
                            Toast.LENGTH_LONG).show();
                }else{
                    requestPhoneStatePermission(getApplicationContext(), Client.this);
                }
                return;
            }

            // This is the last case, so it needs no return; codes other than these three pass
            // through with no action.
            case PHONE_STATE_PERM:
            {
                if (!(grantResults.length > 0) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),
                            "Permission refusée, vous ne pourrez accéder à notre service.",
                            Toast.LENGTH_LONG).show();
                }else{
                    Toast toastobj = Toast.makeText(Client.this, "Permissions acceptées...", Toast.LENGTH_SHORT);
                    toastobj.show();
                }
            }
        }
    }

    // M E N U

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the sign-out item acts. Once AuthUI reports completion, whether or not sign-out
        // succeeded, it finishes every activity in the task. true is returned for every item.
        if (id == R.id.menu_sign_out) {
            AuthUI.getInstance()
                    .signOut(this)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        public void onComplete(@NonNull Task<Void> task) {
                            finishAffinity();
                        }
                    });
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.client);
        // Back first closes an open drawer, and closes the screen only when the drawer is already
        // shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finish();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            Intent i = new Intent(Client.this, Welcome.class);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_user) {
            Intent i;
            // user is the value captured in onCreate, so a null there routes to LoginT even if the
            // user has signed in since.
            if (user!=null){
                i=new Intent(Client.this, AccountActivity.class);
            }else{
                i = new Intent(Client.this, LoginT.class);
            }
            startActivity(i);
            finish();
        }
        else if (id == R.id.nav_contact) {
            Intent i= new Intent(Client.this, ContactsUsActivity.class);
            startActivity(i);
            finish();
        }
        else if (id == R.id.nav_logout) {
            // Unlike the options menu, which closes the whole task, this opens Welcome once
            // sign-out completes.
            AuthUI.getInstance()
                    .signOut(this)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        public void onComplete(@NonNull Task<Void> task) {
                            startActivity(new Intent(Client.this, Welcome.class));
                            finish();
                        }
                    });
        } else if (id == R.id.nav_share) {

            // Any failure to open the share chooser is silently dropped.
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "STU");
                String sAux = "\nJe vous invite à utiliser STU\n\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id=com.oblevia\n\n";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Partager via"));
            } catch(Exception e) {
            }

        } else if (id == R.id.nav_rate) {
            // Tries the store app first; ActivityNotFoundException means nothing handles the
            // market scheme, so the web store page is opened instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.oblevia/")));
            }

        }
        else if (id == R.id.nav_w) {
            Intent i = new Intent(Client.this, LinkedApps.class);
            startActivity(i);
            finish();

        }
        // Reached for every item, including those that already finished the activity; returning
        // true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.client);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

}
