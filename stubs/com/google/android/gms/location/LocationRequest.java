// Stand-in for Google Play services' LocationRequest, used because the real service cannot run here.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this; // one provider here (GPS), whatever the priority
    }

    public long getInterval() {
        return interval;
    }
}
