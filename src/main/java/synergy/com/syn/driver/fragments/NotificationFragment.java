/*
 * Loads the notifications sent to the logged-in driver and lists them, or shows a no-data text
 * when there are none. onCreateView inflates the layout, reads the login preferences and binds the
 * list and text views. checkNetworkAndLoad then posts the driver code to the notification endpoint
 * through the shared Volley queue, but only when a connection is reported. The success handler
 * builds NotificationItem objects from the title, text and date fields and installs an adapter.
 * The error handler dismisses the progress dialog and shows either a timeout or a network message.
 */
package synergy.com.syn.driver.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.DialogHelper;
import app.common.LoadingDialog;
import app.common.PrefKeys;
import synergy.com.syn.driver.ACTIVITY.ApplicationController;
import synergy.com.syn.driver.Notification.NotificationAdapter;
import synergy.com.syn.driver.Notification.NotificationItem;
import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.ApiUrls;
import synergy.com.syn.driver.util.FontUtils;
import synergy.com.syn.driver.util.NetworkChecker;

public class NotificationFragment extends Fragment {

    View rootView;
    SharedPreferences loginPrefs, typePrefs;
    /**
     * title, notification and notiDate hold only the last parsed item's values; each row's data
     * lives in its own NotificationItem.
     */
    String driCode, districtCode, token, notification, title, notiDate;
    ListView listView;
    TextView noDataText;
    NetworkChecker networkChecker;
    List<NotificationItem> notifications;
    private ApplicationController app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notification_t, container, false);
        // initPreferences looks up a view in rootView, so it must follow the inflate, and both
        // must come before the fetch, which reads driCode and the views.
        initPreferences();
        bindViews();
        checkNetworkAndLoad();
        return rootView;
    }

    private void checkNetworkAndLoad() {
        networkChecker = new NetworkChecker();
        // Offline, no request is sent and the list stays empty until the fragment's view is
        // created again.
        if (networkChecker.isNetworkAvailable(getContext())) {
            fetchNotifications();
        } else {
            DialogHelper.showNoInternetDialog(getActivity());
        }
    }

    private void fetchNotifications() {
        Map<String, String> params = new HashMap<>();
        // The driver code becomes the JSON body, for example {"sUserId":"0"} when no code was
        // stored.
        params.put("sUserId", driCode);

        String Url = ApiUrls.notificationListUrl;
        // Both handlers return early without dismissing this dialog once getActivity() is null;
        // otherwise it is dismissed after the response is handled.
        LoadingDialog.showProgress(getActivity(), "", false);

        final JsonArrayRequest jsonObjReq = new JsonArrayRequest(
                Request.Method.POST,
                Url,
                new JSONObject(params),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Once the user has left this screen there is nothing to fill.
                        if (getActivity() == null)
                            return;
                        // Created before the try so it exists even when parsing stops partway.
                        notifications = new ArrayList<>();
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject item = response.getJSONObject(i);

                                title = item.getString("sTitle");
                                notification = item.getString("sNotification");
                                notiDate = item.getString("sNotiDate");

                                notifications.add(new NotificationItem(title, notification, notiDate));
                            }

                            // Every parsed item is added to the list, so the response length
                            // equals the list size here. On a parse failure this check is skipped,
                            // and the no-data text is shown instead.
                            if (response.length() == 0) {
                                noDataText.setVisibility(View.VISIBLE);
                            } else {
                                noDataText.setVisibility(View.GONE);
                                NotificationAdapter adapter = new NotificationAdapter(getActivity(), R.layout.noti_listitem, notifications);
                                listView.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            noDataText.setVisibility(View.VISIBLE);
                            LoadingDialog.dismissProgress();
                            e.printStackTrace();
                        }
                        // On a parse failure dismissProgress runs twice, once in the catch and
                        // once here.
                        LoadingDialog.dismissProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.toString();
                // getActivity() returns null once the fragment is detached, and getResources below
                // needs an attached fragment.
                if (getActivity() == null)
                    return;
                LoadingDialog.dismissProgress();
                // Only the exact class TimeoutError gets the timeout message. Subclasses and other errors get
                // the network message.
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
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();

                // Read at send time from the login preferences under the API token key; a missing
                // key sends "0".
                headers.put("token", loginPrefs.getString(PrefKeys.API_TOKEN_KEY, "0"));
                return headers;
            }
        };

        // Up to three attempts, the first plus two retries, starting with a 10 s timeout that
        // Volley's default policy doubles on each retry when the multiplier is 1.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 2, 1f));
        ApplicationController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Reported as handled so the superclass does not act on the home item.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void bindViews() {
        listView = (ListView) rootView.findViewById(R.id.listView_notification);
        noDataText = (TextView) rootView.findViewById(R.id.no_data_found);
    }

    /**
     * Only onCreateView calls this in this class; it needs rootView already inflated for the font
     * lookup and an attached activity for the preferences and the application.
     */
    public void initPreferences() {
        loginPrefs = getActivity().getSharedPreferences("LOGIN_DETAIL", Context.MODE_PRIVATE);
        driCode = loginPrefs.getString("DRI_CODE", "0");
        districtCode = loginPrefs.getString("DISTRICT_CODE", "0");
        token = loginPrefs.getString("TOKEN", "");
        typePrefs = getActivity().getSharedPreferences("TYPE", Context.MODE_PRIVATE);
        FontUtils.applyTypeface(FontUtils.getRootViewGroup(rootView.findViewById(R.id.notificationMain)), FontUtils.getLightTypeface(getContext()));
        app = (ApplicationController) getActivity().getApplication();
    }
}
