/*
 * Runs the screen where a driver photographs a route point and reports it as served. onCreate
 * fills the point's details from the routePoint held by ApplicationController and fetches its
 * reference image. It then wires the camera and served buttons. A camera shot goes through
 * onActivityResult and CompressImageTask, which shrinks and rotates it into a new JPEG, shows it
 * and stores a Base64 copy. The served button posts that copy, with the latest coordinates from
 * onLocationUpdate, through Volley. Fields carry state between these asynchronous steps: the
 * static imageFile links openCamera to compression, and imageIndex picks both the preview slot and
 * the encoded field.
 */
package synergy.com.syn.driver.DRIVER;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import synergy.com.syn.driver.R;
import synergy.com.syn.driver.ACTIVITY.ApplicationController;
import synergy.com.syn.driver.DRIVER.model.RoutePoint;
import synergy.com.syn.driver.util.ApiUrls;
import synergy.com.syn.driver.util.BitmapHelper;
import synergy.com.syn.driver.util.FontUtils;
import synergy.com.syn.driver.util.FusedLocationHelper;
import synergy.com.syn.driver.util.LocationTracker;
import synergy.com.syn.driver.util.NetworkChecker;

/**
 * Implements View.OnClickListener for the served-point button and
 * FusedLocationHelper.LocationCallback so location fixes arrive in onLocationUpdate.
 */
public class Driver_Action_Activity extends AppCompatActivity implements View.OnClickListener, FusedLocationHelper.LocationCallback
{
    ImageView cameraButton, backButton;
    ImageView imageViewOne, imageViewTwo,
            imageViewThree, imageViewFour;
    ImageView refImageView;
    Typeface typeface;
    SharedPreferences preferences;
    String driCode;
    TextView routeNameView, locationView, tagNoView;
    RoutePoint routePoint;
    Button servedPointButton;
    String latitude, location;
    String longitude;
    /**
     * Both start at 1 and are raised together by showResult after each saved image. captureCount
     * gates the camera button, and imageIndex chooses the preview slot and, after the increment,
     * the encoded field.
     */
    int captureCount = 1, imageIndex = 1;
    ApplicationController appController;
    FusedLocationHelper locationTracker;
    NetworkChecker networkStatus;
    LocationTracker gpsTracker;
    /**
     * "NA" marks a slot with no image yet; onClick refuses to submit while encodedImage1 still
     * equals "NA".
     */
    String encodedImage1 = "NA", encodedImage2 = "NA",
            encodedImage3 = "NA", encodedImage4 = "NA";
    byte[] imageBytes;
    private BitmapHelper bitmapSampler;
    /**
     * Static, so the file made by createImageFile for the camera stays reachable when the result
     * comes back in onActivityResult.
     */
    static File imageFile, imageDir;
    static String timeStamp;
    private Uri outputUri;
    LocationManager locationManager;
    /**
     * gpsEnabled is refreshed in onActivityResult for request code 1; hasFirstImage turns true
     * once the first preview slot receives an image.
     */
    boolean gpsEnabled, hasFirstImage;

    /**
     * Get absolute image path for processing.
     */
    private String getRealPathFromUri(String contentUri)
    {
        // Parses the string as a Uri and asks the content resolver for it. With no cursor it falls
        // back to the Uri's own path; otherwise it reads the MediaStore DATA column of the first
        // row.
        String imagePath;
        Uri uri = Uri.parse(contentUri);
        Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
        // For a plain file path, the parsed Uri's path is the path string itself, so the fallback
        // returns it unchanged.
        if (cursor == null) {
            imagePath = uri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            imagePath = cursor.getString(index);
        }
        return imagePath;
    }

