package com.selbero.azimov.services;

import android.app.Activity;

import org.json.JSONObject;

/**
 * External sign-in with the single sign-on provider at the setting AUTH_sso_url (an
 * IdentityProvider named "sso"): the login dialog's user name and password go to it, and its user
 * id and token then sign the user in on the platform. Chosen with CONFIG_class_attendee_sync_api.
 */
public class AttendeeApiWithSso extends AttendeeApiWithExternalAuth {

    private static final IdentityProvider SSO = new IdentityProvider("sso", null);

    @Override
    protected String getSsoPrefix() {
        return SSO.getName();
    }

    @Override
    protected void doLoginWithExternalAuth(Activity activity, String username, String password,
                                           final OnLoginWithExternalAuthFinishListener onFinishListener) {
        SSO.signIn(username, password, new ApiRequest.OnJsonObjectListener() {
            @Override
            public void onJsonObjectReady(boolean success, JSONObject reply) {
                if (success) {
                    onFinishListener.onFinish(true, reply.optString("id"), reply.optString("token"));
                } else {
                    onFinishListener.onFinish(false, null, null);
                }
            }
        });
    }
}
