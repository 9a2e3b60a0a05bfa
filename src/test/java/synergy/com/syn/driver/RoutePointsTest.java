/*
 * Covers the driver home page's route-point list and Driver_Action_Activity, where one point is
 * served, against the fake server from AppTestSupport. Each test saves a login, turns the network
 * on and shapes GPS through gps or the shadow LocationManager before the home page is built,
 * because the screens read these while starting. home waits for the point list to load. open taps
 * a row, moves the home page to stopped and builds the action screen from the started intent. snap
 * fills the first photo slot. Results are checked on screen texts, toasts, the latest dialog and
 * the JSON bodies the server recorded.
 */
package synergy.com.syn.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import synergy.com.syn.driver.DRIVER.Driver_Action_Activity;
import synergy.com.syn.driver.DRIVER.Driver_HomePageActivity;
import synergy.com.syn.driver.ACTIVITY.ApplicationController;
import synergy.com.syn.driver.DRIVER.model.RoutePoint;
import synergy.com.syn.driver.util.ApiUrls;

/** Route points on the home page's first screen, and serving a point in Driver_Action_Activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoutePointsTest extends AppTestSupport {

    /**
     * Throws if the id is missing under root or is not a TextView, so a changed layout fails
     * loudly here.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return app().getString(id);
    }

    /**
     * Grants fine location in both cases. With on=false the provider is disabled and there is no
     * last fix, so the app has no position to read. The fix 26.8489, 80.9481 is the one
     * servingAPointFromTheRouteList later expects as fLatitude "26.8489".
     */
    private static void gps(boolean on) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(26.8489);
        fix.setLongitude(80.9481);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, on ? fix : null);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts the home page and waits for its route points. */
    private static ActivityController<Driver_HomePageActivity> home() {
        // The wait ends either when the list gets an adapter or when the list is hidden, so one
        // helper serves both a loaded route and the empty-route case in
        // aRouteWithNoPointsShowsNoData.
        ActivityController<Driver_HomePageActivity> home = Robolectric.buildActivity(Driver_HomePageActivity.class).setup();
        ListView list = home.get().findViewById(R.id.driver_point_list);
        waitFor(() -> list.getAdapter() != null || list.getVisibility() == View.GONE);
        return home;
    }

    /** Taps the point at the position in the list and opens the screen the tap started. */
    private static ActivityController<Driver_Action_Activity> open(ActivityController<Driver_HomePageActivity> home, int position) {
        // The row view comes from the adapter, so the position counts in the list as it is now,
        // search filter included.
        ListView list = home.get().findViewById(R.id.driver_point_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent next = nextStarted(home.get());
        assertEquals(Driver_Action_Activity.class.getName(), next.getComponent().getClassName());
        // Pausing and stopping the home page here lets a later home.restart().resume() run its
        // real return path, which reloads the counts.
        home.pause().stop();
        ActivityController<Driver_Action_Activity> action = Robolectric.buildActivity(Driver_Action_Activity.class, next).setup();
        // The action screen loads its reference picture after it starts, and its background
        // becomes a BitmapDrawable only once that load is done.
        waitFor(() -> action.get().findViewById(R.id.ref_image_view).getBackground() instanceof BitmapDrawable);
        return action;
    }

    /**
     * Assumes the camera permissions are already granted, so the tap opens the camera, which
     * answerCamera answers with a 64 by 48 picture.
     */
    private static void snap(Driver_Action_Activity action) throws Exception {
        action.findViewById(R.id.camera_button).performClick();
        answerCamera(action, 64, 48);
        waitFor(() -> action.findViewById(R.id.image_view_one).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void servingAPointFromTheRouteList() throws Exception {
        saveLogin();
        network(true);
        deviceStorage();
        gps(true);
        ActivityController<Driver_HomePageActivity> home = home();
        View root = home.get().getWindow().getDecorView();
        ListView list = root.findViewById(R.id.driver_point_list);
        // The counts arrive after the list, so they are waited for on their own: 4 points in
        // total, none served.
        waitFor(() -> text(root, R.id.total).equals("4"));
        assertEquals("0", text(root, R.id.served));
        assertEquals("4", text(root, R.id.pending));
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Market Road", ((RoutePoint) list.getItemAtPosition(0)).getAddress());

        EditText search = root.findViewById(R.id.searching_text);
        // A tag search narrows the list to one point. Clearing the text shows the search hint
        // toast and brings back all four points.
        search.setText("TAG004");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bus Stand", ((RoutePoint) list.getItemAtPosition(0)).getAddress());
        search.setText("");
        assertEquals(string(R.string.search_by_location_tag_id), ShadowToast.getTextOfLatestToast());
        assertEquals(4, list.getAdapter().getCount());
        // The lowercase query still finds exactly one point. That point is then at position 0, so
        // open(home, 0) below opens School Lane, P002, and not Market Road.
        search.setText("school");
        assertEquals(1, list.getAdapter().getCount());

        ActivityController<Driver_Action_Activity> controller = open(home, 0);
        Driver_Action_Activity action = controller.get();
        View screen = action.getWindow().getDecorView();
        assertEquals("Ward 12( R001 )", text(screen, R.id.route_name));
        assertEquals("School Lane", text(screen, R.id.location));
        assertEquals("TAG002", text(screen, R.id.tag_no));
        // The reference picture is the 8-pixel-wide image the server serves.
        assertEquals(8, ((BitmapDrawable) screen.findViewById(R.id.ref_image_view).getBackground()).getBitmap().getWidth());

        screen.findViewById(R.id.served_point).performClick();
        // Serving with no photo taken is refused with the click_image toast.
        assertEquals(string(R.string.click_image), ShadowToast.getTextOfLatestToast());

        ShadowActivity shadow = shadowOf(action);
        // Each camera tap asks for the first missing permission in this order. Granting it lets
        // the next tap move on to the next permission, so the loop checks the order one permission
        // at a time.
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        for (String permission : asked) {
            screen.findViewById(R.id.camera_button).performClick();
            assertEquals(permission, shadow.getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(app()).grantPermissions(permission);
        }
        // Drops every intent started so far, such as a camera opened by the last tap once all
        // three were granted, so snap answers only its own camera request.
        while (nextStarted(action) != null) {
        }
        snap(action);
        screen.findViewById(R.id.camera_button).performClick();
        // With the photo slot filled, another camera tap starts nothing.
        assertNull(shadow.peekNextStartedActivity());

        screen.findViewById(R.id.served_point).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.success_text) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.point_status_update), text(done.getWindow().getDecorView(), R.id.textView_success));
        // The post carries the point code of the opened point, the latitude of the GPS fix set by
        // gps(true), and a photo in place of the "NA" that marks none.
        List<JSONObject> posted = server.posted("PointDriverAction/PointDriverAction");
        assertEquals("P002", posted.get(0).getString("sPointCode"));
        assertEquals("26.8489", posted.get(0).getString("fLatitude"));
        assertNotEquals("NA", posted.get(0).getString("sImage_1"));

        // Closing the success dialog finishes the action screen. Destroying it and bringing the
        // home page back makes the home page reload, and the counts move from 0 served and 4
        // pending to 1 and 3.
        done.findViewById(R.id.close_button).performClick();
        assertTrue(action.isFinishing());
        controller.pause().stop().destroy();
        home.restart().resume();
        waitFor(() -> text(root, R.id.served).equals("1"));
        assertEquals("3", text(root, R.id.pending));
    }

    @Test
    public void aRouteWithNoPointsShowsNoData() {
        saveLogin();
        network(true);
        // The route code is read from LOGIN_DETAIL when the home page starts, so it must be
        // written before home(). R999 is a route the server returns no points for.
        app().getSharedPreferences("LOGIN_DETAIL", Context.MODE_PRIVATE).edit().putString("ROUTE_CODE", "R999").commit();
        View root = home().get().getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_data_found).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.driver_point_list).getVisibility());
    }

    @Test
    public void failuresAfterTheDriverHasLeftTheRoutePointsShowNothing() {
        saveLogin();
        network(true);
        ActivityController<Driver_HomePageActivity> home = home();
        waitFor(() -> text(home.get().getWindow().getDecorView(), R.id.total).equals("4"));
        // The URLs are static fields shared by every test, so the old values are kept here and put
        // back in the finally block even if the wait times out.
        String points = ApiUrls.driverRootListUrl, summary = ApiUrls.driverTodayReportUrl;
        // a closed port of this machine: both requests fail at once, as without a network
        ApiUrls.driverRootListUrl = ApiUrls.driverTodayReportUrl = "http://127.0.0.1:1/";
        List<Object> failed = new ArrayList<>();
        // Only requests to the closed port are counted, so the earlier successful loads do not
        // count toward the expected 2.
        ApplicationController.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().startsWith("http://127.0.0.1:1/")) failed.add(request);
        });
        try {
            // back on the route points, which reload, the driver at once leaves the app
            home.pause().stop().restart().resume().postResume().pause().stop().destroy();
            waitFor(() -> failed.size() == 2);
        } finally {
            ApiUrls.driverRootListUrl = points;
            ApiUrls.driverTodayReportUrl = summary;
        }
    }

    @Test
    public void servingWithoutAFixAsksForGpsUntilItIsOn() throws Exception {
        saveLogin();
        network(true);
        deviceStorage();
        gps(false);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Position 3 of the unfiltered list is point P004, which the final post must name.
        Driver_Action_Activity action = open(home(), 3).get();
        Intent settings = nextStarted(action);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // A camera app that leaves the photo empty: the slot stays empty and the camera opens again.
        action.findViewById(R.id.camera_button).performClick();
        answerCameraWithoutPhoto(action);
        assertFalse(action.findViewById(R.id.image_view_one).getBackground() instanceof BitmapDrawable);
        snap(action);

        action.findViewById(R.id.served_point).performClick();
        // The GPS dialog is shown through posted work, so the looper is idled before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog gpsDialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.turn_on_gps), text(gpsDialog.getWindow().getDecorView(), R.id.textView_success));
        assertTrue(server.posted("PointDriverAction/PointDriverAction").isEmpty());

        gps(true);
        // Hands the settings result back to the action screen as if the driver came back from
        // settings. After that the same served tap posts.
        shadowOf(action).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        action.findViewById(R.id.served_point).performClick();
        waitFor(() -> server.posted("PointDriverAction/PointDriverAction").size() == 1);
        assertEquals("P004", server.posted("PointDriverAction/PointDriverAction").get(0).getString("sPointCode"));
    }

    @Test
    public void servingWithGpsOnButNoLastFixUsesTheFirstFixThatComes() throws Exception {
        saveLogin();
        network(true);
        deviceStorage();
        gps(true);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Driver_Action_Activity action = open(home(), 3).get();
        snap(action);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(26.85);
        fix.setLongitude(80.95);
        // simulateLocation gives the fix to registered location listeners, and the idle runs their
        // callbacks on the main thread before the tap.
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        action.findViewById(R.id.served_point).performClick();
        waitFor(() -> server.posted("PointDriverAction/PointDriverAction").size() == 1);
        assertEquals("26.85", server.posted("PointDriverAction/PointDriverAction").get(0).getString("fLatitude"));
    }
}
