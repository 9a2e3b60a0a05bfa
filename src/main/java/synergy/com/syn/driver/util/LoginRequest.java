/*
 * Logs the driver in by posting the user id and password to the login endpoint and saving the
 * returned token into shared preferences. The constructor queues the request on the app's shared
 * Volley queue and returns at once, so the token is only stored later, when the response arrives.
 */
package synergy.com.syn.driver.util;

import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.PrefKeys;
import synergy.com.syn.driver.ACTIVITY.ApplicationController;

public class LoginRequest {
    String token;
    SharedPreferences.Editor editor;

    public LoginRequest(String userId, String password, SharedPreferences.Editor editor) {
        this.editor = editor;
        Map<String, String> param = new HashMap<String, String>();
        // The user id is upper-cased before sending; a null userId throws here, before anything is
        // queued.
        param.put("sUid", userId.toUpperCase());
        param.put("sPwd", password);

        String url = ApiUrls.loginUrl;

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, url, new JSONObject(param),
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        JSONObject jsonObject;
                        try {
                            // An empty array or a missing Token key raises JSONException, which is
                            // only printed, so nothing is saved.
                            jsonObject = response.getJSONObject(0);
                            token = jsonObject.getString("Token");
                            LoginRequest.this.editor.putString(PrefKeys.API_TOKEN_KEY, token);
                            LoginRequest.this.editor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error nothing is written, so any previously stored token stays in place.
                error.toString();
            }
        });
        ApplicationController.getInstance().addToRequestQueue(request, "");
    }
}
