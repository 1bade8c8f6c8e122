package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Platform login with a username and password: POSTs {"username", "password"} to the login
 * endpoint and stores the reply (token, attendee, permissions, QR code) in Sync. The callback
 * comes on the main thread.
 */
public class SyncLoginRequest {

    private static final String TAG = "SyncLoginRequest";

    public interface OnSyncLoginRequest {
        /**
         * @param success    true when the user is signed in
         * @param error_code the HTTP status of the reply (0: no usable reply)
         */
        void onFullyFinished(boolean success, int error_code);

        /**
         * No reply could be had from the server.
         */
        void onNetworkError();
    }

    /**
     * @param rememberCredentials keep the username and password in Sync's external preferences,
     *                            so that later logins need no dialog
     */
    public static void run(Activity activity, final OnSyncLoginRequest listener, final String username,
                           final String password, final boolean rememberCredentials) {
        final Context context = activity != null ? activity.getApplicationContext() : Controller.getContext();

        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("password", password);
        } catch (JSONException e) {
            Log.e(TAG, "run", e);
        }

        final ApiRequest request = EbApiRequest.with(EbApiEndpoint.login);
        request.withJSONObject(body)
                .withStringListener(new OnStringListener() {
                    @Override
                    public void onStringReady(boolean success, String reply, boolean onNewThread) {
                        final int code = request.getResponseCode();
                        final boolean networkError = code == 0;
                        boolean signedIn = false;
                        if (success && reply != null) {
                            try {
                                signedIn = Sync.saveLoginReply(context, new JSONObject(reply));
                            } catch (JSONException e) {
                                Log.w(TAG, "Login reply is not a JSON object");
                            }
                        }
                        if (signedIn && rememberCredentials) {
                            Sync.getExtPreferences().put("external_username", username);
                            Sync.getExtPreferences().put("external_password", password);
                        }

                        final boolean result = signedIn;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener == null) {
                                    return;
                                }
                                if (networkError) {
                                    listener.onNetworkError();
                                } else {
                                    listener.onFullyFinished(result, code);
                                }
                            }
                        });
                    }
                })
                .startRequest();
    }
}
