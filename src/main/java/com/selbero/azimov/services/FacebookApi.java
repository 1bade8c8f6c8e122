package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.exceptions.FacebookLoginRequiredException;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.ShareUtil;

/**
 * The app's door to Facebook. The Facebook SDK is not part of this build, so this stands in for
 * it plainly: the login is the stand-in identity provider's (IdentityProvider.FACEBOOK: the id,
 * email and profile of the account the user signed in to), and a share hands the post to the
 * Facebook app, as the SDK's share dialog does. Shares need a login first.
 */
public class FacebookApi {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private static FacebookApi sInstance;

    public static synchronized FacebookApi getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookApi();
        }
        return sInstance;
    }

    public void getIdAndEmail(AttendeeApiWithSocialNetwork.OnSocialNetworkIdAndEmailListener listener)
            throws FacebookLoginRequiredException {
        requireSignedIn();
        IdentityProvider.FACEBOOK.account(null, IdentityProvider.idAndEmail(listener));
    }

    public void getProfile(AttendeeApi.OnSocialNetworkProfileListener listener) throws FacebookLoginRequiredException {
        requireSignedIn();
        IdentityProvider.FACEBOOK.account(null, IdentityProvider.profile(listener));
    }

    private static void requireSignedIn() throws FacebookLoginRequiredException {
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

    /** Posts a link; the caption may be null. */
    public void share(String name, String caption, String description, String link)
            throws FacebookLoginRequiredException {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{caption, description, link}) {
            if (part != null && part.length() > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        post(name, text.toString());
    }

    /** Shares the app (the tell-a-friend text, else the default text with the app's name). */
    public void shareApp() throws FacebookLoginRequiredException {
        Context context = Controller.getContext();
        String text = ShareUtil.formatSettingsValues(Settings.getString("info_info_tellafriend_body", ""));
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.tell_a_friend_default,
                    context.getString(context.getApplicationInfo().labelRes), context.getPackageName());
        }
        post(null, text);
    }

    private void post(String subject, String text) throws FacebookLoginRequiredException {
        requireSignedIn();
        Controller.getContext().startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setPackage(FACEBOOK_PACKAGE).putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // ---- sharing a details page

    /** Posts the object: its name, subtitle and share text. */
    public void share(DataObject dataObject) throws FacebookLoginRequiredException {
        share(dataObject.name(), dataObject.subtitle(), dataObject.getEmailMessage(Controller.getContext()), null);
    }
}
