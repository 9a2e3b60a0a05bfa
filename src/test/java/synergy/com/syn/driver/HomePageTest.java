/*
 * Robolectric tests drive the driver home activity through its navigation drawer, the toolbar SOS
 * item, the periodic tracking upload, tapped push notifications and the notification list. Each
 * test builds the activity with home(), after the shared test base stores a login and sets the
 * network state. Helpers read the toolbar title, the fragment in R.id.frame and the newest shown
 * dialog that holds a given view. The app's JSON posts are read back from the base class's server
 * by endpoint path, so a test checks both what the screen shows and what was sent. Push tests go
 * through push(), whose returned tap intent becomes the activity's launch intent.
 */
package synergy.com.syn.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

import synergy.com.syn.driver.ACTIVITY.UpdateVehicleActivity;
import synergy.com.syn.driver.DRIVER.Driver_HomePageActivity;
import synergy.com.syn.driver.Notification.GCMPushReceiverService;
import synergy.com.syn.driver.Notification.NotificationItem;
import synergy.com.syn.driver.fragments.CustomerRequestFragment;
import synergy.com.syn.driver.fragments.DriverProfileFragment;
import synergy.com.syn.driver.fragments.DriverRouteFragment;
import synergy.com.syn.driver.fragments.EmergencyContactFragment;
import synergy.com.syn.driver.fragments.MapFragment;
import synergy.com.syn.driver.fragments.NotificationFragment;
import synergy.com.syn.driver.fragments.ReportFragment;
import synergy.com.syn.driver.fragments.VehicleStatusFragment;

