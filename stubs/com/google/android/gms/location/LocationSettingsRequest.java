// Stand-in for Google Play services' LocationSettingsRequest: the real client library runs only
// against Google Play services on a device. The stand-in's settings check reads only whether GPS
// is on, so the request keeps nothing.
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
