package com.selbero.azimov.services;

import android.app.Activity;

import com.selbero.azimov.exceptions.FacebookLoginRequiredException;
import com.selbero.azimov.interfaces.OnFinishListener;

/**
 * Facebook for the app: the id, email and profile of the Facebook account the user signed in to
 * (IdentityProvider.FACEBOOK), and the Facebook login.
 */
public class FacebookApi {

    private static FacebookApi sInstance;

    public static synchronized FacebookApi getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookApi();
        }
        return sInstance;
    }

    public void getIdAndEmail(AttendeeApiWithSocialNetwork.OnSocialNetworkIdAndEmailListener listener)
            throws FacebookLoginRequiredException {
        signedIn();
        IdentityProvider.FACEBOOK.account(null, IdentityProvider.idAndEmail(listener));
    }

    public void getProfile(AttendeeApi.OnSocialNetworkProfileListener listener) throws FacebookLoginRequiredException {
        signedIn();
        IdentityProvider.FACEBOOK.account(null, IdentityProvider.profile(listener));
    }

    private static void signedIn() throws FacebookLoginRequiredException {
        if (!IdentityProvider.FACEBOOK.isSignedIn()) {
            throw new FacebookLoginRequiredException();
        }
    }

    /**
     * Asks the user to sign in to Facebook: true, false, or null when cancelled.
     */
    public void login(Activity activity, OnFinishListener onFinishListener) {
        IdentityProvider.FACEBOOK.signIn(activity, onFinishListener);
    }
}
