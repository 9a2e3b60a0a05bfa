/*
 * Base class for the Robolectric tests. Before each test it makes sure one HTTP server is running
 * for the whole JVM and clears its state; after each test it closes any progress dialog. Its
 * static helpers set up what the app reads from the device (the login preferences, the network
 * state, external storage and a camera reply) and drive the main looper so Volley answers are
 * delivered inside the test. A typical test calls saveLogin and network, starts an activity, then
 * calls waitFor until the screen shows the server's answer.
 */
package synergy.com.syn.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.common.LoadingDialog;

/** Starts the API server stand-in once, points the app at it and helps the tests wait. */
public abstract class AppTestSupport {

    /**
     * Static, so every test class in the run shares one server; only its state is cleared between
     * tests.
     */
    protected static ApiServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; the port actually used is known only
            // through getBaseUrl.
            server = ApiServer.start(0);
            System.setProperty("driver.api.url", server.getBaseUrl());
        }
        // Runs before every test, so each test starts from the server's initial state.
        server.reset();
    }

    /** Closes a progress dialog left showing: LoadingDialog keeps it across tests and would close it in the next one. */
    @After
    public void closeProgress() {
        LoadingDialog.dismissProgress();
    }

    /** The geocoder knows one address, whichever instance the app makes (ShadowGeocoder keeps answers per instance). */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, "Market Road");
            address.setLocality("Lucknow");
            address.setAdminArea("UP");
            return Collections.singletonList(address);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves a driver's login as LoginActivity does, with a token the server issued. */
    protected static void saveLogin() {
        // The keys match those the app reads, such as DRI_CODE and VEHICLE_CODE in
        // UpdateVehicleWeightFragment; a key left out falls back to that reader's default.
        app().getSharedPreferences("LOGIN_DETAIL", Context.MODE_PRIVATE).edit()
                .putString("DRI_NAME", "Ramesh Kumar").putString("DRI_CODE", "D001")
                .putString("CONTACT_NO", "9876543210").putString("VEHICLE_CODE", "V001")
                .putString("VEHICLE_NAME", "UP32 AB 1234").putString("ROUTE_CODE", "R001")
                .putString("ROUTE_NAME", "Ward 12").putString("RFTAG", "RF001")
                .putString("DEVICE_NAME", "DEV-01").putString("API_TOKEN", server.newToken()).commit();
    }

    /** Runs the main looper, and Volley's answers on it, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline. Each pass runs what Volley posted to the main thread, then sleeps
        // 10 ms so the network threads can progress; the final idle runs work posted by the step
        // that made the condition true.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the networks as NetworkChecker reads them, named as on a device: Wi-Fi connected, or none. */
    protected static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both types are always set. With connected true only Wi-Fi is CONNECTED; with false both
        // are DISCONNECTED, so mobile data never counts as a network.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, connected && type == ConnectivityManager.TYPE_WIFI
                    ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            // The type name is written straight into the field because the factory call takes no
            // name.
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    /**
     * Lays out external storage as on a device: the public folders under the storage root, where FileProvider's
     * external-path points. FileProvider keeps the roots it read in a static cache: drop those of earlier tests.
     */
    protected static void deviceStorage() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Plays the camera app: writes a WIDTHxHEIGHT JPEG to the EXTRA_OUTPUT content Uri and answers RESULT_OK. */
    protected static void answerCamera(Activity activity, int width, int height) throws Exception {
        Intent capture;
        do {
            // Skips other started activities until it reaches the image capture one; if none is
            // left, the assertion below fails.
            capture = nextStarted(activity);
        } while (capture != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        assertNotNull("no camera started", capture);
        Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Expects a content Uri, as FileProvider gives, not a file Uri.
        assertEquals("content", uri.getScheme());
        try (OutputStream out = app().getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Plays a camera app that leaves the EXTRA_OUTPUT file empty and answers RESULT_OK; the compress task must not fail. */
    protected static void answerCameraWithoutPhoto(Activity activity) throws Exception {
        List<RuntimeException> failed = new ArrayList<>();
        // Background tasks run inline on this thread, and any RuntimeException they throw is
        // collected instead of lost, so the assertion at the end can see it.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                failed.add(e);
            }
        });
        // Takes the next started activity without checking its action, so the camera must be the
        // only one pending.
        Intent capture = nextStarted(activity);
        // Opening and closing the stream leaves a zero-byte file.
        app().getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).close();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), failed);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lays out the view at phone size and writes its picture to target/NAME.png. */
    protected static void screenshot(View view, String name) throws Exception {
        // Exact 1080 by 1920 measure specs fix the size whatever the view's own layout params say;
        // the target folder must already exist, or the write fails.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
