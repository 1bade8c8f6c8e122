/*
 * Stand-in for the Umbel audience-tagging client (an outside analytics SDK): it is set up when
 * the setting CONFIG_umbel_enabled is on, and a tag it is given is written to the log ("Umbel").
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Settings;

public class Umbel {

    private static Umbel sInstance;

    public static synchronized Umbel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Umbel();
        }
        return sInstance;
    }

    public boolean isSetupComplete() {
        return Settings.getBoolean("CONFIG_umbel_enabled", false);
    }

    public void tag(String[] tag) {
        Log.i("Umbel", TextUtils.join(",", tag));
    }
}
