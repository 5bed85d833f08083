// Stand-in for Google Play services' PendingResult, used because the real service cannot run here.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
