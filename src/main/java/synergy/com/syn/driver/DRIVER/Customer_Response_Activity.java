/*
 * Shows one customer request taken from the application object and lets the driver answer it with
 * a photo, an amount and remarks. onCreate wires the views; the camera button goes through
 * checkPermissions and openCamera, and a successful capture (request 100) starts ImageCompressTask
 * on the file named in the static imageFile. The task scales and rotates the photo in the
 * background, writes it to a new JPEG, then on the main thread shows it and Base64-encodes it into
 * imageBase64. The served button's onClick checks network, photo, amount and remarks, then
 * submitResponse posts them with a token header and reports the server's Msg.
 */
package synergy.com.syn.driver.DRIVER;

import android.Manifest;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import app.common.DialogHelper;
import app.common.LoadingDialog;
import app.common.PrefKeys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import synergy.com.syn.driver.ACTIVITY.ApplicationController;
import synergy.com.syn.driver.DRIVER.model.CustomerRequest;
import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.ApiUrls;
import synergy.com.syn.driver.util.BitmapHelper;
import synergy.com.syn.driver.util.FontUtils;
import synergy.com.syn.driver.util.FusedLocationHelper;
import synergy.com.syn.driver.util.LocationTracker;
import synergy.com.syn.driver.util.NetworkChecker;

public class Customer_Response_Activity extends AppCompatActivity implements View.OnClickListener, FusedLocationHelper.LocationCallback {

    /**
     * Comes from the ApplicationController in initialize and is read by populateViews and
     * submitResponse.
     */
    CustomerRequest customerRecord;
    TextView userNameView;
    TextView addressView;
    TextView remarksView;
    ImageView referenceImageView;
    Button servedButton;
    EditText remarksInput;
    EditText amountInput;
    ImageView imageViewOne;
    ImageView imageViewTwo;
    boolean hasImage;
    String latitude, longitude, locationName;
    ApplicationController appController;
    LocationManager locationManager;
    FusedLocationHelper locationFinder;
    byte[] imageBytes;
    /**
     * "NA" means no photo has been encoded yet; onClick refuses to submit while it still holds
     * "NA", and only encodeImage replaces it.
     */
    String imageBase64="NA";
    Typeface robotoFont;
    ImageView backButton;
    SharedPreferences loginPrefs;
    NetworkChecker networkChecker;
    LocationTracker gpsTracker;
    boolean gpsEnabled;
    /**
     * Starts at 1 and grows by one each time showCompressedImage finds and displays a compressed
     * file.
     */
    int imageCount=1;
    private BitmapHelper bitmapSampler;
    /**
     * The output Uri handed to the camera app; the camera writes the photo to the file behind it.
     */
    private Uri photoUri;
    String driCode;
    ImageView cameraButton;

    /**
     * Set by createImageFile when openCamera runs and read back by startImageCompression after the
     * camera returns; being static, the values are shared by every instance of this activity.
     */
    static File imageFile, imageDirectory;
    static String imageTimestamp;


