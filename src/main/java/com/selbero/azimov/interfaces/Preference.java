package com.selbero.azimov.interfaces;

import android.content.SharedPreferences;

/**
 * A named store of string preferences.
 */
public interface Preference {

    String get(String key, String defaultValue);

    void put(String key, String value);

    boolean contains(String key);

    SharedPreferences getSharedPrefs();
}
