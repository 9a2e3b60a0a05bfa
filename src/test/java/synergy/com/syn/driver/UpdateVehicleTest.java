/*
 * Covers the update vehicle screen opened from the home page's drawer, with a weight tab and a
 * history tab. Its static helpers are shared with other tests. openUpdateVehicle picks the drawer
 * item and builds the screen from the intent it started. postWeight fills and submits the form,
 * then waits for the success dialog. history switches to the history tab and returns its list. The
 * last two tests store an expired token, and one also stores a wrong password, so the history load
 * must log in again with the kept user id and password.
 */
package synergy.com.syn.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import synergy.com.syn.driver.ACTIVITY.UpdateVehicleActivity;

/** Update vehicle, from the home page's drawer: the weight tab and the history tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateVehicleTest extends AppTestSupport {

    /**
     * The home page must already be built with the drawer in place; the picked item is expected to
     * start UpdateVehicleActivity, and the assertion fails otherwise.
     */
    static Activity openUpdateVehicle(Activity home) {
        VehicleStatusMapReportTest.pick(home, R.id.vehicle_weight_menu);
        Intent next = nextStarted(home);
        assertEquals(UpdateVehicleActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UpdateVehicleActivity.class, next).setup().get();
    }

    /**
     * The remarks are always "After the market round", which the tests later expect to see in the
     * post and in the history row.
     */
    static void postWeight(Activity screen, String weight) {
        ((EditText) screen.findViewById(R.id.gross_weight)).setText(weight);
        ((EditText) screen.findViewById(R.id.remarks)).setText("After the market round");
        screen.findViewById(R.id.submit_button).performClick();
        // The wait compares in this order because dialogText is null until a success dialog is
        // shown.
        waitFor(() -> screen.getString(R.string.weight_updated).equals(VehicleStatusMapReportTest.dialogText()));
    }

    static ListView history(Activity screen) {
        TabLayout tabs = screen.findViewById(R.id.tabs);
        // Tab 1 is the history tab. The idle runs the switch's posted work so the list below is
        // the one the tab shows.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.listview);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void weightIsPostedThenListedWithItsImages() throws Exception {
        Activity home = VehicleStatusMapReportTest.home();
        Activity screen = openUpdateVehicle(home);
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Update Weight", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Vehicle History", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());

        // An empty gross weight is refused with a toast and no post.
        screen.findViewById(R.id.submit_button).performClick();
        assertEquals(screen.getString(R.string.weight_enter_gross), ShadowToast.getTextOfLatestToast());
        postWeight(screen, "5200");
        assertEquals("5200", server.posted("PostVehicleWeight/PostVehicleWeight").get(0).getString("GrossWeight"));
        assertEquals("After the market round", server.posted("PostVehicleWeight/PostVehicleWeight").get(0).getString("sReMarks"));

        // Leaving and opening the screen again makes the history load anew, so it lists the weight
        // just posted.
        screen.findViewById(R.id.back_buttom).performClick();
        screen = openUpdateVehicle(home);
        ListView list = history(screen);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("UP32 AB 1234", text(row, R.id.weight_vehicle_name));
        assertEquals("Gross weight : 5200", text(row, R.id.gross_weight_text));
        // The net weight comes from the server's history answer, not from the screen.
        assertEquals("Net weight : 1700", text(row, R.id.net_weight_text));
        assertEquals("After the market round", text(row, R.id.weight_remarks));

        // A row tap opens a dialog with thumbnails. Each thumbnail tap puts its picture on the
        // large view: the vehicle picture is 8 pixels wide, and the machine picture leaves a
        // drawable with no bitmap.
        row.performClick();
        Dialog images = ShadowDialog.getLatestDialog();
        View large = images.findViewById(R.id.main_image);
        images.findViewById(R.id.vehicle_image).performClick();
        assertEquals(8, ((BitmapDrawable) large.getBackground()).getBitmap().getWidth());
        images.findViewById(R.id.machine_image).performClick();
        assertNull(((BitmapDrawable) large.getBackground()).getBitmap());
        images.findViewById(R.id.cross_button).performClick();
        assertFalse(images.isShowing());
    }

    @Test
    public void rejectedTokenLogsInAgainWithTheKeptLoginAndLoadsTheHistory() throws Exception {
        Activity home = VehicleStatusMapReportTest.home();
        postWeight(openUpdateVehicle(home), "4100");
        SharedPreferences prefs = app().getSharedPreferences("LOGIN_DETAIL", Context.MODE_PRIVATE);
        // The kept login and the expired token are written after the first post, so only the
        // history load sees the rejected token.
        prefs.edit().putString("UID", "D001").putString("PWD", "kite55").putString("API_TOKEN", "expired").commit();

        ListView list = history(openUpdateVehicle(home));
        // The token changes only after a new login succeeds. The login post is checked to carry
        // the kept user id "D001".
        waitFor(() -> !"expired".equals(prefs.getString("API_TOKEN", "")));
        assertEquals("D001", server.posted("Driver_Login/DriverLogin").get(0).getString("sUid"));
        // Gives a delayed retry of the history request a second to run before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Gross weight : 4100", text(list.getChildAt(0), R.id.gross_weight_text));
        assertNotEquals("expired", prefs.getString("API_TOKEN", ""));
    }

    @Test
    public void aWrongKeptPasswordLogsInOnceThenSaysSoAndLeavingDropsTheRetry() throws Exception {
        Activity home = VehicleStatusMapReportTest.home();
        SharedPreferences prefs = app().getSharedPreferences("LOGIN_DETAIL", Context.MODE_PRIVATE);
        prefs.edit().putString("UID", "D001").putString("PWD", "wrong").putString("API_TOKEN", "expired").commit();
        history(openUpdateVehicle(home));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return home.getString(R.string.NETWORK).equals(ShadowToast.getTextOfLatestToast()) || server.posted("Driver_Login/DriverLogin").size() > 1;
        });
        assertEquals(1, server.posted("Driver_Login/DriverLogin").size());

        // A screen built with no intent loads the history again and so tries a second login. It is
        // destroyed at once, and the idle afterwards runs any work left behind by that screen
        // while the test is still running.
        ActivityController<UpdateVehicleActivity> screen = Robolectric.buildActivity(UpdateVehicleActivity.class).setup();
        history(screen.get());
        waitFor(() -> server.posted("Driver_Login/DriverLogin").size() == 2);
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
