/*
 * Lets a driver report a vehicle's status: it shows the route and vehicle saved at login, fills a
 * spinner with status names from the server, and shows the latest location from a location
 * callback. The camera button checks permissions and has the camera write into imageFile. The
 * result handler then compresses that photo in the background, previews it and keeps it as Base64
 * in encodedImage. Submit checks that a photo and remarks are present and posts the chosen status
 * code, the tracker's coordinates and address, the photo and the remarks. The static imageFile
 * links openCamera to the compression step, and encodedImage keeps "NA" until the first photo has
 * been encoded.
 */
package synergy.com.syn.driver.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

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
import synergy.com.syn.driver.ACTIVITY.ApplicationController;
import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.ApiUrls;
import synergy.com.syn.driver.util.BitmapHelper;
import synergy.com.syn.driver.util.FontUtils;
import synergy.com.syn.driver.util.FusedLocationHelper;
import synergy.com.syn.driver.util.LocationTracker;
import synergy.com.syn.driver.util.NetworkChecker;

/**
 * The fragment is its own click listener for the camera and submit controls, and its own location
 * callback, so both the view wiring and the location updates come back to this instance.
 */
public class VehicleStatusFragment extends Fragment implements View.OnClickListener, FusedLocationHelper.LocationCallback {

    RelativeLayout cameraButtonLayout;
    /**
     * statusCode stays null until the spinner reports a selection; the login fields fall back to
     * "0" when they are missing from preferences.
     */
    String statusCode,driverCode,location,driverName,contactNo,vehicleName,vehicleCode,routeName,deviceName;
    Spinner statusSpinner;
    TextView routeNameView,vehicleNameView,locationView;
    ImageView imageView;
    Button submitButton;
    EditText remarksInput;
    LocationTracker gpsTracker;
    SharedPreferences loginPrefs;
    FusedLocationHelper locationHelper;
    /**
     * Parallel arrays filled from the same response, so index i of statusNames, which is what the
     * spinner shows, maps to the code at index i of statusCodes.
     */
    String[] statusCodes , statusNames;
    NetworkChecker networkChecker;
    View rootView;
    /**
     * imageCount is only incremented here and is not read; imageSlot decides which branch of
     * showResult and encodeImageToBase64 acts, starting at slot 1.
     */
    boolean imageSelected;
    int imageCount = 1;
    int imageSlot = 1;
    private Uri imageUri;
    byte[] imageBytes;
    /**
     * "NA" marks that no photo has been encoded yet; the submit check compares against this exact
     * string.
     */
    String encodedImage = "NA";
    private BitmapHelper imageSampler;
    /**
     * Static, so the photo path made in createImageFile survives until onActivityResult hands it
     * to startCompressTask.
     */
    static File imageFile, mediaDir;
    static String timeStamp;

    /**
     * Must run after rootView is inflated, because it looks up the main layout to apply the light
     * typeface to it.
     */
    private void loadLoginDetails(){
        gpsTracker = new LocationTracker(getActivity());
        loginPrefs = getActivity().getSharedPreferences("LOGIN_DETAIL", Context.MODE_PRIVATE);

        //set font to typeface
        ViewGroup rootViewGroup = FontUtils.getRootViewGroup(rootView.findViewById(R.id.layout_main));
        FontUtils.applyTypeface(rootViewGroup, FontUtils.getLightTypeface(getContext()));

        locationHelper = new FusedLocationHelper(getContext(), getActivity());
        // Registering this fragment means onLocationUpdate writes into locationView, which
        // bindViews sets.
        locationHelper.setCallback(this);

        //get details after login from sharedpreference
        driverCode = loginPrefs.getString("DRI_CODE","0");
        driverName = loginPrefs.getString("DRI_NAME","0");
        contactNo = loginPrefs.getString("CONTACT_NO","0");
        vehicleName = loginPrefs.getString("VEHICLE_NAME","0");
        vehicleCode = loginPrefs.getString("VEHICLE_CODE","0");
        routeName = loginPrefs.getString("ROUTE_NAME","0");
        deviceName = loginPrefs.getString("DEVICE_NAME","0");
    }

