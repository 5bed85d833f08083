/*
 * Reads the client's position and phone from static fields of MyCommandAdapter, which must be set
 * before this screen opens. The map arrives asynchronously after getMapAsync, then gets one marker
 * and is centred on it. The call button starts a direct ACTION_CALL only once CALL_PHONE has been
 * granted.
 */
package com.oblevia;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The chosen client on the map, at MyCommandAdapter.CLat/CLng, with a button that calls
 * MyCommandAdapter.Cphone.
 */
public class MapsCom extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Request code passed with the CALL_PHONE prompt.
     */
    private static final int CALL_PERM = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_com);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapcom);
        mapFragment.getMapAsync(this);

        Button b1 = (Button) findViewById(R.id.callCom);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + MyCommandAdapter.Cphone));
                // The same check as MapsC: without CALL_PHONE the permission is asked and the
                // driver taps again once it is granted.
                if (ContextCompat.checkSelfPermission(MapsCom.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // When the system reports that a rationale should be shown, after an earlier
                    // refusal, no prompt is made and the tap does nothing further.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(MapsCom.this, Manifest.permission.CALL_PHONE)) {
                        // The activity's own requestPermissions exists only from API 23.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PERM);
                        }
                    }
                } else {
                    startActivity(callIntent);
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng client = new LatLng(MyCommandAdapter.CLat, MyCommandAdapter.CLng);
        googleMap.addMarker(new MarkerOptions().position(client).icon(BitmapDescriptorFactory.fromResource(R.drawable.stu_client)));
        // Zoom level 15 is roughly street scale.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(client, 15));
    }

    @Override
    public void onBackPressed() {
        // After finishing it reopens the orders list explicitly, so back always lands on
        // SeeMyCommands.
        finish();
        startActivity(new Intent(MapsCom.this, SeeMyCommands.class));
    }
}
