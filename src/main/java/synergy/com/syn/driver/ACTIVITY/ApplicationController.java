/*
 * Process-wide application object that owns one lazily created Volley request queue and holds
 * state shared between screens: a notification flag, a route point, a customer request and a
 * latitude/longitude pair. The platform calls onCreate, which publishes this object as the static
 * instance. Callers then reach the queue and the shared fields through getInstance.
 */
package synergy.com.syn.driver.ACTIVITY;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import synergy.com.syn.driver.DRIVER.model.CustomerRequest;
import synergy.com.syn.driver.DRIVER.model.RoutePoint;

public class ApplicationController extends Application {

    /**
     * Log or request TAG
     */
    public static final String TAG = ApplicationController.class.getSimpleName();
    /**
     * Global request queue
     */
    private RequestQueue requestQueue;
    /**
     * Assigned in onCreate, which runs before any activity is created, so activities calling
     * getInstance get this object.
     */
    private static ApplicationController instance;
    String notificationFlag;
    RoutePoint routePoint;
    CustomerRequest customerRequest;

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

    /**
     * Created on first call from the application context, so the queue is not tied to an
     * activity's lifetime; later calls return the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * A null or empty tag falls back to TAG, so LoginActivity's call with "" tags its request
     * "ApplicationController"; Volley uses the tag to cancel matching requests.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().add(req);
    }

    public void setNotificationFlag(String notificationFlag) {
        this.notificationFlag = notificationFlag;
    }

    public RoutePoint getRoutePoint() {
        return routePoint;
    }

    public void setRoutePoint(RoutePoint routePoint) {
        this.routePoint = routePoint;
    }

    public CustomerRequest getCustomerRequest() {
        return customerRequest;
    }

    public void setCustomerRequest(CustomerRequest customerRequest) {
        this.customerRequest = customerRequest;
    }

    public String getNotificationFlag() {
        return notificationFlag;
    }
}
