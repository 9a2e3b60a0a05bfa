package synergy.com.syn.driver.util;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.j;
import com.google.android.gms.location.LocationRequest;

import java.util.List;
import java.util.Locale;

public class FusedLocationHelper extends Activity implements
        com.google.android.gms.common.api.e.b,
        com.google.android.gms.common.api.e.c,
        com.google.android.gms.location.d {

    private com.google.android.gms.common.api.e googleApiClient;
    Location location;
    Context context;
    Activity activity;
    public static double latitude=0.0;
    public static double longitude=0.0;
    public static String address;


    public FusedLocationHelper(Context context, Activity activity) {
        Log.i("FUSION", "FIRST");
        this.activity = activity;
        this.context = context;
        connectGoogleApi();

    }

    private synchronized void connectGoogleApi() {
        Log.i("FUSION", "SECOND");
        googleApiClient = new com.google.android.gms.common.api.e.a_2(context)
                .a((com.google.android.gms.common.api.e.b) this)
                .a((com.google.android.gms.common.api.e.c) this)
                .a(com.google.android.gms.location.e.a).b();
        googleApiClient.e();
    }


    public interface LocationCallback {
        void onLocationUpdate(double lati, double longi, String address);
    }

    LocationCallback callback;

    @Override
    public void a(int i) {

    }

    private void requestLocationUpdates() {
        Log.i("FUSION", "FIFTH");
        if (googleApiClient != null && googleApiClient.i()) {
            if (android.support.v4.content.b.b(context, "android.permission.ACCESS_FINE_LOCATION")
                    == PackageManager.PERMISSION_GRANTED) {

                location = com.google.android.gms.location.e.b.a(googleApiClient);

                LocationRequest locationRequest = new LocationRequest();
                locationRequest.a(3 * 1000L);
                locationRequest.b(3 * 1000L);
                locationRequest.a(100);

                com.google.android.gms.location.f.a_2 settingsRequest = new com.google.android.gms.location.f.a_2()
                        .a(locationRequest);
                settingsRequest.a(true);

                com.google.android.gms.location.e.b.a(googleApiClient, locationRequest,this);

                com.google.android.gms.location.e.d
                        .a(googleApiClient, settingsRequest.a())
                        .a(new j<com.google.android.gms.location.g>() {

                    @Override
                    public void a(com.google.android.gms.location.g result) {
                        final Status status = result.m_();
                        switch (status.e()) {
                            // settings satisfied
                            case 0:
                                if (android.support.v4.content.b.b(context,
                                        "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                                    location = com.google.android.gms.location.e.b
                                            .a(googleApiClient);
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
                            case 6:

                                try {
                                    status.a(activity, 1);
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
    public void a(Bundle bundle) {
        Log.i("FUSION", "THIRD");
        requestLocationUpdates();
    }

    @Override
    public void a(Location location) {
    }

    @Override
    public void a(com.google.android.gms.common.a_2 connectionResult) {
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strings, int[] ints) {
        Log.i("FUSION", "PERMISSION");
        if (android.support.v4.content.b.b(context,
                "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            requestLocationUpdates();
        }
    }
}
