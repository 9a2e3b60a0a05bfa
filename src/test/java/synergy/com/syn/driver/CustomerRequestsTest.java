/*
 * Drives the customer request and emergency contact screens end to end against the test server.
 * Each test saves a login, turns the network on, starts the home page and opens a drawer item
 * through pick. The tests then check the rows the adapters bind, the requests the server recorded,
 * and what the screens show after an empty answer, an early exit or a missing permission. Server
 * answers arrive on the main looper, so every step that waits for them goes through waitFor.
 */
package synergy.com.syn.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import synergy.com.syn.driver.ACTIVITY.ApplicationController;
import synergy.com.syn.driver.DRIVER.Customer_Response_Activity;
import synergy.com.syn.driver.DRIVER.Driver_HomePageActivity;
import synergy.com.syn.driver.util.ApiUrls;

/** Customer requests and emergency contacts, each picked from the home page's drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerRequestsTest extends AppTestSupport {

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if the root has no such view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts the home page (location allowed, its settings prompt set aside) and picks the drawer item; returns its filled list. */
    private static ListView pick(ActivityController<Driver_HomePageActivity> home, int item) {
        // Granted before setup, so the home page finds the permission already held when it starts.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Empty loop body: each call removes one started activity until none is left, so later
        // nextStarted calls see only what the test triggers.
        while (nextStarted(home.get()) != null) {
        }
        NavigationView drawer = home.get().findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = home.get().findViewById(R.id.request_list);
        // The list gets its adapter only after the server answers, so this waits for the load to
        // finish, not just for the fragment.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void resolvingACustomerRequest() throws Exception {
        saveLogin();
        network(true);
        deviceStorage();
        ActivityController<Driver_HomePageActivity> home = Robolectric.buildActivity(Driver_HomePageActivity.class);
        ListView list = pick(home, R.id.customer_request);
        // The server's seed holds one customer request.
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Anita Singh", text(row, R.id.request_name));
        list.performItemClick(row, 0, 0);
        Intent next = nextStarted(home.get());
        assertEquals(Customer_Response_Activity.class.getName(), next.getComponent().getClassName());
        // Stopped but not destroyed, so restart later brings it back and reloads.
        home.pause().stop();

        ActivityController<Customer_Response_Activity> controller = Robolectric.buildActivity(Customer_Response_Activity.class, next).setup();
        Customer_Response_Activity response = controller.get();
        assertEquals("Anita Singh", text(response.getWindow().getDecorView(), R.id.user_name));
        assertEquals("14 School Lane", text(response.getWindow().getDecorView(), R.id.address));
        assertEquals("Bin at the gate is full", text(response.getWindow().getDecorView(), R.id.remarks));
        // This request carries no image, so the placeholder drawable is shown.
        assertEquals(R.drawable.ic_image_not_found, shadowOf(response.findViewById(R.id.ref_image_view).getBackground()).getCreatedFromResId());

        View submit = response.findViewById(R.id.served_point);
        // The checks run in the order photo, amount, remarks; each step below satisfies one check
        // and meets the next toast.
        submit.performClick();
        assertEquals(response.getString(R.string.click_image), ShadowToast.getTextOfLatestToast());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A camera app that leaves the photo empty gives no photo to send.
        response.findViewById(R.id.camera_button).performClick();
        answerCameraWithoutPhoto(response);
        submit.performClick();
        assertEquals(response.getString(R.string.click_image), ShadowToast.getTextOfLatestToast());
        response.findViewById(R.id.camera_button).performClick();
        answerCamera(response, 64, 48);
        // The photo is compressed in the background; the preview gets a bitmap only when that work
        // finishes.
        waitFor(() -> response.findViewById(R.id.image_view_one).getBackground() instanceof BitmapDrawable);
        submit.performClick();
        assertEquals(response.getString(R.string.enter_amount), ShadowToast.getTextOfLatestToast());
        ((EditText) response.findViewById(R.id.amount)).setText("150");
        submit.performClick();
        assertEquals(response.getString(R.string.enter_remarks), ShadowToast.getTextOfLatestToast());
        ((EditText) response.findViewById(R.id.dri_remarks)).setText("Bin emptied");
        submit.performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.success_text) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(response.getString(R.string.customer_request_resolved), text(done.getWindow().getDecorView(), R.id.textView_success));
        JSONObject sent = server.posted("DriverUpdateURCmds/DriverUpdateURCmds").get(0);
        assertEquals("101", sent.getString("iTranId"));
        assertEquals("150", sent.getString("fAmout"));
        // The remarks reach the server form-encoded, with the space turned into "+".
        assertEquals("Bin+emptied", sent.getString("sDriverRemarks"));
        // Any value other than "NA" means a photo was sent.
        assertNotEquals("NA", sent.getString("sImage_2"));
        done.findViewById(R.id.close_button).performClick();
        assertTrue(response.isFinishing());

        controller.pause().stop().destroy();
        // Returning to the home page reloads the requests; with the one request resolved the
        // server returns none, so only the no-data view shows.
        home.restart().resume();
        waitFor(() -> home.get().findViewById(R.id.no_data_found).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void noRequestsShowNoDataThenARequestShowsTheListAgain() {
        saveLogin();
        network(true);
        ActivityController<Driver_HomePageActivity> home = Robolectric.buildActivity(Driver_HomePageActivity.class);
        pick(home, R.id.customer_request);
        // Only the next answer from this endpoint is empty; later calls get the seed again.
        server.answerNext("DriverURAlert/DriverURAlert", new JSONArray());
        ((NavigationView) home.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.customer_request, 0);
        waitFor(() -> home.get().findViewById(R.id.no_data_found).getVisibility() == View.VISIBLE);
        ListView list = home.get().findViewById(R.id.request_list);
        assertEquals(View.GONE, list.getVisibility());

        // Pausing and resuming reloads; the seed answer brings the list back and hides the no-data
        // view.
        home.pause().resume();
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, home.get().findViewById(R.id.no_data_found).getVisibility());
    }

    @Test
    public void leavingTheRequestsBeforeTheServerAnswersOrFails() {
        saveLogin();
        network(true);
        List<String> finished = new ArrayList<>();
        // Records the URL of every request the queue finishes, whether answered or failed.
        ApplicationController.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished.add(request.getUrl()));
        String url = ApiUrls.driverUrAlertUrl;
        try {
            // First the real endpoint, then a path the server does not serve, so both the answer
            // path and the error path run after the activity is gone.
            for (String asked : new String[]{url, ApiUrls.baseUrl + "Down/Down"}) {
                ApiUrls.driverUrAlertUrl = asked;
                ActivityController<Driver_HomePageActivity> home = Robolectric.buildActivity(Driver_HomePageActivity.class).setup();
                ((NavigationView) home.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.customer_request, 0);
                home.get().getSupportFragmentManager().executePendingTransactions();
                // Destroyed right after the request is queued, before waitFor lets its answer be
                // delivered.
                home.pause().stop().destroy();
                waitFor(() -> finished.contains(asked));
            }
        } finally {
            // The URL field is static, so it is restored even when an assertion fails; otherwise
            // later tests would ask the wrong path.
            ApiUrls.driverUrAlertUrl = url;
        }
        // No toast at all: neither callback reached a screen that was already gone.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callingAnEmergencyContactAfterConfirming() throws Exception {
        saveLogin();
        network(true);
        ActivityController<Driver_HomePageActivity> home = Robolectric.buildActivity(Driver_HomePageActivity.class);
        ListView list = pick(home, R.id.emergency_list);
        // The seed answer holds two contacts.
        assertEquals(2, list.getAdapter().getCount());
        // Binds the second row on its own, without the list laying it out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Control Room", text(row, R.id.contact_name));
        assertEquals("9822222222", text(row, R.id.contact_number));

        row.findViewById(R.id.call_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to call Control Room now?", shadowOf(confirm).getMessage().toString());
        // Confirming without CALL_PHONE asks for that permission and starts no call.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, nextStarted(home.get()).getAction());

        // With the permission held, the same taps place the call to the row's number.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        row.findViewById(R.id.call_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = nextStarted(home.get());
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9822222222", call.getDataString());

        // a driver of another district is given that district's contacts (the seed has none)
        app().getSharedPreferences("LOGIN_DETAIL", Context.MODE_PRIVATE).edit().putString("DISTRICT_CODE", "D00002").commit();
        // pick starts a fresh home page, which posts the district from the login.
        assertEquals(0, pick(Robolectric.buildActivity(Driver_HomePageActivity.class), R.id.emergency_list).getAdapter().getCount());
        // Index 1 is this test's second post, since the server was reset before the test.
        assertEquals("D00002", server.posted("EmergencyContacts/EmergencyContacts").get(1).getString("sDistCode"));
    }
}
