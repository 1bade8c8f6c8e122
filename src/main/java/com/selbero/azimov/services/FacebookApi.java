package com.selbero.azimov.services;

import android.app.Activity;

import com.selbero.azimov.exceptions.FacebookLoginRequiredException;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.DataObject;

/**
 * Facebook for the app: sharing an object on the user's Facebook account.
 */
public class FacebookApi {

    private static FacebookApi sInstance;

    public static synchronized FacebookApi getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookApi();
        }
        return sInstance;
    }

    /** Asks the user to sign in to Facebook: true, false, or null when cancelled. */
    public void login(Activity activity, OnFinishListener onFinishListener) {
        onFinishListener.onFinish(false);
    }

    /** Shares the object on the user's Facebook account, which must be signed in. */
    public void share(DataObject dataObject) throws FacebookLoginRequiredException {
        throw new FacebookLoginRequiredException();
    }
}
