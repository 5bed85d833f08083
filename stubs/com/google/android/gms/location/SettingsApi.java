// Stand-in for Google Play services' SettingsApi, used because the real service cannot run here.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/** Answers SUCCESS when the GPS provider is on, else RESOLUTION_REQUIRED opening the location settings. */
public class SettingsApi {
    SettingsApi() {
    }

    /**
     * The request is ignored here; only whether the GPS provider is on decides, unlike the real
     * check against the request's needs.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
            LocationSettingsRequest request) {
        return new PendingResult<LocationSettingsResult>() {
            @Override
            public void setResultCallback(ResultCallback<? super LocationSettingsResult> callback) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(check(client.getContext())));
            }
        };
    }

    private static LocationSettingsResult check(Context context) {
        LocationManager manager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS));
        }
        PendingIntent settings = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return new LocationSettingsResult(
                new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", settings));
    }
}
