// Stand-in for the Google Maps Android API's LatLng: the real library runs only against Google
// Play services on a device.
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * No clamping or wrapping, unlike Maps' LatLng.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
