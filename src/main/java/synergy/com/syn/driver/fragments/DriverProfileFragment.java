/*
 * Shows the driver's saved profile, lets the driver switch the app language, replace the profile
 * photo, and mark attendance with a selfie and a location fix. Tapping the attendance row checks
 * network, location permission and GPS, then asks the server whether attendance is already taken;
 * if not, it starts location updates and opens a dialog where the driver takes a selfie and
 * submits. Both photo flows share one camera path: checkCameraPermission, openCamera writing into
 * photoFile, onActivityResult, then ImageCompressTask, which shrinks, shows and Base64-encodes the
 * image. The mode field, set just before the camera opens, decides whether the result becomes the
 * in-memory selfie or the stored profile image, and latitude must be set by onLocationUpdate
 * before submitAttendance can run.
 */
package synergy.com.syn.driver.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.DialogHelper;
import app.common.LanguageHelper;
import app.common.LoadingDialog;
import app.common.PrefKeys;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import synergy.com.syn.driver.ACTIVITY.ApplicationController;
import synergy.com.syn.driver.DRIVER.Driver_HomePageActivity;
import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.ApiUrls;
import synergy.com.syn.driver.util.BitmapHelper;
import synergy.com.syn.driver.util.FontUtils;
import synergy.com.syn.driver.util.FusedLocationHelper;
import synergy.com.syn.driver.util.LocationTracker;
import synergy.com.syn.driver.util.NetworkChecker;

public class DriverProfileFragment extends Fragment implements View.OnClickListener, FusedLocationHelper.LocationCallback {


    View rootView;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences loginPrefs;
    String driverCode, driverName, contactNo, routeName, vehicleName, deviceName;
    String language;
    TextView driverNameView, mobileNumberView, routeNameView, vehicleNameView, deviceNameView, driverMobileView;
    RelativeLayout profileBackLayout;
    LinearLayout attendanceLayout, cameraLayout;
    TextView myAttendanceView, setLanguageView, routeNameLabel, vehicleNameLabel, deviceNameLabel;
    ImageView photoView, selfieView;
    RadioButton hindiRadio, englishRadio;
    Button submitButton;
    /**
     * "NA" means no selfie has been captured yet; the dialog's submit button refuses to send until
     * saveEncodedImage replaces it with Base64 text.
     */
    String selfieImage = "NA";
    String profileImage = "NA";
    /**
     * Set to "P" by the profile camera row and "A" by the dialog's selfie image just before the
     * camera opens; showCompressed and saveEncodedImage read it when the photo comes back, so it
     * must not change in between.
     */
    String mode = "";
    /**
     * latitude and longitude hold the last fix from onLocationUpdate as decimal strings and stay
     * null until the first fix arrives, which is what submit checks.
     */
    String latitude, longitude, location;
    Dialog attendanceDialog;
    CircleImageView profileImageView;
    LocationManager locationManager;
    LocationTracker addressResolver;
    byte[] imageBytes;
    NetworkChecker networkChecker;
    boolean gpsEnabled, selfieSet;
    /**
     * Static, so the path written by createImageFile outlives this instance and is read back by
     * compressCapturedImage after the camera returns.
     */
    static File photoFile;
    static File mediaDir;
    private Uri photoUri;
    static String timeStamp;
    /**
     * Replaced each time a fresh fix is wanted; the old helper's updates are removed first so only
     * one helper reports to onLocationUpdate.
     */
    FusedLocationHelper locationFusion;
    /**
     * Created anew on every camera tap, so compressImage can always use it for the sample size.
     */
    private BitmapHelper imageSampler;

