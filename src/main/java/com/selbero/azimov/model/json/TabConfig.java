/*
 * Turns a JSON array of tab objects into FavTab entries and answers whether any tab lists a given
 * details display type. The constructor walks the array once, and each FavTab fills in defaults
 * for the keys its object lacks. getTabs hands out an unmodifiable view of the parsed list.
 */
package com.selbero.azimov.model.json;

import com.selbero.azimov.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of tabs read from a JSON array, each tab an object
 * {"name": "Sessions", "style": "fav"|"note"|"meeting", "table": "event"|"venue"|"event_type"|"attendee",
 * "types": ["event", ...]} (types are details display types).
 */
public class TabConfig {
    private static final String TAG = "TabConfig";

    protected final List<FavTab> mTabs = new ArrayList<>();

    public TabConfig(JSONArray tabs) {
        // A null array gives an empty tab list; the null test sits in the loop condition, so no
        // separate guard is needed.
        for (int i = 0; tabs != null && i < tabs.length(); i++) {
            JSONObject tab = tabs.optJSONObject(i);
            if (tab != null) {
                mTabs.add(new FavTab(tab));
            } else {
                // An element that is not an object, such as a string or number, is logged and
                // dropped, so the other tabs still load.
                Log.w(TAG, "Not a tab: " + tabs.opt(i));
            }
        }
    }

    public List<FavTab> getTabs() {
        return Collections.unmodifiableList(mTabs);
    }

    /** True when one of the tabs lists the details display type. */
    public boolean isTypeInList(String detailsDisplayType) {
        // A null type matches no tab and returns before equals would be called on null.
        if (detailsDisplayType == null) {
            return false;
        }
        for (FavTab tab : mTabs) {
            for (String type : tab.getTypes()) {
                if (detailsDisplayType.equals(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** One tab. */
    public static class FavTab {
        private final String mTabName;
        private final String mStyle;
        private final String mTable;
        private final String[] mTypes;

        public FavTab(JSONObject tab) {
            mTabName = tab.optString("name", "");
            // Missing keys fall back to name "", style "fav" and table "event".
            mStyle = tab.optString("style", "fav");
            mTable = tab.optString("table", "event");
            JSONArray types = tab.optJSONArray("types");
            // A missing or non-array "types" gives a zero-length array, so that tab never matches
            // in isTypeInList.
            mTypes = new String[types == null ? 0 : types.length()];
            for (int i = 0; i < mTypes.length; i++) {
                mTypes[i] = types.optString(i);
            }
        }

        public String getTabName() {
            return mTabName;
        }

        public String getStyle() {
            return mStyle;
        }

        public String getTable() {
            return mTable;
        }

        public String[] getTypes() {
            return mTypes;
        }
    }
}
