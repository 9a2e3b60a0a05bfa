package synergy.com.syn.driver.ACTIVITY;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;

import synergy.com.syn.driver.DRIVER.model.ApiEndpoints;
import synergy.com.syn.driver.DRIVER.model.RoutePoint;

public class ApplicationController extends Application {

    /**
     * Log or request TAG
     */
    public static final String TAG = ApplicationController.class.getSimpleName();
    /**
     * Global request queue
     */
    private com.android.volley.RequestQueue requestQueue;
    private static ApplicationController instance;
    String token;
    RoutePoint driverInfo;
    ApiEndpoints apiEndpoints;

    double latitude;
    double longitude;



    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

    }

    public static synchronized ApplicationController getInstance() {
        return instance;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public com.android.volley.RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().add(req);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public RoutePoint getDriverInfo() {
        return driverInfo;
    }

    public void setDriverInfo(RoutePoint driverInfo) {
        this.driverInfo = driverInfo;
    }

    public ApiEndpoints getApiEndpoints() {
        return apiEndpoints;
    }

    public void setApiEndpoints(ApiEndpoints apiEndpoints) {
        this.apiEndpoints = apiEndpoints;
    }

    public String getToken() {
        return token;
    }
}
