/*
 * Fetches the weighing records for the driver's vehicles and lists them, then shows a record's
 * pictures in a dialog when a row is tapped. onCreateView reads the login preferences and, only
 * when a connection is reported, calls fetchVehicles. fetchVehicles posts the driver code and
 * district to the weight list endpoint through the shared Volley queue. Each JSON object becomes a
 * Vehicle holding names, weights, a time and two Base64 picture strings, and these are kept in the
 * vehicles field that the click handler indexes. When the server rejects the token, the error
 * handler sends the stored login again once and retries a second later, using loggedInAgain to
 * stop a loop.
 */
package synergy.com.syn.driver.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.DialogHelper;
import app.common.PrefKeys;
import synergy.com.syn.driver.ACTIVITY.ApplicationController;
import synergy.com.syn.driver.DRIVER.adapter.VehicleAdapter;
import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.ApiUrls;
import synergy.com.syn.driver.util.FontUtils;
import synergy.com.syn.driver.util.LoginRequest;
import synergy.com.syn.driver.util.NetworkChecker;
import synergy.com.syn.driver.util.Vehicle;

/**
 * Receives row taps from VehicleAdapter through onVehicleClick.
 */
public class VehicleFragment extends Fragment implements VehicleAdapter.OnVehicleClickListener {

    /**
     * These string fields, like vehicleName and the weight fields below, hold only the values of
     * the last parsed row.
     */
    String driCode, token, vehicleImage, remarks, machineImage;
    SharedPreferences loginPrefs;
    ProgressDialog progressDialog;
    /**
     * Set to the activity in onCreateView; getHeaders uses it to reread the preferences when the
     * request is sent.
     */
    Context context;
    String vehicleName, location, vehicleWeight, grossWeight, netWeight, postTime;
    Vehicle selectedVehicle;
    /**
     * Rebuilt on each response; onVehicleClick indexes into it by row position.
     */
    ArrayList<Vehicle> vehicles;
    /**
     * The dialog and its large image view are fields so the thumbnail and close click handlers can
     * reach them after showVehicleImage returns.
     */
    Dialog imageDialog;
    ImageView mainImage;
    // Set once a rejected token has led to a new login, until an answer is read again.
    boolean loggedInAgain;

