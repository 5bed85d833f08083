// Stand-in for Google Maps' BitmapDescriptor, used because the real service cannot run here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
