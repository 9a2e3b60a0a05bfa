/*
 * Gets the device's position through the Google Play services fused location provider and hands
 * latitude, longitude and a geocoded address to a caller-supplied callback. The constructor builds
 * and connects a GoogleApiClient, and onConnected then runs requestLocationUpdates. That method
 * registers for updates and checks the location settings, delivering the last known fix when the
 * settings are satisfied or asking the user to change them otherwise. onLocationChanged delivers
 * the first live fix only if no last known fix was available. Results are also stored in static
 * fields shared by every instance, and removeLocationUpdates must be called to stop updates and
 * disconnect.
 */
package synergy.com.syn.driver.util;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.List;
import java.util.Locale;

public class FusedLocationHelper extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private GoogleApiClient googleApiClient;
    Location location;
    Context context;
    Activity activity;
    /**
     * Static, so all instances and any reader share the most recent fix. These stay 0.0, and
     * address stays null, until a first fix is handled.
     */
    public static double latitude=0.0;
    public static double longitude=0.0;
    public static String address;


    /**
     * setCallback must be called right after construction, before the client connects, because
     * both delivery paths invoke callback without a null check.
     */
    public FusedLocationHelper(Context context, Activity activity) {
        Log.i("FUSION", "FIRST");
        this.activity = activity;
        this.context = context;
        connectGoogleApi();

    }

    private synchronized void connectGoogleApi() {
        Log.i("FUSION", "SECOND");
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
    }


    public interface LocationCallback {
        void onLocationUpdate(double lati, double longi, String address);
    }

    LocationCallback callback;

    @Override
    public void onConnectionSuspended(int i) {

    }

    private void requestLocationUpdates() {
        Log.i("FUSION", "FIFTH");
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // Without fine location permission nothing is registered and nothing is delivered;
            // onRequestPermissionsResult retries this method once permission is granted.
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                    == PackageManager.PERMISSION_GRANTED) {

                // Seeds location with the cached fix, which may be null; onLocationChanged uses a
                // null here to decide whether a live update must stand in.
                location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

                LocationRequest locationRequest = new LocationRequest();
                // Updates are requested every 3 seconds at high accuracy, though once location is
                // set onLocationChanged ignores them.
                locationRequest.setInterval(3 * 1000L);
                locationRequest.setFastestInterval(3 * 1000L);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                LocationSettingsRequest.Builder settingsRequest = new LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest);
                // Asks Play services to always show the enable-location dialog when a resolution
                // is needed.
                settingsRequest.setAlwaysShow(true);

                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest,this);

                LocationServices.SettingsApi
                        .checkLocationSettings(googleApiClient, settingsRequest.build())
                        .setResultCallback(new ResultCallback<LocationSettingsResult>() {

                    @Override
                    public void onResult(LocationSettingsResult result) {
                        final Status status = result.getStatus();
                        switch (status.getStatusCode()) {
                            // settings satisfied
                            case LocationSettingsStatusCodes.SUCCESS:
                                if (ContextCompat.checkSelfPermission(context,
                                        "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                                    // The last known fix is read again because it may have become
                                    // available since the request was registered.
                                    location = LocationServices.FusedLocationApi
                                            .getLastLocation(googleApiClient);
                                    // When getLastLocation returns null, the NullPointerException
                                    // lands in the catch below and is only logged. location is
                                    // then null, so the first live update is delivered through
                                    // onLocationChanged instead.
                                    try {
                                        latitude = location.getLatitude();
                                        longitude = location.getLongitude();
                                        address = reverseGeocode(location.getLatitude(),location.getLongitude());
                                        if (locationRequest != null) {
                                            Log.i("FUSION", "SIXTH");
                                            callback.onLocationUpdate(latitude,
                                                    longitude, address);
                                        } else {
                                            Log.i("FUSION", "SIXTH_NP");
                                        }
                                    } catch (Exception e) {
                                        Log.e("FUSION_LOCATION", e + "");
                                    }

                                }
                                break;
                            // resolution required: ask the user to change the settings
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                try {
                                    // Shows the system dialog over activity with request code 1.
                                    // Its outcome goes to that activity, and nothing in this class
                                    // requests updates again after it.
                                    status.startResolutionForResult(activity, 1);
                                } catch (IntentSender.SendIntentException e) {
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }

    }

    /**
     * Returns the first address line of the best match and also stores it in the static address
     * field. getFromLocation blocks on the calling thread, and any failure, such as an empty
     * result list or a geocoder I/O error, yields "NA".
     */
    public String reverseGeocode(double lat, double lng) {

         Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> listAddresses = null;

        try {

            listAddresses = geocoder.getFromLocation(lat, lng, 1);
            Address address1 = listAddresses.get(0);
            address = address1.getAddressLine(0);
        } catch (Exception e) {
            address = "NA";
            e.printStackTrace();
        }

        return address;

    }
    @Override
    public void onConnected(Bundle bundle) {
        Log.i("FUSION", "THIRD");
        requestLocationUpdates();
    }

    /** Stops the updates and disconnects the client; the owning screen calls it when it is destroyed. */
    public void removeLocationUpdates() {
        // Updates are removed only while connected, but disconnect runs either way; the client
        // always exists because the constructor creates it.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        googleApiClient.disconnect();
    }

    @Override
    public void onLocationChanged(Location location) {
        // With no last location when the settings were checked, the first requested update is
        // delivered instead.
        if (this.location == null) {
            // Setting location first makes later updates skip this block, unless the settings
            // check resets location to null.
            this.location = location;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            address = reverseGeocode(latitude, longitude);
            callback.onLocationUpdate(latitude, longitude, address);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strings, int[] ints) {
        Log.i("FUSION", "PERMISSION");
        if (ContextCompat.checkSelfPermission(context,
                "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            requestLocationUpdates();
        }
    }
}