    private void showRouteAndVehicle(){
        routeNameView.setText(routeName);
        vehicleNameView.setText(vehicleName);
    }

    private void bindViews(){
        routeNameView = (TextView) rootView.findViewById(R.id.route_name);
        vehicleNameView = (TextView) rootView.findViewById(R.id.vehicle_name);
        locationView = (TextView) rootView.findViewById(R.id.vehicle_location);
        statusSpinner = (Spinner) rootView.findViewById(R.id.vehicle_status_spinner);
        imageView  = (ImageView) rootView.findViewById(R.id.image_view_one);
        remarksInput = (EditText) rootView.findViewById(R.id.remarks);
        cameraButtonLayout = (RelativeLayout) rootView.findViewById(R.id.camera_button);
        submitButton = (Button) rootView.findViewById(R.id.submit_status);
    }

    /**
     * Posts to the status list endpoint and rebuilds both status arrays from the reply; the
     * progress dialog opened here is closed by both listeners.
     */
    private void fetchStatusList(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("token","Texting");
        String url = ApiUrls.vehicleStatusUrl;
        LoadingDialog.showProgress(getActivity(), "", false);

        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.POST,
                url,new JSONObject(params) ,new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray responseJSONArray) {
                // Once the user has left this screen there is nothing to fill.
                if (getActivity() == null)
                    return;
                try {

                    // Arrays are sized to the reply, so an empty array leaves an empty spinner and
                    // no status can be chosen.
                    statusCodes = new String [responseJSONArray.length()];
                    statusNames = new String [responseJSONArray.length()];
                    for(int i=0; i<responseJSONArray.length(); i++) {

                        JSONObject jsonObject = responseJSONArray.getJSONObject(i);
                        // A missing key throws JSONException, which abandons the loop, so the
                        // spinner keeps whatever adapter it had before.
                        statusCodes[i] = jsonObject.getString("sStatusCode");
                        statusNames[i] = jsonObject.getString("sStatusName");
                    }

                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.bold_spinner_item,statusNames);
                    statusSpinner.setAdapter(spinnerArrayAdapter);

                } catch (JSONException e) {
                    LoadingDialog.dismissProgress();
                    e.printStackTrace();
                }

