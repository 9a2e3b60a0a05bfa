/*
 * Reports whether the device has a connected Wi-Fi or mobile network by scanning every network the
 * ConnectivityManager lists.
 */
package synergy.com.syn.driver.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker extends Activity {

    /**
     * Hold the outcome of the latest check. isNetworkAvailable resets them first, so one call's
     * result never carries into the next.
     */
    boolean wifiConnected = false;
    boolean mobileConnected = false;

    public boolean isNetworkAvailable(Context context) {
        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
        // A connected entry of a type is not cleared by a later unconnected one of that type.
        wifiConnected = false;
        mobileConnected = false;
        for (NetworkInfo ni : networkInfo) {
            // Only the WIFI and MOBILE type names count, matched case-insensitively. For example,
            // a connected WIFI entry with an unconnected MOBILE one gives true, while a device on
            // any other network type gives false.
            if (ni.getTypeName().equalsIgnoreCase("WIFI") && !wifiConnected)
                if (ni.isConnected())
                    wifiConnected = true;
                else
                    wifiConnected = false;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE") && !mobileConnected)
                if (ni.isConnected())
                    mobileConnected = true;
                else
                    mobileConnected = false;
        }
        connected = wifiConnected || mobileConnected;

        return connected;
    }
}
