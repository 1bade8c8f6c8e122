package com.selbero.azimov.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Profile;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform login state: access and refresh tokens, the signed-in attendee, the user's
 * permissions and QR code (kept in the app's "sync" preferences), plus the external credentials
 * store that other sign-in providers fill.
 */
public class Sync {

    private static final String TAG = "Sync";

    private static final String PREFS_NAME = "com.selbero.azimov.services.Sync";
    private static final String EXT_PREFS_NAME = "com.selbero.azimov.services.Sync.external";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_ATTENDEE_SERIAL = "attendee_serial";
    private static final String KEY_ATTENDEE_ORIGINAL_SERIAL = "attendee_original_serial";
    private static final String KEY_QR_CODE = "qr_code";
    private static final String KEY_PROFILE = "profile";
    private static final String KEY_ATTENDEE_LIST_OPT_OUT = "attendee_list_opt_out";

    private Sync() {
    }

    /**
     * A Preference over one SharedPreferences file.
     */
    private static class SharedPreference implements Preference {
        private final String mName;

        SharedPreference(String name) {
            mName = name;
        }

        @Override
        public String get(String key, String defaultValue) {
            return getSharedPrefs().getString(key, defaultValue);
        }

        @Override
        public void put(String key, String value) {
            getSharedPrefs().edit().putString(key, value).apply();
        }

        @Override
        public boolean contains(String key) {
            return getSharedPrefs().contains(key);
        }

        @Override
        public SharedPreferences getSharedPrefs() {
            return Controller.getContext().getSharedPreferences(mName, Context.MODE_PRIVATE);
        }
    }

    private static final Preference sPrefs = new SharedPreference(PREFS_NAME);
    private static final Preference sExtPrefs = new SharedPreference(EXT_PREFS_NAME);

    /**
     * Credentials and ids given by an outside sign-in (external_username, external_password,
     * external_user_id, external_token, external_user_permissions).
     */
    @NonNull
    public static Preference getExtPreferences() {
        return sExtPrefs;
    }

    /**
     * @return true when an outside sign-in gave a user id
     */
    public static boolean containsExtUserId(Context context) {
        return !TextUtils.isEmpty(sExtPrefs.get("external_user_id", ""));
    }

    /**
     * @return true when the user asked to be left out of the attendee list
     */
    public static boolean hasAttendeeListOptOut() {
        return Boolean.parseBoolean(sPrefs.get(KEY_ATTENDEE_LIST_OPT_OUT, "false"));
    }

    public static void setHasAttendeeListOptOut(boolean optOut) {
        sPrefs.put(KEY_ATTENDEE_LIST_OPT_OUT, String.valueOf(optOut));
    }

    /**
     * Forgets the signed-in user: tokens, attendee, permissions, profile and the external
     * preferences.
     */
    public static void clear() {
        sPrefs.getSharedPrefs().edit().clear().apply();
        sExtPrefs.getSharedPrefs().edit().clear().apply();
    }

    /**
     * @return the access token, "" when nobody is signed in
     */
    @NonNull
    public static String getToken() {
        return sPrefs.get(KEY_TOKEN, "");
    }

    @NonNull
    public static String getRefreshToken() {
        return sPrefs.get(KEY_REFRESH_TOKEN, "");
    }

    public static void setTokens(@Nullable String token, @Nullable String refreshToken) {
        SharedPreferences.Editor editor = sPrefs.getSharedPrefs().edit();
        editor.putString(KEY_TOKEN, token == null ? "" : token);
        if (refreshToken != null) {
            editor.putString(KEY_REFRESH_TOKEN, refreshToken);
        }
        editor.apply();
    }

    /**
     * @return the signed-in attendee's serial in the content database, -1 when unknown
     */
    public static long getAttendeeSerial() {
        try {
            return Long.parseLong(sPrefs.get(KEY_ATTENDEE_SERIAL, "-1"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * @return the signed-in attendee's id on the registration side, null when unknown
     */
    @Nullable
    public static String getAttendeeOriginalSerial() {
        String value = sPrefs.get(KEY_ATTENDEE_ORIGINAL_SERIAL, "");
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * @return the code shown on the user's badge, "" when none was given
     */
    @NonNull
    public static String getQRCode() {
        return sPrefs.get(KEY_QR_CODE, "");
    }

    /**
     * Profile fields of the signed-in user (e.g. from a social network import).
     */
    @NonNull
    public static JSONObject getProfile() {
        try {
            return new JSONObject(sPrefs.get(KEY_PROFILE, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void setProfile(@NonNull JSONObject profile) {
        sPrefs.put(KEY_PROFILE, profile.toString());
    }

    /**
     * @return the user's permissions in dotted form (e.g. "attendee.list"); empty when none
     */
    @NonNull
    public static List<String> getPermissions(Context context) {
        String stored = sPrefs.get(Restrictions.PREF_USER_PERMISSIONS, "[]");
        List<String> permissions = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                String permission = array.optString(i, null);
                if (!TextUtils.isEmpty(permission)) {
                    permissions.add(permission);
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "Stored permissions are not a JSON array", e);
        }
        return permissions;
    }

    public static void setPermissions(Context context, @Nullable Collection<String> permissions) {
        JSONArray array = new JSONArray();
        for (String permission : permissions == null ? Collections.<String>emptyList() : permissions) {
            array.put(permission);
        }
        sPrefs.put(Restrictions.PREF_USER_PERMISSIONS, array.toString());
    }

    /**
     * Stores a login or token reply: token, refresh_token, attendee {serial, original_serial},
     * permissions [..], qr_code, attendee_list_opt_out, profile {first_name, last_name, email, ...}
     * (its e-mail and name also as external_user_profile_email and external_user_profile_name) and
     * picture_url, picture_big_url (kept in the external preferences as
     * external_user_picture_url and external_user_picture_big_url). Values absent from the reply
     * are left as they were, except the token, which a login reply must carry.
     *
     * @return true if the reply held an access token
     */
    public static boolean saveLoginReply(Context context, @Nullable JSONObject reply) {
        if (reply == null || TextUtils.isEmpty(reply.optString("token", ""))) {
            return false;
        }
        setTokens(reply.optString("token"), reply.has("refresh_token") ? reply.optString("refresh_token") : null);

        JSONObject attendee = reply.optJSONObject("attendee");
        if (attendee != null) {
            SharedPreferences.Editor editor = sPrefs.getSharedPrefs().edit();
            editor.putString(KEY_ATTENDEE_SERIAL, String.valueOf(attendee.optLong("serial", -1)));
            editor.putString(KEY_ATTENDEE_ORIGINAL_SERIAL, attendee.optString("original_serial", ""));
            editor.apply();
        }

        JSONArray permissions = reply.optJSONArray("permissions");
        if (permissions != null) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < permissions.length(); i++) {
                list.add(permissions.optString(i));
            }
            setPermissions(context, list);
        }

        if (reply.has("qr_code")) {
            sPrefs.put(KEY_QR_CODE, reply.optString("qr_code", ""));
        }
        if (reply.has("attendee_list_opt_out")) {
            setHasAttendeeListOptOut(reply.optBoolean("attendee_list_opt_out"));
        }
        JSONObject profile = reply.optJSONObject("profile");
        if (profile != null) {
            setProfile(profile);
            String name = new Profile(profile).getFullName();
            sExtPrefs.getSharedPrefs().edit()
                    .putString("external_user_profile_email", profile.optString("email"))
                    .putString("external_user_profile_name", name == null ? "" : name)
                    .apply();
        }
        if (reply.has("picture_url")) {
            sExtPrefs.getSharedPrefs().edit()
                    .putString("external_user_picture_url", reply.optString("picture_url"))
                    .putString("external_user_picture_big_url", reply.optString("picture_big_url"))
                    .apply();
        }
        return true;
    }
}
