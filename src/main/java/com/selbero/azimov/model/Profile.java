package com.selbero.azimov.model;

import com.selbero.azimov.services.Sync;

/**
 * The signed-in user's profile: the picture URLs of Sync's external preferences.
 */
public class Profile {

    public String getPictureUrl() {
        return Sync.getExtPreferences().get("external_user_picture_url", null);
    }

    public String getPictureBigUrl() {
        return Sync.getExtPreferences().get("external_user_picture_big_url", null);
    }
}
