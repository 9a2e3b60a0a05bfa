/*
 * Shows the logged-in driver's customer requests in a list. Each time the fragment resumes with a
 * network connection, it posts the driver code to the server, turns the returned JSON array into
 * CustomerRequest objects, and shows either them or a no-data message. Tapping a row hands that
 * request to the application object and opens Customer_Response_Activity. The login preferences
 * loaded in initState supply the driver code and, at send time, the token header. The requests
 * list is shared between the response handler and the click listener.
 */
package synergy.com.syn.driver.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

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
import synergy.com.syn.driver.DRIVER.Customer_Response_Activity;
import synergy.com.syn.driver.DRIVER.adapter.CustomerRequestAdapter;
import synergy.com.syn.driver.DRIVER.model.CustomerRequest;
import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.ApiUrls;
import synergy.com.syn.driver.util.FontUtils;
import synergy.com.syn.driver.util.NetworkChecker;

public class CustomerRequestFragment extends Fragment {
    SharedPreferences typePrefs,loginPrefs;
    String driverCode,districtCode,token;
    View rootView;
    ListView requestList;
    ArrayList<CustomerRequest> requests;

    NetworkChecker checker;

    TextView noDataView;
    ApplicationController app;
    String tranId,contactNo,userName,userRemarks,address,requestTime,image;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_request, container, false);

        // initState must come first: it needs rootView for the fonts and sets app and loginPrefs,
        // which the click listener and request headers use later. Views are bound before
        // setupClickListener because it attaches to requestList.
        initState();
    	bindViews();
        setupClickListener();
        return rootView;
    }

    private void setupClickListener() {
        requestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes requests directly, because the adapter is built from that
                // same list, and entries with iTranId "0" were already left out of it.
                app.setCustomerRequest(requests.get(position));
                Intent responseIntent=new Intent(getActivity(), Customer_Response_Activity.class);
            startActivity(responseIntent);
            }
        });
    }



    private void initState() {
        FontUtils.applyTypeface(FontUtils.getRootViewGroup(rootView.findViewById( R.id.notificationMain)),
                FontUtils.getLightTypeface(getContext()));
        app=(ApplicationController)getActivity().getApplication();
        // driverCode and districtCode default to "0" and token to an empty string when the keys
        // are absent.
        loginPrefs=getActivity().getSharedPreferences("LOGIN_DETAIL",Context.MODE_PRIVATE);
        driverCode=loginPrefs.getString("DRI_CODE", "0");
        districtCode=loginPrefs.getString("DISTRICT_CODE", "0");
        token=loginPrefs.getString("TOKEN","");
        typePrefs=getActivity().getSharedPreferences("TYPE", Context.MODE_PRIVATE);
    }

    private void bindViews() {
        requestList=(ListView)rootView.findViewById(R.id.request_list);
        noDataView=(TextView)rootView.findViewById(R.id.no_data_found);
    }
    

    /**
     * Sends sDriverCode together with sFilter "A" as a JSON body and expects a JSON array back.
     * The progress dialog is shown before queueing; when the fragment is no longer added, the
     * listeners return before dismissProgress runs.
     */
    private void fetchRequests() {
        Map<String, String> params=new HashMap<String, String>();
        params.put("sDriverCode", driverCode);
        params.put("sFilter", "A");


        String url= ApiUrls.driverUrAlertUrl;

        LoadingDialog.showProgress(getActivity(), "", true);
        // 1 = POST
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(
                Request.Method.POST,url, new JSONObject(params),
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // The driver may have left the screen before the answer came.
                        if (!isAdded()) return;

                        try {


                            // A fresh list replaces the old one on each response, so a refresh
                            // never appends duplicates of earlier results.
                            requests = new ArrayList<>();

                            for(int i = 0; i < response.length(); i++){

                                // getString throws JSONException when a key is missing. That
                                // abandons the whole response, so the list view is not updated and
                                // the try-again toast is shown.
                                JSONObject obj = response.getJSONObject(i);

                                // These fields are overwritten on every pass and serve only to
                                // build the next CustomerRequest.
                                tranId = obj.getString("iTranId");
                                contactNo = obj.getString("sContactNo");
                                userName = obj.getString("sUserName");
                                userRemarks = obj.getString("sUserRemarks");
                                address = obj.getString("sAddress");
                                requestTime = obj.getString("dRequestTime");
                                image = obj.getString("sImage");

                                if (!tranId.equals("0"))
                                    requests.add(new CustomerRequest(tranId, contactNo, userName, userRemarks, address, requestTime, image));

                            }


                            // The no-data view shows when no entry was listed: an empty answer, or
                            // only entries whose iTranId is "0".
                            if (requests.isEmpty())
                            {
                                requestList.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);

                            }
                            else {
								noDataView.setVisibility(View.GONE);
								requestList.setVisibility(View.VISIBLE);

								// A new adapter is set on each successful load rather than the old
								// one being updated.
								CustomerRequestAdapter adapter=new CustomerRequestAdapter( getActivity(), R.layout.list_item_customer_request, requests );
								requestList.setAdapter( adapter );
							}

                            // The dialog is dismissed on success, on JSONException and in the
                            // error callback, so each path that ends the request on the screen closes it.
                            LoadingDialog.dismissProgress();

                        }catch(JSONException e){

                            LoadingDialog.dismissProgress();
                            Toast.makeText( getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG ).show();
                            e.printStackTrace();

                        }
                      
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                error.toString();


                LoadingDialog.dismissProgress();
                // This is an exact class match against TimeoutError. Any other error class, including a
                // subclass of TimeoutError, shows the NETWORK message.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText( getActivity(), getResources().getString(R.string.TIMEOUT), Toast.LENGTH_LONG ).show();
                else
                    Toast.makeText( getActivity(), getResources().getString(R.string.NETWORK), Toast.LENGTH_LONG ).show();



            }
        }){


            @Override
            public Map<String,String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token",loginPrefs.getString(PrefKeys.API_TOKEN_KEY,"0"));
                return headers;
            }
        };
        // A 10 s first timeout with up to two retries. With multiplier 1.0, Volley doubles the
        // timeout on each retry, so the attempts may wait 10 s, 20 s and 40 s.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));

        ApplicationController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    
    /**
     * Fetching in onResume reloads the list every time the fragment returns to the foreground, not
     * only on first creation. Without a connection, a dialog is shown and the old list stays.
     */
    @Override
    public void onResume() {
        super.onResume();
        checker=new NetworkChecker();
        if (checker.isNetworkAvailable(getContext()) ){
            fetchRequests();
        }
        else {
            DialogHelper.showNoInternetDialog(getActivity());
        }
    }
    
   

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval;
        // The home item is consumed here without further action; every other item goes to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                retval = true;
                break;
            default:
                retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

}
