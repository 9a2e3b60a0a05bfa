package synergy.com.syn.driver.util;

import android.content.SharedPreferences;

import com.a.a.p;
import com.a.a.u;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import synergy.com.syn.driver.ACTIVITY.ApplicationController;

public class LoginRequest {
    String token;
    SharedPreferences.Editor editor;

    public LoginRequest(String imeiNumber, String appVersion, SharedPreferences.Editor editor) {
        this.editor = editor;
        Map<String, String> param = new HashMap<String, String>();
        param.put("sUid", imeiNumber.toUpperCase());
        param.put("sPwd", appVersion);

        String url = ApiUrls.loginUrl;

        // method 1 is POST
        com.a.a.a.h request = new com.a.a.a.h(1, url, new JSONObject(param),
                new p.b<JSONArray>() {

                    @Override
                    public void a(JSONArray response) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = response.getJSONObject(0);
                            token = jsonObject.getString("Token");
                            LoginRequest.this.editor.putString("TOKEN", token);
                            LoginRequest.this.editor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new p.a_2() {
            @Override
            public void a(u error) {
                error.toString();
            }
        });
        ApplicationController.getInstance().addToRequestQueue(request, "");
    }
}
