package com.selbero.azimov.util;

/**
 * Stand-in for the page and event tracker of screens and dialogs: it only logs what would be
 * tracked.
 */
public class AnalyticsUtils {

    private static final String TAG = "AnalyticsUtils";
    private static AnalyticsUtils sInstance = null;

    private AnalyticsUtils() {
    }

    public static synchronized AnalyticsUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsUtils();
        }
        return sInstance;
    }

    public void trackPageView(String pageUri) {
        Log.d(TAG, "page " + pageUri);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.d(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
    }
}
