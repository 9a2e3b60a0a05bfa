/*
 * Decides where a driver goes when the app starts, and collects a selfie attendance when one is
 * needed. checkLogin reads the stored login. With no driver name it opens the login screen after
 * two seconds, and with no network it opens the driver home page after two seconds. Otherwise it
 * makes sure fine location and GPS are available, then asks the server whether attendance is
 * already marked. When the server replies "0", an attendance dialog takes a front-camera photo:
 * ImageCompressTask scales it, rotates it by EXIF, saves it and Base64-encodes it into
 * selfieBase64, while a FusedLocationHelper callback fills latitude and longitude. Permission
 * results (codes 2 and 3), the camera result (100) and the GPS result (1) each re-enter this
 * chain.
 */
package synergy.com.syn.driver.ACTIVITY;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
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
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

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

import app.common.DialogHelper;
import app.common.LoadingDialog;
import app.common.PrefKeys;
import synergy.com.syn.driver.DRIVER.Driver_HomePageActivity;
import synergy.com.syn.driver.Notification.GCMRegistrationIntentService;
import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.ApiUrls;
import synergy.com.syn.driver.util.BitmapHelper;
import synergy.com.syn.driver.util.FontUtils;
import synergy.com.syn.driver.util.FusedLocationHelper;
import synergy.com.syn.driver.util.LocationTracker;
import synergy.com.syn.driver.util.NetworkChecker;

public class Splash_Activity extends AppCompatActivity implements FusedLocationHelper.LocationCallback {


    LocationManager locationManager;
    boolean gpsEnabled;

    String driverCode;
    String driverName;
    String driverMobile;
    String companyCode;

    TextView driverNameView;
    TextView driverMobileView;

    Dialog attendanceDialog;

    LocationTracker locationInfo;

    /**
     * Set by createImageFile when the camera intent is built and read back by
     * compressCapturedImage after the camera returns; being static, it holds the most recent
     * capture target.
     */
    static File cameraImageFile;
    static File cameraDir;

    static String timestamp;

    byte[] imageBytes;

    FusedLocationHelper locationFinder;

    SharedPreferences typePrefs, loginPrefs;
    SharedPreferences.Editor typeEditor;

    ImageView cameraImage;
    ImageView selfiePreview;
    Button submitButton;

    /**
     * Set true only when the first photo's preview is shown.
     */
    boolean imageCaptured;

    /**
     * imageIndex starts at 1, and showCompressedImage raises it after each preview it shows.
     * encodeImage runs after that increment, so the first photo is encoded with index 2, which is
     * a case that stores selfieBase64. The fifth photo reaches encodeImage with index 6, which
     * matches no case, so selfieBase64 keeps the fourth photo's data.
     */
    int photoCount = 1;
    int imageIndex = 1;

    private BitmapHelper imageSizeCalculator;

    private Uri imageUri;
    /**
     * "NA" marks that no selfie is encoded yet; the submit button refuses to send while it is
     * still "NA".
     */
    String selfieBase64 = "NA";

    /**
     * Empty until onLocationUpdate delivers a fix; the submit handler treats an empty value as "no
     * location yet".
     */
    String latitude = "";
    String longitude = "";

    NetworkChecker networkChecker;

    /**
     * Reads the DATA column of the first row the content resolver returns for the URI. When the
     * query yields no cursor, it falls back to the parsed URI's path part.
     */
    private String getRealPathFromUri(String contentUri) {
        String filePath;
        Uri imageUri=Uri.parse(contentUri);
        Cursor cursor = getApplicationContext().getContentResolver().query(imageUri, null, null, null, null);
        if (cursor == null) {
            filePath = imageUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            filePath = cursor.getString(idx);
        }
        return filePath;
    }

