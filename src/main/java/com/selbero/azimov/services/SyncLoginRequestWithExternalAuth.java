package com.selbero.azimov.services;

import android.app.Activity;

import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Platform login with an outside identity provider's account: POSTs {"provider", "user_id",
 * "token"} to the login_identity endpoint and stores the reply in Sync, as SyncLoginRequest does.
 */
public class SyncLoginRequestWithExternalAuth extends SyncLoginRequest {

    private static final String TAG = "SyncLoginRequestWithExternalAuth";

    /**
     * Signs in with the external user id and token that Sync's external preferences hold.
     *
     * @param ssoPrefix the identity provider's name
     */
    public static void run(String ssoPrefix, Activity activity, OnSyncLoginRequest listener) {
        Preference prefs = Sync.getExtPreferences();
        run(ssoPrefix, prefs.get("external_user_id", ""), prefs.get("external_token", ""), activity, listener);
    }

    public static void run(String provider, String userId, String token, Activity activity, OnSyncLoginRequest listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("provider", provider).put("user_id", userId).put("token", token);
        } catch (JSONException e) {
            Log.e(TAG, "run", e);
        }
        send(activity, EbApiEndpoint.login_identity, body, listener);
    }
}
