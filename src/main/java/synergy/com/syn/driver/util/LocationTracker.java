/*
 * Tracks the device position with the platform LocationManager and keeps the latest latitude,
 * longitude and geocoded address as public strings for callers to read. The constructor, given
 * fine or coarse permission, registers for updates and seeds the fields from a cached fix. Every
 * later fix goes through onLocationChanged, which rewrites all three fields. Callers poll the
 * fields rather than receive a callback, and removeLocationUpdates must be called to stop the
 * updates.
 */
package synergy.com.syn.driver.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.List;
import java.util.Locale;

public class LocationTracker implements LocationListener {
    String bestProvider;
    private LocationManager locationManager;
    boolean gpsEnabled;
    /**
     * Read directly by callers. They keep "0.0", "0.0" and "NA" until a fix arrives, and keep them
     * for good if neither location permission was held at construction.
     */
    public String latitudeText = "0.0";
    public String longitudeText = "0.0";
    public String addressText = "NA";
    Location lastLocation = null;
    Context context;

    public LocationTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        bestProvider = locationManager.getBestProvider(new Criteria(), false);

        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Zero minimum time and distance ask for every fix the provider produces. This
            // overload delivers callbacks on the calling thread's Looper, so the tracker must be
            // constructed on a thread that has one, such as the main thread.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, this);
            if (lastLocation != null) {
                latitudeText = lastLocation.getLatitude() + "";
                longitudeText = lastLocation.getLongitude() + "";
                reverseGeocode(lastLocation.getLatitude(), lastLocation.getLongitude());
                onLocationChanged(lastLocation);
            } else {
                // The network provider is tried only when GPS has no cached fix, and GPS updates
                // stay registered, so both providers may then feed onLocationChanged. The passive
                // provider below follows the same rule after the network one.
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, this);
                if (lastLocation != null) {
                    latitudeText = lastLocation.getLatitude() + "";
                    longitudeText = lastLocation.getLongitude() + "";
                    reverseGeocode(lastLocation.getLatitude(), lastLocation.getLongitude());
                    onLocationChanged(lastLocation);
                } else {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0.0f, this);
                    if (lastLocation != null) {
                        try {
                            latitudeText = lastLocation.getLatitude() + "";
                            longitudeText = lastLocation.getLongitude() + "";
                            reverseGeocode(lastLocation.getLatitude(), lastLocation.getLongitude());
                            onLocationChanged(lastLocation);
                        } catch (NullPointerException e) {
                        }
                    }
                }
            }

        }

    }

    /** Stops the updates the constructor requested; the owning screen calls it when it is destroyed. */
    public void removeLocationUpdates() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update replaces all three fields, and the address lookup blocks this callback until
        // the geocoder answers.
        latitudeText = location.getLatitude() + "";
        longitudeText = location.getLongitude() + "";
        reverseGeocode(location.getLatitude(), location.getLongitude());

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Builds addressText from the first match as address line, locality and admin area joined by
     * spaces, and both stores and returns it. A missing part appears as the text null, and any
     * failure, including an empty result list, sets "NA".
     */
    public String reverseGeocode(double lat, double lng) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> listAddresses = null;

        try {

            listAddresses = geocoder.getFromLocation(lat, lng, 1);
            String str = listAddresses.get(0).getAddressLine(0);
            String city = listAddresses.get(0).getLocality();
            String state = listAddresses.get(0).getAdminArea();
            String country = listAddresses.get(0).getCountryName();
            String postalCode = listAddresses.get(0).getPostalCode();
            String knownName = listAddresses.get(0).getFeatureName();
            addressText = str + " " + city + " " + state;
        } catch (Exception e) {
            addressText = "NA";
            e.printStackTrace();
        }

        return addressText;

    }
}