    /**
     * Re-decodes the saved file, recompresses it as JPEG at quality 40 and Base64-encodes it with
     * the DEFAULT flags, which insert line breaks. imageBytes always gets the bytes, but
     * selfieBase64 is replaced only for index values 2 to 5. On a missing file or other I/O error
     * the exception is only logged and both fields keep their old values.
     */
    public void encodeImage(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream);
            imageBytes = byteArrayOutputStream.toByteArray();
            String encoded = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            switch (imageIndex) {
                case 2:
                    selfieBase64 = encoded;
                    break;
                case 3:
                    selfieBase64 = encoded;
                    break;
                case 4:
                    selfieBase64 = encoded;
                    break;
                case 5:
                    selfieBase64 = encoded;
                    break;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

    }

    public Uri getOutputUri(int mediaType) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return Uri.fromFile(createImageFile(mediaType));
        } else {
            return FileProvider.getUriForFile(
                    this, "synergy.com.syn.driver.provider", createImageFile(mediaType));
        }
    }

    /**
     * Builds a path named IMG_<timestamp>.jpg inside a folder under the public Pictures directory,
     * creating the folder first if it is absent. Only mediaType 1 yields a file; any other value
     * returns null and leaves cameraImageFile unchanged. The timestamp has one-second resolution.
     */
    private static File createImageFile(int mediaType) {

        File mediaFile = null;
        cameraDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Hello Camera");
        if (!cameraDir.exists()) {
            if (cameraDir.mkdirs()) {
                System.out.print("Success");
            }
        }
        timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        if (mediaType == 1) {
            cameraImageFile = new File(cameraDir.getPath() + File.separator + "IMG_" + timestamp + ".jpg");
            mediaFile = cameraImageFile;
        }
        return mediaFile;
    }

    /**
     * Opens the camera only if camera, read storage and write storage are all granted. Otherwise
     * it asks for all three with request code 3, and onRequestPermissionsResult opens the camera
     * once all three are granted.
     */
    public void checkPermissions() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED || hasWritePermission != PackageManager.PERMISSION_GRANTED || hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        3);
        } else {
            launchCamera();
        }
    }

    /**
     * The camera writes to imageUri (EXTRA_OUTPUT), and onActivityResult reaches the photo through
     * cameraImageFile, the file behind it. Request code 100 must match the check in
     * onActivityResult.
     */
    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageUri = getOutputUri(1);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // This extra asks for camera 1, the front camera. It is not a documented MediaStore extra,
        // so camera apps that do not read it open their default camera.
        takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        startActivityForResult(takePictureIntent, 100);
    }


    /**
     * Returns a new path under Pictures/MySelfie/Image named by the current time in milliseconds.
     * Only the folder is created, not the file. compressImage uses this both as its output target
     * and as the path it returns on failure.
     */
    public String createSelfieFilePath() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), "MySelfie/Image");
        if (!file.exists()) {
            file.mkdirs();
        }

        String uriSting = file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
        return uriSting;
    }

    /**
     * doInBackground runs compressImage on a worker thread. onPostExecute then hands the saved
     * path to showCompressedImage on the UI thread, which previews and encodes it.
     */
    class ImageCompressTask extends AsyncTask {
        private boolean fromCamera;

        public ImageCompressTask(boolean fromCamera) {
            this.fromCamera = fromCamera;
        }

        /**
         * Decodes twice: once for bounds only, to pick the target size and inSampleSize, and once
         * for the pixels. imageSizeCalculator must already exist; the camera icon's click handler
         * creates it before asking for permissions, and that handler is the only route to the
         * camera here.
         */
        public String compressImage(String imageUri) {

            String filePath = getRealPathFromUri(imageUri);
            float maxHeight = 816.0f;
            float maxWidth = 612.0f;
            Bitmap scaledBitmap = null;

            BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;

//      max Height and width values of the compressed image is taken as 816x612

            float imgRatio = 0;
            float maxRatio = 0;
            try {
                imgRatio = (float) actualWidth / actualHeight;
                maxRatio = maxWidth / maxHeight;
            } catch (Exception e) {
                Log.d("IMAGE_COMPRESS", "" + e);
            }

//      width and height values are set maintaining the aspect ratio of the image

            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                // Example for a 3264x2448 landscape photo: imgRatio is 1.33 and maxRatio is 0.75,
                // so width is capped. 612/3264 = 0.1875 and 0.1875*2448 = 459, giving 612x459. For
                // 2448x3264 portrait, imgRatio equals maxRatio, giving 612x816. A 2400x3000
                // portrait (0.8) caps width, giving 612x765. Images already within both limits keep
                // their size.
                if (imgRatio < maxRatio) {
                    imgRatio = maxHeight / actualHeight;
                    actualWidth = (int) (imgRatio * actualWidth);
                    actualHeight = (int) maxHeight;
                } else if (imgRatio > maxRatio) {
                    imgRatio = maxWidth / actualWidth;
                    actualHeight = (int) (imgRatio * actualHeight);
                    actualWidth = (int) maxWidth;
                } else {
                    actualHeight = (int) maxHeight;
                    actualWidth = (int) maxWidth;

                }
            }

//      setting inSampleSize value allows to load a scaled down version of the original image

            options.inSampleSize = imageSizeCalculator.calculateInSampleSize(options, actualWidth, actualHeight);

//      inJustDecodeBounds set to false to load the actual bitmap
            options.inJustDecodeBounds = false;
            // Pixels are decoded without dithering.
            options.inDither = false;

//      this options allow android to claim the bitmap memory if it runs low on memory
            options.inPurgeable = true;
            options.inInputShareable = true;
            // A 16 KB scratch buffer for the decoder, reused across the reads of this single
            // decode.
            options.inTempStorage = new byte[16 * 1024];

            try {
//          load the bitmap from its path
                bmp = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();

            }
            // A photo that cannot be decoded, or no memory for the bitmaps, yields an unused path:
            // showCompressedImage then finds no file and selfieBase64 keeps its previous value.
            if (bmp == null) {
                return createSelfieFilePath();
            }
            try {
                // An OutOfMemoryError from either allocation is only logged; a null bmp or
                // scaledBitmap ends the compression with an unused path.
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            if (scaledBitmap == null) {
                return createSelfieFilePath();
            }

            // After the full decode, outWidth and outHeight hold the sampled bitmap's size, so
            // these ratios scale from the decoded size to the target size. For example, a sampled
            // decode 816 wide aimed at a 612-wide target gives ratioX 0.75.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            // The bitmap is drawn with its centre on the target's centre, and the matrix scales
            // about that same point, so the scaled image fills the target exactly.
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

//        check the rotation of the image and display it properly
            ExifInterface exif;
            try {
                exif = new ExifInterface(filePath);

                // EXIF values 6, 3 and 8 are the standard rotate-90, rotate-180 and rotate-270
                // orientations. Any other value, including the default 0 when the tag is absent,
                // leaves the matrix as identity. A 90 or 270 turn swaps the dimensions, so 612x459
                // becomes 459x612.
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, 0);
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
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                        scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                        true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileOutputStream out = null;
//      saving the image with above mentioned configurations
            String filename = createSelfieFilePath();
            try {
                out = new FileOutputStream(filename);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return filename;

        }

        protected String compressInBackground(String... params) {
            return compressImage(params[0]);
        }

        /**
         * Runs on the UI thread. The preview and both counters change only when the file exists.
         * encodeImage is called either way, and a missing file makes it log FileNotFoundException
         * and change nothing.
         */
        protected void showCompressedImage(String result) {

            super.onPostExecute(result);
            File resultFile = new File(result);
            if (resultFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(resultFile.getAbsolutePath());

                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), myBitmap);

                switch (imageIndex) {
                    case 1:
                        selfiePreview.setImageDrawable(bitmapDrawable);
                        imageCaptured = true;
                        break;
                    case 2:
                        selfiePreview.setImageDrawable(bitmapDrawable);
                        break;
                    case 3:
                        selfiePreview.setImageDrawable(bitmapDrawable);
                        break;
                    case 4:
                        selfiePreview.setImageDrawable(bitmapDrawable);
                        break;
                }
                imageIndex++;
                photoCount++;
            }
            encodeImage(resultFile.getAbsolutePath());

            System.out.println(resultFile.getAbsolutePath());
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast succeeds because compressCapturedImage passes a String[], which arrives
            // here as the same varargs array. Executing with a plain Object[] would throw
            // ClassCastException.
            return compressInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showCompressedImage((String) o);
        }
    }

    /**
     * Hands the task the path of the file createImageFile made for the camera. If none was made,
     * the resulting NullPointerException is only logged, and no compression runs.
     */
    private void compressCapturedImage() {
        try {
            new ImageCompressTask(false).execute(new String[]{cameraImageFile.getPath()});
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
    }

    String address;

    /**
     * Called by FusedLocationHelper. Once latitude becomes non-empty here, the submit button lets
     * submitAttendance run.
     */
    @Override
    public void onLocationUpdate(double latitude, double longitude, String address) {
        Log.i("FUSION", "FINAL");
        this.latitude = "" + latitude;
        this.longitude = "" + longitude;
        this.address = address;
    }

    /**
     * A non-empty DRI_NAME in LOGIN_DETAIL counts as logged in. Each branch ends in a new screen,
     * a permission request, the GPS dialog, or the server check.
     */
    protected void checkLogin() {
        Log.e("tovan", "ON  Check Login called");
        loginPrefs = getSharedPreferences("LOGIN_DETAIL", MODE_PRIVATE);

        if (!loginPrefs.getString("DRI_NAME", "").equals("")) {
            // Stops any previous tracker before replacing it, so two trackers never keep
            // requesting updates.
            if (locationInfo != null) locationInfo.removeLocationUpdates();
            locationInfo = new LocationTracker(this);
            //call attendance api if network available or else continue to driver home page
            networkChecker = new NetworkChecker();
            boolean isNetworkAvailable = networkChecker.isNetworkAvailable(getApplicationContext());

            if (isNetworkAvailable) {

                int hasAccessLocationpermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

                if (hasAccessLocationpermission != PackageManager.PERMISSION_GRANTED) {
                    // Request code 2; the camera request uses 3.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                    Log.e("FUSION", "per no");
                } else {
                    Log.e("FUSION", "per yes");

                    locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                    gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (gpsEnabled) {
                        checkDriverStatus();
                    } else {
                        DialogHelper.showGpsDialog(this);
                    }
                }

            } else {
                // The two-second delay keeps the splash visible before the home page replaces it
                // and this activity finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(Splash_Activity.this, Driver_HomePageActivity.class);
                        startActivity(i);
                        finish();
                    }
                }, 2000);
            }
        } else {
            Log.e("tovan", "Empty driver name ");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(Splash_Activity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                }
            }, 2000);
        }
    }

    /**
     * Posts the driver code loaded in onCreate. Only the first array element's Msg is read: "0"
     * opens the attendance dialog, and any other value opens the home page after two seconds. An
     * empty array makes getJSONObject(0) throw JSONException, so the progress closes and the
     * splash stays.
     */
    private void checkDriverStatus() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("sDriverCode", driverCode);

        String url = ApiUrls.driverAttendanceCheckUrl;

        LoadingDialog.showProgress(this, "", false);

        JsonArrayRequest getReq = new JsonArrayRequest(Request.Method.POST,
                url, new JSONObject(params), new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                try {
                    JSONObject jobj = response.getJSONObject(0);
                    String msg = jobj.getString("Msg");

                    if (msg.equals("0")) {
                        LoadingDialog.dismissProgress();
                        // Location updates start as the dialog opens, so a fix can arrive while
                        // the driver takes the photo.
                        if (locationFinder != null) locationFinder.removeLocationUpdates();
                        locationFinder = new FusedLocationHelper(getApplicationContext(), Splash_Activity.this);
                        locationFinder.setCallback(Splash_Activity.this);
                        showAttendanceDialog();
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissProgress();
                                Intent i = new Intent(Splash_Activity.this, Driver_HomePageActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }, 2000);

                    }
                } catch (JSONException ex) {
                    LoadingDialog.dismissProgress();
                    ex.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.toString();
                LoadingDialog.dismissProgress();
                // Only an error whose class is exactly TimeoutError gets the TIMEOUT text. Every other error,
                // subclasses included, shows the NETWORK text. Either way the user stays on this
                // screen.
                if (error.getClass().equals(TimeoutError.class)) {

                    Toast.makeText(Splash_Activity.this, getResources().getString(R.string.TIMEOUT),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Splash_Activity.this, getResources().getString(R.string.NETWORK),
                            Toast.LENGTH_LONG).show();
                }
            }

        }) {

            @Override
            public Map getHeaders() {
                Map<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("token", loginPrefs.getString(PrefKeys.API_TOKEN_KEY, "0"));

                return headerMap;
            }
        };

        int socketTimeout = 10000;
        // With a 10 s start, 2 retries and backoff multiplier 1.0, Volley doubles the timeout on
        // each retry: 10 s, then 20 s, then 40 s, up to 70 s in total before onErrorResponse.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.0f);
        getReq.setRetryPolicy(policy);

        ApplicationController.getInstance().addToRequestQueue(getReq, "");


    }

    BroadcastReceiver registrationReceiver;

    /**
     * The login preferences must be read before checkLogin, because checkDriverStatus sends
     * driverCode. A missing value defaults to "0".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();

        loginPrefs = getSharedPreferences("LOGIN_DETAIL",
                Context.MODE_PRIVATE);

        driverCode = loginPrefs.getString("DRI_CODE", "0");
        driverName = loginPrefs.getString("DRI_NAME", "0");
        driverMobile = loginPrefs.getString("CONTACT_NO", "0");
        companyCode = "D00001";

        typePrefs = getSharedPreferences("TYPE", Context.MODE_PRIVATE);
        typeEditor = typePrefs.edit();

        FontUtils.applyTypeface(FontUtils.getRootViewGroup(findViewById(R.id.mainLayout)), FontUtils.getMediumTypeface(getApplicationContext()));

        checkLogin();

        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("RegistrationSuccess")) {
                    String token = intent.getStringExtra("token");
                } else if (intent.getAction().equals("RegistrationError")) {

                }
            }
        };

        //check play services
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // if available, start GCM registration
        if (resultCode == ConnectionResult.SUCCESS) {
            Intent intent = new Intent(this, GCMRegistrationIntentService.class);
            startService(intent);
        } else {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.showErrorNotification(resultCode, getApplicationContext());
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("tovan", "ON Pause called");
    }

    /**
     * Both location sources may be running, and each is stopped here if it was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationInfo != null) locationInfo.removeLocationUpdates();
        if (locationFinder != null) locationFinder.removeLocationUpdates();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.e("tovan", "Back pressed");

        finish();
    }

    /**
     * Request 100 compresses the capture only on RESULT_OK, so a cancelled camera leaves the
     * current selfie as it was. Request 1 checks GPS again and shows the GPS dialog again while
     * GPS is still off, so the check repeats until GPS is on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); // To handle camera result

        if (requestCode == 100) {

            if (resultCode == RESULT_OK) {

                try {
                    compressCapturedImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == 1) {
            //after clicking on gps dialig
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsEnabled) {
                checkDriverStatus();
            } else {
                DialogHelper.showGpsDialog(this);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 3 is the camera and storage request from the attendance dialog. Any other
        // result rechecks fine location and restarts the GPS and attendance check. If location is
        // still denied, nothing happens and the splash stays up.
        if (requestCode == 3) {
            if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            }
            return;
        }
        // Request 2, from checkLogin, and any other code reach this point.
        int hasAccessLocationpermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasAccessLocationpermission == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsEnabled) {
                checkDriverStatus();
            } else {
                DialogHelper.showGpsDialog(this);
            }
        }

    }

    /**
     * Each call builds a new dialog and rebinds the view fields. selfiePreview is also written by
     * ImageCompressTask, so a preview lands in whichever dialog was built last.
     */
    private void showAttendanceDialog() {

        attendanceDialog = new Dialog(this);
        attendanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        attendanceDialog.setContentView(R.layout.dialog_self_attendance);
        attendanceDialog.setCanceledOnTouchOutside(false);
        attendanceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FontUtils.applyTypeface(FontUtils.getRootViewGroup(attendanceDialog.findViewById(R.id.main_dialog)), FontUtils.getLightTypeface(this));

        cameraImage = (ImageView) attendanceDialog.findViewById(R.id.cameraImage);
        selfiePreview = (ImageView) attendanceDialog.findViewById(R.id.image_one);

        submitButton = (Button) attendanceDialog.findViewById(R.id.submit_attendance);

        driverNameView = (TextView) attendanceDialog.findViewById(R.id.driver_name);
        driverMobileView = (TextView) attendanceDialog.findViewById(R.id.driver_mobile);

        driverNameView.setText(driverName);
        driverMobileView.setText(driverMobile);

        cameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper must exist before any photo returns, because compressImage uses it to
                // choose inSampleSize.
                imageSizeCalculator = new BitmapHelper(getApplicationContext());
                checkPermissions();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a selfie must be encoded, and a location fix must exist.
                // Without a fix, the location helper is restarted and the driver is asked to try
                // again, rather than sending empty coordinates.
                if (selfieBase64.equals("NA")) {
                    Toast.makeText(Splash_Activity.this, getResources().getString(R.string.click_image), Toast.LENGTH_SHORT).show();
                } else if (latitude == null || latitude.isEmpty()) {
                    if (locationFinder != null) locationFinder.removeLocationUpdates();
                    locationFinder = new FusedLocationHelper(getApplicationContext(), Splash_Activity.this);
                    locationFinder.setCallback(Splash_Activity.this);
                    Toast.makeText(Splash_Activity.this, getResources().getString(R.string.gps_not_stable), Toast.LENGTH_SHORT).show();
                } else {
                    submitAttendance();
                }

            }
        });

        attendanceDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                Log.e("tovan", "dialog key listener : " + event.toString());
                // The listener returns true for every key, so the dialog consumes all key events.
                // Back ends the whole process rather than just closing the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.e("tovan", "Exit");
                    System.exit(0);
                }
                return true;
            }
        });

        attendanceDialog.show();
    }

    /**
     * Sends the coordinates from onLocationUpdate, the address text held by the LocationTracker
     * created in checkLogin, and the Base64 selfie.
     */
    private void submitAttendance() {

        Map<String, String> params = new HashMap<>();

        params.put("sDriverCode", driverCode);
        params.put("fLat", latitude);
        params.put("fLon", longitude);
        params.put("sLocation", locationInfo.addressText);
        params.put("sSalfieImg", selfieBase64);

        String url = ApiUrls.driverAttendanceUrl;

        LoadingDialog.showProgress(getApplicationContext(), getResources().getString(R.string.please_wait), false);

        JsonArrayRequest getReq = new JsonArrayRequest(Request.Method.POST,
                url, new JSONObject(params), new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Each array element is handled in turn. Msg "1" opens the home page, and any
                    // other value closes the dialog with a "try again" toast, which leaves the
                    // plain splash showing.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jobj = response.getJSONObject(i);
                        String msg = jobj.getString("Msg");

                        LoadingDialog.dismissProgress();

                        if (msg.equals("1")) {
                            Intent i1 = new Intent(Splash_Activity.this, Driver_HomePageActivity.class);
                            startActivity(i1);
                            finish();
                        } else {
                            attendanceDialog.dismiss();
                            Toast.makeText(Splash_Activity.this, getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException ex) {
                    LoadingDialog.dismissProgress();
                    ex.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.toString();
                LoadingDialog.dismissProgress();
                if (error.getClass().equals(TimeoutError.class)) {

                    Toast.makeText(Splash_Activity.this, getResources().getString(R.string.TIMEOUT),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Splash_Activity.this, getResources().getString(R.string.NETWORK),
                            Toast.LENGTH_LONG).show();
                }
            }

        }) {

            @Override
            public Map getHeaders() {
                Map<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("token", loginPrefs.getString(PrefKeys.API_TOKEN_KEY, "0"));

                return headerMap;
            }
        };

        // Same policy as checkDriverStatus: a 10 s, 20 s and 40 s attempt sequence.
        int socketTimeout = 10000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.0f);
        getReq.setRetryPolicy(policy);

        ApplicationController.getInstance().addToRequestQueue(getReq, "");

    }


}
