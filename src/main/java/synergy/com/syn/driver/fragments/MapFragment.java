/*
 * Shows a driver's route on a Google map with three kinds of marker. Bin and vehicle markers come
 * from the server; the driver marker comes from location updates. onCreateView asks for the map
 * asynchronously and at once starts fetchRouteBins, whose success chains fetchBusLocation, while
 * FusedLocationHelper calls back into onLocationUpdate. Data can arrive before or after the map,
 * so each show method returns early while googleMap is null, and onMapReady draws whatever
 * positions are already stored. Each show method moves the camera to its marker at zoom 13, so the
 * last marker drawn decides the view.
 */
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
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

public class MapFragment extends Fragment implements OnMapReadyCallback, FusedLocationHelper.LocationCallback {

    SharedPreferences prefs;
    NetworkChecker connectionChecker;
    ApplicationController appController;
    /**
     * Null until onMapReady stores it; every show method tests it before drawing.
     */
    private GoogleMap googleMap;
    FusedLocationHelper locationTracker;
    String driverCode, routeCode, busLocation, driverLocation, routeName, driverName, vehicleName;
    TextView vehicleNameText, driverNameText, routeNameText;
    LocationManager locationManager;
    boolean gpsEnabled;
    View rootView;
    /**
     * Parallel arrays: binNames[i] labels binPositions[i]. Both are rebuilt by each bins response,
     * and binPositions is reset to null when parsing fails.
     */
    LatLng[] binPositions;
    String[] binNames;
    /**
     * driverPosition and busPosition are kept so onMapReady can draw them later. currentPosition
     * is scratch space overwritten by every show call.
     */
    LatLng driverPosition, busPosition, currentPosition;

