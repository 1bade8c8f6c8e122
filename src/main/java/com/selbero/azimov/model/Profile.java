package com.selbero.azimov.model;

import android.text.TextUtils;

import com.selbero.azimov.services.Sync;

import org.json.JSONObject;

/**
 * The signed-in user's profile: the name fields Sync keeps (from the login and from a social
 * network import) and the picture URLs of Sync's external preferences.
 */
public class Profile {

    private final JSONObject mFields;

    public Profile(JSONObject fields) {
        mFields = fields;
    }

    /**
     * @return first and last name, null when neither is known
     */
    public String getFullName() {
        String name = (mFields.optString("first_name") + " " + mFields.optString("last_name")).trim();
        return TextUtils.isEmpty(name) ? null : name;
    }

    public String getPictureUrl() {
        return Sync.getExtPreferences().get("external_user_picture_url", null);
    }

    public String getPictureBigUrl() {
        return Sync.getExtPreferences().get("external_user_picture_big_url", null);
    }
}
