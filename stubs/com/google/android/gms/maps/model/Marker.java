// Stand-in for the Google Maps Android API's Marker: the real library runs only against Google
// Play services on a device.
package com.google.android.gms.maps.model;

public class Marker {
    private final MarkerOptions options;

    /**
     * Reads the options live, so later changes move this marker, unlike Maps.
     */
    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }
}
