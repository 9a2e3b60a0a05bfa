package synergy.com.syn.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Starts the API server stand-in once, points the app at it and helps the tests wait. */
public abstract class AppTestSupport {

    protected static ApiServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("driver.api.url", server.getBaseUrl());
        }
        server.reset();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves a driver's login as LoginActivity does, with a token the server issued. */
    protected static void saveLogin() {
        app().getSharedPreferences("LOGIN_DETAIL", Context.MODE_PRIVATE).edit()
                .putString("DRI_NAME", "Ramesh Kumar").putString("DRI_CODE", "D001")
                .putString("CONTACT_NO", "9876543210").putString("VEHICLE_CODE", "V001")
                .putString("VEHICLE_NAME", "UP32 AB 1234").putString("ROUTE_CODE", "R001")
                .putString("ROUTE_NAME", "Ward 12").putString("RFTAG", "RF001")
                .putString("DEVICE_NAME", "DEV-01").putString("API_TOKEN", server.newToken()).commit();
    }

    /** Runs the main looper, and Volley's answers on it, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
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

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lays out the view at phone size and writes its picture to target/NAME.png. */
    protected static void screenshot(View view, String name) throws Exception {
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
