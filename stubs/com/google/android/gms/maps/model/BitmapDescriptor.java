// Stand-in for the Google Maps Android API's BitmapDescriptor: the real library runs only against
// Google Play services on a device.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
