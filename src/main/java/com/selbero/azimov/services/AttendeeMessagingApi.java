package com.selbero.azimov.services;

import android.content.Context;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in attendee's messaging choices: whether other attendees may send direct messages
 * and e-mails. The right to choose comes with the user's permissions (Restrictions); a choice is
 * sent to the platform (endpoint attendee_privacy), and the choices it answers with are kept.
 */
public class AttendeeMessagingApi {

    private static final String TAG = "AttendeeMessagingApi";

    private static final String DIRECT_MESSAGES = "direct_messages";
    private static final String EMAILS = "emails";
    private static final String PREF_PREFIX = "AttendeeMessagingApi.";

    private static AttendeeMessagingApi sInstance;

    private AttendeeMessagingApi() {
    }

    public static synchronized AttendeeMessagingApi getInstance() {
        if (sInstance == null) {
            sInstance = new AttendeeMessagingApi();
        }
        return sInstance;
    }

    public static boolean hasCurrentAttendeeDirectMessagePermission(Context context) {
        return AttendeeApi.getInstance().isLoggedIn()
                && Restrictions.getInstance().isAllowed(Restrictions.Permission.attendee_messaging_instant);
    }

    public static boolean hasCurrentAttendeeEmailPermission(Context context) {
        return AttendeeApi.getInstance().isLoggedIn()
                && Restrictions.getInstance().isAllowed(Restrictions.Permission.attendee_messaging_email);
    }

    /** True unless the attendee refused direct messages. */
    public static boolean hasCurrentAttendeeAllowedDirectMessages() {
        return Prefs.getInstance().get(PREF_PREFIX + DIRECT_MESSAGES, true);
    }

    /** True unless the attendee refused e-mails. */
    public static boolean hasCurrentAttendeeAllowedEmailMessages(Context context) {
        return Prefs.getInstance().get(PREF_PREFIX + EMAILS, true);
    }

    public void optInOutDirectMessages(boolean optIn, OnFinishListener onFinishListener) {
        send(DIRECT_MESSAGES, optIn, onFinishListener);
    }

    public void optInOutEmails(boolean optIn, OnFinishListener onFinishListener) {
        send(EMAILS, optIn, onFinishListener);
    }

    /**
     * Sends one choice of the attendee; the answer (all of its choices) is kept. The listener
     * gets true when the platform took it, on a worker thread.
     */
    private static void send(String choice, boolean value, final OnFinishListener onFinishListener) {
        JSONObject body = new JSONObject();
        try {
            body.put(choice, value);
        } catch (JSONException e) {
            Log.e(TAG, "send", e);
        }
        EbApiRequest.with(EbApiEndpoint.attendee_privacy)
                .withJSONObject(body)
                .withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onJsonObjectReady(boolean success, JSONObject result) {
                        success = success && result != null;
                        if (success) {
                            Prefs.getInstance().put(PREF_PREFIX + DIRECT_MESSAGES, result.optBoolean(DIRECT_MESSAGES, true));
                            Prefs.getInstance().put(PREF_PREFIX + EMAILS, result.optBoolean(EMAILS, true));
                        }
                        if (onFinishListener != null) {
                            onFinishListener.onFinish(success);
                        }
                    }
                })
                .startRequest();
    }
}
