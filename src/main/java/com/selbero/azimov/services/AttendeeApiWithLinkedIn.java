/*
 * Runs the LinkedIn variant of the social-network attendee login, passing LinkedIn's email-and-id
 * and profile lookups to the listeners built by the parent class. Unlike the Facebook variant,
 * there is no login-and-retry step.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.selbero.azimov.interfaces.OnFinishListener;

public class AttendeeApiWithLinkedIn extends AttendeeApiWithSocialNetwork {
    @Override
    protected SocialNetwork getSocialNetwork() {
        return SocialNetwork.LINKEDIN;
    }

    @Override
    public boolean isDefaultAuthStrategySocialNetwork() {
        return true;
    }

    @Override
    public void authenticate(FragmentActivity activity, OnFinishListener onFinishListener) {
        LinkedIn.getLinkedInEmailAndId(getOnSocialNetworkIdAndEmailListener(activity, onFinishListener));
    }

    @Override
    protected void importProfile(Activity activity, OnFinishListener onFinishListener) {
        LinkedIn.getLinkedInProfile(getOnSocialNetworkProfileListener(activity, onFinishListener));
    }
}
