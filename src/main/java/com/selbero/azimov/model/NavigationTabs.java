package com.selbero.azimov.model;

/**
 * The app's navigation tabs, read from the open content database when first asked for; reset
 * when another database opens so that they are read again.
 */
public class NavigationTabs {

    private static NavigationTabs sInstance;

    private NavigationTabs() {
    }

    public static synchronized NavigationTabs getInstance() {
        if (sInstance == null) {
            sInstance = new NavigationTabs();
        }
        return sInstance;
    }

    public static synchronized void resetInstance() {
        sInstance = null;
    }
}
