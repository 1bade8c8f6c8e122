/*
 * Renewal runs only when a refresh token is stored and the refresh endpoint is enabled; otherwise
 * the result comes at once, with no request. The reply is parsed as JSON, and the tokens in Sync
 * change only when it carries a non-empty "token". The listener then learns whether that happened.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renews the access token: POSTs {"refresh_token"} to the refresh endpoint and stores the new
 * token (and refresh token, when given). The listener, which may be null, is called on a worker
 * thread with the result.
 */
public class SyncRefreshTokenRequest {

    private static final String TAG = "SyncRefreshTokenRequest";

    public static void run(Context context, final OnFinishListener<Boolean> listener) {
        String refreshToken = Sync.getRefreshToken();
        // With no stored refresh token or a disabled endpoint, nothing is sent and the listener
        // gets false right away.
        if (TextUtils.isEmpty(refreshToken) || !EbApiEndpoint.refresh_token.isEnabled()) {
            if (listener != null) {
                listener.onFinish(false);
            }
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("refresh_token", refreshToken);
        } catch (JSONException e) {
            Log.e(TAG, "run", e);
        }

        EbApiRequest.with(EbApiEndpoint.refresh_token)
                .withJSONObject(body)
                .withStringListener(new OnStringListener() {
                    @Override
                    public void onStringReady(boolean success, String reply, boolean onNewThread) {
                        boolean renewed = false;
                        // A failed request or an empty reply leaves renewed false and the stored
                        // tokens untouched.
                        if (success && reply != null) {
                            try {
                                JSONObject json = new JSONObject(reply);
                                String token = json.optString("token", "");
                                // An empty or absent "token" counts as failure, so a reply without
                                // one never overwrites the stored access token.
                                if (!TextUtils.isEmpty(token)) {
                                    // Passing null keeps the old refresh token, because setTokens
                                    // writes it only when non-null; e.g. a reply {"token":"a"}
                                    // replaces only the access token.
                                    Sync.setTokens(token, json.has("refresh_token") ? json.optString("refresh_token") : null);
                                    renewed = true;
                                }
                            } catch (JSONException e) {
                                Log.w(TAG, "Token reply is not a JSON object");
                            }
                        }
                        // Reached on every reply path, including a reply that is not JSON, which
                        // reports false.
                        if (listener != null) {
                            listener.onFinish(renewed);
                        }
                    }
                })
                .startRequest();
    }
}
