// Stand-in for Google Play services' Result: the real client library runs only against Google
// Play services on a device.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
