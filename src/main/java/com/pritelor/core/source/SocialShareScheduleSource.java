/*
 * Turns each share-my-schedule action into one JSON POST through send, whose body names the
 * network and at most one more field. exchange serves sync, enable and disable alike: the reply's
 * sharing flag goes to Prefs under prefKey and its friends array to ShareMyScheduleStore, and
 * isEnabled later reads that flag back. Invitations report straight to the user, while the post
 * and exchange report through the caller's listener.
 */
package com.pritelor.core.source;

import android.app.Activity;
import android.text.TextUtils;

import com.pritelor.core.interfaces.IShareScheduleSource;
import com.pritelor.core.pojo.Friend;
import com.pritelor.core.util.ShareMyScheduleResourceUtil;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnFinishListenerWithErrorMsg;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Share my schedule through a social network and the app's share-my-schedule service (platform
 * endpoints share_my_schedule...), which knows the signed-in attendee's friends on the network,
 * who of them shares and their sessions, and keeps the attendee's sharing and invitations. The
 * friends go to ShareMyScheduleStore, whether sharing is on to Prefs (per network and attendee).
 * Listeners are called on a worker thread.
 */
public abstract class SocialShareScheduleSource implements IShareScheduleSource {

    protected abstract SocialNetwork getSocialNetwork();

    /**
     * The enum name in lower case, e.g. FACEBOOK gives "facebook", used both in the request body
     * and in the preference key.
     */
    private String network() {
        return getSocialNetwork().name().toLowerCase(Locale.US);
    }

    private String prefKey() {
        // Keyed per network and attendee, e.g. "share_my_schedule_linkedin_" plus the serial, so
        // another attendee on the device reads a different flag.
        return "share_my_schedule_" + network() + "_" + Sync.getAttendeeOriginalSerial();
    }

    @Override
    public boolean isEnabled() {
        // Signed out, sharing reads as off whatever flag was stored.
        return AttendeeApi.getInstance().isLoggedIn() && Prefs.getInstance().get(prefKey(), false);
    }

    @Override
    public boolean canUserDisable() {
        return true;
    }

    @Override
    public void sync(OnFinishListenerWithErrorMsg listener) {
        // A null value leaves "sharing" out of the body, so the server answers the current state
        // without changing it.
        exchange(null, listener);
    }

    @Override
    public void enable(OnFinishListenerWithErrorMsg listener) {
        exchange(true, listener);
    }

    @Override
    public void disable(OnFinishListenerWithErrorMsg listener) {
        exchange(false, listener);
    }

    /** Sends the sharing wanted (null: as it is), keeps the sharing and friends answered. */
    private void exchange(Boolean sharing, final OnFinishListenerWithErrorMsg listener) {
        send(EbApiEndpoint.share_my_schedule, "sharing", sharing, new OnReply() {
            @Override
            public void onReply(JSONObject reply, String errorMsg) {
                if (reply != null) {
                    // Stores the sharing the server answered, not the one asked for; a reply
                    // without the key stores false.
                    Prefs.getInstance().put(prefKey(), reply.optBoolean("sharing"));
                    ShareMyScheduleStore.getInstance().setFriends(reply.optJSONArray("friends"));
                }
                // On success errorMsg is null. A successful request with an empty body gives a
                // null reply, so it reports failure with a null message.
                listener.onFinish(reply != null, errorMsg);
            }
        });
    }

    @Override
    public void inviteFriendsToShare(Activity activity) {
        // A null id leaves "friend" out of the body, which is the invitation to friends at large.
        invite(null);
    }

    @Override
    public void inviteFriendToShare(Activity activity, Friend friend) {
        invite(friend.id);
    }

    private void invite(String friendId) {
        send(EbApiEndpoint.share_my_schedule_invite, "friend", friendId, new OnReply() {
            @Override
            public void onReply(JSONObject reply, String errorMsg) {
                if (reply != null) {
                    // No listener: the outcome goes straight to the user as an info or alert
                    // message on the UI thread.
                    ViewUtil.displayInfoMsgOnUI(R.string.share_my_sched_invite_sent);
                } else {
                    ViewUtil.displayAlertMsgOnUI(errorMsg);
                }
            }
        });
    }

    @Override
    public String getEmptyFriendListText() {
        return ShareMyScheduleResourceUtil.getString("share_my_sched_no_friends");
    }

    @Override
    public void postShareMySchedule(Activity activity, final OnFinishListener listener) {
        // The event name fills the post message, or "" when INFO_event_name is not set.
        String message = Controller.getContext().getString(R.string.share_my_sched_post_message,
                Settings.getString("INFO_event_name", ""));
        send(EbApiEndpoint.share_my_schedule_post, "message", message, new OnReply() {
            @Override
            public void onReply(JSONObject reply, String errorMsg) {
                // Only success reaches the listener; the error message is dropped.
                listener.onFinish(reply != null);
            }
        });
    }

    private interface OnReply {
        /** The answer (null on failure) and, on failure, the message for the user. */
        void onReply(JSONObject reply, String errorMsg);
    }

    /** Posts {network, key: value} (no key for a null value) to the endpoint. */
    private void send(EbApiEndpoint endpoint, String key, Object value, final OnReply onReply) {
        JSONObject body = new JSONObject();
        try {
            // putOpt skips a null value, so only "network" is sent. The keys are non-null
            // literals, so a JSONException is not expected here and becomes an unchecked error.
            body.put("network", network()).putOpt(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        EbApiRequest.with(endpoint).withJSONObject(body).withStringListener(new OnStringListener() {
            @Override
            public void onStringReady(boolean success, String s, boolean onNewThread) {
                JSONObject reply = null;
                try {
                    // A null response gives a null reply; text that is not a JSON object is caught
                    // below.
                    reply = s == null ? null : new JSONObject(s);
                } catch (JSONException e) {
                    // Unreadable text turns a successful request into a failure.
                    success = false;
                }
                // The server's "message" is used when present, even on a failed request, else the
                // generic error. E.g. a failure with {"message":"Not signed in"} gives
                // onReply(null, "Not signed in"); a failure with no body gives the generic
                // message.
                String message = reply == null ? null : reply.optString("message");
                if (TextUtils.isEmpty(message)) {
                    message = Controller.getContext().getString(R.string.generic_error_msg);
                }
                // The reply is passed only on success and the message only on failure, so callers
                // test the reply for null.
                onReply.onReply(success ? reply : null, success ? null : message);
            }
        }).startRequest();
    }
}
