/*
 * Shows a map on which the user picks a destination, and follows a reservation's status through
 * the Firebase Realtime Database. Fused location updates come in through a Google API client, and
 * the second usable fix is written into Welcome's shared MyLat and MyLng. A one-second timer
 * started in onCreate waits for that position and for onMapReady, then calls Trajet once. Trajet
 * draws the user's marker and lets a tap pick a destination; the rounded distance in kilometres
 * goes into Welcome's shared distanceLiv before SeeMyannonces opens. Reservation watches the
 * confirm status under Reservations/<Mode>/Clients/<uid>, draws the taxi's position, polls recent
 * taxi positions every ten seconds and ends the request on a timeout or a status change, and
 * Annuler ends it on demand.
 */
package com.oblevia;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telecom.Call;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import static com.oblevia.Welcome.Mode;
import static com.oblevia.Welcome.MyLat;
import static com.oblevia.Welcome.MyLng;
import static com.oblevia.Welcome.distanceLiv;

/**
 * The activity is its own map callback, API client callback and location listener, so every map,
 * connection and location event lands in one of its methods and works on the fields below.
 */
public class MapsC extends FragmentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Built and first connected in onCreate, connected again in onStart and onResume, and
     * disconnected in onStop.
     */
    private GoogleApiClient googleApiClient;
    private Location lastlocation;
    private LocationRequest locationRequest;
    /**
     * Stays null until onMapReady runs; the one-second poll in onCreate will not call Trajet
     * before then.
     */
    private GoogleMap mMap;
    Button btn1, btn2, btn3 ,btn4;
    TextView Taxiloin;
    private LatLng LatLngC, LatLngT;
    int Ncarte;
    /**
     * Reservation changes this by distance band. A distance that falls in no band keeps the
     * previous value, which is 18 at first.
     */
    private float zoomLevel = 18; // default zoom
    /**
     * Holds recent taxi positions. Each poll fills it from index 0 and Ncarte records how many are
     * valid, so slots past Ncarte may hold older positions that Carte never draws. Its capacity is
     * 1000 positions per poll.
     */
    private final LatLng cartedata[] = new LatLng[1000];
    /**
     * Counts fixes that are nonzero while a network is connected. Only the fix that brings it to 2
     * is published.
     */
    int n = 0;
    int h = 0;
    /**
     * Lat and Lng follow the latest rounded fix. Lat0 and Lng0 freeze the second fix. TLat and
     * TLng hold either the tapped destination or the taxi's reported position, depending on which
     * path ran last.
     */
    private double Lat = 0, Lng = 0, Lat0 = 0, Lng0 = 0, TLat = 0, TLng = 0;
    private String Tnum = "";
    String id = null, tid = null;
    public int stop = 0;
    int Tcontroler = 0;
    /**
     * TPHONE and TNAME are filled from the confirmed reservation snapshot. Until then TPHONE is
     * empty, so the call button dials an empty tel: number.
     */
    private String CLAT = "", CLNG = "", TLAT = "", TLNG = "", TNAME = "", CEMAIL = "", TPHONE = "", Confval = "";
    String Phone = null, Num = null;
    /**
     * Moves in a cycle on each taxi update: the first update sets it to 2, it then counts up
     * through 9, and 10 resets it to 2.
     */
    private int t = 0;
    /**
     * Start time of the wait, in epoch milliseconds. The timeout checks in the ten-second poll run
     * only while this is non-null, and every exit path sets it back to null.
     */
    Long Rtime = null;
    /**
     * Reused output buffer for Location.distanceBetween. Only index 0 is read, and it receives the
     * distance in metres.
     */
    private final float[] results = new float[1];
    /**
     * Distance1 keeps the raw metres. Distance is rounded to kilometres in Trajet and to metres in
     * Reservation, so its unit depends on which path wrote it last.
     */
    private float Distance1 = 1000, Distance = 1000;
    /**
     * T3 is the one-second poll that waits to run Trajet. T4 is the ten-second poll that runs
     * while the status is "Take". Each is set to null after it is cancelled, so the null checks
     * elsewhere can tell whether a poll is still live.
     */
    private Timer T3, T4;
    private Notification myNotification;
    private static final int MY_NOTIFICATION_ID = 1;
    private NotificationManager notificationManager;
    private Call call;
    private static final String APP_KEY = "YOUR_SINCH_APP_KEY";
    private static final String APP_SECRET = "YOUR_SINCH_APP_SECRET";
    private static final String ENVIRONMENT = "clientapi.sinch.com";
    ChildEventListener del1, del2, refconf;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int CALL_PERM = 2;
    private Calendar mcalendar = Calendar.getInstance();
    int day, month, year, hour, min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map loads asynchronously into mMap, while location updates and the Trajet poll start
        // in parallel. The poll is what holds the UI back until both the map and a position are
        // ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapclient);
        mapFragment.getMapAsync(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A signed-in user is required here; without one, getCurrentUser returns null and this
        // line throws.
        id = FirebaseAuth.getInstance().getCurrentUser().getUid();

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        locationRequest = LocationRequest.create();
        // Asks for a fix every 1000 ms at high accuracy. onLocationChanged only publishes the
        // second usable one.
        locationRequest.setInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        googleApiClient.connect();

        btn1 = (Button)findViewById(R.id.buttonclient);
        // Starts hidden, and no step here makes it visible again.
        btn1.setVisibility(View.INVISIBLE);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Annuler1();
            }
        });

        btn2 = (Button) findViewById((R.id.buttonclient2));
        btn2.setVisibility(View.INVISIBLE);

        btn3 = (Button) findViewById((R.id.buttonCall));
        btn3.setBackgroundColor(Color.GRAY);
        btn3.setVisibility(View.INVISIBLE);
        Taxiloin = (TextView)findViewById(R.id.taxiloin);
        Taxiloin.setVisibility(View.INVISIBLE);

        // Mode is Welcome's shared mode string and must be non-null. Modes other than these three
        // keep the label from the layout.
        if (Mode.equals("Taxi"))
            btn3.setText("Appel Taxi");
        else if (Mode.equals("Jakarta"))
            btn3.setText("Appel Jakarta");
        else if (Mode.equals("Livreur"))
            btn3.setText("Appel Livreur");

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:"+TPHONE));
                    // Without the permission, a request is made on API 23 and later only when no
                    // rationale is due. The call is not placed after a grant, so the user has to
                    // tap again; when a rationale is due, the tap does nothing.
                    int permissionCheck = ContextCompat.checkSelfPermission(MapsC.this, Manifest.permission.CALL_PHONE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(MapsC.this, Manifest.permission.CALL_PHONE)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PERM);
                            }
                        }
                    }
                    else
                    {
                        startActivity(callIntent);
                    }
                } catch (Exception e) {
                    // Any failure while building or starting the call intent is reported with a
                    // toast instead of ending the activity.
                    Toast.makeText(MapsC.this,"Veuillez réessayer votre appel",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        final ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // Posting waits until the view is attached, so its background drawable exists. That
        // background must be an AnimationDrawable, or the cast throws.
        imageView.post(new Runnable() {
            public void run() {
                imageView.setVisibility(View.VISIBLE);
                AnimationDrawable frameAnimation=(AnimationDrawable) imageView.getBackground();
                frameAnimation.start();
            }

        });

        // The timer runs on its own thread. The Handler, created here on the main thread, posts
        // each tick back to it, so the map and views are only touched from the UI thread. The
        // first tick fires at once, then every 1000 ms.
        T3 = new Timer();
        Handler handler1 = new Handler();
        T3.schedule(new TimerTask() {
            @Override
            public void run() {
                handler1.post(new Runnable() {
                    public void run() {
                        // This polls every second on the main thread until the map is ready, a
                        // position has been published and a user id exists. Trajet cancels T3, so
                        // the map setup runs at most once from this timer.
                        if(mMap != null && MyLat != 0 && MyLng != 0 && !Objects.equals(id, null))
                        {
                            Trajet();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Called once the client connects, and again from onResume. It subscribes this activity to
     * updates. If the location permission is missing, the SecurityException is caught and no
     * updates arrive.
     */
    @Override
    public void onConnected(Bundle bundle) {
        try {
            lastlocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,locationRequest, this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended or failed connection is only logged; no retry or message to the user
        // follows.
        System.out.println("onConnectionSuspended called...");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        System.out.println("onConnectionFailed called.");
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Rounds to 8 decimal places. For example, 36.123456789 becomes 3612345678.9 after
            // scaling, rounds to 3612345679, and scales back to 36.12345679.
            Lat = (double) Math.round(latitude * 100000000) / 100000000;
            Lng = (double) Math.round(longitude * 100000000) / 100000000;
            // Zero coordinates and fixes taken with no connected network neither count nor
            // publish.
            if (Lat != 0 && Lng != 0 && isConnectingToInternet(this)) {
                n++;
                // The first usable fix is skipped. Later fixes still update Lat and Lng, which
                // Carte uses, but MyLat and MyLng keep the second fix.
                if (n == 2) {
                    Lat0 = Lat;
                    Lng0 = Lng;
                    // These are Welcome's static fields. The Trajet poll waits for them to be
                    // nonzero, so a position already stored there by another screen also satisfies
                    // it.
                    MyLat = Lat0;
                    MyLng = Lng0;
                }
            }
        }
    }

    /**
     * Returns true as soon as any listed network reports CONNECTED. A missing service, a null list
     * or no connected network gives false.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (NetworkInfo anInfo : info)
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
        }
        return false;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Publishing the map here is the other condition the one-second poll waits on.
        mMap = googleMap;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sign-out is asynchronous, and the screen closes only once it completes. The method
        // returns true for every item, including ones it ignores.
        if (item.getItemId() == R.id.menu_sign_out) {
            AuthUI.getInstance()
                    .signOut(this)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            finish();
                        }
                    });
        }
        return true;
    }

    @Override
    public void onBackPressed(){
        // Back closes this screen without running the cancel logic in Annuler.
        finish();
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            // Updates are removed while paused, and onResume requests them again. Any exception
            // here is caught so the pause itself completes.
            if (googleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // connect is also called in onStart and onCreate. onConnected requests updates again after
        // onPause removed them, also when the client is still connected.
        if (googleApiClient.isConnected()) onConnected(null);
        googleApiClient.connect();
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting also ends the location subscription until onStart or onResume connects
        // again.
        if (googleApiClient.isConnected())
            googleApiClient.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The one-second poll stops with the screen, so it cannot run Trajet on a closed screen.
        if (T3 != null)
            T3.cancel();
    }

    /**
     * Cancels T3 first, so the setup runs once even though the poll had been firing every second.
     * It then turns btn2 into a prompt that cannot be clicked and btn3 into a skip button, centres
     * the map on the published position at zoom 13, and installs a tap listener that picks the
     * destination.
     */
    private void Trajet() {

        if (T3 != null) {
            T3.cancel();
            T3 = null;
        }

        mMap.clear();

        btn2 = (Button) findViewById((R.id.buttonclient2));
        btn3 = (Button) findViewById((R.id.buttonCall));
        btn2.setBackgroundColor(0xffff00);
        btn3.setText("Ignorer");
        btn2.setTextSize(12);
        btn2.setText("Slectionner la destination sur cette carte");
        btn2.setVisibility(View.VISIBLE);
        btn3.setVisibility(View.VISIBLE);
        // btn2 is made clickable only after a destination has been tapped, so it cannot be used to
        // confirm before one exists.
        btn2.setClickable(false);

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping stores 1000 in the shared distance before opening SeeMyannonces. finish
                // only marks this screen to close, so startActivity on the next line still runs.
                distanceLiv = 1000;
                finish();
                startActivity(new Intent(MapsC.this, SeeMyannonces.class));
            }
        });

        final ImageView imageView = (ImageView) findViewById(R.id.imageView);
        imageView.post(new Runnable() {
            public void run() {
                imageView.setVisibility(View.INVISIBLE);
            }

        });

        // The start marker uses the published MyLat and MyLng, not the latest fix in Lat and Lng.
        LatLngC = new LatLng(MyLat, MyLng);
        CameraPosition cameraPosition = new CameraPosition.Builder().target(LatLngC).zoom(13).tilt(0).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        mMap.addMarker(new MarkerOptions().position(LatLngC).icon(BitmapDescriptorFactory.fromResource(R.drawable.stu_carte)));

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Each tap clears and redraws both markers, so only the latest destination is
                // shown.
                mMap.clear();
                TLat = latLng.latitude;
                TLng = latLng.longitude;
                LatLngT = new LatLng(TLat, TLng);
                Location.distanceBetween(MyLat, MyLng, TLat, TLng, results);
                Distance1 = Math.abs(results[0]);
                // Converts metres to kilometres with float division, then Math.round rounds half
                // up. For example, 2499 m gives 2.499, which becomes 2 km; 2500 m gives 2.5, which
                // becomes 3 km.
                Distance = Math.round(Distance1/1000);


                mMap.addMarker(new MarkerOptions().position(LatLngC).icon(BitmapDescriptorFactory.fromResource(R.drawable.stu_carte)));
                mMap.addMarker(new MarkerOptions().position(LatLngT).icon(BitmapDescriptorFactory.fromResource(R.drawable.flag_dest)));

                // Stored in Welcome's shared field for the next screen to read.
                distanceLiv = Distance;
                Toast.makeText(MapsC.this, String.valueOf(Distance) + " km", Toast.LENGTH_LONG).show();

                btn2.setClickable(true);
                btn2.setText("Valider cette destination");
                btn2.setBackgroundColor(0xfff8958e);
                // Each tap replaces the listener. Confirming closes this screen and opens
                // SeeMyannonces with the distance from the last tap.
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        startActivity(new Intent(MapsC.this, SeeMyannonces.class));
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        // Only the call permission request is handled, and it only shows a toast. An empty result
        // array, as when the request is interrupted, counts as refused.
        switch (requestCode) {
            case CALL_PERM:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MapsC.this, "Permission acceptée...", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission refusée, vous ne pourrez accéder à ce service.", Toast.LENGTH_LONG).show();
                }
                return;
        }
    }


    private void Annuler1() {
    }

    /**
     * Cancels T3, then keeps a persistent listener on the confirm field of
     * Reservations/<Mode>/Clients/<uid>. "Taken" shows the taxi's position, "Take" starts the
     * ten-second poll, and "AnnT" and "EmbT" close the screen and open Client.
     */
    private void Reservation() {

        if (T3 != null) {
            T3.cancel();
            T3 = null;
        }

        Query Conf = FirebaseDatabase.getInstance().getReference("Reservations").child(Mode).child("Clients").child(id);
        if (Conf != null) {
            Conf.addValueEventListener(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    System.out.println("The read failed: " + databaseError.getMessage());
                }

                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {

                        // confirm is read as a String. A missing field gives null, and then no
                        // branch runs.
                        Confval = dataSnapshot.child("confirm").getValue(String.class);

                        if (Confval != null)
                        {
                            if (Objects.equals(Confval, "Taken"))
                            {

                                // Once a taxi has taken the request, the waiting poll and the note
                                // about distant taxis are no longer needed.
                                if (T4 != null) {
                                    T4.cancel();
                                    T4 = null;
                                }

                                Taxiloin.setVisibility(View.INVISIBLE);

                                // The confirmed entry under Reservations/<Mode>/Confirmed/<uid> is
                                // mapped to GPScoord and re-read on every change, so the taxi
                                // marker follows its updates.
                                Query DataTaken = FirebaseDatabase.getInstance().getReference("Reservations").child(Mode).child("Confirmed").child(id);
                                if (DataTaken != null) {
                                    DataTaken.addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            System.out.println("The read failed: " + databaseError.getMessage());
                                        }

                                        @Override
                                        public void onDataChange(final DataSnapshot snapshot) {
                                            if (snapshot.exists()) {

                                                GPScoord d = snapshot.getValue(GPScoord.class);
                                                if (d != null) {

                                                    TPHONE = d.getPhone();
                                                    TNAME = d.getName();
                                                    TLat = d.getLat();
                                                    TLng = d.getLng();
                                                    tid = d.getTid();

                                                    // An entry reporting zero coordinates leaves the map
                                                    // as it was.
                                                    if (TLat != 0 && TLng != 0) {

                                                        mMap.clear();
                                                        LatLng myLocation1 = new LatLng(Lat0, Lng0);
                                                        LatLng myLocation2 = new LatLng(TLat, TLng);
                                                        // Measures from the frozen second fix in Lat0 and
                                                        // Lng0, not from the latest fix.
                                                        Location.distanceBetween(Lat0, Lng0, TLat, TLng, results);

                                                        Distance1 = Math.abs(results[0]);
                                                        // Here Distance stays in metres: 153.6 m rounds to
                                                        // 154.
                                                        Distance = Math.round(Distance1);

                                                        btn3 = (Button) findViewById(R.id.buttonCall);
                                                        btn3.setVisibility(View.VISIBLE);

                                                        btn2 = (Button) findViewById(R.id.buttonclient2);
                                                        btn2.setVisibility(View.VISIBLE);
                                                        btn2.setText(TNAME + " est à " + Distance + " m");
                                                        btn2.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Toast.makeText(MapsC.this, TNAME + " arrive : " + Distance + " m vous séparent", Toast.LENGTH_LONG).show();
                                                            }
                                                        });

                                                        t = t + 1;
                                                        if (t == 1 || t == 10) {
                                                            t = 2;
                                                        }

                                                        // Picks the zoom by distance band. For example, 500
                                                        // m gives 15, 120 m gives 17 and 30 m gives 18.
                                                        // Exactly 50 m, exactly 200 m, or 1000 m and more
                                                        // match no band and keep the previous zoom.
                                                        if (Distance > 200 && Distance < 1000) {
                                                            zoomLevel = 15;
                                                        }
                                                        if (Distance > 50 && Distance < 200) {
                                                            zoomLevel = 17;
                                                        }
                                                        if (Distance < 50) {
                                                            zoomLevel = 18;
                                                        }

                                                        // Draws the taxi and the client, then jumps the
                                                        // camera to the client without animating.
                                                        mMap.addMarker(new MarkerOptions().position(myLocation2).icon(BitmapDescriptorFactory.fromResource(R.drawable.stu_marker)));
                                                        mMap.addMarker(new MarkerOptions().position(myLocation1).icon(BitmapDescriptorFactory.fromResource(R.drawable.stu_client)));
                                                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation1, zoomLevel));

                                                        final ImageView imageView = (ImageView) findViewById(R.id.imageView);
                                                        imageView.post(new Runnable() {
                                                            public void run() {
                                                                imageView.setVisibility(View.INVISIBLE);
                                                            }
                                                        });

                                                    }

                                                }

                                            }
                                        }
                                    });
                                }
                            }
                            else if (Objects.equals(Confval, "Take"))
                            {
                                // Each tick first reads Reservations/<Mode>/<Mode> once to collect
                                // recent taxi positions, then checks the wait against Rtime.
                                T4 = new Timer();
                                Handler handler2 = new Handler();
                                T4.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        handler2.post(new Runnable() {
                                            public void run() {

                                                Query DataRef1 = FirebaseDatabase.getInstance().getReference("Reservations").child(Mode).child(Mode);
                                                if (DataRef1 != null) {
                                                    DataRef1.addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {
                                                            System.out.println("The read failed: " + databaseError.getMessage());
                                                        }

                                                        @Override
                                                        public void onDataChange(final DataSnapshot snapshot) {
                                                            if (snapshot.exists()) {

                                                                // Epoch milliseconds, compared with each child's
                                                                // time field.
                                                                Long CurrentTime = new Date().getTime();
                                                                double childLat;
                                                                double childLng;
                                                                Long childTime;
                                                                int i = 0;

                                                                Iterator<DataSnapshot> children = snapshot.getChildren().iterator();
                                                                while (children.hasNext()) {
                                                                    DataSnapshot child = children.next();
                                                                    // The casts require lat and lng to be present and
                                                                    // read back as Double. Firebase returns whole
                                                                    // numbers as Long, and such a value, or a missing
                                                                    // one, throws here.
                                                                    childLat = (double) child.child("lat").getValue();
                                                                    childLng = (double) child.child("lng").getValue();
                                                                    childTime = (Long) child.child("time").getValue();

                                                                    // keep only taxis seen within the last 7 minutes
                                                                    if (childLat != 0 && childLng != 0 && childTime != null && CurrentTime < (childTime + 420000)) {
                                                                        // i counts only fresh, nonzero entries. For example,
                                                                        // three children of which one is 8 minutes old give
                                                                        // Ncarte = 2.
                                                                        cartedata[i] = new LatLng(childLat, childLng);
                                                                        i++;
                                                                    }
                                                                }

                                                                // The loop has already used up the iterator, so this
                                                                // block runs after every completed read. It
                                                                // publishes the count and offers the map of recent
                                                                // taxis.
                                                                if (!children.hasNext()) {

                                                                    Ncarte = i;

                                                                    btn2 = (Button) findViewById(R.id.buttonclient2);
                                                                    btn2.setText("Carte");
                                                                    btn2.setVisibility(View.VISIBLE);
                                                                    btn2.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            Carte();
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                                // Both limits count from Rtime. From 420000 ms (7
                                                // minutes) each tick shows a toast; from 465000 ms
                                                // (7 minutes 45 seconds) the request is cancelled.
                                                // For example, a tick at 430 s only shows the toast,
                                                // while one at 470 s also cancels.
                                                Long CurrentTime = new Date().getTime();
                                                if (CurrentTime != null && Rtime != null) {
                                                    if (CurrentTime > (Rtime + 420000)) {
                                                        Toast.makeText(MapsC.this, "Attente trop longue, veuillez renouveler votre demande", Toast.LENGTH_SHORT).show();
                                                    }
                                                    if (CurrentTime > (Rtime + 465000)) {
                                                        // The poll is cancelled before the database writes,
                                                        // so no later tick repeats them.
                                                        if (T4 != null) {
                                                            T4.cancel();
                                                            T4 = null;
                                                        }

                                                        // The cancellation removes the pending and confirmed
                                                        // entries for this user, then marks confirm as
                                                        // "AnnC".
                                                        Query Demandes = FirebaseDatabase.getInstance().getReference("Reservations").child(Mode).child("Demandes").child(id);
                                                        Query Confirmed = FirebaseDatabase.getInstance().getReference("Reservations").child(Mode).child("Confirmed").child(id);
                                                        DatabaseReference DataRef = FirebaseDatabase.getInstance().getReference("Reservations").child(Mode).child("Clients").child(id);
                                                        Demandes.getRef().removeValue();
                                                        Confirmed.getRef().removeValue();

                                                        // The screen switches to Client only when the write
                                                        // succeeds. A failed write leaves this screen open
                                                        // with the poll already stopped.
                                                        DataRef.child("confirm").setValue("AnnC", new DatabaseReference.CompletionListener() {
                                                            @Override
                                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                if (databaseError == null) {
                                                                    Rtime = null;
                                                                    finish();
                                                                    startActivity(new Intent(MapsC.this, Client.class));
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }, 0, 10000);
                            }
                            // These checks stand apart from the chain above, but each matches a
                            // different exact value, so at most one branch runs per snapshot.
                            if (Objects.equals(Confval, "AnnT"))
                            {
                                Toast.makeText(MapsC.this, "Le taxi vient d'annuler la course", Toast.LENGTH_LONG).show();
                                // Every exit first stops the ten-second poll and clears Rtime, so
                                // no timeout check runs after this screen closes.
                                if (T4 != null) {
                                    T4.cancel();
                                    T4 = null;
                                }
                                Rtime = null;
                                finish();
                                startActivity(new Intent(MapsC.this, Client.class));
                            }
                            if (Objects.equals(Confval, "EmbT"))
                            {
                                Toast.makeText(MapsC.this, "Merci d'avoir utilisé notre système", Toast.LENGTH_LONG).show();
                                if (T4 != null) {
                                    T4.cancel();
                                    T4 = null;
                                }
                                Rtime = null;
                                finish();
                                startActivity(new Intent(MapsC.this, Client.class));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Draws the first Ncarte stored taxi positions, then centres the camera at zoom 13 on the
     * latest fix in Lat and Lng and marks it. Lat and Lng stay 0 until a first usable fix arrives.
     */
    private void Carte() {

        // Shows the note about distant taxis, which the "Taken" path hides again.
        Taxiloin.setText("Les taxis connectés sont éloignés de votre position");
        Taxiloin.setVisibility(View.VISIBLE);
        mMap.clear();

        for (int i=0; i<Ncarte; i++){
            mMap.addMarker(new MarkerOptions().position(cartedata[i]).icon(BitmapDescriptorFactory.fromResource(R.drawable.stu_marker)));
        }

        LatLngC = new LatLng(Lat,Lng);
        CameraPosition cameraPosition = new CameraPosition.Builder().target(LatLngC).zoom(13).tilt(0).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        mMap.addMarker(new MarkerOptions().position(LatLngC).icon(BitmapDescriptorFactory.fromResource(R.drawable.stu_carte)));

        final ImageView imageView = (ImageView) findViewById(R.id.imageView);
        imageView.post(new Runnable() {
            public void run() {
                imageView.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Does nothing without a connected network. When online, it stops both polls and removes this
     * user's pending and confirmed entries. It then sets confirm to "AnnC" and opens SeeMyannonces
     * once that write succeeds.
     */
    private void Annuler() {

        stop = 0;

        if (isConnectingToInternet(this))
        {

            if (T3 != null) {
                T3.cancel();
                T3 = null;
            }

            Query Demandes = FirebaseDatabase.getInstance().getReference("Reservations").child(Mode).child("Demandes").child(id);
            Query Confirmed = FirebaseDatabase.getInstance().getReference("Reservations").child(Mode).child("Confirmed").child(id);
            DatabaseReference DataRef = FirebaseDatabase.getInstance().getReference("Reservations").child(Mode).child("Clients").child(id);
            Demandes.getRef().removeValue();
            Confirmed.getRef().removeValue();

            // As in the timeout path, the screen only changes after the status write succeeds.
            DataRef.child("confirm").setValue("AnnC", new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError == null) {
                        Rtime = null;
                        finish();
                        startActivity(new Intent(MapsC.this, SeeMyannonces.class));
                    }
                }
            });

            // T4 is cancelled right away, before the status write has completed.
            if (T4 != null) {
                T4.cancel();
                T4 = null;
            }

        }
    }


}
