/*
 * Obtains a push token from Google's InstanceID service on the IntentService worker thread, stores
 * it in the LOGIN_DETAIL preferences under PrefKeys.TOKEN_KEY, posts it with the driver code to
 * the server, and announces the outcome through a local broadcast. onHandleIntent loads the
 * preferences and driver code into fields first, because registerToken and sendTokenToServer read
 * them.
 */
package synergy.com.syn.driver.Notification;

import app.common.PrefKeys;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.iid.InstanceID;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import synergy.com.syn.driver.ACTIVITY.ApplicationController;
import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.ApiUrls;

public class GCMRegistrationIntentService extends IntentService {
	String gcmToken = "";
	SharedPreferences.Editor editor;
	SharedPreferences prefs;
	String driverCode;

	public GCMRegistrationIntentService() {
		super("");
	}

	/**
	 * A RegistrationSuccess broadcast means only that the token was stored and the server request
	 * was queued, since the request itself runs later. Any exception turns the broadcast into
	 * RegistrationError, which carries no token extra. That includes an exception from
	 * sendTokenToServer after the token was already saved.
	 */
	private void registerToken() {
		Intent registrationComplete = null;
		try {
			InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
			gcmToken = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
					"GCM", null);
			registrationComplete = new Intent("RegistrationSuccess");
			registrationComplete.putExtra("token", gcmToken);
			// A null or empty token is stored as "NA", but the broadcast extra and the server post
			// still carry the token as returned.
			if (gcmToken == null || gcmToken.length() == 0) {
				editor = prefs.edit();
				editor.putString(PrefKeys.TOKEN_KEY, "NA");
				editor.commit();
			} else {
				editor = prefs.edit();
				editor.putString(PrefKeys.TOKEN_KEY, gcmToken);
				editor.commit();
			}
			sendTokenToServer();
		} catch (Exception e) {
			registrationComplete = new Intent("RegistrationError");
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}

	private void sendTokenToServer() {
		Map params = new HashMap();
		params.put("sUID", driverCode);
		params.put("sGSMId", gcmToken);
		String url = ApiUrls.updateGsmIdUrl;
		JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.POST,
				url, new JSONObject(params),
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.toString();
			}
		});
		// An 8000 ms timeout with zero retries, so a single failed attempt ends the request.
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 1.0f));
		ApplicationController.getInstance().addToRequestQueue(jsonObjReq, "");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.e("GCMRegistration", "onHandleIntent called");
		prefs = getSharedPreferences("LOGIN_DETAIL",
				Context.MODE_PRIVATE);
		driverCode = prefs.getString("DRI_CODE", "0");
		registerToken();
	}
}
