/*
 * Robolectric tests follow a driver through splash launch, login, logout, push-token registration,
 * selfie attendance and the profile screen. Before each test the network is turned on and device
 * storage is prepared through the shared base. Static helpers build activities and pump the main
 * looper to find the next started non-permission intent, and others locate dialogs and views and
 * drive camera capture. The attendance flows share takeSelfie and assertAttendanceSent, which
 * check that the photo is 612 pixels wide both on screen and in the Base64 JPEG posted. NATIVE
 * graphics mode gives real bitmap decoding and compression, which those width checks depend on.
 */
package synergy.com.syn.driver;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import synergy.com.syn.driver.ACTIVITY.LoginActivity;
import synergy.com.syn.driver.ACTIVITY.Splash_Activity;
import synergy.com.syn.driver.DRIVER.Driver_HomePageActivity;
import synergy.com.syn.driver.Notification.GCMRegistrationIntentService;
import synergy.com.syn.driver.util.ApiUrls;

/** Launch, login, logout, push registration, selfie attendance and profile, as a driver goes through them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppTestSupport.OneAddressGeocoder.class)
public class LaunchLoginAttendanceTest extends AppTestSupport {

    /**
     * Endpoint paths serve as keys into server.posted. HOME and LOGIN_SCREEN are compared with the
     * class name of each started intent's component.
     */
    static final String CHECK = "DriverAttendanceCheck/DriverAttendanceCheck", ATTENDANCE = "Driver_Attendance/DriverAttendance",
            LOGIN = "Driver_Login/DriverLogin", HOME = Driver_HomePageActivity.class.getName(), LOGIN_SCREEN = LoginActivity.class.getName();

    @Before
    public void device() throws Exception {
        network(true);
        deviceStorage();
    }

    static LocationManager locations() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Location permission granted, GPS on, and a fix at the first bin when withFix. */
    static void locationReady(boolean withFix) {
        // withFix false leaves GPS on but caches no fix, so code waiting for a location only gets
        // one when a test later calls simulateLocation.
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (withFix) {
            shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix());
        }
    }

    static Location fix() {
        // A new Location with the current time is built on each call. Its coordinates are the
        // strings "26.8467" and "80.9462" that assertAttendanceSent expects.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(26.8467);
        location.setLongitude(80.9462);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static Splash_Activity launch() {
        // setup() runs the whole lifecycle to visible, so anything the splash does on create or
        // resume has already been queued.
        return Robolectric.buildActivity(Splash_Activity.class).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper and its clock until the app starts something other than a permission request; returns it. */
    static Intent next(Activity activity) {
        // Each pass advances the main looper 500 ms of clock time, so delayed posts such as a
        // splash delay fire. It then drains started activities, skipping the permission-request
        // intents Robolectric records as starts.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent intent;
            // Draining stops at the first other intent, so any later starts stay queued for the
            // next call.
            while (found[0] == null && (intent = nextStarted(activity)) != null) {
                if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String nextScreen(Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    /** Waits for the dialog that holds the view to show. */
    static Dialog dialogWith(int viewId) {
        // Only the latest dialog is checked, unlike a newest-first search. A dialog shown on top
        // of the wanted one makes this wait until it is replaced.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** A view of a dialog or of an activity's window. */
    static <V extends View> V view(Object window, int id) {
        // The generic return lets callers assign the view to any View type; a wrong type fails
        // with a ClassCastException at the call site.
        return window instanceof Dialog ? ((Dialog) window).findViewById(id) : ((Activity) window).findViewById(id);
    }

    static String text(Object window, int id) {
        return ((TextView) view(window, id)).getText().toString();
    }

    static String string(int id) {
        return app().getString(id);
    }

    static SharedPreferences login() {
        // The app keeps the driver's details in LOGIN_DETAIL, and the tests read them back from
        // there.
        return app().getSharedPreferences("LOGIN_DETAIL", Context.MODE_PRIVATE);
    }

    static void openDrawerItem(Activity home, int id) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Idling runs the fragment transaction the drawer item queued, so the profile views exist
        // before the test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The remember flag sets the checkbox before the click, and it decides whether the id and
     * password are filled in on the next start.
     */
    static void type(LoginActivity screen, String id, String password, boolean remember) {
        ((TextView) screen.findViewById(R.id.username)).setText(id);
        ((TextView) screen.findViewById(R.id.password)).setText(password);
        ((CheckBox) screen.findViewById(R.id.remember_me)).setChecked(remember);
        screen.findViewById(R.id.login_button).performClick();
    }

    /** The width of the photo an ImageView shows, or 0. */
    static int photoWidth(Object window, int id) {
        // A missing or non-bitmap drawable gives 0 instead of throwing, so waitFor can poll before
        // the photo arrives.
        Drawable photo = ((ImageView) view(window, id)).getDrawable();
        return photo instanceof BitmapDrawable ? ((BitmapDrawable) photo).getBitmap().getWidth() : 0;
    }

    /** The camera button asks for camera and storage, then opens the camera; the photo comes back compressed to 612 wide in the dialog. */
    static void takeSelfie(Activity host, Dialog dialog) throws Exception {
        // The first click only requests camera, write and read storage, in that order. Once they
        // are granted, the second click opens the camera, and the 1600 by 1200 answer must come
        // back 612 wide in image_one.
        dialog.findViewById(R.id.cameraImage).performClick();
        assertArrayEquals(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                shadowOf(host).getLastRequestedPermission().requestedPermissions);
        shadowOf(app()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.cameraImage).performClick();
        answerCamera(host, 1600, 1200);
        waitFor(() -> photoWidth(dialog, R.id.image_one) == 612);
    }

    /** The selfie, the fix and the address went to the server. */
    static void assertAttendanceSent() throws Exception {
        // Only the first attendance post is read. Decoding sSalfieImg back to a bitmap of width
        // 612 shows that the compressed photo was sent, not the 1600-wide original.
        JSONObject sent = server.posted(ATTENDANCE).get(0);
        assertEquals("D001", sent.getString("sDriverCode"));
        assertEquals("26.8467", sent.getString("fLat"));
        assertEquals("80.9462", sent.getString("fLon"));
        assertEquals("Market Road Lucknow UP", sent.getString("sLocation"));
        byte[] jpeg = Base64.decode(sent.getString("sSalfieImg"), Base64.DEFAULT);
        assertEquals(612, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void launchTakesSelfieAttendanceOnceADay() throws Exception {
        saveLogin();
        locationReady(true);
        Splash_Activity splash = launch();
        Dialog dialog = dialogWith(R.id.submit_attendance);
        assertEquals("D001", server.posted(CHECK).get(0).getString("sDriverCode"));
        assertEquals("Ramesh Kumar", text(dialog, R.id.driver_name));
        takeSelfie(splash, dialog);
        dialog.findViewById(R.id.submit_attendance).performClick();
        assertEquals(HOME, nextScreen(splash));
        assertAttendanceSent();

        // A second launch checks again, making two checks, but goes straight home with no second
        // attendance post.
        assertEquals(HOME, nextScreen(launch()));
        assertEquals(2, server.posted(CHECK).size());
        assertEquals(1, server.posted(ATTENDANCE).size());
    }

    @Test
    public void launchSelfieSubmitWantsPhotoThenFix() throws Exception {
        saveLogin();
        locationReady(false);
        ActivityController<Splash_Activity> launched = Robolectric.buildActivity(Splash_Activity.class).setup();
        Splash_Activity splash = launched.get();
        Dialog dialog = dialogWith(R.id.submit_attendance);
        // Submitting before any photo shows the click_image toast.
        dialog.findViewById(R.id.submit_attendance).performClick();
        assertEquals(string(R.string.click_image), ShadowToast.getTextOfLatestToast());
        takeSelfie(splash, dialog);
        // a second capture the camera app leaves empty keeps the first selfie
        dialog.findViewById(R.id.cameraImage).performClick();
        // The camera returning no photo keeps the first selfie. Without a fix, submit then shows
        // the gps_not_stable toast.
        answerCameraWithoutPhoto(splash);
        dialog.findViewById(R.id.submit_attendance).performClick();
        assertEquals(string(R.string.gps_not_stable), ShadowToast.getTextOfLatestToast());

        // The simulated fix reaches the registered listener, and after that submit goes through.
        shadowOf(locations()).simulateLocation(fix());
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.submit_attendance).performClick();
        assertEquals(HOME, nextScreen(splash));
        assertAttendanceSent();
        // Destroying the splash must leave no location listener registered.
        launched.pause().stop().destroy();
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void launchWithoutNetworkGoesHome() {
        // Without network, launch skips the check and goes home.
        saveLogin();
        network(false);
        Splash_Activity splash = launch();
        assertEquals(HOME, nextScreen(splash));
        assertTrue(server.posted(CHECK).isEmpty());
    }

    @Test
    public void launchAsksForLocationThenForGps() {
        saveLogin();
        // Launch asks for fine location before anything else and posts no check until it is
        // granted.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Splash_Activity splash = launch();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        assertTrue(server.posted(CHECK).isEmpty());

        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION);
        // Request code 2 is passed with the grant; after that, GPS being off brings up the
        // turn_on_gps dialog, whose button opens location settings.
        splash.onRequestPermissionsResult(2, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog gps = dialogWith(R.id.enable_gps);
        assertEquals(string(R.string.turn_on_gps), text(gps, R.id.textView_success));
        gps.findViewById(R.id.enable_gps).performClick();
        Intent settings = next(splash);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // GPS is turned on before a RESULT_CANCELED result, and the attendance dialog still
        // appears with one check posted, so the provider state decides the outcome rather than the
        // result code.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        dialogWith(R.id.submit_attendance);
        assertEquals(1, server.posted(CHECK).size());
    }

    @Test
    public void loginStoresDriverAndOpensHome() {
        // With no saved login, launch leads to LoginActivity; the started intent is reused to open
        // it.
        LoginActivity screen = open(LoginActivity.class, next(launch()));
        type(screen, "d001", "kite55", true);
        assertEquals(HOME, nextScreen(screen));
        // A successful login stores the driver, vehicle, route and a non-empty API token in
        // LOGIN_DETAIL.
        assertEquals("Ramesh Kumar", login().getString("DRI_NAME", ""));
        assertEquals("UP32 AB 1234", login().getString("VEHICLE_NAME", ""));
        assertEquals("Ward 12", login().getString("ROUTE_NAME", ""));
        assertFalse(login().getString("API_TOKEN", "").isEmpty());

        // With remember checked, a fresh login screen comes back filled and checked, and logging
        // in from it goes home again.
        LoginActivity nextStart = open(LoginActivity.class, new Intent());
        assertEquals("d001 kite55", text(nextStart, R.id.username) + " " + text(nextStart, R.id.password));
        assertTrue(((CheckBox) nextStart.findViewById(R.id.remember_me)).isChecked());
        nextStart.findViewById(R.id.login_button).performClick();
        assertEquals(HOME, nextScreen(nextStart));
    }

    @Test
    public void loginHintsAndNoNetwork() {
        LoginActivity screen = open(LoginActivity.class, new Intent());
        // An empty id or password is caught with a toast before any request is made.
        type(screen, "", "kite55", false);
        assertEquals(string(R.string.enter_user_id), ShadowToast.getTextOfLatestToast());
        type(screen, "D001", "", false);
        assertEquals(string(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        network(false);
        // With no network, a dialog shows no_internet and nothing is posted. A later screen's
        // checkbox is unchecked because remember was false.
        type(screen, "D001", "kite55", false);
        assertEquals(string(R.string.no_internet), text(dialogWith(R.id.success_text), R.id.success_text));
        assertTrue(server.posted(LOGIN).isEmpty());
        assertFalse(((CheckBox) open(LoginActivity.class, new Intent()).findViewById(R.id.remember_me)).isChecked());
    }

    @Test
    public void loginRejectedOrServerFailing() {
        LoginActivity screen = open(LoginActivity.class, new Intent());
        // A rejected password shows the invalid-credential toast.
        type(screen, "D001", "9999", false);
        waitFor(() -> string(R.string.invalid_crenditial).equals(ShadowToast.getTextOfLatestToast()));
        String loginUrl = ApiUrls.loginUrl;
        // loginUrl is a static field, so it is pointed at a failing path only inside try and
        // restored in finally. Otherwise later tests in the same JVM would log in against it.
        ApiUrls.loginUrl = ApiUrls.baseUrl + "Down/Down";
        try {
            type(screen, "D001", "kite55", false);
            waitFor(() -> string(R.string.NETWORK).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ApiUrls.loginUrl = loginUrl;
        }
        // After both failures the screen stays open and no driver name is stored.
        assertFalse(screen.isFinishing());
        assertEquals("", login().getString("DRI_NAME", ""));
    }

    @Test
    public void logoutForgetsDriverUntilNextLogin() {
        saveLogin();
        Driver_HomePageActivity home = open(Driver_HomePageActivity.class, new Intent());
        openDrawerItem(home, R.id.logout);
        assertEquals(LOGIN_SCREEN, nextScreen(home));
        assertTrue(home.isFinishing());
        // A null default means the assertion passes only if DRI_NAME is stored as an empty string,
        // not removed. The next launch then goes to the login screen.
        assertEquals("", login().getString("DRI_NAME", null));
        assertEquals(LOGIN_SCREEN, nextScreen(launch()));
    }

    @Test
    public void launchRegistersPushTokenAndLoginSendsIt() throws Exception {
        // Launch starts the registration service even with the network off. Running the service by
        // hand stores a TOKEN and posts it with the driver code.
        saveLogin();
        network(false);
        launch();
        Intent registration = shadowOf(app()).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, registration).create().handleIntent();
        waitFor(() -> !server.posted("UpdateGSMID/UpdateGSMID").isEmpty());
        String token = login().getString("TOKEN", "");
        assertFalse(token.isEmpty());
        JSONObject sent = server.posted("UpdateGSMID/UpdateGSMID").get(0);
        assertEquals("D001", sent.getString("sUID"));
        assertEquals(token, sent.getString("sGSMId"));

        network(true);
        // A later login sends the same stored token as sGSMId.
        type(open(LoginActivity.class, new Intent()), "D001", "kite55", false);
        waitFor(() -> !server.posted(LOGIN).isEmpty());
        assertEquals(token, server.posted(LOGIN).get(0).getString("sGSMId"));
    }

    @Test
    public void profileTakesSelfieAttendance() throws Exception {
        saveLogin();
        locationReady(true);
        Driver_HomePageActivity home = open(Driver_HomePageActivity.class, new Intent());
        openDrawerItem(home, R.id.profile);
        home.findViewById(R.id.attendance_layout).performClick();
        Dialog dialog = dialogWith(R.id.submit_attendance);
        // In the profile, submitting before a photo shows take_selfie, a different string from the
        // splash's click_image.
        dialog.findViewById(R.id.submit_attendance).performClick();
        assertEquals(string(R.string.take_selfie), ShadowToast.getTextOfLatestToast());
        takeSelfie(home, dialog);
        dialog.findViewById(R.id.submit_attendance).performClick();
        // Success shows attendance_taken. A second tap only toasts attendance_already_taken, and
        // one attendance post remains.
        assertEquals(string(R.string.attendance_taken), text(dialogWith(R.id.success_text), R.id.textView_success));
        assertAttendanceSent();

        home.findViewById(R.id.attendance_layout).performClick();
        waitFor(() -> string(R.string.attendance_already_taken).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.posted(ATTENDANCE).size());
    }

    @Test
    public void profileShowsDetailsPhotoAndLanguage() throws Exception {
        saveLogin();
        locationReady(false);
        Driver_HomePageActivity home = open(Driver_HomePageActivity.class, new Intent());
        openDrawerItem(home, R.id.profile);
        assertEquals("Profile", home.getTitle().toString());
        // The profile fields are joined with "|" so a single assertion checks all five values.
        assertEquals("Ramesh Kumar|9876543210|Ward 12|UP32 AB 1234|DEV-01", String.join("|", text(home, R.id.driver_name),
                text(home, R.id.mobile_number), text(home, R.id.route_name), text(home, R.id.vehicle_name), text(home, R.id.device_name)));

        home.findViewById(R.id.profile_camera).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        // Answering the real request code with three grants lets the camera open; a later capture
        // with no photo keeps the 612-wide image.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, 0});
        answerCamera(home, 1600, 1200);
        waitFor(() -> photoWidth(home, R.id.profile_image_view) == 612);
        home.findViewById(R.id.profile_camera).performClick();
        answerCameraWithoutPhoto(home);
        assertEquals(612, photoWidth(home, R.id.profile_image_view));

        // Choosing Hindi saves "hi" under LANGUAGE and finishes the activity. next() finds the
        // intent that restarts it, where the title and labels are in Hindi and the photo remains.
        home.findViewById(R.id.hindi_radio).performClick();
        assertEquals("hi", app().getSharedPreferences("LANGUAGE_PREFERENCE", Context.MODE_PRIVATE).getString("LANGUAGE", ""));
        assertTrue(home.isFinishing());
        Driver_HomePageActivity hindi = open(Driver_HomePageActivity.class, next(home));
        openDrawerItem(hindi, R.id.profile);
        assertEquals("प्रोफ़ाइल", hindi.getTitle().toString());
        assertEquals("मेरी उपस्थिति", text(hindi, R.id.my_attendance));
        assertEquals(612, photoWidth(hindi, R.id.profile_image_view));

        // Choosing English likewise restarts the activity with English title and labels.
        hindi.findViewById(R.id.english_radio).performClick();
        Driver_HomePageActivity english = open(Driver_HomePageActivity.class, next(hindi));
        openDrawerItem(english, R.id.profile);
        assertEquals("Profile", english.getTitle().toString());
        assertEquals("My Attendance", text(english, R.id.my_attendance));
    }
}