    /**
     * The attendance row goes to this fragment's onClick; the camera row and the two radios get
     * their own listeners.
     */
    private void initListeners() {
        attendanceLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = "P";
                imageSampler = new BitmapHelper(getContext());
                checkCameraPermission();
            }
        });
        hindiRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked radio acts, so switching fires one reload, not two.
                if (isChecked) {
                    LanguageHelper.setLanguage("hi");
                    reloadWithLanguage();
                }
            }
        });
        englishRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LanguageHelper.setLanguage("en");
                    reloadWithLanguage();
                }
            }
        });
    }

    /**
     * Finishes this activity and those below it in the task, refreshes the visible labels from
     * resources, then starts Driver_HomePageActivity so the screens are rebuilt in the chosen
     * language.
     */
    private void reloadWithLanguage() {
        getActivity().finishAffinity();
        getActivity().setTitle(getResources().getString(R.string.profile));
        hindiRadio.setText(getActivity().getResources().getString(R.string.Hindi));
        englishRadio.setText(getActivity().getResources().getString(R.string.English));
        myAttendanceView.setText(getActivity().getResources().getString(R.string.my_Attendance));
        setLanguageView.setText(getActivity().getResources().getString(R.string.choose_language));
        routeNameLabel.setText(getActivity().getResources().getString(R.string.route_name));
        vehicleNameLabel.setText(getActivity().getResources().getString(R.string.vehicle_name));
        deviceNameLabel.setText(getActivity().getResources().getString(R.string.device_name));
        startActivity(new Intent(getActivity().getApplicationContext(), Driver_HomePageActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved language is read first because showDriverDetails compares it to pick a radio.
        language = LanguageHelper.loadLanguage(getActivity());
        rootView = inflater.inflate(R.layout.fragment_driver_profile, container, false);
        // loadPreferences needs rootView inflated, since it styles the main layout and also
        // creates addressResolver, which onDestroyView relies on.
        loadPreferences();
        initViews();
        showDriverDetails();
        // Listeners are attached last, so the setChecked call in showDriverDetails that restores
        // the saved language does not trigger a reload.
        initListeners();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // addressResolver is always made in loadPreferences, but locationFusion exists only after
        // an attendance check found no record, hence the null guard.
        addressResolver.removeLocationUpdates();
        if (locationFusion != null) locationFusion.removeLocationUpdates();
    }

    private void loadPreferences() {
        addressResolver = new LocationTracker(getActivity());
        loginPrefs = getActivity().getSharedPreferences("LOGIN_DETAIL", Context.MODE_PRIVATE);
        prefsEditor = loginPrefs.edit();

        FontUtils.applyTypeface(FontUtils.getRootViewGroup(rootView.findViewById(R.id.layout_main)), FontUtils.getLightTypeface(getContext()));
        // Each missing key falls back to "0", which is then shown as the text of its field.
        driverCode = loginPrefs.getString("DRI_CODE", "0");
        driverName = loginPrefs.getString("DRI_NAME", "0");
        contactNo = loginPrefs.getString("CONTACT_NO", "0");
        vehicleName = loginPrefs.getString("VEHICLE_NAME", "0");
        routeName = loginPrefs.getString("ROUTE_NAME", "0");
        deviceName = loginPrefs.getString("DEVICE_NAME", "0");
    }

    private void showDriverDetails() {
        driverNameView.setText(driverName);
        mobileNumberView.setText(contactNo);
        routeNameView.setText(routeName);
        vehicleNameView.setText(vehicleName);
        deviceNameView.setText(deviceName);
        if (language.equals("hi"))
            hindiRadio.setChecked(true);
        else
            englishRadio.setChecked(true);
        // "0" marks no saved photo; otherwise the value is the Base64 JPEG stored by
        // saveEncodedImage in profile mode. A malformed string throws inside the try and is
        // ignored, leaving the layout's default image.
        if (!loginPrefs.getString("PROFILE_IMAGE", "0").equals("0")) {
            try {
                byte[] decodedString = Base64.decode(loginPrefs.getString("PROFILE_IMAGE", "0"), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getContext().getResources(), decodedByte);
                profileImageView.setBackgroundDrawable(null);
                profileImageView.setImageDrawable(bitmapDrawable);
            } catch (Exception ignored) {
            }
        }
    }

    private void initViews() {
        driverNameView = (TextView) rootView.findViewById(R.id.driver_name);
        mobileNumberView = (TextView) rootView.findViewById(R.id.mobile_number);
        routeNameView = (TextView) rootView.findViewById(R.id.route_name);
        vehicleNameView = (TextView) rootView.findViewById(R.id.vehicle_name);
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        profileBackLayout = (RelativeLayout) rootView.findViewById(R.id.profile_back);
        attendanceLayout = (LinearLayout) rootView.findViewById(R.id.attendance_layout);
        cameraLayout = (LinearLayout) rootView.findViewById(R.id.profile_camera);
        profileImageView = (CircleImageView) rootView.findViewById(R.id.profile_image_view);
        hindiRadio = (RadioButton) rootView.findViewById(R.id.hindi_radio);
        englishRadio = (RadioButton) rootView.findViewById(R.id.english_radio);
        myAttendanceView = (TextView) rootView.findViewById(R.id.my_attendance);
        setLanguageView = (TextView) rootView.findViewById(R.id.setLanguage);
        routeNameLabel = (TextView) rootView.findViewById(R.id.route_name_tv);
        vehicleNameLabel = (TextView) rootView.findViewById(R.id.vehicle_name_tv);
        deviceNameLabel = (TextView) rootView.findViewById(R.id.device_name_tv);
    }

    /**
     * Posts the driver code and reads the "Msg" of the first object in the reply: "0" opens the
     * attendance dialog, anything else means attendance was already taken. An empty array throws
     * JSONException, which is caught, so only the progress dialog closes.
     */
    private void checkAttendance() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sDriverCode", driverCode);
        String driverAttendance = ApiUrls.driverAttendanceCheckUrl;
        LoadingDialog.showProgress(getContext(), "", false);
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.POST, driverAttendance, new JSONObject(params),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            if (response.getJSONObject(0).getString("Msg").equals("0")) {
                                LoadingDialog.dismissProgress();
                                if (locationFusion != null) locationFusion.removeLocationUpdates();
                                // Location updates start before the dialog opens so a fix can
                                // arrive while the driver is taking the selfie.
                                locationFusion = new FusedLocationHelper(getContext(), getActivity());
                                locationFusion.setCallback(DriverProfileFragment.this);
                                showAttendanceDialog();
                            } else {
                                LoadingDialog.dismissProgress();
                                Toast.makeText(getActivity(), getResources().getString(R.string.attendance_already_taken), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            LoadingDialog.dismissProgress();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.toString();
                LoadingDialog.dismissProgress();
                // Only errors whose class is exactly TimeoutError get the TIMEOUT message. Every other error,
                // subclasses included, gets NETWORK.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.TIMEOUT), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.NETWORK), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The token is read from preferences when Volley builds the request, sending "0"
                // if none is saved.
                headers.put("token", loginPrefs.getString(PrefKeys.API_TOKEN_KEY, "0"));
                return headers;
            }
        };
        // One attempt plus two retries; with a backoff multiplier of 1.0 Volley doubles the
        // timeout on each retry, giving 10 s, 20 s and then 40 s before the error listener runs.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));
        ApplicationController.getInstance().addToRequestQueue(jsonObjReq, "");

    }

    /**
     * Builds a fresh dialog on each call; it cannot be closed by touching outside it.
     */
    private void showAttendanceDialog() {
        attendanceDialog = new Dialog(getActivity());
        attendanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        attendanceDialog.setContentView(R.layout.dialog_self_attendance);
        attendanceDialog.setCanceledOnTouchOutside(false);
        attendanceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FontUtils.applyTypeface(FontUtils.getRootViewGroup(attendanceDialog.findViewById(R.id.main_dialog)), FontUtils.getLightTypeface(getContext()));
        selfieView = (ImageView) attendanceDialog.findViewById(R.id.cameraImage);
        photoView = (ImageView) attendanceDialog.findViewById(R.id.image_one);
        submitButton = (Button) attendanceDialog.findViewById(R.id.submit_attendance);
        // driverNameView is reassigned to the dialog's own text view, so after this the field no
        // longer points at the profile screen's name.
        driverNameView = (TextView) attendanceDialog.findViewById(R.id.driver_name);
        driverMobileView = (TextView) attendanceDialog.findViewById(R.id.driver_mobile);
        driverNameView.setText(driverName);
        driverMobileView.setText(contactNo);
        selfieView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the capture as the attendance selfie so the result fills selfieImage and
                // the dialog's preview instead of the profile photo.
                mode = "A";
                imageSampler = new BitmapHelper(getContext());
                checkCameraPermission();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a selfie must exist first, then a location fix. Without a
                // fix the location helper is restarted and the driver is asked to wait and press
                // again.
                if (selfieImage.equals("NA")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.take_selfie), Toast.LENGTH_SHORT).show();
                } else if (latitude == null) {
                    // locationFusion is non-null here because checkAttendance creates it before
                    // showing this dialog.
                    locationFusion.removeLocationUpdates();
                    locationFusion = new FusedLocationHelper(getContext(), getActivity());
                    locationFusion.setCallback(DriverProfileFragment.this);
                    Toast.makeText(getActivity(), getResources().getString(R.string.gps_not_stable), Toast.LENGTH_SHORT).show();
                } else {
                    submitAttendance();
                }
            }
        });
        // Back key on the attendance dialog closes the whole app; all keys are consumed
        attendanceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.e("profile", "dialog key listener : " + event.toString());
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.e("profile", "Exit");
                    System.exit(0);
                }
                return true;
            }
        });

        attendanceDialog.show();
    }

    /**
     * Sends the driver code, the fix as strings, the address text from addressResolver (not the
     * location field) and the Base64 selfie.
     */
    private void submitAttendance() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sDriverCode", driverCode);
        params.put("fLat", latitude);
        params.put("fLon", longitude);
        params.put("sLocation", addressResolver.addressText);
        params.put("sSalfieImg", selfieImage);
        String driverAttendance = ApiUrls.driverAttendanceUrl;
        LoadingDialog.showProgress(getContext(), getResources().getString(R.string.please_wait), false);
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.POST, driverAttendance, new JSONObject(params),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                String msg = jsonObject.getString("Msg");
                                LoadingDialog.dismissProgress();
                                // "1" shows the success dialog; any other value is reported as a
                                // network failure. The dialog is dismissed in both cases, so a new
                                // attempt starts again from checkAttendance with a fresh server
                                // check.
                                if (msg.equals("1")) {
                                    attendanceDialog.dismiss();
                                    DialogHelper.showSuccessDialog(getActivity(), getResources().getString(R.string.attendance_taken), "2");
                                } else {
                                    attendanceDialog.dismiss();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.NETWORK), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            LoadingDialog.dismissProgress();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.toString();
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
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", loginPrefs.getString(PrefKeys.API_TOKEN_KEY, "0"));
                return headers;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));
        ApplicationController.getInstance().addToRequestQueue(jsonObjReq, "");

    }

    /**
     * Called by FusedLocationHelper with each fix; for example 28.6 becomes "28.6". A non-null
     * latitude is what lets the submit button call submitAttendance.
     */
    @Override
    public void onLocationUpdate(double pLat, double pLon, String pAddress) {
        Log.i("FUSION", "FINAL");
        latitude = pLat + "";
        longitude = pLon + "";
        location = pAddress;
    }

    /**
     * The result comes back to onActivityResult with request code 100.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // getOutputUri must run before the camera starts, because compressCapturedImage reads the
        // path of the photoFile it made when the result comes back.
        photoUri = getOutputUri(1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        startActivityForResult(intent, 100);
    }

    private void compressCapturedImage() {
        // photoFile is null if createImageFile never made the camera's file. The resulting
        // NullPointerException is caught and nothing is compressed.
        try {
            // The task runs compressImage off the main thread and hands the new file path to
            // showCompressed on the main thread.
            DriverProfileFragment.ImageCompressTask imageCompressTask = new DriverProfileFragment.ImageCompressTask(false);
            imageCompressTask.execute(new String[]{photoFile.getPath()});
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * With a cursor, reads the DATA column of its first row; without one, falls back to the uri's
     * path, which for a plain file path is that path unchanged.
     */
    private String getRealPath(String contentUri) {
        Uri uri = Uri.parse(contentUri);
        Cursor cursor = getContext().getApplicationContext().getContentResolver()
                .query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();

        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        }
    }

    /**
     * Makes the public Pictures subfolder if missing, then names the file from a "yyyyMMdd_HHmmss"
     * timestamp, so two captures within the same second get the same name. Only type 1 builds a
     * file and sets the static photoFile; any other type returns null.
     */
    private static File createImageFile(int type) {
        mediaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Hello Camera");
        if (!mediaDir.exists() && mediaDir.mkdirs())
            System.out.print("Success");
        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale
                .getDefault()).format(new Date());
        if (type == 1)
            photoFile = new File(mediaDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        return (type == 1) ? photoFile : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the camera; 1 re-checks the GPS provider and, if it is on, continues
        // to the attendance check just as onClick does.
        if (requestCode == 100) {
            // Only a successful capture is compressed; a cancel or any other code just shows a
            // toast and keeps the previous image.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    compressCapturedImage();
                } catch (
                        Exception e
                        )

                {
                    e.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getContext(), "Image Capture Cancelled", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "Image Capture Image", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1) {
            locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsEnabled) {
                checkAttendance();
            } else {
                DialogHelper.showGpsDialog(getActivity());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                  int[] grantResults) {
        // Request code 3 is the camera and storage request of checkCameraPermission: the camera
        // opens once all three are granted. For any other result, whenever fine location is
        // granted, it goes on to the GPS and attendance checks.
        int hasLocationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (requestCode == 3) {
            // An empty result, as when the request is dismissed, or any denial leaves the camera
            // closed.
            if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        } else if (hasLocationPermission == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsEnabled) {
                checkAttendance();
            } else {
                DialogHelper.showGpsDialog(getActivity());
            }
        }
    }

    /**
     * Only builds a path under Pictures/MySelfie/Image named by the current milliseconds; the
     * folder is created here but the file is written by the caller.
     */
    public String createSelfieFile() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getPath() + "/MySelfie/Image");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Re-reads the compressed file, re-encodes it as JPEG at quality 40 and Base64-encodes it with
     * Android's default flags. Mode "A" keeps the result in memory as selfieImage; any other mode
     * stores it under PROFILE_IMAGE with a synchronous commit so showDriverDetails can restore it
     * later. A missing file is caught and leaves both values unchanged.
     */
    public void saveEncodedImage(String mPath) {
        try {
            FileInputStream in = new FileInputStream(mPath);
            Bitmap bm = BitmapFactory.decodeStream(in);
            in.close();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            imageBytes = baos.toByteArray();
            String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            if (mode.equals("A")) {
                selfieImage = encodedImage;
            } else {
                profileImage = encodedImage;
                prefsEditor.putString("PROFILE_IMAGE", profileImage);
                prefsEditor.commit();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Uri getOutputUri(int type) {
        // Up to API 23 the camera app gets a plain file uri; from API 24 Android rejects file uris
        // shared with other apps, so a FileProvider content uri is used. Both branches call
        // createImageFile, so photoFile is set either way.
        return (Build.VERSION.SDK_INT <= 23) ? Uri.fromFile(createImageFile(type)) : FileProvider.getUriForFile(getContext(), "synergy.com.syn.driver.provider", createImageFile(type));
    }

    public void checkCameraPermission() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        int hasReadStoragePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // If any one of the three permissions is missing, all three are requested together by this
        // fragment with request code 3, whose result opens the camera.
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED || hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED || hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        } else {
            openCamera();
        }
    }

    /**
     * Registered only on the attendance row. With a network and location permission, it goes to
     * checkAttendance if GPS is on, or asks the driver to enable GPS.
     */
    @Override
    public void onClick(View v) {
        networkChecker = new NetworkChecker();
        if (networkChecker.isNetworkAvailable(getContext())) {
            int hasLocationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                Log.e("FUSION", "per no");
            } else {
                Log.e("FUSION", "per yes");
                locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gpsEnabled) {
                    checkAttendance();
                } else {
                    DialogHelper.showGpsDialog(getActivity());
                }
            }
        } else {
            DialogHelper.showNoInternetDialog(getActivity());
        }
    }

    /**
     * Declared with raw types, so doInBackground and onPostExecute cast to the String forms below.
     */
    class ImageCompressTask extends AsyncTask {
        private boolean flag;

        public ImageCompressTask(boolean flag) {
            this.flag = flag;
        }

        // Scales the captured photo down to fit 612x816, applies EXIF rotation and saves it as JPEG
        public String compressImage(String imageUri) {
            // Receives the plain file path of photoFile, resolved through getRealPath before
            // decoding.
            String filePath = getRealPath(imageUri);
            float MAX_HEIGHT = 816.0f;
            float MAX_WIDTH = 612.0f;

            Bitmap scaledBitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode reads only the image size into options and returns no pixels.
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;


            float imgRatio = 0.0f, maxRatio = 0.0f;
            try {
                imgRatio = (float) actualWidth / actualHeight;
                maxRatio = MAX_WIDTH / MAX_HEIGHT;
            } catch (Exception e) {
                Log.d("IMAGE_COMPRESS", "" + e);
            }

            // Shrinks only if a side exceeds the limit, keeping the aspect ratio against the
            // 612/816 = 0.75 box. A 4000x3000 photo (ratio 1.33) is width-bound: 612/4000 = 0.153,
            // giving 612x459. A 3000x4500 photo (ratio 0.67) is height-bound: 816/4500 = 0.181,
            // giving 544x816. A 3000x4000 photo matches 0.75 exactly and becomes 612x816.
            if (actualHeight > MAX_HEIGHT || actualWidth > MAX_WIDTH) {
                if (imgRatio < maxRatio) {
                    imgRatio = MAX_HEIGHT / actualHeight;
                    actualWidth = (int) (imgRatio * actualWidth);
                    actualHeight = (int) MAX_HEIGHT;
                } else if (imgRatio > maxRatio) {
                    imgRatio = MAX_WIDTH / actualWidth;
                    actualHeight = (int) (imgRatio * actualHeight);
                    actualWidth = (int) MAX_WIDTH;
                } else {
                    actualHeight = (int) MAX_HEIGHT;
                    actualWidth = (int) MAX_WIDTH;

                }
            }

            // The full decode below reads at a reduced size chosen by imageSampler from the
            // original bounds and the target size, which keeps the large camera bitmap out of
            // memory.
            options.inSampleSize = imageSampler.calculateInSampleSize(options, actualWidth, actualHeight);


            // This second decode loads pixels, using a 16 KB temporary buffer.
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            try {
                bmp = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();

            }
            // A photo that cannot be decoded, or no memory for the bitmaps, yields an unused path:
            // the result handler then finds no file and keeps the previous photo.
            if (bmp == null) {
                return createSelfieFile();
            }
            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            if (scaledBitmap == null) {
                return createSelfieFile();
            }

            // options now holds the size actually decoded after sampling, so these ratios stretch
            // that bitmap to the target. For example, a decode of 1000x750 onto 612x459 gives
            // 0.612 on both axes.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            // Scaling around the canvas centre, with the bitmap drawn centred on it, makes the
            // scaled image fill the target exactly.
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

            try {
                ExifInterface exif = new ExifInterface(filePath);
                // EXIF orientations 6, 3 and 8 mean rotate by 90, 180 and 270 degrees; the default
                // 0 and any other value leave the matrix as identity, so the copy below is
                // unrotated.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();

                if (orientation == 6) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                // A 90 or 270 degree turn swaps the sides, so a 612x459 bitmap comes out as
                // 459x612. An unreadable EXIF block skips this and keeps the scaled bitmap.
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileOutputStream out = null;
            // The result goes to a new MySelfie file at JPEG quality 80; the camera's original
            // file is left in place.
            String filename = createSelfieFile();
            try {
                out = new FileOutputStream(filename);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The path is returned even if writing failed; showCompressed then finds no file and
            // shows nothing.
            return filename;

        }


        protected String compressAll(String... params) {
            return compressImage(params[0]);


        }

        /**
         * Runs on the main thread with the path from compressImage.
         */
        protected void showCompressed(String result) {
            super.onPostExecute(result);
            File imgFile = new File(result);
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), myBitmap);
                // Mode "A" fills the dialog's preview, which exists only while the dialog is open,
                // and that is the only place "A" is set; any other mode replaces the profile
                // picture.
                if (mode.equals("A")) {
                    photoView.setImageDrawable(bitmapDrawable);
                    selfieSet = true;
                } else {
                    profileImageView.setBackgroundDrawable(null);
                    profileImageView.setImageDrawable(bitmapDrawable);
                }
            }
            // Runs even when the file is missing, in which case the read fails inside
            // saveEncodedImage and nothing is stored.
            saveEncodedImage(imgFile.getAbsolutePath());
            System.out.println(imgFile.getAbsolutePath());

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return compressAll((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showCompressed((String) o);

        }
    }
}
