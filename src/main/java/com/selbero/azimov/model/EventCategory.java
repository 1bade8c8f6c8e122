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
        String name = getValue("name", categorySerial);
        return name == null ? "" : name;
    }

    /** The serial of the category's parent, 0 when it has none. */
    public static long getParentSerial(long categorySerial) {
        String parent = getValue("parent_ref", categorySerial);
        return parent == null ? 0 : Long.parseLong(parent);
    }

    /** A column of the category, or null. */
    private static String getValue(String column, long categorySerial) {
        if (categorySerial < 0 || !Database.isDBOpened()) {
            return null;
        }
        Cursor c = null;
        try {
            c = Database.getDB().query("SELECT " + column + " FROM " + TABLE_NAME + " WHERE serial = ?",
                    new String[]{String.valueOf(categorySerial)});
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            Log.e("EventCategory", column + " of " + categorySerial, e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
