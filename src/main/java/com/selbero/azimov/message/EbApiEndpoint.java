package com.selbero.azimov.message;

import android.text.TextUtils;

import com.selbero.azimov.Settings;

/**
 * Endpoints of the platform API. An endpoint's URL is the setting AUTH_api_&lt;name&gt;_url when set,
 * otherwise the setting AUTH_api_base_url followed by the endpoint's path; there is no built-in
 * host.
 */
public enum EbApiEndpoint {
    favorite_sync("favorites/sync"),
    login("login"),
    refresh_token("token/refresh"),
    attendee_privacy("attendee/privacy"),
    // share my schedule (SocialShareScheduleSource)
    share_my_schedule("share_my_schedule"),
    share_my_schedule_invite("share_my_schedule/invite"),
    share_my_schedule_post("share_my_schedule/post"),
    login_identity("login/identity"),
    badge("badge"),
    attendee_list("attendee_list"),
    attendees("attendees"),
    profile_photo("profile/photo"),
    game("game"),
    game_action("game/actions"),
    // leads (LeadSyncApi)
    leads("leads"),
    // matchmaking and the attendee's tags
    matches("matches"),
    attendee_tags("attendee/tags"),
    // the feedback answers (FeedbackSyncApi)
    feedback_sync("feedback/sync");

    private final String mPath;

    EbApiEndpoint(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * @return the endpoint's URL, "" when neither its own URL nor the base URL is set
     */
    public String getUrl() {
        String url = Settings.getString("AUTH_api_" + name() + "_url", "");
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        String base = Settings.getString("AUTH_api_base_url", "");
        if (TextUtils.isEmpty(base)) {
            return "";
        }
        return base.endsWith("/") ? base + mPath : base + "/" + mPath;
    }

    /**
     * An endpoint is used when it has a URL and CONFIG_api_&lt;name&gt;_enabled (default true) is on.
     */
    public boolean isEnabled() {
        return !TextUtils.isEmpty(getUrl()) && Settings.getBoolean("CONFIG_api_" + name() + "_enabled", true);
    }
}
