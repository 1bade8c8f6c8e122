package com.selbero.azimov.model;

import android.content.Context;

import com.pritelor.core.util.SharedPrefs;
import com.selbero.azimov.Controller;

/**
 * Preferences that only cache state (such as the time of the last update check); they are all
 * dropped by clearPrefsCache when a database is opened or the app is updated.
 */
public class PrefsCache extends SharedPrefs {

    private static PrefsCache sInstance = null;

    private PrefsCache(Context context) {
        super(context, "cache", false);
    }

    public static PrefsCache getInstance() {
        return getInstance(Controller.getContext());
    }

    public static synchronized PrefsCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PrefsCache(context);
        }
        return sInstance;
    }

    /** Removes every cached value. */
    public void clearPrefsCache() {
        clear();
    }
}