    /**
     * Must run after setContentView, since it looks up layout_main and the back button. It also
     * registers this activity as the location callback and reads the driver code from the
     * LOGIN_DETAIL preferences, falling back to "0".
     */
    private void initialize() {

        getSupportActionBar().hide();
        locationFinder = new FusedLocationHelper(getApplicationContext(), this);
        locationFinder.setCallback(this);
        appController = (ApplicationController) getApplication();
        customerRecord = appController.getCustomerRequest();

        FontUtils.applyTypeface(FontUtils.getRootViewGroup(findViewById(R.id.layout_main)), FontUtils.getMediumTypeface(getApplicationContext()));
        // The same preferences later supply the API token in the request headers of
        // submitResponse.
        loginPrefs  = this.getSharedPreferences("LOGIN_DETAIL", MODE_PRIVATE);
        driCode = loginPrefs.getString("DRI_CODE", "0");

        robotoFont = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");

        backButton = (ImageView)findViewById(R.id.back_buttom);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void bindViews() {
        userNameView = (TextView)findViewById(R.id.user_name);
        addressView = (TextView)findViewById(R.id.address);
        remarksView = (TextView)findViewById(R.id.remarks);
        remarksInput = (EditText)findViewById(R.id.dri_remarks);
        amountInput = (EditText)findViewById(R.id.amount);
        referenceImageView = (ImageView)findViewById(R.id.ref_image_view);
        servedButton = (Button)findViewById(R.id.served_point);
    }


    /**
     * Needs both customerRecord and robotoFont, so it runs after initialize and bindViews. An
     * image value of "NA" shows a placeholder. Any exception, such as a null image or text that is
     * not valid Base64, is swallowed, and the text fields set above stay as they are.
     */
    private void populateViews() {
        userNameView.setText(customerRecord.getName());
        addressView.setText(customerRecord.getAddress());
        remarksView.setText(customerRecord.getRemarks());
        userNameView.setTypeface(robotoFont);
        addressView.setTypeface(robotoFont);
        remarksView.setTypeface(robotoFont);
        try {
            if (customerRecord.getImage().equals("NA")) {
                referenceImageView.setBackgroundResource(R.drawable.ic_image_not_found);
            }
            else {
                // reference image arrives as Base64 text
                byte[] decodedString = Base64.decode(customerRecord.getImage(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getApplicationContext().getResources(),decodedByte);
                referenceImageView.setBackgroundDrawable(bitmapDrawable);
            }
        }catch (Exception e){}
    }

    /**
     * If the content query returns no cursor, the Uri's own path is used, so a plain path such as
     * /dir/IMG_x.jpg comes back unchanged. With a cursor, the DATA column of the first row gives
     * the file path.
     */
    private String resolvePath(String path_json) {
        Uri content_uri = Uri.parse(path_json);
        Cursor cursor = getApplicationContext().getContentResolver().query(content_uri, null, null, null, null);
        String filePath;
        if (cursor == null) {
            filePath = content_uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            filePath = cursor.getString(idx);


        }
        return filePath;
    }

    /**
     * Ensures the directory exists under the public Pictures folder and builds a name from the
     * pattern yyyyMMdd_HHmmss. Only type 1 yields a file; any other type returns null. It also
     * overwrites the static imageFile, imageDirectory and imageTimestamp.
     */
    private static File createImageFile(int type) {

        imageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Hello Camera");
        if (!imageDirectory.exists()) {
            if (imageDirectory.mkdirs()) {
                System.out.print("Success");
            }
        }


        // Create an image file name
        imageTimestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        if (type == 1) {

            imageFile = new File(imageDirectory.getPath() + File.separator + "IMG_" + imageTimestamp + ".jpg");
            return imageFile;


        }

        return null;
    }


    /**
     * Request code 2 is for the camera and 3 for either storage permission. Once the user answers
     * a prompt, another tap on the camera button runs this check again and moves on to the next
     * missing permission or opens the camera.
     */
    private void checkPermissions(){
        int permissionCheck_CAMERA = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionCheck_READ_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCheck_WRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // One permission is requested per tap, in the order camera, write, then read. The camera
        // opens from here only when all three are already granted.
        if (permissionCheck_CAMERA != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            if (permissionCheck_WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            } else if (permissionCheck_READ_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
            } else {
                openCamera();
            }
        }
    }

    /**
     * Builds the JSON body. The remarks are URL-encoded as UTF-8 before they go into the JSON,
     * while the amount is sent as typed. The loading dialog shown here is dismissed by both the
     * response and the error listener.
     */
    private void submitResponse() throws UnsupportedEncodingException {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("iTranId", customerRecord.getTransactionId());
        parameters.put("sDriverRemarks", URLEncoder.encode(remarksInput.getText().toString(),"UTF-8"));
        parameters.put("sImage_2", imageBase64);
        parameters.put("fAmout", amountInput.getText().toString());
        String URL = ApiUrls.driverUpdateUrCmdsUrl ;
        LoadingDialog.showProgress(this,"",false);
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.POST,
                URL, new JSONObject(parameters),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Each element's Msg is read. "1" shows the resolved dialog with the
                            // code "2"; any other value is shown as a toast.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = response.getJSONObject(i);
                                String msg = obj.getString("Msg");

                                if(msg.equals("1")){
                                    DialogHelper.showSuccessDialog(Customer_Response_Activity.this, getResources().getString(R.string.customer_request_resolved), "2");
                                }
                                else{ Toast.makeText(Customer_Response_Activity.this, msg, Toast.LENGTH_SHORT).show(); }
                            }
                        } catch (JSONException e) {
                            // Dismissed here on a parse failure and again after the loop, so the
                            // dialog closes whether or not parsing succeeds.
                            LoadingDialog.dismissProgress();
                            e.printStackTrace();
                        }
                        LoadingDialog.dismissProgress();
                    }
                }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {

                String string = error.toString();

                LoadingDialog.dismissProgress();
                // Only an exact TimeoutError gets the timeout message; every other Volley error
                // shows the network message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Customer_Response_Activity.this, getResources().getString(R.string.TIMEOUT), Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(Customer_Response_Activity.this, getResources().getString(R.string.NETWORK), Toast.LENGTH_LONG).show();

            }

        }){
            /** Passing some request headers* */
            @Override
            public Map getHeaders() {
                // The token is read fresh on each send, including retries, with "0" when none is
                // stored.
                HashMap headers = new HashMap();
                headers.put("token", loginPrefs.getString(PrefKeys.API_TOKEN_KEY, "0"));
                return headers;
            }
        };

        int socketTimeout =10000;//10 seconds
        // Volley's DefaultRetryPolicy takes the timeout, the number of retries and a backoff
        // multiplier. Each retry adds timeout × multiplier to the current timeout, so with a
        // multiplier of 1 the attempts wait 10 s, 20 s and then 40 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,2, 1);
        jsonObjReq.setRetryPolicy(policy );
        // Queued with an empty tag through the application singleton.
        ApplicationController.getInstance().addToRequestQueue(jsonObjReq, "");


    }

    /**
     * getOutputUri(1) creates the target file name and sets the static imageFile. The camera
     * writes into that file, and result code 100 brings control back to onActivityResult.
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoUri = getOutputUri(1);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        startActivityForResult(takePictureIntent, 100);
    }

    /**
     * Compresses the file the camera was told to write, so it depends on openCamera having set
     * imageFile in this process.
     */
    private void startImageCompression(){
        try {
            // If imageFile is null, the NullPointerException is caught and imageBase64 keeps its
            // previous value.
            new ImageCompressTask(false).execute(imageFile.getPath());
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationUpdate(double latitude, double longitude, String locationName) {

        // Stored as strings built by concatenation, for example 12.5 becomes "12.5".
        this.latitude = "" + latitude;
        this.longitude = "" + longitude;
        this.locationName = locationName;

    }

    /**
     * Re-reads the compressed file, re-encodes it as JPEG at quality 40 and stores Base64 text
     * with DEFAULT flags, which inserts line breaks. A missing file ends in the caught
     * FileNotFoundException, and imageBase64 keeps its old value.
     */
    public void encodeImage(String path)
    {
        try {
            FileInputStream in = new FileInputStream(path);
            Bitmap bm = BitmapFactory.decodeStream(in);
            in.close();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            bm.compress(Bitmap.CompressFormat.JPEG, 40, baos); //bm is the bitmap object
            imageBytes = baos.toByteArray();
            imageBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Uri getOutputUri(int type) {
        return Build.VERSION.SDK_INT <= 23 ? Uri.fromFile(createImageFile(type)) :
                FileProvider.getUriForFile(this,
                        "synergy.com.syn.driver.provider",
                        createImageFile(type));
    }

    /**
     * Builds a fresh path named by the current milliseconds under Pictures/MySelfie/Image,
     * creating the folders if needed.
     */
    public String newImagePath() {
        File imageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), "MySelfie/Image");
        if (!imageDirectory.exists())
            imageDirectory.mkdirs();

        String imagePath = imageDirectory.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";

        return imagePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture (any result other than RESULT_OK) leaves the previous image and
        // imageBase64 untouched.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                startImageCompression();
            }
        }
        else if(requestCode==1){
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsEnabled) {
                locationFinder.removeLocationUpdates();
                locationFinder = new FusedLocationHelper(this.getApplicationContext(), this);
                locationFinder.setCallback(this);
            }
            else {
                DialogHelper.showGpsDialog(this);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Each tap stops the previous tracker's updates before creating a new one, so taps do not
        // pile up active trackers.
        if (gpsTracker != null) gpsTracker.removeLocationUpdates();
        gpsTracker = new LocationTracker(this.getApplicationContext());
        networkChecker = new NetworkChecker();
        // The checks run in order: network, then photo, then amount, then remarks. Only the first
        // failing check shows its message, and submission happens only when all of them pass.
        if (networkChecker.isNetworkAvailable(this.getApplicationContext())) {
            if(imageBase64.equals("NA")){
                Toast.makeText(this, R.string.click_image, Toast.LENGTH_SHORT).show();

            }

            else {
                if(amountInput.getText().toString().trim().length() == 0){
                    Toast.makeText(this, getResources().getString(R.string.enter_amount), Toast.LENGTH_SHORT).show();
                }
                else {
                    if(remarksInput.getText().toString().trim().length() == 0){
                        Toast.makeText(this, getResources().getString(R.string.enter_remarks), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        try {
                            submitResponse();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            DialogHelper.showNoInternetDialog(this);
        }
    }

    /**
     * doInBackground forwards to compressInBackground and compressImage on a worker thread.
     * onPostExecute forwards to showCompressedImage on the main thread, which touches the views
     * and imageBase64.
     */
    class ImageCompressTask extends AsyncTask<String, Void, String> {

        private boolean saveOriginal;

        public ImageCompressTask(boolean saveOriginal) {
            this.saveOriginal = saveOriginal;
        }

        /**
         * First decodes only the bounds, then fits the size within 612 wide by 816 high while
         * keeping the aspect ratio. For example, 4000×3000 has a ratio of 1.33, above 0.75, so the
         * scale is 612/4000 = 0.153 and the result is 612×459. A 1000×4000 image has a ratio of
         * 0.25, so the scale is 816/4000 = 0.204 and the result is 204×816. A 3000×4000 image
         * matches 0.75 exactly and becomes 612×816.
         */
        public String compressImage(String imageUri) {

            String filePath = resolvePath(imageUri);
            Bitmap scaledBitmap = null;
            float maxHeight = 816.0f;
            float maxWidth = 612.0f;
            float imgRatio = 0, maxRatio = 0 ;

            int actualHeight=0, actualWidth =0;

            BitmapFactory.Options options = new BitmapFactory.Options();

            //by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
            //you try the use the bitmap here, you will get null.
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

            actualHeight = options.outHeight;
            actualWidth = options.outWidth;
            try {
                imgRatio = (float) actualWidth / actualHeight;
                maxRatio = maxWidth / maxHeight;
            } catch (Exception e) {
                Log.d("IMAGE_COMPRESS", "" + e);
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
            options.inSampleSize = bitmapSampler.calculateInSampleSize(options, actualWidth, actualHeight);

            //inJustDecodeBounds set to false to load the actual bitmap
            options.inJustDecodeBounds = false;

            //this options allow android to claim the bitmap memory if it runs low on memory
            options.inDither = false;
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
            // showCompressedImage then finds no file and imageBase64 keeps its previous value.
            if (bmp == null) {
                return newImagePath();
            }

            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            if (scaledBitmap == null) {
                return newImagePath();
            }

            // The ratios map the sampled bitmap onto the target size. For example, a decode of
            // 1000×750 into 612×459 gives 0.612 on both axes. Scaling is done about the canvas
            // centre.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            // Drawing at the centre minus half the bitmap size centres the image under the same
            // pivot the matrix scales about, so the scaled image fills the canvas. The half sizes
            // use integer division.
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));


            //check the rotation of the image and display it properly
            ExifInterface exif;
            // EXIF is read from the source file, since the scaled bitmap carries none. Orientation
            // 6, 3 and 8 rotate by 90, 180 and 270 degrees; any other value, including a missing
            // tag (default 0), keeps the identity matrix. If reading fails with an IOException,
            // the unrotated bitmap is kept.
            try {
                exif = new ExifInterface(filePath);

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
                // A 90-degree turn swaps the sides, so 612×459 becomes 459×612.
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                        scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                        true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileOutputStream out = null;
            // The result is written to a fresh path as JPEG quality 80, and encodeImage later
            // re-encodes it at 40. After an IOException the path is still returned.
            String filename = newImagePath();
            try {
                out = new FileOutputStream(filename);

                //write the compressed bitmap at the destination specified by filename.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return filename;

        }

        protected String compressInBackground(String... parameters) {
            return compressImage(parameters[0]);
        }


        /**
         * The file is shown and counted only if it exists, but encodeImage runs either way; for a
         * missing file its caught exception leaves imageBase64 unchanged.
         */
        protected void showCompressedImage(String result) {
            super.onPostExecute(result);
            File imageFile = new File(result);

            if (imageFile.exists()) {
                Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                BitmapDrawable imageBitmapDrawable = new BitmapDrawable(getResources(), imageBitmap);
                imageViewOne.setBackgroundDrawable(imageBitmapDrawable);
                hasImage = true;
                imageCount++;
            }
            encodeImage(imageFile.getAbsolutePath());
            System.out.println(imageFile.getAbsolutePath());
        }

        @Override
        protected String doInBackground(String... parameters) {
            return compressInBackground(parameters);
        }

        @Override
        protected void onPostExecute(String result) {
            showCompressedImage(result);
        }
    }

    /**
     * setContentView must come before initialize, bindViews and populateViews, which look up
     * views. bitmapSampler is created before the camera button is wired, so it already exists when
     * any compression task starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_response);
        initialize();
        bindViews();
        populateViews();
        servedButton.setOnClickListener(this);
        bitmapSampler = new BitmapHelper(getApplicationContext());
        cameraButton = (ImageView)findViewById(R.id.camera_button);
        imageViewOne = (ImageView)findViewById(R.id.image_view_one);
        imageViewTwo = (ImageView)findViewById(R.id.image_view_two);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermissions();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stops location updates from the fused helper and, if one was created by a tap, from the
     * tracker.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationFinder.removeLocationUpdates();
        if (gpsTracker != null) gpsTracker.removeLocationUpdates();
    }
}
