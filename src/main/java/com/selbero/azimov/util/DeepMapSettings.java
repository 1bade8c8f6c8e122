package com.selbero.azimov.util;

import com.selbero.azimov.Settings;

import org.json.JSONObject;

/**
 * The indoor ("deep") map configuration of the open event, read once from the setting
 * CONFIG_deep_map and dropped with clearInstance when a new database is opened.
 */
public class DeepMapSettings {

    private static DeepMapSettings sInstance = null;

    private final JSONObject mConfig;

    private DeepMapSettings() {
        JSONObject config = Settings.getJSONObject("CONFIG_deep_map", null);
        mConfig = (config == null) ? new JSONObject() : config;
    }

    public static synchronized DeepMapSettings getInstance() {
        if (sInstance == null) {
            sInstance = new DeepMapSettings();
        }
        return sInstance;
    }

    public static synchronized void clearInstance() {
        sInstance = null;
    }

    /** The configuration object (empty when the event has none). */
    public JSONObject getConfig() {
        return mConfig;
    }
}