/** The home page: drawer, SOS, tracking, push messages, the reply dialog and notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.OneAddressGeocoder.class)
public class HomePageTest extends AppTestSupport {

    /**
     * Each path is a key for server.posted(...), which returns that endpoint's posted JSON bodies
     * in order, so get(0) is the first post and get(1) the second.
     */
    private static final String SOS = "DriverSOSAlert/DriverSOSAlert", TRACKING = "SupTracking/SupTracking",
            REPLY = "UpdateReplyNotiStatus/UpdateReplyNotiStatus";

    /** Location granted and a GPS fix at Market Road. */
    private static void locate() {
        // Permission, an enabled GPS provider and a cached fix together let any location lookup
        // succeed; the tests that call this compare the posted fLatitude and fLongitude against
        // "26.85" and "80.95".
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(26.85);
        fix.setLongitude(80.95);
        // The fix carries the current time rather than zero, so it reads as recent wherever its
        // age is compared.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * The login is saved and the network turned on before setup() runs create, start, resume and
     * visible. A null intent gives a plain launch, and a push() result gives a launch from a
     * tapped notification.
     */
    private static Driver_HomePageActivity home(Intent intent) {
        saveLogin();
        network(true);
        Driver_HomePageActivity home = Robolectric.buildActivity(Driver_HomePageActivity.class, intent).setup().get();
        waitFor(() -> true);
        return home;
    }

    /**
     * The item is fired as if it were tapped in the drawer, so the activity's own selection
     * handler swaps the fragment and sets the title.
     */
    private static void drawer(Driver_HomePageActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitFor(() -> true);
        // The screen has loaded when no progress dialog shows.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    private static String title(Driver_HomePageActivity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * The fragment in R.id.frame is the one that drawer items replace, so its class shows which
     * screen is open.
     */
    private static Fragment screen(Driver_HomePageActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** The last dialog shown that holds the view (the route points' progress dialog comes and goes between). */
    private static Dialog dialogWith(int id) {
        // Scanning from newest to oldest makes the latest dialog with the view win when older
        // dialogs are still on the list. With no match the result is null, which dialogText passes
        // on so waitFor conditions can compare it without throwing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static String dialogText(int id) {
        Dialog dialog = dialogWith(id);
        return dialog == null ? null : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Delivers a push message as the host does and taps its notification. */
    private static Intent push(String... data) {
        // Arguments are read as alternating key and value, so push("title", "T", "message", "M")
        // puts two string extras on the message.
        Intent message = new Intent(app(), GCMPushReceiverService.class);
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // The message reaches the receiver service as a start command. The assertions then require
        // that exactly one notification was posted and that its title is the one every caller
        // passes.
        Robolectric.buildService(GCMPushReceiverService.class, message).create().startCommand(0, 1);
        List<Notification> shown = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Ward 12", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The saved intent inside the notification's PendingIntent is what a tap would start, so
        // passing it to home() reproduces opening the app from the notification.
        return shadowOf(shown.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void drawerOpensEachScreenAndBackReturnsToRoutePoints() {
        // Route Points is the start screen. Each row below holds a drawer item id, the title it
        // must set and the fragment class it must show, and the last row returns to Route Points.
        Driver_HomePageActivity home = home(null);
        assertEquals("Route Points", title(home));
        assertTrue(screen(home) instanceof DriverRouteFragment);
        Object[][] items = {{R.id.profile, "Profile", DriverProfileFragment.class},
                {R.id.update_status, "Update Vehicle Status", VehicleStatusFragment.class},
                {R.id.point_on_map, "Vehicle on Map", MapFragment.class}, {R.id.report, "Report", ReportFragment.class},
                {R.id.notification, "Notifications", NotificationFragment.class},
                {R.id.customer_request, "Customer Requests", CustomerRequestFragment.class},
                {R.id.emergency_list, "Emergency Numbers", EmergencyContactFragment.class},
                {R.id.home, "Route Points", DriverRouteFragment.class}};
        for (Object[] item : items) {
            drawer(home, (Integer) item[0]);
            assertEquals(item[1], title(home));
            assertEquals(item[2], screen(home).getClass());
        }
        // This item starts a separate activity rather than swapping the fragment, so the started
        // intent's component is checked instead.
        drawer(home, R.id.vehicle_weight_menu);
        assertEquals(UpdateVehicleActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        // Back from another screen returns to Route Points first. Only a second back, on Route
        // Points, asks to exit, and its positive button finishes the activity.
        drawer(home, R.id.report);
        home.onBackPressed();
        waitFor(() -> true);
        assertEquals("Route Points", title(home));
        assertTrue(screen(home) instanceof DriverRouteFragment);
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertTrue(home.isFinishing());
    }

    @Test
    public void sosPostsDriverAndFixThenShowsSentOrAlreadySent() {
        // The create listener captures the MediaPlayer the app builds, and the media info provider
        // lets the shadow player accept any data source, so the SOS sound can reach the STARTED
        // state.
        MediaPlayer[] beep = new MediaPlayer[1];
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beep[0] = player);
        locate();
        Driver_HomePageActivity home = home(null);

        shadowOf(home).clickMenuItem(R.id.action_settings);
        // The first SOS posts the driver code, the fix and the address from the geocoder shadow
        // this class is configured with.
        waitFor(() -> "SOS request sent".equals(dialogText(R.id.textView_success)));
        JSONObject sos = server.posted(SOS).get(0);
        assertEquals("D001", sos.optString("sDriverCode"));
        assertEquals("26.85", sos.optString("fLatitude"));
        assertEquals("80.95", sos.optString("fLongitude"));
        assertEquals("Market Road Lucknow UP", sos.optString("sLocation"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(beep[0]).getState());

        // A new fix is simulated before the second SOS. Its post carries 26.9 and 81.0, so each
        // SOS reads the current location, while the dialog now shows the already-sent text.
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(26.9);
        moved.setLongitude(81.0);
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(moved);
        waitFor(() -> true);
        shadowOf(home).clickMenuItem(R.id.action_settings);
        waitFor(() -> "SOS request already sent".equals(dialogText(R.id.textView_success)));
        assertEquals("26.9 81.0", server.posted(SOS).get(1).optString("fLatitude") + " " + server.posted(SOS).get(1).optString("fLongitude"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(beep[0]).getState());
    }

    @Test
    public void sosWithoutNetworkShowsNoInternet() {
        Driver_HomePageActivity home = home(null);
        // The network is cut only after launch, so the SOS click itself meets no connection, shows
        // the no-internet text and posts nothing.
        network(false);
        shadowOf(home).clickMenuItem(R.id.action_settings);
        waitFor(() -> true);
        assertEquals("Please check your internet connection", dialogText(R.id.textView_success));
        assertTrue(server.posted(SOS).isEmpty());
    }

    @Test
    public void trackingFirstTickPostsTheFixWhichTheMapShowsAsTheVehicle() {
        // Before any fused update the first tracking post uses the LocationManager fix, geocoded
        // to its address.
        locate();
        Driver_HomePageActivity home = home(null);
        waitFor(() -> !server.posted(TRACKING).isEmpty());
        JSONObject fix = server.posted(TRACKING).get(0);
        assertEquals("D001", fix.optString("sSupCode"));
        assertEquals("26.85", fix.optString("fLatitude"));
        assertEquals("80.95", fix.optString("fLongitude"));
        // No fused fix has come yet: LocationTracker's, with its "street city state" address.
        assertEquals("Market Road Lucknow UP", fix.optString("sLocation"));

        drawer(home, R.id.point_on_map);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen(home).getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0].getMarkers().stream().anyMatch(m -> m.getTitle().equals("Vehicle Location")));
        Marker vehicle = map[0].getMarkers().stream().filter(m -> m.getTitle().equals("Vehicle Location")).findFirst().get();
        assertEquals(26.85, vehicle.getPosition().latitude, 1e-9);
        assertEquals(80.95, vehicle.getPosition().longitude, 1e-9);
        assertEquals("Market Road Lucknow UP", vehicle.getSnippet());
    }

    @Test
    public void trackingPostsTheFusedFixOnceOneHasCome() throws Exception {
        saveLogin();
        network(true);
        // Threads alive beforehand are recorded so the tracking timer, a new thread named "Timer-"
        // as java.util.Timer names its threads, can be told apart from others.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<Driver_HomePageActivity> controller = Robolectric.buildActivity(Driver_HomePageActivity.class);
        // The fused update is delivered after create but before start, so it is already held when
        // the first tick posts, and it wins over the LocationManager fix.
        controller.create().get().onLocationUpdate(26.9, 81.0, "Fused Road");
        Thread timer = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).findFirst().get();
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> !server.posted(TRACKING).isEmpty());
        JSONObject fix = server.posted(TRACKING).get(0);
        assertEquals("26.9", fix.optString("fLatitude"));
        assertEquals("81.0", fix.optString("fLongitude"));
        assertEquals("Fused Road", fix.optString("sLocation"));

        // Leaving the home page ends its tracking timer.
        controller.pause().stop().destroy();
        // Joining with a five-second limit and then asserting the thread is dead shows that
        // destroy cancels the timer instead of leaving it posting.
        timer.join(5000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void sosAfterLocationIsTurnedOnFromThePromptSendsTheFix() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With GPS off, launch starts the location-settings screen. Turning location on and
        // returning RESULT_OK then lets the next SOS carry the fix and address.
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Driver_HomePageActivity home = home(null);
        Intent prompt = nextStarted(home);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, prompt.getAction());
        locate();
        shadowOf(home).receiveResult(prompt, Activity.RESULT_OK, null);
        shadowOf(home).clickMenuItem(R.id.action_settings);
        waitFor(() -> !server.posted(SOS).isEmpty());
        assertEquals("26.85 80.95 Market Road Lucknow UP", server.posted(SOS).get(0).optString("fLatitude") + " "
                + server.posted(SOS).get(0).optString("fLongitude") + " " + server.posted(SOS).get(0).optString("sLocation"));
    }

    @Test
    public void pushWithRemarksOpensCustomerRequestDialogThenRequests() {
        // REMARKS and NAME make the tap open the customer-request dialog; the name is shown with a
        // "-- " prefix. Closing it switches to the Customer Requests screen.
        Intent tap = push("title", "Ward 12", "message", "New request", "REMARKS", "Bin at the gate is full", "NAME", "Anita Singh");
        Driver_HomePageActivity home = home(tap);
        assertEquals("Bin at the gate is full", dialogText(R.id.remarks));
        assertEquals("-- Anita Singh", dialogText(R.id.user_name));
        dialogWith(R.id.close_dialog_button).findViewById(R.id.close_dialog_button).performClick();
        waitFor(() -> true);
        assertEquals("Customer Requests", title(home));
        assertTrue(screen(home) instanceof CustomerRequestFragment);
    }

    @Test
    public void pushQuestionOpensReplyDialogWhichPostsChosenOption() {
        // QUESTION with options A to D and TRAN opens the reply dialog. An option whose text is
        // "NA" hides its row, as C does here, while D stays visible.
        Intent tap = push("title", "Ward 12", "message", "A question", "QUESTION", "Was the route clear?",
                "A", "Yes", "B", "No", "C", "NA", "D", "Partly", "TRAN", "55");
        home(tap);
        Dialog reply = dialogWith(R.id.question);
        assertEquals("Question : Was the route clear?", dialogText(R.id.question));
        assertEquals(View.GONE, reply.findViewById(R.id.c_layout).getVisibility());
        assertEquals(View.VISIBLE, reply.findViewById(R.id.d_layout).getVisibility());

        // Submitting with no option chosen only shows a toast and leaves the dialog open.
        reply.findViewById(R.id.submit_button).performClick();
        assertEquals("Please select an option", ShadowToast.getTextOfLatestToast());
        assertTrue(reply.isShowing());

        // Choosing B posts TRAN as iTranId and B's text, "No", as sReply.
        reply.findViewById(R.id.b_layout).performClick();
        reply.findViewById(R.id.submit_button).performClick();
        waitFor(() -> "Thanks for your participation".equals(dialogText(R.id.textView_success)));
        JSONObject answer = server.posted(REPLY).get(0);
        assertEquals("55", answer.optString("iTranId"));
        assertEquals("No", answer.optString("sReply"));
    }

    @Test
    public void plainPushOpensNotificationsListingTheDriversOrNoData() {
        // A push with only a title and a message opens Notifications, which lists two items for
        // D001, the newest titled "Route change".
        Driver_HomePageActivity home = home(push("title", "Ward 12", "message", "Route change"));
        assertEquals("Notifications", title(home));
        ListView list = screen(home).getView().findViewById(R.id.listView_notification);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Route change", ((NotificationItem) list.getAdapter().getItem(0)).getTitle());

        // Switching the saved driver code to D002 and reopening the screen shows the no-data view,
        // so the list is fetched for whichever code is stored.
        app().getSharedPreferences("LOGIN_DETAIL", 0).edit().putString("DRI_CODE", "D002").commit();
        drawer(home, R.id.notification);
        View noData = screen(home).getView().findViewById(R.id.no_data_found);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
    }
}
