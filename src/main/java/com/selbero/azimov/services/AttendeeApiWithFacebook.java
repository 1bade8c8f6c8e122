/*
 * Runs the Facebook variant of the social-network attendee login. authenticate fetches the user's
 * id and email, and importProfile fetches the profile; each hands its result to the listener built
 * by the parent class. When FacebookApi throws FacebookLoginRequiredException, the code logs in
 * first and retries the same request once. A second throw reports false, and a failed login passes
 * its own result to the caller.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.pritelor.core.util.Log;
import com.selbero.azimov.exceptions.FacebookLoginRequiredException;
import com.selbero.azimov.interfaces.OnFinishListener;

public class AttendeeApiWithFacebook extends AttendeeApiWithSocialNetwork {
    @Override
    protected SocialNetwork getSocialNetwork() {
        return SocialNetwork.FACEBOOK;
    }

    @Override
    public boolean isDefaultAuthStrategySocialNetwork() {
        return true;
    }

    @Override
    public void authenticate(final FragmentActivity activity, final OnFinishListener onFinishListener) {
        try {
            FacebookApi.getInstance().getIdAndEmail(getOnSocialNetworkIdAndEmailListener(activity, onFinishListener));
        } catch (FacebookLoginRequiredException e) {
            // The request runs again only after a successful login; a login result of null or
            // false goes straight to the caller.
            FacebookApi.getInstance().login(activity, new OnFinishListener() {
                @Override
                public void onFinish(Boolean success) {
                    if (success != null && success) {
                        try {
                            FacebookApi.getInstance().getIdAndEmail(
                                    getOnSocialNetworkIdAndEmailListener(activity, onFinishListener));
                        } catch (FacebookLoginRequiredException e1) {
                            // Here this is the anonymous listener, not the outer class, so the log
                            // is tagged with the listener.
                            Log.e(this, "Facebook login required", e1);
                            onFinishListener.onFinish(false);
                        }
                    } else {
                        onFinishListener.onFinish(success);
                    }
                }
            });
        }
    }

    @Override
    protected void importProfile(final Activity activity, final OnFinishListener onFinishListener) {
        try {
            FacebookApi.getInstance().getProfile(getOnSocialNetworkProfileListener(activity, onFinishListener));
        } catch (FacebookLoginRequiredException e) {
            // Same login-then-retry pattern as authenticate, but with the profile request. A null
            // or false login result is forwarded unchanged, and a second
            // FacebookLoginRequiredException becomes false.
            FacebookApi.getInstance().login(activity, new OnFinishListener() {
                @Override
                public void onFinish(Boolean success) {
                    if (success != null && success) {
                        try {
                            FacebookApi.getInstance().getProfile(getOnSocialNetworkProfileListener(activity, onFinishListener));
                        } catch (FacebookLoginRequiredException e1) {
                            Log.e(this, "Facebook login required", e1);
                            onFinishListener.onFinish(false);
                        }
                    } else {
                        onFinishListener.onFinish(success);
                    }
                }
            });
        }
    }
}
