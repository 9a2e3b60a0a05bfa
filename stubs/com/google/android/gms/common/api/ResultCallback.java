// Stand-in for Google Play services' ResultCallback: the real client library runs only against
// Google Play services on a device.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
