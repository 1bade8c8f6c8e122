package com.pritelor.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Model;

/**
 * Typed access to one named SharedPreferences file (a "domain"). With perPid set, the file is the
 * domain of the current event (pid), resolved on every access, so a pid change switches files.
 */
public class SharedPrefs implements Preference {

    private final Context mContext;
    private final String mDomain;
    private final boolean mPerPid;

    public SharedPrefs(Context context, String domain, boolean perPid) {
        mContext = context;
        mDomain = domain;
        mPerPid = perPid;
    }

    private String fileName() {
        return mPerPid ? mDomain + "_" + Model.getPid() : mDomain;
    }

    @Override
    public SharedPreferences getSharedPrefs() {
        // The running application's context first: the one given may belong to an earlier
        // application object (tests create one per run).
        Context context = Controller.getContext();
        if (context == null) {
            context = mContext;
        }
        if (context == null) {
            throw new IllegalStateException("No context for preferences " + mDomain);
        }
        return context.getSharedPreferences(fileName(), Context.MODE_PRIVATE);
    }

    @Override
    public boolean contains(String key) {
        return getSharedPrefs().contains(key);
    }

    public void remove(String key) {
        getSharedPrefs().edit().remove(key).apply();
    }

    /** Removes every value of this domain. */
    public void clear() {
        getSharedPrefs().edit().clear().apply();
    }

    @Override
    public String get(String key, String defaultValue) {
        try {
            return getSharedPrefs().getString(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public boolean get(String key, boolean defaultValue) {
        try {
            return getSharedPrefs().getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public int get(String key, int defaultValue) {
        try {
            return getSharedPrefs().getInt(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public long get(String key, long defaultValue) {
        try {
            return getSharedPrefs().getLong(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    @Override
    public void put(String key, String value) {
        getSharedPrefs().edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        getSharedPrefs().edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        getSharedPrefs().edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        getSharedPrefs().edit().putLong(key, value).apply();
    }
}
