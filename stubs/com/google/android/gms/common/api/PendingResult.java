// Stand-in for Google Play services' PendingResult: the real client library runs only against
// Google Play services on a device. Results here are known at once, so the callback comes at once.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
