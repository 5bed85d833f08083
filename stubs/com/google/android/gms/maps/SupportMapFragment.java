// Stand-in for Google Maps' SupportMapFragment, used because the real service cannot run here.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A blank view; a tap (ACTION_UP) becomes the LatLng under it, by Web-Mercator math on the camera. */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnTouchListener((v, event) -> {
            // Every ACTION_UP is a click, even after a drag, and nothing pans or zooms, unlike
            // Google Maps.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && map.clickListener != null) {
                float density = v.getResources().getDisplayMetrics().density;
                map.clickListener.onMapClick(pointToLatLng(map.getCameraPosition(),
                        (event.getX() - v.getWidth() / 2f) / density,
                        (event.getY() - v.getHeight() / 2f) / density));
            }
            return true;
        });
        return view;
    }

    /** dx, dy: offset from the view centre in dp; the world is 256 * 2^zoom dp wide. */
    private static LatLng pointToLatLng(CameraPosition camera, double dx, double dy) {
        double world = 256 * Math.pow(2, camera.zoom);
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double x = (camera.target.longitude + 180) / 360 * world + dx;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world + dy;
        double lng = x / world * 360 - 180;
        lng = ((lng + 180) % 360 + 360) % 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(lat, lng);
    }
}
