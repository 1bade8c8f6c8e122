package com.pritelor.core.source;

import com.selbero.azimov.services.SocialNetwork;

/**
 * Share my schedule with the user's LinkedIn friends, through the app's share-my-schedule service.
 */
public class LinkedInShareScheduleSource extends SocialShareScheduleSource {

    @Override
    protected SocialNetwork getSocialNetwork() {
        return SocialNetwork.LINKEDIN;
    }
}
