/*
 * Shows the driver's route points for the route stored at login, with served, pending and total
 * counts and a search box. On each resume, loadData checks the network and then queues two
 * independent POST requests, one for the day's counts and one for the point list, whose answers
 * may come back in either order. The point-list response builds RoutePoint objects into
 * routePoints and a RoutePointAdapter, which the search box filters. Tapping a row stores the
 * matching RoutePoint on the application object before opening Driver_Action_Activity.
 */
package synergy.com.syn.driver.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.DialogHelper;
import app.common.LoadingDialog;
import app.common.PrefKeys;
import synergy.com.syn.driver.ACTIVITY.ApplicationController;
import synergy.com.syn.driver.DRIVER.Driver_Action_Activity;
import synergy.com.syn.driver.DRIVER.adapter.RoutePointAdapter;
import synergy.com.syn.driver.DRIVER.model.RoutePoint;
import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.ApiUrls;
import synergy.com.syn.driver.util.FontUtils;
import synergy.com.syn.driver.util.NetworkChecker;

public class DriverRouteFragment extends Fragment {
    View rootView;
    SharedPreferences prefs;
    String driverCode,routeCode,routeName,pointRouteCode,subPointCode,latitude,longitude,location,rfTagId,refImage;
    ListView pointList;
    TextView servedView,pendingView,totalView,noDataView;
    RoutePointAdapter routeAdapter;
    EditText searchField;
    ApplicationController app;
    ArrayList<RoutePoint> routePoints;
    NetworkChecker checker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         rootView = inflater.inflate(R.layout.fragment_driver_main, container, false);

        // Order matters here: initState sets the fonts that depend on rootView, along with app and
        // prefs. bindViews then sets the widgets that setupSearch and setClickListener attach
        // their listeners to.
        initState();
        bindViews();
        setupSearch();
        setClickListener();

