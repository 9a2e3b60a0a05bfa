// Stand-in for the Google Maps Android API's OnMapReadyCallback: the real library runs only
// against Google Play services on a device.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
