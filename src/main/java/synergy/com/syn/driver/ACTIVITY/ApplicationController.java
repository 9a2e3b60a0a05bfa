package synergy.com.syn.driver.ACTIVITY;

import android.app.Application;
import android.text.TextUtils;

import com.a.a.a.k;
import com.a.a.n;

import synergy.com.syn.driver.DRIVER.customer.ApiEndpoints;
import synergy.com.syn.driver.DRIVER.customer.RoutePoint;

public class ApplicationController extends Application {

    /**
     * Log or request TAG
     */
    public static final String TAG = ApplicationController.class.getSimpleName();
    /**
     * Global request queue
     */
    private com.a.a.o requestQueue;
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

    public com.a.a.o getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = k.a(getApplicationContext());
        }

        return requestQueue;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public <T> void addToRequestQueue(n<T> req, String tag) {
        // set the default tag if tag is empty
        req.a(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().a(req);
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
