package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Platform login with a username and password: POSTs {"username", "password"} to the login
 * endpoint and stores the reply (token, attendee, permissions, QR code) in Sync; a refusal's
 * message is shown. The callback comes on the main thread.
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
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("password", password);
        } catch (JSONException e) {
            Log.e(TAG, "run", e);
        }
        send(activity, EbApiEndpoint.login, body, new OnSyncLoginRequest() {
            @Override
            public void onFullyFinished(boolean success, int error_code) {
                if (success && rememberCredentials) {
                    Sync.getExtPreferences().put("external_username", username);
                    Sync.getExtPreferences().put("external_password", password);
                }
                if (listener != null) {
                    listener.onFullyFinished(success, error_code);
                }
            }

            @Override
            public void onNetworkError() {
                if (listener != null) {
                    listener.onNetworkError();
                }
            }
        });
    }

    /**
     * POSTs the body to the sign-in endpoint and stores the reply in Sync. A refusal's "message"
     * is shown.
     */
    protected static void send(Activity activity, EbApiEndpoint endpoint, JSONObject body, final OnSyncLoginRequest listener) {
        final Context context = activity != null ? activity.getApplicationContext() : Controller.getContext();
        final ApiRequest request = EbApiRequest.with(endpoint);
        request.withJSONObject(body)
                .withStringListener(new OnStringListener() {
                    @Override
                    public void onStringReady(boolean success, String reply, boolean onNewThread) {
                        final int code = request.getResponseCode();
                        final boolean networkError = code == 0;
                        boolean signedIn = false;
                        String message = null;
                        if (reply != null) {
                            try {
                                JSONObject json = new JSONObject(reply);
                                signedIn = success && Sync.saveLoginReply(context, json);
                                message = json.optString("message", null);
                            } catch (JSONException e) {
                                Log.w(TAG, "Login reply is not a JSON object");
                            }
                        }

                        final boolean result = signedIn;
                        final String refusal = message;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (refusal != null) {
                                    Toast.makeText(context, refusal, Toast.LENGTH_LONG).show();
                                }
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
