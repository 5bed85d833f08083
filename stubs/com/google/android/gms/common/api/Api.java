// Stand-in for Google Play services' Api, used because the real service cannot run here.
package com.google.android.gms.common.api;

public final class Api {
    public Api() {
    }
}
