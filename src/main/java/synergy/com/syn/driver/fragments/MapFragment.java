package synergy.com.syn.driver.fragments;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.p;
import com.a.a.t;
import com.a.a.u;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.DialogHelper;
import app.common.LoadingDialog;
import app.common.PrefKeys;
import synergy.com.syn.driver.ACTIVITY.ApplicationController;
import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.ApiUrls;
import synergy.com.syn.driver.util.FontUtils;
import synergy.com.syn.driver.util.FusedLocationHelper;
import synergy.com.syn.driver.util.NetworkChecker;

/**
 * Shows the route's bins, the vehicle's last reported position and the driver's own position as
 * markers on one map.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, FusedLocationHelper.LocationCallback {

    SharedPreferences prefs;
    NetworkChecker connectionChecker;
    ApplicationController appController;
    private GoogleMap googleMap;
    FusedLocationHelper locationTracker;
    String driverCode, routeCode, busLocation, driverLocation, routeName, driverName, vehicleName;
    TextView vehicleNameText, driverNameText, routeNameText;
    LocationManager locationManager;
    boolean gpsEnabled;
    View rootView;
    LatLng[] binPositions;
    String[] binNames;
    LatLng driverPosition, busPosition, currentPosition;

    /**
     * fromBitmap needs a Bitmap, so the drawable is painted at its intrinsic size into a new
     * ARGB_8888 bitmap. A drawable with no intrinsic size reports -1, and createBitmap would
     * throw.
     */
    private BitmapDescriptor bitmapDescriptorFromDrawable(Context context, int drawableId) {
        // retrieve the actual drawable
        Drawable drawable = ContextCompat.a(context, drawableId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // draw it onto the bitmap
        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private void checkLocationPermission() {
        if (ContextCompat.b(m(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing.
            ActivityCompat.requestPermissions(m(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            Log.e("FUSION", "per no");
        } else {
            Log.e("FUSION", "per yes");
            locationManager = (LocationManager) m().getSystemService(Context.LOCATION_SERVICE );
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsEnabled) {
            }
        }
    }

    /**
     * Must run before bindTextViews and fetchRouteBins, which read the names, prefs, appController
     * and routeCode set here. The tracker reports back through onLocationUpdate.
     */
    private void initFields() {
        FontUtils.applyTypeface(FontUtils.getRootViewGroup(rootView.findViewById(R.id.layout_main)),FontUtils.getLightTypeface(k()));
        appController = (ApplicationController) m().getApplication();
        prefs = m().getSharedPreferences("LOGIN_DETAIL", Context.MODE_PRIVATE);
        locationTracker = new FusedLocationHelper(k(),m());
        locationTracker.setCallback(this);
        driverCode = prefs.getString("DRI_CODE", "0");
        routeCode = prefs.getString("ROUTE_CODE", "0");
        routeName = prefs.getString("ROUTE_NAME", "0");
        driverName = prefs.getString("DRI_NAME", "0");
        vehicleName = prefs.getString("VEHICLE_NAME", "0");
    }

    /**
     * Loads the route's bins first and only then the vehicle position, so the vehicle marker is
     * added last and the camera ends on it.
     */
    private void fetchRouteBins() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("sRouteCode", routeCode);

        String url = ApiUrls.driverRootListUrl;

        LoadingDialog.showProgress(m(), "", true);
        com.a.a.a.h jsObjRequest = new com.a.a.a.h(1, url, new JSONObject(parameters), new p.b<JSONArray>() {
            @Override
            public void a(JSONArray response) {
                try {
                    binPositions = new LatLng[response.length()];
                    binNames = new String[response.length()];
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject responseObject = response.getJSONObject(i);
                        // Coordinates arrive as strings and are trimmed before parsing. A
                        // non-numeric one throws NumberFormatException, which the JSONException
                        // handler does not catch.
                        double latitude = Double.parseDouble(responseObject.getString("fLatitude").trim());
                        double longitude = Double.parseDouble(responseObject.getString("fLongitude").trim());
                        binNames[i] = responseObject.getString("sLocation");
                        binPositions[i] = new LatLng(latitude, longitude);
                    }
                    LoadingDialog.dismissProgress();
                    // binPositions and binNames were filled index by index above, so showBins can
                    // pair them by position. This relies on onMapReady having stored googleMap
                    // before the response arrives.
                    showBins(binPositions);
                    // Reached only when every bin row parsed; after a bin failure no vehicle
                    // request is made.
                    fetchBusLocation();

                } catch (JSONException e) {
                    LoadingDialog.dismissProgress();
                    e.printStackTrace();
                }
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {
               error.toString();
                LoadingDialog.dismissProgress();
                if (error.getClass().equals(t.class)) {
                    Toast.makeText(m(), n().getString(R.string.TIMEOUT), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(m(), n().getString(R.string.NETWORK), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> i() {
                HashMap<String, String> tokenHeaders = new HashMap<String, String>();
                tokenHeaders.put("token", prefs.getString(PrefKeys.API_TOKEN_KEY, "0"));
                return tokenHeaders;
            }
        };
        int DEFAULT_TIMEOUT = 8000;
        jsObjRequest.a((new com.a.a.d(
                DEFAULT_TIMEOUT,
                2,
                1.0f)));
        appController.getInstance().addToRequestQueue(jsObjRequest, "");
    }

    private void fetchBusLocation() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("sRouteCode", routeCode);

        String url = ApiUrls.routeWiseVehicleLocationUrl;

        LoadingDialog.showProgress(m(), "", true);
        com.a.a.a.h jsObjRequest = new com.a.a.a.h(1, url, new JSONObject(parameters), new p.b<JSONArray>() {
            @Override
            public void a(JSONArray response) {
                try {
                    // Every row replaces busLocation and busPosition and adds a marker, so the
                    // camera ends on the last row. An empty array adds nothing.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject responseObject = response.getJSONObject(i);
                        double latitude = Double.parseDouble(responseObject.getString("fBusLat").trim());
                        double longitude = Double.parseDouble(responseObject.getString("fBusLong").trim());
                        // Set before showBusLocation, which reads this field for the marker
                        // snippet.
                        busLocation = responseObject.getString("BusLocation");
                        busPosition = new LatLng(latitude, longitude);
                        showBusLocation(busPosition);
                    }
                    LoadingDialog.dismissProgress();

                } catch (JSONException e) {
                    LoadingDialog.dismissProgress();
                    e.printStackTrace();
                }
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {
                error.toString();
                LoadingDialog.dismissProgress();
                if (error.getClass().equals(t.class)) {
                    Toast.makeText(m(), n().getString(R.string.TIMEOUT), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(m(), n().getString(R.string.NETWORK), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> i() {
                HashMap<String, String> tokenHeaders = new HashMap<String, String>();
                tokenHeaders.put("token", prefs.getString(PrefKeys.API_TOKEN_KEY, "0"));
                return tokenHeaders;
            }
        };
        int DEFAULT_TIMEOUT = 10000;
        jsObjRequest.a((new com.a.a.d(
                DEFAULT_TIMEOUT,
                2,
                1.0f)));
        appController.getInstance().addToRequestQueue(jsObjRequest, "");
    }

    private void bindTextViews() {
        vehicleNameText = (TextView) rootView.findViewById(R.id.vehicle_name);
        driverNameText = (TextView) rootView.findViewById(R.id.driver_name);
        routeNameText = (TextView) rootView.findViewById(R.id.route_name);
        vehicleNameText.setText(vehicleName);
        driverNameText.setText(driverName);
        routeNameText.setText(routeName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstanceState) {
        super.onCreateView(inflater, container,saveInstanceState);

        rootView = inflater.inflate(R.layout.activity_root__on__map, container, false);
        ((SupportMapFragment) p().a(R.id.map)).getMapAsync((OnMapReadyCallback) this);
        initFields();
        bindTextViews();
        checkLocationPermission();
        connectionChecker = new NetworkChecker();
        if (connectionChecker.isNetworkAvailable(k())) {
            fetchRouteBins();
        } else {
            DialogHelper.showNoInternetDialog(m());
        }
        return rootView;
    }

    @Override
    public void onLocationUpdate(double latitude, double longitude, String addressString) {
        // Stored first because showDriverLocation reads it for the snippet. Each update adds
        // another driver marker and re-centres the camera at zoom 13.
        driverLocation = addressString;
        driverPosition = new LatLng(latitude, longitude);
        showDriverLocation(driverPosition);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.a();
    }

    public void showBusLocation(LatLng location) {
        currentPosition = location;
        MarkerOptions circleOptions = new MarkerOptions();
        circleOptions.position(currentPosition);
        circleOptions.icon(bitmapDescriptorFromDrawable(m(), R.drawable.ic_trucking));
        circleOptions.a("Vehicle Location").b(busLocation);
        googleMap.a(CameraUpdateFactory.newLatLngZoom(new LatLng(currentPosition.a, currentPosition.b), 13));
        googleMap.addMarker(circleOptions);
    }

    public void showBins(LatLng[] locations) {

        // locations and binNames are parallel, so index i of one matches index i of the other. The
        // camera moves for each bin and rests on the last one; an empty array leaves it unmoved.
        for (int i = 0; i < locations.length; i++) {
            currentPosition = locations[i];
            MarkerOptions circleOptions = new MarkerOptions();
            circleOptions.position(currentPosition);
            circleOptions.icon(bitmapDescriptorFromDrawable(m(), R.drawable.ic_bin));
            circleOptions.a("Bin Location").b(binNames[i]);
            googleMap.a(CameraUpdateFactory.newLatLngZoom(new LatLng(currentPosition.a, currentPosition.b), 13));
            googleMap.addMarker(circleOptions);
        }
    }

    public void showDriverLocation(LatLng location) {
        currentPosition = location;
        MarkerOptions circleOptions = new MarkerOptions();
        circleOptions.position(currentPosition);
        circleOptions.icon(bitmapDescriptorFromDrawable(m(), R.drawable.ic_driver));
        circleOptions.a("Driver Location").b(driverLocation);
        googleMap.a(CameraUpdateFactory.newLatLngZoom(new LatLng(currentPosition.a, currentPosition.b), 13));
        googleMap.addMarker(circleOptions);
    }
}
