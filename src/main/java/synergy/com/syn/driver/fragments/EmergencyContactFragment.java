/*
 * Shows the emergency contacts for the driver's district and lets the driver phone one of them
 * after a confirmation. onCreateView inflates the layout, reads the login preferences and binds
 * the list. Then, only when the network checker reports a connection, it posts the district code
 * to the contacts endpoint through the app-wide Volley queue. The response handler turns each JSON
 * object into an EmergencyContact, keeps the list in the contacts field and installs an adapter
 * that reports row taps back through onCallClick. onCallClick reads that same field, so a call can
 * only be started once the list has loaded.
 */
package synergy.com.syn.driver.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import app.common.LoadingDialog;
import app.common.PrefKeys;
import synergy.com.syn.driver.ACTIVITY.ApplicationController;
import synergy.com.syn.driver.DRIVER.adapter.EmergencyContactAdapter;
import synergy.com.syn.driver.DRIVER.model.EmergencyContact;
import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.ApiUrls;
import synergy.com.syn.driver.util.FontUtils;
import synergy.com.syn.driver.util.NetworkChecker;

/**
 * Registered with the adapter as its call listener, so row taps arrive in onCallClick together
 * with the row position.
 */
public class EmergencyContactFragment extends Fragment implements EmergencyContactAdapter.OnContactCallListener {

    ListView contactList;
    View rootView;
    String districtCode, driCode, token;
    String phoneNumber;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult switches on the same
     * value.
     */
    final int REQUEST_CALL_PERMISSION = 25;
    /**
     * Replaced with a new list on each successful response; onCallClick indexes into it, so
     * positions refer to the list the current adapter was built from.
     */
    ArrayList<EmergencyContact> contacts;
    SharedPreferences loginPrefs, typePrefs;
    NetworkChecker networkChecker;
    ApplicationController app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_emergency_contact, container, false);
        // initPreferences looks up a view inside rootView for the fonts, so it must follow the
        // inflate; the fetch below needs the districtCode and loginPrefs it sets.
        initPreferences();
        bindViews();

        networkChecker = new NetworkChecker();
        // Without a connection no request is made and the list stays empty; nothing on this screen
        // retries later.
        if (networkChecker.isNetworkAvailable(getContext())) {
            fetchEmergencyContacts();
        } else {
            DialogHelper.showNoInternetDialog(getActivity());
        }

        return rootView;
    }

    private void initPreferences() {
        // used for applying fonts through fontUtil class
        FontUtils.applyTypeface(FontUtils.getRootViewGroup(rootView.findViewById(R.id.notificationMain)), FontUtils.getLightTypeface(getContext()));
        app = (ApplicationController) getActivity().getApplication();

        loginPrefs = getActivity().getSharedPreferences("LOGIN_DETAIL", Context.MODE_PRIVATE);
        driCode = loginPrefs.getString("DRI_CODE", "0");
        // Without a stored district the built-in one is asked for.
        districtCode = loginPrefs.getString("DISTRICT_CODE", "D00001");
        token = loginPrefs.getString("TOKEN", "");
        typePrefs = getActivity().getSharedPreferences("TYPE", Context.MODE_PRIVATE);
    }

    private void fetchEmergencyContacts() {
        // The single parameter becomes the JSON request body, for example {"sDistCode":"D00001"}
        // when no district was stored.
        Map<String, String> params = new HashMap<>();
        params.put("sDistCode", districtCode);

        String Url = ApiUrls.emergencyContactsUrl;

        // Every path through both response handlers below dismisses this progress dialog while
        // the screen is shown.
        LoadingDialog.showProgress(getActivity(), "", true);
        // Volley expects a JSON array in reply even though the body sent is a JSON object; a reply
        // that does not parse as an array arrives at the error listener as a parse error and shows
        // the network message.
        final JsonArrayRequest jsonObjReq = new JsonArrayRequest(
                Request.Method.POST,
                Url,
                new JSONObject(params),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The driver may have left the screen before the answer came.
                        if (!isAdded()) return;
                        try {
                            // A fresh list on each response, so a reload never appends to an
                            // earlier result.
                            contacts = new ArrayList<>();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject item = response.getJSONObject(i);
                                // getString throws if any of these keys is missing. In that case
                                // no adapter is set, so even the entries parsed before the failure
                                // are not shown, and the driver is asked to try again.
                                String name = item.getString("sPersonName");
                                String phone = item.getString("sContactNo");
                                String desig = item.getString("sDesignation");
                                contacts.add(new EmergencyContact(name, phone, desig));
                            }

                            // The adapter gets the same list object that onCallClick later
                            // indexes, so adapter positions and list indexes line up.
                            EmergencyContactAdapter adapter = new EmergencyContactAdapter(getActivity(), R.layout.list_item_emergency_contact, contacts);
                            // EmergencyContactFragment.this is needed because a plain this here
                            // would be the anonymous response listener.
                            adapter.setCallListener(EmergencyContactFragment.this);
                            contactList.setAdapter(adapter);
                            LoadingDialog.dismissProgress();

                        } catch (JSONException e) {
                            LoadingDialog.dismissProgress();
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same guard as the success path, because getActivity and getResources
                        // below need an attached fragment.
                        if (!isAdded()) return;
                        error.toString();
                        LoadingDialog.dismissProgress();
                        // Comparing classes with equals matches only TimeoutError itself, not its subclasses.
                        // Every other error shows the network message.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.TIMEOUT),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.NETWORK),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ) {
            // Volley calls this when the request is sent, so the token is read from preferences at
            // that moment, not when the request object is built; a missing key sends "0".
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();

                headers.put("token", loginPrefs.getString(PrefKeys.API_TOKEN_KEY, "0"));
                return headers;
            }
        };

        // A 10 s initial timeout with 2 retries means up to three attempts; with a backoff
        // multiplier of 1, Volley's default policy doubles the timeout on each retry, giving 10 s,
        // 20 s and 40 s.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 2, 1f));
        // Queued on the application's shared Volley queue with an empty tag.
        ApplicationController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    private void bindViews() {
        contactList = (ListView) rootView.findViewById(R.id.request_list);
    }

    @Override
    public void onCallClick(int position, EmergencyContact contact) {
        // The row is taken by position from contacts, the list the current adapter was built from.
        EmergencyContact contact1 = contacts.get(position);
        // Kept in a field because the dialog's click handler runs later and dials this number; a
        // second tap before answering the dialog overwrites it.
        phoneNumber = contact1.getContactNo();

        // The message joins are_you, the person's name and want_to_call with single spaces between
        // them.
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getResources().getString(R.string.are_you) + " " + contact1.getPersonName() + " " + getResources().getString(R.string.want_to_call))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        // When CALL_PHONE is not granted, only the permission prompt is shown and
                        // no call is placed on this tap; after granting, the driver taps the row
                        // and confirms again.
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // Coarse location is requested together with CALL_PHONE under the same
                            // request code.
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{
                                            android.Manifest.permission.CALL_PHONE, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                    },
                                    REQUEST_CALL_PERMISSION);
                        } else {
                            // ACTION_CALL starts the call directly rather than opening the dialer,
                            // so the dialog above is the only confirmation step.
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                            startActivity(callIntent);
                        }

                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL_PERMISSION:
                if (requestCode == REQUEST_CALL_PERMISSION &&
                        grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item is reported as handled here, so super never sees it, and nothing else
            // happens for it on this screen.
            case android.R.id.home:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