    /**
     * Create the file the camera writes
     * the captured image to.
     */
    private static File createImageFile(int type)
    {
        File image = null;
        // The directory is created on first use; a failed mkdirs is not reported, and the file is
        // still built inside it.
        imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Hello Camera");
        if (!imageDir.exists())
        {
            if (imageDir.mkdirs())
            {
                System.out.print("Success");
            }
        }
        // Second-level timestamps keep names unique unless two captures start within the same
        // second.
        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // Only type 1 produces a file and sets the static imageFile; any other type returns null
        // and leaves imageFile as it was.
        if (type == 1)
        {
            imageFile = new File(imageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            image = imageFile;
        }
        return image;
    }

    /**
     * Initialize the UI components.
     */
    private void initialize()
    {
        getSupportActionBar().hide();
        // The activity is passed both to the constructor and to setCallback, so its
        // onLocationUpdate receives the fixes.
        locationTracker = new FusedLocationHelper(getApplicationContext(), this);
        locationTracker.setCallback(this);
        appController = (ApplicationController) getApplication();
        // The route point must already be stored in the application object; populateRouteInfo and
        // both requests read it.
        routePoint = appController.getRoutePoint();
        FontUtils.applyTypeface(FontUtils.getRootViewGroup(findViewById(R.id.layout_main)), FontUtils.getMediumTypeface(getApplicationContext()));
        preferences = getSharedPreferences("LOGIN_DETAIL", MODE_PRIVATE);
        // Falls back to "0" when no driver code was saved; the same value is sent as both sUid and
        // sSupCode.
        driCode = preferences.getString("DRI_CODE", "0");
        typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");
        backButton = (ImageView) findViewById(R.id.back_buttom);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    /**
     * bind UI components.
     */
    private void bindViews()
    {
        routeNameView = (TextView) findViewById(R.id.route_name);
        locationView = (TextView) findViewById(R.id.location);
        tagNoView = (TextView) findViewById(R.id.tag_no);
        refImageView = (ImageView) findViewById(R.id.ref_image_view);
        servedPointButton = (Button) findViewById(R.id.served_point);
    }

    /**
     * populate route point info.
     */
    private void populateRouteInfo()
    {
        routeNameView.setText(routePoint.getRouteCode());
        locationView.setText(routePoint.getAddress());
        tagNoView.setText(routePoint.getRemarks());
        /*set fonts*/
        routeNameView.setTypeface(typeface);
        locationView.setTypeface(typeface);
        tagNoView.setTypeface(typeface);
        networkStatus = new NetworkChecker();
        // The reference image is fetched only when a network is available; otherwise the
        // no-internet dialog is shown and the view keeps its layout background.
        if (networkStatus.isNetworkAvailable(getApplicationContext()))
        {
            loadRefImage();
        }
        else
        {
            DialogHelper.showNoInternetDialog(Driver_Action_Activity.this);
        }
    }

    /**
     * Perform driver action.
     */
    private void submitAction()
    {
        // Sends only the first encoded image; the coordinate and location strings come from the
        // last onLocationUpdate, which onClick requires before calling here.
        Map<String, String> params = new HashMap<>();
        params.put("sUid", driCode);
        params.put("sPointCode", routePoint.getName());
        params.put("sSupCode", driCode);
        params.put("fLatitude", latitude);
        params.put("fLongitude", longitude);
        params.put("sLocation", location);
        params.put("sImage_1", encodedImage1);
        params.put("iBinStatus", "1");
        params.put("token", "Texting");
        String url = ApiUrls.pointDriverActionUrl;
        // The progress dialog stays up until a response or error arrives, and both listeners
        // dismiss it.
        LoadingDialog.showProgress(Driver_Action_Activity.this, "", false);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                try
                {
                    for (int i = 0; i < response.length(); i++)
                    {
                        // Every element of the response array is handled. An exact match on the
                        // success text shows the success dialog; any other message is shown
                        // verbatim in a toast.
                        String status = response.getJSONObject(i).getString("Msg");
                        if (status.equals("Action has been taken"))
                        {
                            DialogHelper.showSuccessDialog(Driver_Action_Activity.this, getResources().getString(R.string.point_status_update), "0");
                        }
                        else
                        {
                            Toast.makeText(Driver_Action_Activity.this, status, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                catch (JSONException e)
                {
                    LoadingDialog.dismissProgress();
                    e.printStackTrace();
                }
                // Runs after both the loop and the JSONException path, so the dialog is closed
                // even when parsing fails part way.
                LoadingDialog.dismissProgress();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.toString();
                LoadingDialog.dismissProgress();
                // An exact class check, so only TimeoutError itself gets the timeout message;
                // every other Volley error shows the network message.
                if (error.getClass().equals(TimeoutError.class))
                {
                    Toast.makeText(Driver_Action_Activity.this, getResources().getString(R.string.TIMEOUT), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(Driver_Action_Activity.this, getResources().getString(R.string.NETWORK), Toast.LENGTH_LONG).show();
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders()
            {
                HashMap<String, String> headers = new HashMap<>();
                // The API token saved in preferences travels as a header, defaulting to "0" when
                // absent.
                headers.put("token", preferences.getString(PrefKeys.API_TOKEN_KEY, "0"));
                return headers;
            }
        };

        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                2,
                1f));
        // Volley's DefaultRetryPolicy above waits 10000 ms per attempt, retries up to 2 more times
        // and keeps the timeout constant because the backoff multiplier is 1.
        ApplicationController.getInstance().addToRequestQueue(request, "");
    }

    /**
     * load reference image from network.
     */
    private void loadRefImage()
    {
        Map<String, String> params = new HashMap<>();
        // The reference image is looked up by the same point name that submitAction sends as
        // sPointCode.
        params.put("sPointCode", routePoint.getName());
        String url = ApiUrls.dustbinImageUrl;
        LoadingDialog.showProgress(Driver_Action_Activity.this, getResources().getString(R.string.please_wait), false);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                try
                {
                    for (int i = 0; i < response.length(); i++)
                    {
                        // Each element's sRefImage is decoded in turn, so with several elements
                        // the last one that decodes becomes the background.
                        String imageString = response.getJSONObject(i).getString("sRefImage");
                        try
                        {
                            // Bad Base64 or an undecodable image is swallowed by the inner catch,
                            // leaving the previous background in place and letting the loop go on.
                            byte[] decodedString = Base64.decode(imageString, Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            BitmapDrawable bp = new BitmapDrawable(getApplicationContext().getResources(), decodedByte);
                            refImageView.setBackgroundDrawable(bp);
                        }
                        catch (Exception e)
                        {/*do nothing.*/}
                    }
                }
                catch (JSONException e)
                {
                    LoadingDialog.dismissProgress();
                    e.printStackTrace();
                }
                // Closes the dialog on both the normal and the JSONException path.
                LoadingDialog.dismissProgress();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.toString();
                LoadingDialog.dismissProgress();
                if (error.getClass().equals(TimeoutError.class))
                {
                    Toast.makeText(Driver_Action_Activity.this, getResources().getString(R.string.TIMEOUT), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(Driver_Action_Activity.this, getResources().getString(R.string.NETWORK), Toast.LENGTH_LONG).show();
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders()
            {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", preferences.getString(PrefKeys.API_TOKEN_KEY, "0"));
                return headers;
            }
        };
        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                2,
                1f));

        ApplicationController.getInstance().addToRequestQueue(request, "");
    }

    /**
     * start camera for image capture.
     */
    private void openCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // getImageUri also sets the static imageFile, which compressCapturedImage later reads once
        // the camera returns.
        outputUri = getImageUri(1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // Request code 100 is the value onActivityResult checks before starting compression.
        startActivityForResult(intent, 100);
    }

    /**
     * compress image before uploading to server
     */
    private void compressCapturedImage()
    {
        // If imageFile is null, getPath throws NullPointerException, which is caught here, so no
        // task starts and no preview appears.
        try
        {
            // The task receives the path of the file createImageFile made for the camera.
            new CompressImageTask(false).execute(imageFile.getPath());
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationUpdate(double lat, double lon, String _location)
    {
        // Coordinates are kept as strings for the request body; latitude stays null until the
        // first fix, which onClick treats as GPS not ready.
        latitude = (lat + "");
        longitude = (lon + "");
        location = _location;
    }

    /**
     * Image compression async task
     */
    class CompressImageTask extends AsyncTask<String, Void, String>
    {
        /**
         * compressCapturedImage always constructs the task with false.
         */
        private boolean fromCamera;

        public CompressImageTask(boolean diffCheck)
        {
            this.fromCamera = diffCheck;
        }

        /**
         * Compress image.
         */
        public String compressImage(String path)
        {
            Bitmap scaledBitmap;
            String filePath;
            float maxHeight = 816.0f;
            float maxWidth = 612.0f;
            float imgRatio = 0, maxRatio = 0;
            int actualHeight = 0, actualWidth = 0;
            scaledBitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The task receives a plain file path, which getRealPathFromUri returns as is when the
            // resolver gives no cursor.
            filePath = getRealPathFromUri(path);
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this pass only fills outWidth and outHeight; bmp is
            // reassigned by the real decode below.
            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
            actualHeight = options.outHeight;
            actualWidth = options.outWidth;

            try
            {
                // Both ratios are width over height; 612/816 gives a maxRatio of exactly 0.75.
                imgRatio = (float) actualWidth / actualHeight;
                maxRatio = maxWidth / maxHeight;
            }
            catch (Exception exp)
            {
                Log.d("IMAGE_COMPRESS", "" + exp);
            }

            // Fit inside 612x816 while keeping the aspect ratio, bounded by height or by width.
            // Example: 4000x3000 gives imgRatio 1.33, above 0.75, so the scale is 612/4000 = 0.153
            // and the target becomes 612x459.
            if (actualHeight > maxHeight || actualWidth > maxWidth)
            {
                // Example: a 2000x4000 portrait has imgRatio 0.5 < 0.75, so the scale is 816/4000
                // = 0.204 and the target becomes 408x816. A 3000x4000 image matches 0.75 exactly
                // and takes the last branch, becoming 612x816.
                if (imgRatio < maxRatio)
                {
                    imgRatio = maxHeight / actualHeight;
                    actualWidth = (int) (imgRatio * actualWidth);
                    actualHeight = (int) maxHeight;
                }
                else if (imgRatio > maxRatio)
                {
                    imgRatio = maxWidth / actualWidth;
                    actualHeight = (int) (imgRatio * actualHeight);
                    actualWidth = (int) maxWidth;
                }
                else
                {
                    actualHeight = (int) maxHeight;
                    actualWidth = (int) maxWidth;
                }
            }

            // BitmapHelper picks a sample size from the target size, so the real decode loads a
            // reduced image rather than the full photo.
            options.inSampleSize = bitmapSampler.calculateInSampleSize(options, actualWidth, actualHeight);
            // Switching inJustDecodeBounds off makes the next decode return pixels and overwrite
            // outWidth and outHeight with the sampled size.
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            try
            {
                bmp = BitmapFactory.decodeFile(filePath, options);
            }
            catch (OutOfMemoryError exception)
            {
                exception.printStackTrace();
            }
            // A photo that cannot be decoded, or no memory for the bitmaps, yields an unused path:
            // showResult then finds no file and the camera can be opened again.
            if (bmp == null)
            {
                return getImagePath();
            }
            try
            {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            }
            catch (OutOfMemoryError exception)
            {
                exception.printStackTrace();
            }
            if (scaledBitmap == null)
            {
                return getImagePath();
            }
            // The ratios map the sampled bitmap onto the exact target. For example, a decode 2000
            // wide with a 612 target gives ratioX 612/2000 = 0.306.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            // The bitmap is drawn centred on the target's middle point, and the matrix scales it
            // about that point, so it ends up filling the target. The filter flag smooths the
            // result.
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
            try
            {
                ExifInterface exif = new ExifInterface(filePath);
                // Default 0 leaves the matrix as identity. EXIF orientations 6, 3 and 8 map to 90,
                // 180 and 270 degree turns.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == 6)
                {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                else if (orientation == 3)
                {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                else if (orientation == 8)
                {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                // The copy is rotated by the EXIF matrix, so a 90 or 270 degree turn swaps width
                // and height. If the EXIF read throws IOException, the unrotated bitmap is
                // written.
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // Each call makes a new timestamped path, so the compressed JPEG never overwrites the
            // camera's original.
            String currentImagePath = getImagePath();
            FileOutputStream out = null;
            try
            {
                out = new FileOutputStream(currentImagePath);
                // Saved at JPEG quality 80; encodeImage later recompresses the same image at 40
                // before Base64 encoding.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return currentImagePath;
        }

        @Override
        protected String doInBackground(String... path)
        {
            String compressedImagePath;
            // Runs off the main thread; only the first path argument is used.
            compressedImagePath = compressImage(path[0]);
            return compressedImagePath;
        }

        @Override
        protected void onPostExecute(String backgroundResult)
        {
            // Back on the main thread, so showResult can touch views.
            showResult(backgroundResult);
        }

        protected void showResult(String path)
        {
            super.onPostExecute(path);
            // If compression returned an unused path, no file exists, the counters stay put and
            // the camera button remains usable.
            File check = new File(path);
            if (check.exists())
            {
                Bitmap myBitmap = BitmapFactory.decodeFile(check.getAbsolutePath());
                BitmapDrawable bdrawable = new BitmapDrawable(getResources(), myBitmap);
                // Slots are filled in order of imageIndex; with captureCount capped by the camera
                // button, only slot 1 is reached in practice.
                switch (imageIndex)
                {
                    case 1:
                        imageViewOne.setBackgroundDrawable(bdrawable);
                        hasFirstImage = true;
                        break;
                    case 2:
                        imageViewTwo.setBackgroundDrawable(bdrawable);
                        break;
                    case 3:
                        imageViewThree.setBackgroundDrawable(bdrawable);
                        break;
                    case 4:
                        imageViewFour.setBackgroundDrawable(bdrawable);
                        break;
                }
                // Both counters rise only after a shown image. That is why encodeImage, running
                // afterwards, maps imageIndex 2 to encodedImage1, and why the camera button then
                // refuses further shots.
                imageIndex++;
                captureCount++;
            }
            /*encode the compressed image*/
            encodeImage(check.getAbsolutePath());
            System.out.println(check.getAbsolutePath());
        }
    }

    /**
     * encode image with Base 64
     *
     * @param imagePath image file path.
     */
    public void encodeImage(String imagePath)
    {
        try {
            // A missing file throws FileNotFoundException, which is caught below, so every encoded
            // field keeps its earlier value, "NA" at first.
            FileInputStream in = new FileInputStream(imagePath);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality 40 keeps the Base64 payload in the request body smaller than the saved file
            // at quality 80.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
            imageBytes = out.toByteArray();
            String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            // Offset by one because showResult has already incremented imageIndex; any value
            // outside 2 to 5 discards the encoding.
            switch (imageIndex) {
                case 2:
                    encodedImage1 = encodedImage;
                    break;
                case 3:
                    encodedImage2 = encodedImage;
                    break;
                case 4:
                    encodedImage3 = encodedImage;
                    break;
                case 5:
                    encodedImage4 = encodedImage;
                    break;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Uri getImageUri(int type)
    {
        Uri imageUri;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            imageUri = Uri.fromFile(createImageFile(type));
        } else {
            imageUri = FileProvider.getUriForFile(this,
                    "synergy.com.syn.driver.provider",
                    createImageFile(type));
        }
        return imageUri;
    }

    public String getImagePath() {
        // The directory is created when missing; the millisecond timestamp names a new file on
        // each call.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), "MySelfie/Image");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        String imagePath = mediaStorageDir.getAbsolutePath() + "/"
                + System.currentTimeMillis() + ".jpg";
        return imagePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 comes from openCamera; a cancelled or failed capture does nothing
        // and leaves the counters unchanged.
        if (requestCode == 100)
        {
            if (resultCode != RESULT_OK)
            {

            }
            else
            {
                try
                {
                    if (false)
                        throw new IOException();
                    else
                        compressCapturedImage();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if (requestCode == 1)
        {
            // For request code 1, the GPS provider is checked again. When it is on, the old
            // helper's updates are stopped and a fresh helper is registered; when it is off, the
            // GPS dialog is shown again.
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsEnabled)
            {
                locationTracker.removeLocationUpdates();
                locationTracker = new FusedLocationHelper(getApplicationContext(), this);
                locationTracker.setCallback(this);
            }
            else
            {
                DialogHelper.showGpsDialog(this);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each tap stops the previous LocationTracker's updates before creating a new one, so only
        // one is ever active.
        if (gpsTracker != null) gpsTracker.removeLocationUpdates();
        gpsTracker = new LocationTracker(getApplicationContext());
        networkStatus = new NetworkChecker();
        if (networkStatus.isNetworkAvailable(getApplicationContext()))
        {
            // Checks run in order, network then image then location, and only the first failing
            // one shows a message.
            if (encodedImage1.equals("NA"))
            {
                Toast.makeText(this, getResources().getString(R.string.click_image), Toast.LENGTH_SHORT).show();
            }
            else
            {
                // A null latitude means onLocationUpdate has not yet fired, so the GPS dialog is
                // shown instead of submitting.
                if (latitude == null)
                {
                    DialogHelper.showGpsDialog(this);
                }
                else
                {
                    /*Submit action.*/
                    submitAction();
                }
            }
        }
        else
        {
            DialogHelper.showNoInternetDialog(Driver_Action_Activity.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize and bindViews look up views. populateRouteInfo
        // needs both the route point from initialize and the bound text views.
        setContentView(R.layout.activity_driver__action_);
        initialize();
        bindViews();
        populateRouteInfo();
        servedPointButton.setOnClickListener(this);
        // Must be set before any CompressImageTask runs, because compressImage calls it for the
        // sample size.
        bitmapSampler = new BitmapHelper(getApplicationContext());
        cameraButton = (ImageView) findViewById(R.id.camera_button);
        imageViewOne = (ImageView) findViewById(R.id.image_view_one);
        imageViewTwo = (ImageView) findViewById(R.id.image_view_two);
        cameraButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int hasReadPhoneStorage = ContextCompat.checkSelfPermission(Driver_Action_Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                int hasWriteStoragePermission = ContextCompat.checkSelfPermission(Driver_Action_Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int hasCameraPermission = ContextCompat.checkSelfPermission(Driver_Action_Activity.this, Manifest.permission.CAMERA);
                // Each tap asks for at most one missing permission, in the order camera, write
                // storage, read storage; the camera opens only when all three are already granted.
                if (hasCameraPermission != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(Driver_Action_Activity.this, new String[]{Manifest.permission.CAMERA}, 2);
                }
                else
                {
                    if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(Driver_Action_Activity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    }
                    else
                    {
                        if (hasReadPhoneStorage != PackageManager.PERMISSION_GRANTED)
                        {
                            ActivityCompat.requestPermissions(Driver_Action_Activity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                        }
                        else
                        {
                            // captureCount starts at 1 and showResult raises it after a saved
                            // image, so one photo is accepted and later taps show the click_image
                            // message.
                            if (captureCount <= 1)
                            {
                                openCamera();
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.click_image), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the fused location updates begun in initialize, and those of the last
        // LocationTracker if onClick ever created one.
        locationTracker.removeLocationUpdates();
        if (gpsTracker != null) gpsTracker.removeLocationUpdates();
    }
}
