// Stand-in for the Google Maps Android API's BitmapDescriptorFactory: the real library runs only
// against Google Play services on a device.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
