package com.selbero.azimov.model;

import android.database.Cursor;

import com.selbero.azimov.util.Log;

/**
 * The top filters (the main groupings of the home, e.g. "Conference", "Expo"): the content table
 * "top_filter" (serial, name).
 */
public class TopFilter {
    public static final String TABLE_NAME = "top_filter";

    private TopFilter() {
    }

    /** The filter's name, or "" when there is none. */
    public static String getTopFilterNameBySerial(long serial) {
        if (serial < 0 || !Database.isDBOpened()) {
            return "";
        }
        Cursor c = null;
        try {
            c = Database.getDB().query("SELECT name FROM " + TABLE_NAME + " WHERE serial = ?",
                    new String[]{String.valueOf(serial)});
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        } catch (RuntimeException e) {
            Log.e("TopFilter", "getTopFilterNameBySerial " + serial, e);
            return "";
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