    View rootView;
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_vehicle_layout, container, false);
        context = getActivity();

        loginPrefs = getActivity().getSharedPreferences("LOGIN_DETAIL", Context.MODE_PRIVATE);
        driCode = loginPrefs.getString("DRI_CODE", "");
        token = loginPrefs.getString("TOKEN", "");

        listView = (ListView) rootView.findViewById(R.id.listview);

        NetworkChecker checker = new NetworkChecker();
        if (checker.isNetworkAvailable(getActivity())) {
            fetchVehicles();
        } else {
            DialogHelper.showNoInternetDialog(getActivity());
        }

        return rootView;
    }

    private void fetchVehicles() {
        Map<String, String> params = new HashMap<>();
        params.put("sUid", driCode);
        // The district is read again on each fetch, so a retried fetch picks up a changed value;
        // without a stored one, D00001 is sent.
        params.put("sDistCode", loginPrefs.getString("DISTRICT_CODE", "D00001"));

        final String url = ApiUrls.vehicleWeightListUrl;

        // A new dialog is created on every fetch, including the delayed re-fetch from the error
        // handler. Both handlers dismiss it while the screen is shown.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.show();

        final JsonArrayRequest jsonObjReq = new JsonArrayRequest(
                Request.Method.POST,
                url,
                new JSONObject(params),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The driver may have left the screen before the answer came.
                        if (!isAdded()) return;
                        // Any answer that arrives here, including an empty array, clears the flag,
                        // so a token rejected later can trigger one more re-login.
                        loggedInAgain = false;
                        try {
                            // A new list on each response, so a retried fetch does not duplicate
                            // rows.
                            vehicles = new ArrayList<>();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject item = response.getJSONObject(i);

                                vehicleName = item.getString("sVehicleName");
                                location = item.getString("sLocation");
                                remarks = item.getString("sReMarks");
                                vehicleWeight = item.getString("VehicleWeight");
                                grossWeight = item.getString("GrossWeight");
                                netWeight = item.getString("NetWeight");
                                postTime = item.getString("dPostTime");
                                machineImage = item.getString("sMtrImg");
                                vehicleImage = item.getString("fVehicleImg");

                                vehicles.add(new Vehicle(vehicleName, location, remarks, vehicleWeight, grossWeight, netWeight, postTime, machineImage, vehicleImage));

                                // The adapter is rebuilt and set after every row, so the last one,
                                // holding all rows, stays; for three rows, three adapters are
                                // made. With an empty array no adapter is set, and the list keeps
                                // what it showed before.
                                VehicleAdapter adapter = new VehicleAdapter(getActivity(), R.layout.listitem_updatevehicle, vehicles);
                                adapter.setClickListener(VehicleFragment.this);
                                listView.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            // On a parse failure the rows set before the bad one stay visible, and
                            // the dialog is still dismissed after the catch.
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // The string form, the error's class name followed by its message, is what the
                // token check below searches.
                String string = error.toString();
                progressDialog.dismiss();
                // The token error is recognised only by this text in the error's string form. The
                // first time it appears, the kept login is sent again and another fetch is
                // scheduled 1000 ms later; if that one is rejected too, the message below shows.
                if (string.contains("Failed to authenticate token") && !loggedInAgain) {
                    loggedInAgain = true;
                    // The login is sent with the credentials stored under UID and PWD and an
                    // editor for the same preferences; nothing here reads its result, and the
                    // re-fetch below is started by the fixed delay alone.
                    LoginRequest loginRequest = new LoginRequest(loginPrefs.getString("UID", ""),
                            loginPrefs.getString("PWD", ""), loginPrefs.edit());

                    // Reload data after 1 second
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // Checked again because the driver may leave the screen during the
                            // one-second wait.
                            if (isAdded()) fetchVehicles();
                        }
                    }, 1000);
                } else if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.TIMEOUT),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.NETWORK),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();

                // Reread from the kept context rather than taken from the loginPrefs field, so the
                // token sent is whatever the preferences hold when Volley sends this request.
                SharedPreferences loginPrefs = context.getSharedPreferences(
                        "LOGIN_DETAIL", Context.MODE_PRIVATE);
                headers.put("token", loginPrefs.getString(PrefKeys.API_TOKEN_KEY, "0"));
                return headers;
            }
        };

        // Up to three attempts, the first plus two retries, starting with a 10 s timeout that
        // Volley's default policy doubles on each retry when the multiplier is 1.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 2, 1f));
        ApplicationController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    @Override
    public void onVehicleClick(int position, Vehicle vehicle) {
        // The row is taken by position from vehicles, the list the current adapter was built from.
        showVehicleImage(vehicles.get(position));
    }

    private void showVehicleImage(Vehicle vehicle) {
        // Kept in a field because the thumbnail click handlers read it after this method returns.
        selectedVehicle = vehicle;
        imageDialog = new Dialog(getActivity());
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.setContentView(R.layout.dialog_vehicle_image_);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The window is six sevenths of the screen width and four fifths of its height; on a 1080
        // by 1920 screen that is 925 by 1536 pixels. Multiplying before dividing matters in int
        // arithmetic, because (6 / 7) * width would be 0.
        imageDialog.getWindow().setLayout((6 * width) / 7, (4 * height) / 5);
        // Transparent, so only the layout's own background shows inside the sized window.
        imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FontUtils.applyTypeface(FontUtils.getRootViewGroup(imageDialog.findViewById(R.id.main_dialog)), FontUtils.getLightTypeface(getActivity()));

        ImageView customImage = (ImageView) imageDialog.findViewById(R.id.cross_button);
        mainImage = (ImageView) imageDialog.findViewById(R.id.main_image);
        ImageView machineImageView = (ImageView) imageDialog.findViewById(R.id.machine_image);
        ImageView vehicleImageView = (ImageView) imageDialog.findViewById(R.id.vehicle_image);

        // The large view starts with the machine picture. Each decode is wrapped on its own, so a
        // string Base64 cannot decode throws and leaves only that view empty. Bytes that are not
        // an image give a null bitmap rather than an exception.
        try {
            byte[] decodedString2 = Base64.decode(selectedVehicle.getMachineImage(), Base64.DEFAULT);
            Bitmap image2 = BitmapFactory.decodeByteArray(decodedString2, 0, decodedString2.length);
            Drawable machine = new BitmapDrawable(getActivity().getResources(), image2);
            mainImage.setBackgroundDrawable(machine);
        } catch (Exception ignored) {
        }

        try {
            // The machine thumbnail is decoded from the same machine string again, into a separate
            // bitmap.
            byte[] decodedString1 = Base64.decode(selectedVehicle.getMachineImage(), Base64.DEFAULT);
            Bitmap image1 = BitmapFactory.decodeByteArray(decodedString1, 0, decodedString1.length);
            Drawable machine = new BitmapDrawable(getActivity().getResources(), image1);
            machineImageView.setBackgroundDrawable(machine);
        } catch (Exception ignored) {
        }

        try {
            // The vehicle thumbnail is the only view filled from the vehicle picture string when
            // the dialog opens.
            byte[] decodedString = Base64.decode(selectedVehicle.getVehicleImage(), Base64.DEFAULT);
            Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            Drawable vehic = new BitmapDrawable(getActivity().getResources(), image);
            vehicleImageView.setBackgroundDrawable(vehic);
        } catch (Exception ignored) {
        }

        // Each thumbnail tap decodes its string again and puts the result in the large view, so
        // every tap costs a full decode.
        machineImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    byte[] decodedString2 = Base64.decode(selectedVehicle.getMachineImage(), Base64.DEFAULT);
                    Bitmap image2 = BitmapFactory.decodeByteArray(decodedString2, 0, decodedString2.length);
                    Drawable machine = new BitmapDrawable(getActivity().getResources(), image2);
                    mainImage.setBackgroundDrawable(machine);
                } catch (Exception ignored) {
                }
            }
        });

        // Swaps the large view to the vehicle picture; tapping the machine thumbnail swaps it
        // back.
        vehicleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    byte[] decodedString1 = Base64.decode(selectedVehicle.getVehicleImage(), Base64.DEFAULT);
                    Bitmap image1 = BitmapFactory.decodeByteArray(decodedString1, 0, decodedString1.length);
                    Drawable machine = new BitmapDrawable(getActivity().getResources(), image1);
                    mainImage.setBackgroundDrawable(machine);
                } catch (Exception ignored) {
                }
            }
        });

        customImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
            }
        });

        // Shown last, after every view is filled and every click handler is set.
        imageDialog.show();
    }
}
