package com.selbero.azimov.services;

import com.selbero.azimov.util.Log;

import java.util.Map;

/**
 * LinkedIn for the app: the id, email and profile of the LinkedIn account the user signed in to
 * (IdentityProvider.LINKEDIN); the id and email ask the user to sign in over the listener's
 * activity when needed.
 */
public class LinkedIn {

    private LinkedIn() {
    }

    public static void getLinkedInEmailAndId(AttendeeApiWithSocialNetwork.OnSocialNetworkIdAndEmailListener listener) {
        IdentityProvider.LINKEDIN.account(listener.getActivity(), IdentityProvider.idAndEmail(listener));
    }

    public static void getLinkedInProfile(AttendeeApi.OnSocialNetworkProfileListener listener) {
        IdentityProvider.LINKEDIN.account(null, IdentityProvider.profile(listener));
    }

    // --- the matches screen's LinkedIn action (defined there, never used)

    /** Asks for the signed-in LinkedIn account's profile and logs it; LinkedIn gives no friends here. */
    public static void getLinkedInFriendsAndProfile() {
        getLinkedInProfile(new AttendeeApi.OnSocialNetworkProfileListener() {
            @Override
            public void onSocialNetworkProfileSuccess(Map<String, String> profile) {
                Log.d("LinkedIn", "profile " + profile);
            }
        });
    }
}
