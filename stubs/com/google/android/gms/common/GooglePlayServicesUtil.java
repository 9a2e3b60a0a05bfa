// Stand-in for Google Play services' GooglePlayServicesUtil: the real client library runs only
// against Google Play services on a device. Here the stand-in services are always available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    // No Play services app stands behind the stand-in, so no error can be mended by the user.
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    // Reached only for user-recoverable errors, of which there are none here.
    public static void showErrorNotification(int errorCode, Context context) {
    }
}
