// Stand-in for Google Play services' LocationSettingsStates, used because the real service cannot run here.
package com.google.android.gms.location;

public final class LocationSettingsStates {
    LocationSettingsStates() {
    }
}
