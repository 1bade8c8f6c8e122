package com.selbero.azimov.util;

import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.pojo.Nav;

/**
 * Stand-in for the analytics service: it only logs what would be tracked. clearInstance drops
 * the tracker so the next getInstance starts afresh for a newly opened event.
 */
public class Analytics {

    private static final String TAG = "Analytics";
    private static Analytics sInstance = null;

    private Analytics() {
    }

    public static synchronized Analytics getInstance() {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    /** Forgets the tracker; the next getInstance creates a new one. */
    public void clearInstance() {
        Log.d(TAG, "tracker cleared");
        synchronized (Analytics.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    // --- events and the user's opt-outs (kept in the app-wide preferences)

    private static final String PREF_DISABLED = "Analytics.PREF_DISABLED";
    private static final String PREF_USER_ID_DISABLED = "Analytics.PREF_USER_ID_DISABLED";

    /** Tracks an event, unless the user opted out. */
    public void trackEvent(String category, String action, String label) {
        if (!isDisabled()) {
            Log.d(TAG, "event " + category + " / " + action + " / " + label);
        }
    }

    /** True when the user opted out of analytics. */
    public boolean isDisabled() {
        return PrefsGlobal.getInstance().get(PREF_DISABLED, false);
    }

    public void disable() {
        PrefsGlobal.getInstance().put(PREF_DISABLED, true);
    }

    public void enable() {
        PrefsGlobal.getInstance().put(PREF_DISABLED, false);
    }

    /** True when the events may not carry the user's id. */
    public boolean isUserIdDisabled() {
        return PrefsGlobal.getInstance().get(PREF_USER_ID_DISABLED, false);
    }

    public void setIsUserIdDisabled(boolean disabled) {
        PrefsGlobal.getInstance().put(PREF_USER_ID_DISABLED, disabled);
    }

    // --- events of a screen

    /** Tracks an event with the screen's analytics name as the category. */
    public void trackEvent(Nav nav, String action, String label) {
        trackEvent(nav == null ? null : nav.getAnalytics(), action, label);
    }
}
