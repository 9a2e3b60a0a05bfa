/*
 * Covers three drawer items of the home page: the vehicle status form, the map of route bins and
 * the date-wise report chart. home() grants every permission, sets a GPS fix, saves a login and
 * builds the page, and pick runs a drawer item. Tests that point a status URL at NOWHERE rely on
 * keepUrls and restoreUrls, because the URLs are static and shared with later tests.
 * OneAddressGeocoder supplies the place name where a test needs one. LateMap holds back map
 * readiness so a test can deliver the map after the route's answers.
 */
package synergy.com.syn.driver;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import synergy.com.syn.driver.DRIVER.Driver_HomePageActivity;
import synergy.com.syn.driver.util.ApiUrls;

/** Vehicle status, map and report, each picked in the home page's drawer. */
@RunWith(RobolectricTestRunner.class)
public class VehicleStatusMapReportTest extends AppTestSupport {

    /** A closed port of this machine: a request there fails at once, as without a network. */
    static final String NOWHERE = "http://127.0.0.1:1/";
    /**
     * The status URLs as they were before each test, kept so a test's NOWHERE overrides never
     * reach the next test.
     */
    private String statusUrl, updateUrl;

    @Before
    public void keepUrls() {
        statusUrl = ApiUrls.vehicleStatusUrl;
        updateUrl = ApiUrls.updateVehicleStatusUrl;
    }

    @After
    public void restoreUrls() {
        ApiUrls.vehicleStatusUrl = statusUrl;
        ApiUrls.updateVehicleStatusUrl = updateUrl;
    }

