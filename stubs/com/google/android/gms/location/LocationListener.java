// Stand-in for Google Play services' LocationListener: the real client library runs only against
// Google Play services on a device.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