        return rootView;
    }

    private void setupSearch() {
        // Text filtering is enabled on the list, but the search box drives filtering itself
        // through routeAdapter.filter.
        pointList.setTextFilterEnabled(true);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    // Clearing the field shows a hint and brings back the full list.
                    if (searchField.getText().toString().equals(""))

                    {
                        Toast.makeText(getActivity(), getResources().getString(R.string.search_by_location_tag_id), Toast.LENGTH_SHORT).show();
                        if (routeAdapter != null)
                            routeAdapter.filter("");
                    }
                    else {
                        // Search text is lower-cased in the device locale before filtering. An
                        // exception is swallowed and the text is simply not applied, for example
                        // when typing starts before the first list has loaded and routeAdapter is
                        // still null.
                        try {
                            String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                            routeAdapter.filter(text);
                        }
                        catch (Exception expr)
                        {

                        }
                    }



            }

            @Override
            public void afterTextChanged(Editable s) {


            }

        });

    }

    private void setClickListener() {
        pointList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  Intent actionIntent=new Intent(getActivity(), Driver_Action_Activity.class);
                // The row position indexes routePoints, the full list built by the last successful
                // load.
                app.setRoutePoint(routePoints.get(position));
                startActivity(actionIntent);
            }
        });
    }

    private void initState() {
        FontUtils.applyTypeface(FontUtils.getRootViewGroup(rootView.findViewById( R.id.layout_main)),
                FontUtils.getLightTypeface(getContext()));
        app=(ApplicationController)getActivity().getApplication();
        prefs=getActivity().getSharedPreferences("LOGIN_DETAIL", Context.MODE_PRIVATE);
        // Missing keys default to "0" for the codes and for the route name, so a route name of "0"
        // then appears in the row labels.
        driverCode=prefs.getString("DRI_CODE", "0");
        routeCode=prefs.getString("ROUTE_CODE", "0");
        routeName=prefs.getString("ROUTE_NAME","0");
    }

    private void bindViews() {
        pointList = (ListView) rootView.findViewById(R.id.driver_point_list);
    	servedView=(TextView)rootView.findViewById(R.id.served);
    	pendingView=(TextView)rootView.findViewById(R.id.pending);
        totalView=(TextView)rootView.findViewById(R.id.total);
        searchField=(EditText)rootView.findViewById(R.id.searching_text);
        noDataView=(TextView)rootView.findViewById(R.id.no_data_found);
    }

    /**
     * This method is public and is also called from onResume each time the fragment comes to the
     * foreground. Without a network, neither request is sent and the no-internet dialog is shown
     * instead.
     */
    public void loadData()
    {
        checker=new NetworkChecker();
        if (checker.isNetworkAvailable(getContext())) {
            // The summary request shows no progress dialog; only fetchRoutePoints opens one, so
            // the dialog's lifetime follows the point-list request alone.
            fetchSummary();
            fetchRoutePoints();
        }
        else {
            DialogHelper.showNoInternetDialog(getActivity());
        }

    }

    private void fetchRoutePoints() {
        Map<String, String> params=new HashMap<String, String>();
        // Only the route code is sent, so the driver code plays no part in which points come back.
        params.put("sRouteCode", routeCode);

        String url=ApiUrls.driverRootListUrl;

        LoadingDialog.showProgress(getActivity(), getResources().getString(R.string.please_wait), true);
        // 1 = POST
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(
                Request.Method.POST,url, new JSONObject(params),
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {


                        try {

                            // routePoints is replaced, not appended to, on every response, and the
                            // click listener reads whichever list was built last.
                            routePoints = new ArrayList<>();

                            for(int i = 0; i < response.length(); i++){
                                JSONObject obj = response.getJSONObject(i);

                                // All fields are trimmed except sRefImage, which is passed as
                                // received. A missing key throws JSONException, and the whole
                                // response is dropped once the dialog closes.
                                pointRouteCode=obj.getString("sRouteCode").trim();
                                subPointCode=obj.getString("sSubPointCode").trim();
                                latitude=obj.getString("fLatitude").trim();
                                longitude=obj.getString("fLongitude").trim();
                                location=obj.getString("sLocation").trim();
                                rfTagId=obj.getString("sRfTagId").trim();
                                refImage=obj.getString("sRefImage");

                                // The label joins the stored route name with the point's own route
                                // code. For example, route name North and code R7 give "North( R7
                                // )".
                                routePoints.add(new RoutePoint(routeName + "( " + pointRouteCode+ " )", subPointCode, latitude, longitude, location, rfTagId, refImage));
                            }

                            // Every entry is kept, so the no-data view shows only for an empty
                            // array.
                            if (response.length()==0)

                            {
                                noDataView.setVisibility(View.VISIBLE);
                                pointList.setVisibility(View.GONE);
                            }
                            else
                            {
                                noDataView.setVisibility(View.GONE);
                                pointList.setVisibility(View.VISIBLE);

                                // The adapter needs a live activity. If the fragment was detached
                                // in the meantime, the views are still toggled but no adapter is
                                // set.
                                if(getActivity()!=null) {
                                    routeAdapter = new RoutePointAdapter( getActivity(), R.layout.list_item_driver_route_point, routePoints );
                                    pointList.setAdapter( routeAdapter );
                                }
                            }

                        // The dialog is dismissed here even when no adapter was set, so it closes
                        // on every successful parse.
                        LoadingDialog.dismissProgress();

                        }catch(JSONException e){

                            LoadingDialog.dismissProgress();

                            e.printStackTrace();

                        }
                      
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                
                error.toString();

                // Once the user has left this screen, its dialog is gone and there is nothing to
                // show the message on.
                if (getActivity() == null)
                    return;
                LoadingDialog.dismissProgress();
                // This is an exact class match against TimeoutError. Any other class shows the NETWORK
                // message.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText( getActivity(), getResources().getString(R.string.TIMEOUT), Toast.LENGTH_LONG ).show();
                else
                    Toast.makeText( getActivity(), getResources().getString(R.string.NETWORK), Toast.LENGTH_LONG ).show();


            }
        }){


            @Override
            public Map<String,String> getHeaders() {

                HashMap<String, String> headers = new HashMap<String, String>();
                // This is read when Volley sends the request, and a missing API token is sent as
                // "0".
                headers.put("token",prefs.getString(PrefKeys.API_TOKEN_KEY,"0"));
                return headers;

            }
        };
        // A 10 s first timeout and up to two retries, each with a doubled timeout under multiplier
        // 1.0, giving waits of 10 s, 20 s and 40 s.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));

        ApplicationController.getInstance().addToRequestQueue(jsonObjReq, "");
    	
    }
    
    
    
    /**
     * Sends the driver and route codes and fills the three counter views from the response.
     */
    private void fetchSummary() {
        Map<String, String> params=new HashMap<String, String>();
        
        params.put("sDriverCode", driverCode);
        params.put("sRouteCode", routeCode);

        String url= ApiUrls.driverTodayReportUrl;


        // 1 = POST
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(
                Request.Method.POST,url, new JSONObject(params),
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {


                        try {

                            // Each element overwrites the same three views, so with several
                            // elements the last one wins. An empty array leaves the previous
                            // counts in place.
                            for(int i = 0; i < response.length(); i++){

                                JSONObject obj = response.getJSONObject(i);


                                // The values are shown as the raw strings returned. A missing key
                                // throws JSONException, which is only logged, so any counts
                                // already set stay as they are.
                                String total = obj.getString("Total");
                                String served = obj.getString("Served");
                                String pending = obj.getString("Pending");


                                servedView.setText(served);
                                pendingView.setText(pending);
                                totalView.setText(total);

                            }


                        }catch(JSONException e){

                            e.printStackTrace();

                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                
                error.toString();

                // Once the user has left this screen there is no context for the message.
                if (getContext() == null)
                    return;
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText( getContext().getApplicationContext(), getResources().getString(R.string.TIMEOUT), Toast.LENGTH_LONG ).show();
                else
                    Toast.makeText( getContext().getApplicationContext(), getResources().getString(R.string.NETWORK), Toast.LENGTH_LONG ).show();
            }
        }){

            @Override
            public Map<String,String> getHeaders() {

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token",prefs.getString(PrefKeys.API_TOKEN_KEY,"0"));
                return headers;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));

        ApplicationController.getInstance().addToRequestQueue(jsonObjReq, "");
    	
    	
    	
    }

    /**
     * Reloading on every resume refreshes the counts and the list whenever the fragment comes back
     * to the foreground, such as on return from Driver_Action_Activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

}
