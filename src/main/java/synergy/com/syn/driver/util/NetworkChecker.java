package synergy.com.syn.driver.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker extends Activity {

    boolean wifiConnected = false;
    boolean mobileConnected = false;

    public boolean isNetworkAvailable(Context context) {
        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
        // Any connected entry of a type counts; a later unconnected one does not clear it.
        wifiConnected = false;
        mobileConnected = false;
        for (NetworkInfo ni : networkInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    wifiConnected = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    mobileConnected = true;
        }
        connected = wifiConnected || mobileConnected;

        return connected;
    }
}
