package com.selbero.azimov.model.json;

import com.selbero.azimov.Settings;

import org.json.JSONArray;

/**
 * The tabs of the favorites ("my agenda") screen, from the setting CONFIG_favorites_tabs (a JSON
 * array of tabs, see TabConfig); without it, one tab of favorite events. Read again after a new
 * database opens (clearInstance).
 */
public class FavConfig extends TabConfig {

    public static final String SETTING = "CONFIG_favorites_tabs";
    static final String DEFAULT_TABS =
            "[{\"name\":\"Sessions\",\"style\":\"fav\",\"table\":\"event\",\"types\":[\"event\"]}]";

    private static FavConfig sInstance;

    private FavConfig(JSONArray tabs) {
        super(tabs);
    }

    public static synchronized TabConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FavConfig(Settings.getJSONArray(SETTING, DEFAULT_TABS));
        }
        return sInstance;
    }

    public static synchronized void clearInstance() {
        sInstance = null;
    }
}
