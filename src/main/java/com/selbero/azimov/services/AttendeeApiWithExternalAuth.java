/*
 * Adds an external sign-in step in front of the attendee login. A subclass checks the username and
 * password with its own service through doLoginWithExternalAuth. On success, the username, user id
 * and token are stored in the external preferences. If Model.getPid() is empty the login ends
 * there; otherwise authorizeInXomoAPI runs a second request with the subclass's SSO prefix and
 * reports its result.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Model;

public abstract class AttendeeApiWithExternalAuth extends AttendeeApiWithUsernamePassword {
    @Override
    public boolean isLoggedIn() {
        // Both checks must pass; a stored external user id on its own is reported by
        // isLoggedInExternal instead.
        return super.isLoggedIn() && Sync.containsExtUserId(Controller.getContext());
    }

    public boolean isLoggedInExternal() {
        return Sync.containsExtUserId(Controller.getContext());
    }

    @Override
    protected void doLogin(final Activity activity, final String username, final String password, final OnFinishListener onFinishListener) {
        doLoginWithExternalAuth(activity, username, password, new OnLoginWithExternalAuthFinishListener() {
            @Override
            public void onFinish(Boolean success, String userId, String userToken) {
                // success is a boxed Boolean, so null counts as failure and is passed on unchanged
                // in the else branch.
                if (success != null && success) {
                    //store ids.
                    Preference prefs = Sync.getExtPreferences();
                    prefs.put("external_username", username);
                    prefs.put("external_user_id", userId);
                    prefs.put("external_token", userToken);

                    //done.
                    if(TextUtils.isEmpty(Model.getPid())) {
                        onFinishListener.onFinish(true);
                    } else {
                        //now try to authorize within XomoAPI.
                        authorizeInXomoAPI(activity, onFinishListener);
                    }
                } else {
                    onFinishListener.onFinish(success);
                }
            }
        });
    }

    public void authorizeInXomoAPI(Activity activity, final OnFinishListener onFinishListener) {
        SyncLoginRequestWithExternalAuth.run(getSsoPrefix(), activity, new SyncLoginRequest.OnSyncLoginRequest() {
            @Override
            public void onFullyFinished(boolean success, int error_code) {
                // A failure with error code 0 becomes success when isLoginNetworkErrorOk allows
                // it. For example, false with code 0 and the flag true reports true, while any
                // nonzero code still reports false.
                if (!success && error_code == 0 && isLoginNetworkErrorOk()) {
                    success = true;
                }

                onFinishListener.onFinish(success);
            }

            @Override
            public void onNetworkError() {
                // A network error reports the flag itself, so it fails only when network errors
                // are not tolerated.
                onFinishListener.onFinish(isLoginNetworkErrorOk());
            }
        });
    }

    protected abstract String getSsoPrefix();

    // Override this method in the child class
    protected abstract void doLoginWithExternalAuth(final Activity activity, final String username, final String password, OnLoginWithExternalAuthFinishListener onFinishListener);

    public interface OnLoginWithExternalAuthFinishListener {
        void onFinish(Boolean success, String userId, String userToken);
    }
}
