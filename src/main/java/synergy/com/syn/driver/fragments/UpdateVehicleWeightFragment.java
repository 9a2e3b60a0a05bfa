/*
 * Collects a gross weight and remarks, checks that a weight was typed and that a network is up,
 * then posts both together with the driver's and vehicle's codes from the login preferences. The
 * request is a Volley POST with a JSON body, and its answer is read as a JSON array. A progress
 * dialog stays up from sending until the answer or the error arrives. The token header is read
 * from the same preferences, so the codes and the token must have been saved at login before this
 * tab is opened.
 */
package synergy.com.syn.driver.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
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
import synergy.com.syn.driver.util.FontUtils;
import synergy.com.syn.driver.util.NetworkChecker;

/**
 * First tab of UpdateVehicleActivity: posts a gross weight and remarks for the driver's vehicle.
 */
public class UpdateVehicleWeightFragment extends Fragment implements View.OnClickListener {

    View rootView;
    EditText weightInput, remarksInput;
    Button submitButton;
    SharedPreferences loginPrefs;
    String driverCode, vehicleCode;
    NetworkChecker networkChecker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_update_vehicle_weight, container, false);

        FontUtils.applyTypeface(FontUtils.getRootViewGroup(rootView.findViewById(R.id.layout_main)),
                FontUtils.getLightTypeface(getContext()));
        loginPrefs = getActivity().getSharedPreferences("LOGIN_DETAIL", Context.MODE_PRIVATE);
        // Both codes fall back to "0" when no login is saved. They are read once per view
        // creation, so a change of login shows only after the view is rebuilt.
        driverCode = loginPrefs.getString("DRI_CODE", "0");
        vehicleCode = loginPrefs.getString("VEHICLE_CODE", "0");

        weightInput = (EditText) rootView.findViewById(R.id.gross_weight);
        remarksInput = (EditText) rootView.findViewById(R.id.remarks);
        submitButton = (Button) rootView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Only whitespace counts as empty here; the remarks may be left blank.
        if (weightInput.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.weight_enter_gross), Toast.LENGTH_SHORT).show();
        } else {
            networkChecker = new NetworkChecker();
            if (networkChecker.isNetworkAvailable(getContext())) {
                submitWeight();
            } else {
                DialogHelper.showNoInternetDialog(getActivity());
            }
        }
    }

    private void submitWeight() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sUid", driverCode);
        // The district code is fixed here, unlike the codes taken from the login.
        params.put("sDistCode", "D00001");
        params.put("sVehicleCode", vehicleCode);
        // The weight is sent as the trimmed text, not as a number, so an input of " 1200 " reaches
        // the server as "1200".
        params.put("GrossWeight", weightInput.getText().toString().trim());
        params.put("sReMarks", remarksInput.getText().toString());

        String url = ApiUrls.postVehicleWeightUrl;
        LoadingDialog.showProgress(getActivity(), "", false);

        // 1 = POST
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.POST,
                url, new JSONObject(params), new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray responseJSONArray) {
                try {

                    // Every element is handled, so an answer with two elements could show two
                    // messages; an empty array shows nothing and only closes the progress dialog.
                    for (int i = 0; i < responseJSONArray.length(); i++) {

                        JSONObject jsonObject = responseJSONArray.getJSONObject(i);
                        String message = jsonObject.getString("Msg");

                        // Msg "1" means success; the dialog only closes, so the tabs stay open.
                        if (message.equals("1")) {
                            DialogHelper.showSuccessDialog(getActivity(), getResources().getString(R.string.weight_updated), "1");
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again) + " : " + message, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Placed after the try, so a malformed element or one without Msg still closes the
                // dialog.
                LoadingDialog.dismissProgress();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                LoadingDialog.dismissProgress();
                // Only an exact TimeoutError gets the timeout text; any other failure, such as no
                // connection or a server error, gets the network text.
                if (volleyError.getClass().equals(TimeoutError.class)) {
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
        // The first timeout is 10 s, with two retries; Volley grows each timeout by the 1.0
        // multiplier, so the attempts wait 10, 20 and 40 s, up to 70 s in all before the error
        // listener runs.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0F));

        ApplicationController.getInstance().addToRequestQueue(jsonObjReq, "");
    }
}
