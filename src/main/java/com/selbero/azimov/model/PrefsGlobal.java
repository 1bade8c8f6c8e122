package com.selbero.azimov.model;

import com.pritelor.core.util.SharedPrefs;
import com.selbero.azimov.Controller;

/**
 * App-wide preferences, shared by every event (pid): current database, app version, one-time flags.
 */
public class PrefsGlobal extends SharedPrefs {

    private static PrefsGlobal sInstance = null;

    private PrefsGlobal() {
        super(Controller.getContext(), "global", false);
    }

    public static synchronized PrefsGlobal getInstance() {
        if (sInstance == null) {
            sInstance = new PrefsGlobal();
        }
        return sInstance;
    }
}
