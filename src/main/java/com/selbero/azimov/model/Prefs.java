package com.selbero.azimov.model;

import com.pritelor.core.util.SharedPrefs;
import com.selbero.azimov.Controller;

/**
 * Preferences of the current event (pid): each pid has its own file, chosen on every access.
 * Not the same class as com.pritelor.core.model.Prefs, the process-wide debug settings.
 */
public class Prefs extends SharedPrefs {

    private static Prefs sInstance = null;

    private Prefs() {
        super(Controller.getContext(), "prefs", true);
    }

    public static synchronized Prefs getInstance() {
        if (sInstance == null) {
            sInstance = new Prefs();
        }
        return sInstance;
    }
}
