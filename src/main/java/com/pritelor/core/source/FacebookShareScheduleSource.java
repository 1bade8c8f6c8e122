package com.pritelor.core.source;

import com.selbero.azimov.services.SocialNetwork;

/**
 * Share my schedule with the user's Facebook friends, through the app's share-my-schedule service.
 */
public class FacebookShareScheduleSource extends SocialShareScheduleSource {

    @Override
    protected SocialNetwork getSocialNetwork() {
        return SocialNetwork.FACEBOOK;
    }
}
