package com.selbero.azimov.model;

import android.database.Cursor;

import com.selbero.azimov.util.Log;

/**
 * The categories (tracks) of events and index entries: the content table "event_category"
 * (serial, name, parent_ref).
 */
public class EventCategory {
    public static final String TABLE_NAME = "event_category";

    private EventCategory() {
    }

    /** The category's name, or "" when there is none. */
    public static String getName(long categorySerial) {
        if (categorySerial < 0 || !Database.isDBOpened()) {
            return "";
        }
        Cursor c = null;
        try {
            c = Database.getDB().query("SELECT name FROM " + TABLE_NAME + " WHERE serial = ?",
                    new String[]{String.valueOf(categorySerial)});
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        } catch (RuntimeException e) {
            Log.e("EventCategory", "getName " + categorySerial, e);
            return "";
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