    /** A map that is ready only when the test hands it over, as a device's may be after the route's answers. */
    @Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
    public static class LateMap {
        /**
         * Static so the test can reach it; it holds the callback from the latest getMapAsync call,
         * and the map is ready only when the test calls onMapReady on it.
         */
        static OnMapReadyCallback waiting;

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            waiting = callback;
        }
    }

    /**
     * Enables the GPS provider and makes this the last known fix. Permissions are not touched
     * here.
     */
    static void locateAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static Driver_HomePageActivity home() {
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // The fix 26.8470, 80.9460 is what the status post reports and where the map's camera must
        // end up.
        locateAt(26.8470, 80.9460);
        saveLogin();
        network(true);
        return Robolectric.buildActivity(Driver_HomePageActivity.class).setup().get();
    }

    /**
     * performIdentifierAction runs the item as if it were tapped in the drawer, and the idle runs
     * the fragment change or activity start it posts.
     */
    static void pick(Activity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest dialog, once it is a success dialog. */
    static String dialogText() {
        // Null when there is no dialog or the latest one has no success text view, so callers
        // compare with the expected string first.
        TextView text = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.textView_success);
        return text == null ? null : text.getText().toString();
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void vehicleStatusWithPhotoAndRemarksIsPosted() throws Exception {
        deviceStorage();
        Activity home = home();
        pick(home, R.id.update_status);
        Spinner spinner = home.findViewById(R.id.vehicle_status_spinner);
        waitFor(() -> spinner.getAdapter() != null);
        // The spinner fills only after the status list comes back, hence the wait on its adapter.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Breakdown", spinner.getAdapter().getItem(1));
        assertEquals("Market Road", ((TextView) home.findViewById(R.id.vehicle_location)).getText().toString());

        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.submit_status).performClick();
        assertEquals(home.getString(R.string.click_image), ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.camera_button).performClick();
        answerCameraWithoutPhoto(home);
        home.findViewById(R.id.submit_status).performClick();
        assertEquals(home.getString(R.string.click_image), ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.camera_button).performClick();
        answerCamera(home, 40, 30);
        ImageView preview = home.findViewById(R.id.image_view_one);
        waitFor(() -> preview.getBackground() instanceof BitmapDrawable);

        home.findViewById(R.id.submit_status).performClick();
        assertEquals(home.getString(R.string.enter_remarks), ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.remarks)).setText("Tyre burst");
        home.findViewById(R.id.submit_status).performClick();
        waitFor(() -> home.getString(R.string.vehicle_status_update).equals(dialogText()));
        JSONObject posted = server.posted("UpdateVehicleStatus/UpdateVehicleStatus").get(0);
        assertEquals("S00002", posted.getString("sStatusCode"));
        // The fix 26.8470 posts as "26.847" because the double has no trailing zero when turned
        // into text.
        assertEquals("26.847", posted.getString("fLatitude"));
        assertEquals("80.946", posted.getString("fLongitude"));
        assertEquals("Tyre burst", posted.getString("sRemarks"));
        assertNotEquals("NA", posted.getString("sImage"));
    }

    @Test
    public void runningNeedsNoPhotoButRemarksAndAnUnknownPlaceIsNotFound() throws Exception {
        Activity home = home();
        // Waits for the home page's own first loads, so changing the static URL below affects only
        // the status request.
        waitFor(() -> ((ListView) home.findViewById(R.id.driver_point_list)).getAdapter() != null);
        ApiUrls.vehicleStatusUrl = NOWHERE;
        pick(home, R.id.update_status);
        waitFor(() -> home.getString(R.string.NETWORK).equals(ShadowToast.getTextOfLatestToast()));
        // The wait dialog must be closed after the failure, not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ApiUrls.vehicleStatusUrl = statusUrl;
        pick(home, R.id.update_status);
        Spinner spinner = home.findViewById(R.id.vehicle_status_spinner);
        waitFor(() -> spinner.getAdapter() != null);
        assertEquals("Not Found", ((TextView) home.findViewById(R.id.vehicle_location)).getText().toString());

        home.findViewById(R.id.submit_status).performClick();
        assertEquals(home.getString(R.string.enter_remarks), ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.remarks)).setText("On route");
        ApiUrls.updateVehicleStatusUrl = NOWHERE;
        home.findViewById(R.id.submit_status).performClick();
        waitFor(() -> home.getString(R.string.NETWORK).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ApiUrls.updateVehicleStatusUrl = updateUrl;
        home.findViewById(R.id.submit_status).performClick();
        waitFor(() -> home.getString(R.string.vehicle_status_update).equals(dialogText()));
        JSONObject posted = server.posted("UpdateVehicleStatus/UpdateVehicleStatus").get(0);
        assertEquals("S00001", posted.getString("sStatusCode"));
        assertEquals("NA", posted.getString("sImage"));
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void mapShowsTheRouteBinsTheVehicleAndTheDriver() throws Exception {
        Driver_HomePageActivity home = home();
        // the home page's tracking posts the vehicle's fix a second after it starts; then the driver walks on
        waitFor(() -> !server.posted("SupTracking/SupTracking").isEmpty());
        // Moving the fix after the tracking post makes the driver marker, 26.85, 80.95, differ
        // from the vehicle marker, which keeps the tracked 26.847, 80.946.
        locateAt(26.8500, 80.9500);
        pick(home, R.id.point_on_map);
        // The map fragment sits in the child fragment manager of the fragment shown in R.id.frame,
        // not in the activity's own manager.
        SupportMapFragment mapFragment = (SupportMapFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.frame).getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(ready -> map[0] = ready);
        // Waiting until all six markers exist means both the bins and the vehicle answer have been
        // drawn.
        waitFor(() -> map[0].getMarkers().size() == 6);
        assertRouteShown(map[0]);

        // a route whose bin has no coordinates yet: the map still opens and its wait ends
        app().getSharedPreferences("LOGIN_DETAIL", Context.MODE_PRIVATE).edit().putString("ROUTE_CODE", "R002").commit();
        pick(home, R.id.point_on_map);
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
    }

    @Test
    @Config(shadows = {OneAddressGeocoder.class, LateMap.class}, instrumentedPackages = "com.google.android.gms.maps")
    public void aMapReadyOnlyAfterTheAnswersShowsThemAll() throws Exception {
        Driver_HomePageActivity home = home();
        waitFor(() -> !server.posted("SupTracking/SupTracking").isEmpty());
        locateAt(26.8500, 80.9500);
        pick(home, R.id.point_on_map);
        waitFor(() -> !server.posted("RouteWiseVehicleLocation/RouteWiseVehicleLocation").isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        // The constructor is called by reflection, and the map is then given to the callback that
        // LateMap kept.
        GoogleMap map = ReflectionHelpers.callConstructor(GoogleMap.class);
        LateMap.waiting.onMapReady(map);
        assertRouteShown(map);
    }

    /**
     * The expected list fixes the marker order: the driver first, then the bins in the route's
     * order, then the vehicle. The camera target is checked to within 1e-9 of the vehicle's
     * tracked fix.
     */
    static void assertRouteShown(GoogleMap map) {
        List<String> shown = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            shown.add(marker.getTitle() + ": " + marker.getSnippet() + " @" + marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        assertEquals(List.of("Driver Location: Market Road @26.85,80.95",
                "Bin Location: Market Road @26.8467,80.9462", "Bin Location: School Lane @26.8489,80.9481",
                "Bin Location: Park Gate @26.8502,80.9437", "Bin Location: Bus Stand @26.8451,80.9499",
                "Vehicle Location: Market Road Lucknow UP @26.847,80.946"), shown);
        LatLng camera = map.getCameraTarget();
        assertEquals(26.847, camera.latitude, 1e-9);
        assertEquals(80.946, camera.longitude, 1e-9);
    }

    @Test
    public void reportChartsSevenDaysEndingTodayOrOnAnEarlierPickedDate() throws Exception {
        Activity home = home();
        pick(home, R.id.report);
        LineChart chart = home.findViewById(R.id.chart);
        waitFor(() -> chart.getData() != null);
        assertEquals("Ramesh Kumar", ((TextView) home.findViewById(R.id.driver_name)).getText().toString());
        assertEquals("9876543210", ((TextView) home.findViewById(R.id.driver_mobile_number)).getText().toString());
        assertEquals("UP32 AB 1234", ((TextView) home.findViewById(R.id.vehicle_name)).getText().toString());
        assertEquals("Ward 12", ((TextView) home.findViewById(R.id.route_name)).getText().toString());
        LocalDate today = LocalDate.now();
        JSONObject asked = server.posted("DriverDateWiseReport/DriverDateWiseReport").get(0);
        assertEquals(today.minusDays(6).toString(), asked.getString("dFromDate"));
        assertEquals(today.toString(), asked.getString("dToDate"));
        List<ILineDataSet> sets = chart.getData().getDataSets();
        assertEquals("Served Points", sets.get(0).getLabel());
        assertEquals("Target Points", sets.get(1).getLabel());
        for (int x = 1; x <= 7; x++) {
            assertEquals(x, sets.get(0).getValues().get(x - 1).getX(), 0);
            assertEquals(0, sets.get(0).getValues().get(x - 1).getY(), 0);
            assertEquals(4, sets.get(1).getValues().get(x - 1).getY(), 0);
        }

        // A date 20 days back moves the range to picked minus 6 through picked, and the date label
        // shows it as, for example, "05 Mar 2024" in the dd MMM yyyy pattern.
        LocalDate picked = today.minusDays(20);
        home.findViewById(R.id.calender_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(picked.getYear(), picked.getMonthValue() - 1, picked.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The check on identity waits until the chart holds new data sets; the old list object
        // alone would already show seven values.
        waitFor(() -> server.posted("DriverDateWiseReport/DriverDateWiseReport").size() == 2 && chart.getData().getDataSets() != sets);
        asked = server.posted("DriverDateWiseReport/DriverDateWiseReport").get(1);
        assertEquals(picked.minusDays(6).toString(), asked.getString("dFromDate"));
        assertEquals(picked.toString(), asked.getString("dToDate"));
        assertEquals(picked.format(DateTimeFormatter.ofPattern("dd MMM yyyy")), ((TextView) home.findViewById(R.id.date_text)).getText().toString());
        assertEquals(7, chart.getData().getDataSets().get(0).getValues().size());

        LocalDate tomorrow = today.plusDays(1);
        // Calling the listener directly gets past the picker's own limits. A future date is
        // refused with a toast, and the request count stays at 2 after the looper is idled.
        shadowOf(picker).getOnDateSetListenerCallback()
                .onDateSet(picker.getDatePicker(), tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        assertEquals("Selected date can not be greater than current date", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.posted("DriverDateWiseReport/DriverDateWiseReport").size());

        // a week the server has rows for three days of only
        JSONArray rows = new JSONArray();
        // Builds rows for today minus 2, minus 1 and today, with served equal to back and pending
        // equal to 4 minus back. For example, back=2 gives served "2" and pending "2" for the
        // earliest day.
        for (int back = 2; back >= 0; back--) {
            rows.put(new JSONObject().put("sDriverCode", "D001").put("sRouteCode", "R001").put("dDate", today.minusDays(back).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                    .put("iTotal", "4").put("iServed", "" + back).put("iPending", "" + (4 - back)));
        }
        server.answerNext("DriverDateWiseReport/DriverDateWiseReport", rows);
        home.findViewById(R.id.calender_layout).performClick();
        // Pressing OK again re-sends the date still set in the picker, and the server answers with
        // the three rows queued above.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chart draws one point per row returned, so three rows give three points and the
        // missing days are not filled in. The first point is the earliest day, whose served value
        // is 2.
        waitFor(() -> server.posted("DriverDateWiseReport/DriverDateWiseReport").size() == 3 && chart.getData().getDataSets().get(0).getValues().size() == 3);
        assertEquals(2, chart.getData().getDataSets().get(0).getValues().get(0).getY(), 0);
        assertEquals(3, chart.getData().getDataSets().get(1).getValues().size());
    }
}
