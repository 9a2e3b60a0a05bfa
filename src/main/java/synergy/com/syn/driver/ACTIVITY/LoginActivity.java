/*
 * Driver login screen: it restores remembered credentials, reads the device IMEI and posts the
 * driver code, password, stored push token and IMEI to the login endpoint through the shared
 * Volley queue. On a reply whose driver code is not "0", it saves the driver, vehicle, route and
 * API token values into the "LOGIN_DETAIL" preferences, opens Driver_HomePageActivity and closes
 * itself. onClick validates input and stores the remember-me choice before login runs.
 * initPreferences must run before bindViews, because bindViews reads prefs.
 */
package synergy.com.syn.driver.ACTIVITY;

import app.common.DialogHelper;
import app.common.LoadingDialog;
import app.common.PrefKeys;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import synergy.com.syn.driver.DRIVER.Driver_HomePageActivity;
import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.ApiUrls;
import synergy.com.syn.driver.util.NetworkChecker;

public class LoginActivity extends AppCompatActivity implements
        View.OnClickListener {

    Button loginButton;
    TextView usernameField, passwordField;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Filled from the first element of the login response, then copied into prefs under the
     * matching keys.
     */
    String driverName,driverCode,contactNo,vehicleCode,routeCode,rfTagCode,vehicleName,routeName,deviceName,token;
    /**
     * Sent as sImeiNo; stays "0" while the phone-state permission is missing or reading the ID
     * throws.
     */
    String imei="0";
    NetworkChecker connectionChecker;
    CheckBox rememberMeBox;
    /**
     * Mirrors the checkbox; decides whether onClick keeps or removes the saved password.
     */
    boolean rememberMe;
    ApplicationController app;
    /**
     * Passed with the READ_PHONE_STATE permission request in getImei.
     */
    final int requestCode=1;

    /**
     * Remembered values are restored only when REM_STATUS is exactly "YES"; on a first launch the
     * default "" leaves the fields empty.
     */
    private void bindViews() {
        usernameField = (TextView) findViewById(R.id.username);
        passwordField = (TextView) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.login_button);
        rememberMeBox = (CheckBox) findViewById(R.id.remember_me);

        if(prefs.getString("REM_STATUS","").equals("YES")){
            usernameField.setText(prefs.getString("UID",""));
            passwordField.setText(prefs.getString("PWD",""));
            rememberMeBox.setChecked(true);
            // Set by hand because the change listener is registered in onCreate after bindViews,
            // so setChecked here does not reach it.
            rememberMe=true;
        }
    }

    /**
     * One editor is kept and reused by onClick and the login response, all writing to the private
     * "LOGIN_DETAIL" file.
     */
    private void initPreferences() {
        getSupportActionBar().hide();
        prefs = getSharedPreferences("LOGIN_DETAIL", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        app =(ApplicationController)getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initPreferences();
        bindViews();
        // Called only here, so when this call has to request the permission, imei keeps "0" for
        // this activity instance.
        getImei();
        loginButton.setOnClickListener(this);

        rememberMeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked)
                    rememberMe=true;
                else
                    rememberMe=false;
            }
        });
    }

    /**
     * Upper-cases the entered code, so "ab12" is sent as "AB12"; the password is sent as typed,
     * and sGSMId falls back to "0" when no token is stored.
     */
    private void login() {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("sDriverCode", usernameField.getText().toString().toUpperCase());
        jsonParams.put("sPassword", passwordField.getText().toString());
        jsonParams.put("sGSMId", prefs.getString(PrefKeys.TOKEN_KEY,"0"));
        jsonParams.put("sImeiNo", imei);

        Log.e("devlog","Driver Code : "+usernameField.getText().toString().toUpperCase()+"\n sGSMId : "+prefs.getString(PrefKeys.TOKEN_KEY,"0")+"\n sImeiNo : "+imei);

        String URL = ApiUrls.loginUrl;
        LoadingDialog.showProgress(LoginActivity.this, "", false);
        // Posts a JSON object body but parses the reply as a JSON array.
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.POST, URL, new JSONObject(jsonParams), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e("devlog","Response from driver login is : "+response.toString());
                try {

                    // Only the first element is read; an empty array throws JSONException, which
                    // the catch below handles by just closing the dialog.
                    JSONObject obj = response.getJSONObject(0);
                    driverCode = obj.getString("sDriverCode");
                    driverName = obj.getString("sDriverName");
                    contactNo = obj.getString("sContactNo");
                    vehicleCode = obj.getString("sVehicleCode");
                    vehicleName = obj.getString("sVehicleName");
                    routeCode = obj.getString("sRouteCode");
                    rfTagCode = obj.getString("sRfTagCode");
                    routeName = obj.getString("sRouteName");
                    deviceName = obj.getString("sDeviceName");
                    // getString throws on any missing key, so one absent field sends the whole
                    // reply to the catch and nothing is saved.
                    token = obj.getString("Token");


                    // A driver code of "0" is treated as rejected credentials.
                    if (!driverCode.equals("0")) {
                        prefsEditor.putString("DRI_NAME", driverName);
                        prefsEditor.putString("DRI_CODE", driverCode);
                        prefsEditor.putString("CONTACT_NO", contactNo);
                        prefsEditor.putString("VEHICLE_CODE", vehicleCode);
                        prefsEditor.putString("VEHICLE_NAME", vehicleName);
                        prefsEditor.putString("ROUTE_CODE", routeCode);
                        prefsEditor.putString("ROUTE_NAME", routeName);
                        prefsEditor.putString("RFTAG", rfTagCode);
                        prefsEditor.putString("DEVICE_NAME", deviceName);
                        prefsEditor.putString(PrefKeys.API_TOKEN_KEY, token);
                        // commit writes synchronously, so the values are stored before the home
                        // activity is started.
                        prefsEditor.commit();
                        LoadingDialog.dismissProgress();
                        Intent intent = new Intent(LoginActivity.this,Driver_HomePageActivity.class);
                        startActivity(intent);
                        // Removes the login screen from the back stack, so Back from the home page
                        // does not return here.
                        finish();
                    } else {
                        LoadingDialog.dismissProgress();
                        Toast.makeText(LoginActivity.this,
                                LoginActivity.this.getResources().getString(R.string.invalid_crenditial),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    LoadingDialog.dismissProgress();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                errorResponse.toString();
                LoadingDialog.dismissProgress();
                // The class must match exactly; every other failure, server errors included, shows
                // the NETWORK message.
                if (errorResponse.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.TIMEOUT), Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.NETWORK), Toast.LENGTH_LONG)
                            .show();
                }

            }
        });
        // DefaultRetryPolicy adds timeout × multiplier after each retry, so the three attempts
        // wait 10 s, 20 s and 40 s before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                2,
                1.0F));
        // The empty tag makes the request take the default TAG.
        ApplicationController.getInstance().addToRequestQueue(request, "");

    }

    /**
     * Without the permission it only starts the request and returns the current imei; any
     * exception while reading resets it to "0".
     */
    public String getImei() {


        try {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        requestCode);
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                imei = telephonyManager.getDeviceId();


            }

        } catch (Exception e) {
            imei = "0";
        }

        return imei;
    }



    /**
     * The username is checked before the password, and both checks use the untrimmed text. The
     * remember-me choice is saved before the network check, so it persists even when no connection
     * is available.
     */
    @Override
    public void onClick(View view) {
        if (usernameField.getText().toString().equals("")) {
            Toast.makeText(this,getResources().getString(R.string.enter_user_id), Toast.LENGTH_SHORT).show();
        } else if (passwordField.getText().toString().equals("")) {
            Toast.makeText(this,getResources().getString(R.string.enter_password), Toast.LENGTH_SHORT).show();
        } else {
            prefsEditor.putString("UID",usernameField.getText().toString().trim());
            if(rememberMe){
                prefsEditor.putString("PWD",passwordField.getText().toString().trim());
                prefsEditor.putString("REM_STATUS","YES");
                prefsEditor.commit();
            }else{
                // Clears any earlier saved password, so bindViews restores nothing on the next
                // launch.
                prefsEditor.remove("PWD");
                prefsEditor.putString("REM_STATUS","NO");
                prefsEditor.commit();
            }
            connectionChecker = new NetworkChecker();
            // Without a connection no request is made, and only the no-internet dialog is shown.
            if (connectionChecker.isNetworkAvailable(getApplicationContext())) {
                login();
            } else {
                DialogHelper.showNoInternetDialog(this);
            }

        }
    }

}
