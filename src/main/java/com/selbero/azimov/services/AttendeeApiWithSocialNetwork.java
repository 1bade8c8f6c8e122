package com.selbero.azimov.services;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.selbero.azimov.interfaces.OnFinishListener;

/**
 * Sign-in with a social network: the id and email of the user's account on the network, then the
 * platform login with the network's token (login_identity), which finds or makes the attendee.
 */
public abstract class AttendeeApiWithSocialNetwork extends AttendeeApi {

    /**
     * Receives the id and email of the user's account on a network (nulls when they could not be
     * had).
     */
    public interface OnSocialNetworkIdAndEmailListener {
        /** The activity over which the network may ask the user to sign in. */
        Activity getActivity();

        void onSocialNetworkIdAndEmail(String id, String email);
    }

    protected abstract SocialNetwork getSocialNetwork();

    @Override
    public abstract void authenticate(FragmentActivity activity, OnFinishListener onFinishListener);

    @Override
    public void authenticate(FragmentActivity activity, boolean cancellable, OnFinishListener onFinishListener) {
        authenticate(activity, onFinishListener);
    }

    @Override
    protected String getProfileCreatedPopupSubtitle(Activity activity) {
        return null;
    }

    protected OnSocialNetworkIdAndEmailListener getOnSocialNetworkIdAndEmailListener(final FragmentActivity activity,
                                                                                     final OnFinishListener onFinishListener) {
        return new OnSocialNetworkIdAndEmailListener() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public void onSocialNetworkIdAndEmail(String id, String email) {
                if (id == null) {
                    finish(onFinishListener, false);
                    return;
                }
                IdentityProvider provider = IdentityProvider.of(getSocialNetwork());
                SyncLoginRequestWithExternalAuth.run(provider.getName(), id, provider.getToken(), activity,
                        new SyncLoginRequest.OnSyncLoginRequest() {
                            @Override
                            public void onFullyFinished(boolean success, int error_code) {
                                finish(onFinishListener, success);
                            }

                            @Override
                            public void onNetworkError() {
                                finish(onFinishListener, false);
                            }
                        });
            }
        };
    }
}
