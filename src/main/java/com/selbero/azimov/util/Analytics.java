package com.selbero.azimov.util;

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
}
