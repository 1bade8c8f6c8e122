package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

/**
 * A category of attendees (speakers, exhibitors...) of the content table "attendee_category",
 * in a top filter; each attendee is in one (attendee.attendee_category_ref).
 */
public class AttendeeCategory extends DataObject {
    public static final String TYPE = "attendee_category";
    public static final String TYPE_SHORT = "ac";
    public static final String TABLE_NAME = "attendee_category";

    public AttendeeCategory(long serial) {
        super(serial);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String getTypeShort() {
        return TYPE_SHORT;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /** Whether there are two categories or more, which an attendee list then shows first. */
    public static boolean atLeastTwoCategory(Context context) {
        if (!Database.isDBOpened()) {
            return false;
        }
        Cursor c = null;
        try {
            c = Database.getDB().query("SELECT COUNT(*) FROM " + TABLE_NAME);
            return c.moveToFirst() && c.getInt(0) >= 2;
        } catch (RuntimeException e) {
            Log.e(TYPE, "atLeastTwoCategory", e);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The categories (_id, name), of the top filter unless it is null, in their order. */
    public static SqlCursorLoader getCategoriesCursorLoader(Context context, String topFilter) {
        SqlQuery query = new SqlQuery("SELECT serial AS _id, name FROM " + TABLE_NAME);
        if (topFilter != null) {
            query.sqlAppend(" WHERE top_filter_ref = ?").sqlArgsAppend(topFilter);
        }
        return new SqlCursorLoader(context, query.sqlAppend(" ORDER BY sort_order, name COLLATE NOCASE"));
    }
}
