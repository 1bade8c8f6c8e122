package com.selbero.azimov.model.userData;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import net.sqlcipher.database.SQLiteDatabase;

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

    // ---- leads list: the active leads, delete, export by e-mail

    /** A loader of the active leads (_id, name, company, email), by name. */
    public static Loader<Cursor> getAllActiveLeads(Context context) {
        return new CursorLoader(context) {
            @Override
            public Cursor loadInBackground() {
                Cursor c = UserData.getInstance().getdb().rawQuery("SELECT _id, name, company, email FROM "
                        + TABLE_NAME + " WHERE active = 1 ORDER BY name COLLATE NOCASE", null);
                c.getCount();
                return c;
            }
        };
    }

    /**
     * Deletes the leads: one never synced goes at once, the others are marked inactive and go
     * with the next sync.
     */
    public static void deleteLeads(Context context, long[] ids) {
        SQLiteDatabase db = UserData.getInstance().getdb();
        ContentValues row = new ContentValues();
        row.put("active", 0);
        row.put("synchronised", 0);
        for (long id : ids) {
            String[] args = {String.valueOf(id)};
            db.delete(TABLE_NAME, "_id = ? AND original_serial IS NULL", args);
            db.update(TABLE_NAME, row, "_id = ?", args);
        }
    }

    /** Sends one e-mail with these leads. */
    public static void exportLeads(Activity activity, long[] ids) {
        StringBuilder body = new StringBuilder("<html><body>");
        String[] fields = {"name", "company", "email", "phone", "notes"};
        for (long id : ids) {
            Lead lead = new Lead(id);
            for (String field : fields) {
                String value = lead.getValue(field);
                if (!TextUtils.isEmpty(value)) {
                    value = Html.escapeHtml(value);
                    body.append(field.equals("name") ? "<b>" + value + "</b>" : value).append("<br/>");
                }
            }
            body.append("<br/>");
        }
        body.append("</body></html>");
        Util.email(activity, null, activity.getString(R.string.lead_gen_export_subject,
                activity.getString(R.string.app_name)), body.toString(), null, null);
    }

    /** Sends one e-mail with all the active leads. */
    public static void exportAllLeads(Activity activity) {
        Cursor c = UserData.getInstance().getdb().rawQuery("SELECT _id FROM " + TABLE_NAME
                + " WHERE active = 1 ORDER BY name COLLATE NOCASE", null);
        long[] ids = new long[c.getCount()];
        try {
            while (c.moveToNext()) {
                ids[c.getPosition()] = c.getLong(0);
            }
        } finally {
            c.close();
        }
        exportLeads(activity, ids);
    }
}
