package com.selbero.azimov.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The signed-in user's profile, from the fields the sign-in gave (first_name, last_name).
 */
public class Profile {

    private final JSONObject mFields;

    public Profile(JSONObject fields) {
        mFields = fields;
    }

    /** First and last name, or null when the profile has neither. */
    public String getFullName() {
        String name = (mFields.optString("first_name", "") + " " + mFields.optString("last_name", "")).trim();
        return TextUtils.isEmpty(name) ? null : name;
    }
}
