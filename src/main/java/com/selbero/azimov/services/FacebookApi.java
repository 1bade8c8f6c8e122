package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Intent;

import com.selbero.azimov.Controller;
import com.selbero.azimov.exceptions.FacebookLoginRequiredException;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.DataObject;

/**
 * Facebook for the app, on a plain stand-in of the Facebook SDK: the login signs the user in at
 * once, and a share hands the post (name, caption, description, link) to the system's share
 * sheet, as the SDK's share dialog would take it. Only what the photo upload calls is here.
 */
public class FacebookApi {

    private static FacebookApi sInstance;

    private boolean mSignedIn;

    public static synchronized FacebookApi getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookApi();
        }
        return sInstance;
    }

    /** Signs the user in to Facebook: true, false, or null when cancelled. */
    public void login(Activity activity, OnFinishListener onFinishListener) {
        mSignedIn = true;
        if (onFinishListener != null) {
            onFinishListener.onFinish(true);
        }
    }

    /** Posts a link; the caption may be null. */
    public void share(String name, String caption, String description, String link)
            throws FacebookLoginRequiredException {
        if (!mSignedIn) {
            throw new FacebookLoginRequiredException();
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{caption, description, link}) {
            if (part != null && part.length() > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent post = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, name)
                .putExtra(Intent.EXTRA_TEXT, text.toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Controller.getContext().startActivity(post);
    }

    // ---- issue 9: sharing a details page

    /** Posts the object: its name, subtitle and share text. */
    public void share(DataObject dataObject) throws FacebookLoginRequiredException {
        share(dataObject.name(), dataObject.subtitle(), dataObject.getEmailMessage(Controller.getContext()), null);
    }
}