                LoadingDialog.dismissProgress();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The error text is built but only the error's class decides which message is
                // shown.
                String result = error.toString();
                // Once the user has left this screen there is nothing to show the message on.
                if (getActivity() == null)
                    return;
                LoadingDialog.dismissProgress();
                // Only an exact TimeoutError shows the timeout text; every other failure,
                // including no connection or a server error, shows the network text.
                if(error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.TIMEOUT), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.NETWORK), Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The header token comes from login preferences, while the body carries its own
                // fixed token field; both are sent on every attempt.
                headers.put("token",loginPrefs.getString(PrefKeys.API_TOKEN_KEY, "0"));
                return headers;
            }

        };
        // Volley's DefaultRetryPolicy grows the timeout by itself times the multiplier on each
        // retry, so the three possible attempts wait 8000, 16000 and 32000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                8000,
                2,
                1.0F));

        // Adding request to request queue
        ApplicationController.getInstance().addToRequestQueue(jsonObjReq, "");

    }

    /**
     * Reads the coordinates and address straight from gpsTracker at the moment of the tap, not
     * from the location field that onLocationUpdate stores.
     */
    private void submitStatus(){

        Map<String, String> params = new HashMap<String, String>();
        params.put("sVehicleCode",vehicleCode);
        params.put("sActionBy",driverCode);
        params.put("sStatusCode",statusCode);
        params.put("fLatitude",gpsTracker.latitudeText);
        params.put("fLongitude",gpsTracker.longitudeText);
        params.put("sLocation",gpsTracker.addressText);
        // Either "NA" or the Base64 photo; onClick only lets "NA" through for status code S00001.
        params.put("sImage",encodedImage);
        params.put("sRemarks",remarksInput.getText().toString());

        params.put("token","Texting");
        String url = ApiUrls.updateVehicleStatusUrl;
        LoadingDialog.showProgress(getActivity(), "", false);

        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.POST,
                url,new JSONObject(params) ,new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray responseJSONArray) {
                // Once the user has left this screen there is nothing to show the answer on.
                if (getActivity() == null)
                    return;
                try {

                    // Every element of the reply is handled, so a reply with several entries can
                    // show several dialogs or toasts, and an empty reply shows nothing but closes
                    // the progress dialog.
                    for(int i=0; i<responseJSONArray.length(); i++) {

                        JSONObject jsonObject = responseJSONArray.getJSONObject(i);
                        String message = jsonObject.getString("Msg");

                        // "1" in Msg counts as success; any other value is shown to the driver
                        // next to the try-again text.
                        if(message.equals("1")){
                            DialogHelper.showSuccessDialog(getActivity(),getResources().getString(R.string.vehicle_status_update), "2");
                        }else{
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again) + " : " + message, Toast.LENGTH_SHORT).show();
                        }

                    }

                } catch (JSONException e) {
                    LoadingDialog.dismissProgress();
                    e.printStackTrace();
                }

                LoadingDialog.dismissProgress();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                String result = volleyError.toString();
                if (getActivity() == null)
                    return;
                LoadingDialog.dismissProgress();
                // This is an exact class match, so subclasses of TimeoutError take the network-error branch.
                if(volleyError.getClass().equals(TimeoutError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.TIMEOUT), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.NETWORK), Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token",loginPrefs.getString(PrefKeys.API_TOKEN_KEY, "0"));
                return headers;
            }

        };
        // Same growth as the list request but starting at 10000 ms, so the attempts wait 10000,
        // 20000 and 40000 ms, which leaves room for the larger body that carries the image.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                2,
                1.0F));

        // Adding request to request queue
        ApplicationController.getInstance().addToRequestQueue(jsonObjReq, "");

    }

    /**
     * getImageUri(1) also sets the static imageFile, which is the only way the result handler
     * finds the photo, so this call must come before the camera is started.
     */
    private void openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageUri=getImageUri(1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Request code 100 is the one onActivityResult checks for.
        startActivityForResult(intent, 100);

    }

    /**
     * Login details must load before showRouteAndVehicle, and views must be bound before the
     * spinner listener and click listeners are attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vehicle_update_status, container, false);

        //load driver device login details and bind layout views
        loadLoginDetails();
        bindViews();

        showRouteAndVehicle();

        networkChecker = new NetworkChecker();
        // With no network the status list is never requested and a dialog is shown instead, so the
        // spinner stays empty.
        if (networkChecker.isNetworkAvailable(getContext())) {
            fetchStatusList();
        }else{
            DialogHelper.showNoInternetDialog(getActivity());
        }

        //spinner on item selected listener
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The spinner reports its first item once an adapter is set, which gives
                // statusCode the first code without a tap.
                statusCode =  statusCodes[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        //button listeners
        cameraButtonLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onLocationUpdate(double latitude, double longitude, String location) {

        this.location = location;
        // A null or "NA" location shows "Not Found" rather than an empty label.
        if(this.location!= null && !this.location.equals("NA")){
            locationView.setText(this.location);

        }else{
            locationView.setText("Not Found");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result intent is not read. The photo is found through imageFile, which openCamera
        // made before launching the camera.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK){

            //compress clicked image first
            startCompressTask();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Stops both location sources, since each one was started in loadLoginDetails and would
     * otherwise keep calling back after the views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        gpsTracker.removeLocationUpdates();
        locationHelper.removeLocationUpdates();
    }

    /**
     * Each call makes a new millisecond-based name under Pictures/MySelfie/Image, creating the
     * folders if needed; the file itself is not created until something writes to it.
     */
    public String createSelfieFilePath() {

        File fileDirectory = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getPath(), "MySelfie/Image");

        if( !fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }

        return fileDirectory.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
    }
    /**
     * Runs on the main thread from showResult: it decodes the compressed file, re-encodes it as
     * JPEG at quality 40 and converts it to Base64 with the DEFAULT flag, which inserts line
     * breaks.
     */
    public void encodeImageToBase64(String imagePath){

        Bitmap bm = null;

        try {
            FileInputStream imageStream = new FileInputStream(imagePath);
            bm = BitmapFactory.decodeStream(imageStream);
            imageStream.close();

            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayBitmapStream);
            imageBytes = byteArrayBitmapStream.toByteArray();
            String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            // The Base64 is stored only while imageSlot is 2; showResult raises the slot from 1 to
            // 2 after the first preview, so the first photo's encoding is the one kept.
            switch (imageSlot) {

                case 2:
                    this.encodedImage = encodedImage;
                    break;

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Up to API 23 a plain file URI is passed to the camera; from API 24 sharing file URIs with
     * another app raises FileUriExposedException, so a FileProvider content URI under the app's
     * authority is used instead.
     */
    public Uri getImageUri(int type) {

        Uri uri;
        if (Build.VERSION.SDK_INT <= 23) {
            uri = Uri.fromFile(createImageFile(type));
            return uri;
        } else {
            uri = FileProvider.getUriForFile(getContext(), "synergy.com.syn.driver.provider", createImageFile(type));
            return uri;

        }

    }
    /**
     * Rebuilds the static mediaDir, timeStamp and imageFile on each call; names have one-second
     * resolution, so two photos taken in the same second get the same path.
     */
    private static File createImageFile(int type) {

        mediaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Hello Camera");

        if (!mediaDir.exists()) {

            if (mediaDir.mkdirs()) {

                System.out.print("Success");
            }
        }

        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        // Only type 1 yields a file, and openCamera always passes 1; any other type returns null
        // and leaves imageFile unchanged.
        if(type ==1) {
            imageFile = new File(mediaDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            return imageFile;
        }
        return null;
    }
    /**
     * Asks for one missing permission per tap, in the order camera, write, read, and only opens
     * the camera once all three are granted, so a driver who has just granted one must tap again.
     */
    public void requestCameraPermission() {

        int hasCameraPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        int hasDatabasePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int hasWritePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {

            // The request goes through the activity, so the permission result is delivered to the
            // activity, not to this fragment.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA}, 2);
        } else if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        } else if (hasDatabasePermission != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        } else{
            openCamera();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.camera_button:
                // The sampler is created on every tap because compressImage needs it to pick the
                // sample size.
                imageSampler= new BitmapHelper(getContext());
                requestCameraPermission();
                break;

            case R.id.submit_status:

                // A photo is required unless the selected status code is S00001; with statusCode
                // still null the photo is required.
                if (encodedImage.equals("NA") && !"S00001".equals(statusCode)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.click_image), Toast.LENGTH_SHORT).show();
                }else if(remarksInput.getText().toString().trim().length() == 0){
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_remarks), Toast.LENGTH_SHORT).show();
                }else {
                    submitStatus();
                }
                break;
        }
    }

    /**
     * Compresses off the main thread in doInBackground, then previews and encodes the result on
     * the main thread in onPostExecute.
     */
    class ImageCompressTask extends AsyncTask<String, Void, String> {

        private boolean preview;

        public ImageCompressTask(boolean preview) {
            this.preview = preview;
        }

        /**
         * Reads the bounds only, works out a target size that fits 612 x 816 while keeping the
         * aspect ratio, decodes a sampled copy, scales it onto a bitmap of exactly that size,
         * rotates it by the EXIF orientation and writes a JPEG at quality 80 to a new path.
         */
        public String compressImage(String imagePath) {

            String filePath = getRealPath(imagePath);
            Bitmap scaledBitmap = null;

            BitmapFactory.Options options = new BitmapFactory.Options();

            // by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
            // you try the use the bitmap here, you will get null.
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;
            float maxHeight = 816.0f;
            float maxWidth = 612.0f;
            float imgRatio = 0.0f;
            float maxRatio = 0.0f;

            try {
                imgRatio = (float) actualWidth / actualHeight;
                maxRatio = maxWidth / maxHeight;

            } catch (Exception e) {
                Log.d("IMAGE_COMPRESS", ""+e);
            }

            //width and height values are set maintaining the aspect ratio of the image
            if (actualHeight > maxHeight || actualWidth > maxWidth) {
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

            //setting inSampleSize value allows to load a scaled down version of the original image
            options.inSampleSize = imageSampler.calculateInSampleSize(options, actualWidth, actualHeight);

            //inJustDecodeBounds set to false to load the actual bitmap
            options.inJustDecodeBounds = false;
            options.inDither = false;

            //this options allow android to claim the bitmap memory if it runs low on memory
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            try {
                //load the bitmap from its path
                bmp = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();

            }
            // A photo that cannot be decoded, or no memory for the bitmaps, yields an unused path:
            // the result handler then finds no file and keeps the previous photo.
            if (bmp == null) {
                return createSelfieFilePath();
            }
            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            if (scaledBitmap == null) {
                return createSelfieFilePath();
            }

            // After the second decode, outWidth and outHeight describe the sampled bitmap, so
            // these ratios scale it onto the target; for example, 1000 sampled pixels onto 612
            // gives 0.612.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            // Scaling about the centre while drawing the bitmap centred on that same point makes
            // it fill the target bitmap edge to edge.
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

            ExifInterface exif;
            try {
                exif = new ExifInterface(filePath);

                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                // These are the EXIF orientation codes for rotations of 90, 180 and 270 degrees;
                // any other value keeps the identity matrix, so the bitmap is copied unrotated.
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
                        scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                        matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileOutputStream out = null;
            String filename = createSelfieFilePath();
            try {
                out = new FileOutputStream(filename);

                //write the compressed bitmap at the destination specified by filename.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
            // The path is returned even when writing failed; showResult only previews it if the
            // file exists.
            return filename;
        }

        /**
         * Only the first path is compressed; any further paths are ignored.
         */
        protected String compressAll(String... paths) {
            String filePath = compressImage(paths[0]);
            return filePath;
        }

        //after finished execution this method is invoked where UI can be updated
        protected void showResult(String filepath) {
            super.onPostExecute(filepath);
            File imgFile = new File(filepath);
            // Slot 1 sets the preview as the image view background; the counters then rise, which
            // is what lets encodeImageToBase64 store the encoding on this same pass.
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), myBitmap);
                switch (imageSlot) {

                    case 1:
                        imageView.setBackgroundDrawable(bitmapDrawable);
                        imageSelected = true;
                        break;

                }

                imageSlot++;
                imageCount++;
            }

            // Runs whether or not the file exists; for a missing file the encoder catches
            // FileNotFoundException and changes nothing.
            encodeImageToBase64(imgFile.getAbsolutePath());

            System.out.println(imgFile.getAbsolutePath());
        }

        @Override
        protected String doInBackground(String... paths) {
            return compressAll(paths);
        }

        @Override
        protected void onPostExecute(String filepath) {
            showResult(filepath);
        }
    }
    //THIS METHOD WILL RETURN REAL PATH FROM THE URI
    private String getRealPath(String uri) {
        // When the resolver returns no cursor, the path part of the parsed URI is used; otherwise
        // the DATA column of the first row gives the path.
        Uri contentUri = Uri.parse(uri);
        Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(index);
        }
    }
    /**
     * Called from onActivityResult once the camera reports success; it passes the path of the file
     * that the camera wrote to.
     */
    private void startCompressTask(){

            try {

                // If imageFile is null, the NullPointerException is caught and no compression or
                // preview happens.
                String imagePath [] = {imageFile.getPath()};
                new ImageCompressTask(false).execute(imagePath);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }

    }

}
