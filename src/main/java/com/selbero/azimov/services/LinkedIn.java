package com.selbero.azimov.services;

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
}
