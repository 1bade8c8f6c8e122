package com.selbero.azimov.util;

import android.text.TextUtils;

import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Fills the signed-in attendee's credentials into a URL: "{:auth_token:}" becomes the session
 * token and "{:attendee_id:}" the attendee's original id (empty when nobody is signed in).
 * A product may name a subclass in CONFIG_class_url_auth_replacer.
 */
public class UrlAuthReplacer {

    public static final String TOKEN_PLACEHOLDER = "{:auth_token:}";
    public static final String ATTENDEE_PLACEHOLDER = "{:attendee_id:}";

    public UrlAuthReplacer() {
    }

    /** The URL with its placeholders filled; a URL without any comes back unchanged. */
    public String replace(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String result = url;
        if (result.contains(TOKEN_PLACEHOLDER)) {
            result = result.replace(TOKEN_PLACEHOLDER, encode(Sync.getToken()));
        }
        if (result.contains(ATTENDEE_PLACEHOLDER)) {
            AttendeeApi api = AttendeeApi.getInstance();
            String id = (api == null) ? null : api.getCurrentAttendeeOriginalSerial();
            result = result.replace(ATTENDEE_PLACEHOLDER, encode(id));
        }
        return result;
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