    /**
     * Rasterizes the drawable at its intrinsic width and height into an ARGB_8888 bitmap, so any
     * drawable resource can serve as a marker icon. The drawable must report a positive intrinsic
     * size for Bitmap.createBitmap to accept it.
     */
    private BitmapDescriptor bitmapDescriptorFromDrawable(Context context, int drawableId) {
        // retrieve the actual drawable
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // A Drawable paints only inside its bounds, which start empty, so without this nothing
        // would reach the bitmap.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // draw it onto the bitmap
        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * When fine location is not granted, the permission is requested with request code 2. When it
     * is granted, gpsEnabled records whether the GPS provider is on. The request is asynchronous,
     * so right after asking, gpsEnabled keeps its default of false.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            Log.e("FUSION", "per no");
        } else {
            Log.e("FUSION", "per yes");
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE );
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsEnabled) {
            }
        }
    }

    /**
     * Needs rootView inflated and an attached activity. Any missing preference reads as the string
     * "0", so a routeCode of "0" is still sent to the server. Registering this fragment as the
     * tracker's callback routes its updates to onLocationUpdate.
     */
    private void initFields() {
        FontUtils.applyTypeface(FontUtils.getRootViewGroup(rootView.findViewById(R.id.layout_main)),FontUtils.getLightTypeface(getContext()));
        appController = (ApplicationController) getActivity().getApplication();
        prefs = getActivity().getSharedPreferences("LOGIN_DETAIL", Context.MODE_PRIVATE);
        locationTracker = new FusedLocationHelper(getContext(),getActivity());
        locationTracker.setCallback(this);
        driverCode = prefs.getString("DRI_CODE", "0");
        routeCode = prefs.getString("ROUTE_CODE", "0");
        routeName = prefs.getString("ROUTE_NAME", "0");
        driverName = prefs.getString("DRI_NAME", "0");
        vehicleName = prefs.getString("VEHICLE_NAME", "0");
    }

    /**
     * Posts the route code as a JSON body and expects an array of bin rows. The bins are drawn and
     * fetchBusLocation is started only when every row parses, so the vehicle is always requested
     * after the bins and never after a failure here.
     */
    private void fetchRouteBins() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("sRouteCode", routeCode);

        String url = ApiUrls.driverRootListUrl;

        LoadingDialog.showProgress(getActivity(), "", true);
        JsonArrayRequest jsObjRequest = new JsonArrayRequest(Request.Method.POST, url, new JSONObject(parameters), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Once the user has left this screen there is nothing to draw on.
                if (getActivity() == null)
                    return;
                try {
                    // The arrays are sized from the response. An empty array gives zero-length
                    // arrays: showBins then draws nothing, and the vehicle request still goes out.
                    binPositions = new LatLng[response.length()];
                    binNames = new String[response.length()];
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject responseObject = response.getJSONObject(i);
                        // Coordinates arrive as strings and are trimmed before parsing. An empty or
                        // non-numeric one throws NumberFormatException, handled as a bad row.
                        double latitude = Double.parseDouble(responseObject.getString("fLatitude").trim());
                        double longitude = Double.parseDouble(responseObject.getString("fLongitude").trim());
                        binNames[i] = responseObject.getString("sLocation");
                        binPositions[i] = new LatLng(latitude, longitude);
                    }
                    LoadingDialog.dismissProgress();
                    // binPositions and binNames were filled index by index above, so showBins can
                    // pair them by position. If the map is not ready yet, onMapReady draws them.
                    showBins(binPositions);
                    fetchBusLocation();

                } catch (JSONException | NumberFormatException e) {
                    // Partly filled: onMapReady must not draw it.
                    binPositions = null;
                    LoadingDialog.dismissProgress();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               error.toString();
                // Once the user has left this screen there is nothing to show the message on.
                if (getActivity() == null)
                    return;
                LoadingDialog.dismissProgress();
                // Only an exact TimeoutError shows the TIMEOUT text; every other error class shows
                // NETWORK.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.TIMEOUT), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.NETWORK), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            // Sends the saved API token in a "token" header, or "0" when none is saved.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> tokenHeaders = new HashMap<String, String>();
                tokenHeaders.put("token", prefs.getString(PrefKeys.API_TOKEN_KEY, "0"));
                return tokenHeaders;
            }
        };
        // With a multiplier of 1.0, Volley's DefaultRetryPolicy adds the current timeout to itself
        // on each retry, so the three attempts wait 8000, 16000 and then 32000 ms.
        int DEFAULT_TIMEOUT = 8000;
        jsObjRequest.setRetryPolicy((new DefaultRetryPolicy(
                DEFAULT_TIMEOUT,
                2,
                1.0f)));
        appController.getInstance().addToRequestQueue(jsObjRequest, "");
    }

    /**
     * Asks for the vehicle position on the same route, with the same header and error handling as
     * the bins request. Each row overwrites busLocation and busPosition and adds its own marker.
     * Several rows therefore give several markers, but only the last row stays stored for
     * onMapReady.
     */
    private void fetchBusLocation() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("sRouteCode", routeCode);

        String url = ApiUrls.routeWiseVehicleLocationUrl;

        LoadingDialog.showProgress(getActivity(), "", true);
        JsonArrayRequest jsObjRequest = new JsonArrayRequest(Request.Method.POST, url, new JSONObject(parameters), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (getActivity() == null)
                    return;
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject responseObject = response.getJSONObject(i);
                        double latitude = Double.parseDouble(responseObject.getString("fBusLat").trim());
                        double longitude = Double.parseDouble(responseObject.getString("fBusLong").trim());
                        // Set before showBusLocation runs, because that method reads busLocation
                        // as the marker snippet.
                        busLocation = responseObject.getString("BusLocation");
                        busPosition = new LatLng(latitude, longitude);
                        showBusLocation(busPosition);
                    }
                    LoadingDialog.dismissProgress();

                } catch (JSONException | NumberFormatException e) {
                    LoadingDialog.dismissProgress();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.toString();
                if (getActivity() == null)
                    return;
                LoadingDialog.dismissProgress();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.TIMEOUT), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.NETWORK), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> tokenHeaders = new HashMap<String, String>();
                tokenHeaders.put("token", prefs.getString(PrefKeys.API_TOKEN_KEY, "0"));
                return tokenHeaders;
            }
        };
        // A 10000 ms start grows to 20000 and then 40000 ms over the two retries.
        int DEFAULT_TIMEOUT = 10000;
        jsObjRequest.setRetryPolicy((new DefaultRetryPolicy(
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

        // Inflation must come first, because initFields and bindTextViews look up views in
        // rootView. The map callback is registered before the fetch, and either order of arrival
        // is handled.
        rootView = inflater.inflate(R.layout.activity_root__on__map, container, false);
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // initFields must run before bindTextViews, which shows the names it reads from
        // preferences.
        initFields();
        bindTextViews();
        checkLocationPermission();
        connectionChecker = new NetworkChecker();
        // Without a network, neither bins nor the vehicle are requested, so only the driver marker
        // can appear.
        if (connectionChecker.isNetworkAvailable(getContext())) {
            fetchRouteBins();
        } else {
            DialogHelper.showNoInternetDialog(getActivity());
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the tracker's updates so that onLocationUpdate no longer draws once the view is
        // gone.
        locationTracker.removeLocationUpdates();
    }

    /**
     * Each update adds a new driver marker without removing earlier ones and moves the camera to
     * it, so markers pile up, one per update.
     */
    @Override
    public void onLocationUpdate(double latitude, double longitude, String addressString) {
        driverLocation = addressString;
        driverPosition = new LatLng(latitude, longitude);
        showDriverLocation(driverPosition);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Each show call below moves the camera. The view ends on the vehicle when busPosition is
        // set, otherwise on the last bin, otherwise on the driver.
        this.googleMap.clear();
        // What arrived before the map was ready is drawn now, the vehicle last.
        if (driverPosition != null)
            showDriverLocation(driverPosition);
        if (binPositions != null)
            showBins(binPositions);
        if (busPosition != null)
            showBusLocation(busPosition);
    }

    public void showBusLocation(LatLng location) {
        // Until onMapReady has stored the map; it draws this then.
        if (googleMap == null)
            return;
        // currentPosition is shared with the other show methods and holds only the position of the
        // marker drawn last.
        currentPosition = location;
        MarkerOptions circleOptions = new MarkerOptions();
        circleOptions.position(currentPosition);
        circleOptions.icon(bitmapDescriptorFromDrawable(getActivity(), R.drawable.ic_trucking));
        circleOptions.title("Vehicle Location").snippet(busLocation);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentPosition.latitude, currentPosition.longitude), 13));
        googleMap.addMarker(circleOptions);
    }

    /**
     * binNames must be at least as long as locations, since the two are paired by index. The bins
     * response fills both arrays to the same length.
     */
    public void showBins(LatLng[] locations) {
        // Until onMapReady has stored the map; it draws this then.
        if (googleMap == null)
            return;

        for (int i = 0; i < locations.length; i++) {
            currentPosition = locations[i];
            MarkerOptions circleOptions = new MarkerOptions();
            circleOptions.position(currentPosition);
            circleOptions.icon(bitmapDescriptorFromDrawable(getActivity(), R.drawable.ic_bin));
            circleOptions.title("Bin Location").snippet(binNames[i]);
            // Moving the camera inside the loop leaves it on the last bin. With zero bins the
            // camera does not move.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentPosition.latitude, currentPosition.longitude), 13));
            googleMap.addMarker(circleOptions);
        }
    }

    public void showDriverLocation(LatLng location) {
        // Until onMapReady has stored the map; it draws this then.
        if (googleMap == null)
            return;
        currentPosition = location;
        MarkerOptions circleOptions = new MarkerOptions();
        circleOptions.position(currentPosition);
        circleOptions.icon(bitmapDescriptorFromDrawable(getActivity(), R.drawable.ic_driver));
        circleOptions.title("Driver Location").snippet(driverLocation);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentPosition.latitude, currentPosition.longitude), 13));
        googleMap.addMarker(circleOptions);
    }
}
