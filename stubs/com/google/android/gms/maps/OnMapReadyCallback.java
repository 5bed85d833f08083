// Stand-in for Google Maps' OnMapReadyCallback, used because the real service cannot run here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
