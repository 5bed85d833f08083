// Stand-in for AdMob's MobileAds, used because the real ad service cannot run here.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Empty here; AdMob starts its SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
