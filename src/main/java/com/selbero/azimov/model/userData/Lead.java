package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.Log;

import java.util.Map;

/**
 * A lead: a contact the user collected at the event, a row of the user database's "lead" table.
 * Its page is the details page of path /lead; the user edits it there.
 */
public class Lead extends DataObject {

    public static final String TYPE = "lead";
    public static final String TYPE_SHORT = "l";
    public static final String TABLE_NAME = "lead";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, attendee_ref INTEGER, original_serial TEXT,"
            + " name TEXT, company TEXT, email TEXT, phone TEXT, notes TEXT,"
            + " active INTEGER NOT NULL DEFAULT 1, synchronised INTEGER NOT NULL DEFAULT 0)";

    public Lead(long id) {
        super(id);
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

    @Override
    public String getNavPath() {
        return "/lead";
    }

    /** Reads the row from the user database. */
    @Override
    protected void do_hydrate() {
        Cursor c = null;
        try {
            c = UserData.getInstance().getdb().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE _id = ?",
                    new String[]{String.valueOf(serial())});
            if (c.moveToFirst()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    mValues.put(c.getColumnName(i), c.getString(i));
                }
                onHydrated();
            }
        } catch (RuntimeException e) {
            Log.e(TYPE, "hydrate " + serial(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Stores the values (columns of the lead table) and marks the lead for the next sync.
     *
     * @return true when the row was changed
     */
    public boolean save(Map<String, String> values) {
        ContentValues row = new ContentValues();
        for (Map.Entry<String, String> value : values.entrySet()) {
            row.put(value.getKey(), value.getValue());
        }
        row.put("synchronised", 0);
        try {
            return UserData.getInstance().getdb().update(TABLE_NAME, row, "_id = ?",
                    new String[]{String.valueOf(serial())}) > 0;
        } catch (RuntimeException e) {
            Log.e(TYPE, "save " + serial(), e);
            return false;
        } finally {
            refresh();
        }
    }
}
