package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.DateUtil;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Base of the user-database tables: the database, a small query builder, and the favorites-table
 * operations shared by the index, venue and attendee favorites (rows per pid with serial,
 * active, timestamp and the two sync flags).
 */
public class UserDataBase {

    public static final String COL_ID = "_id";
    public static final String COL_SERIAL = "serial";
    public static final String COL_PID = "pid";
    public static final String COL_TIMESTAMP = "timestamp";
    public static final String COL_ACTIVE = "active";
    public static final String COL_SYNCHRONISED = "synchronised";
    public static final String COL_SYNCHRONISED_EXT = "synchronised_ext";

    public static SQLiteDatabase getDb() {
        return UserData.getInstance().getdb();
    }

    /**
     * @return the CREATE statement of a favorites table: one row per pid and serial, active 1
     *         (favorite) by default, not synchronised, timestamp set by SQLite
     */
    protected static String favoritesTableSql(String table) {
        return "CREATE TABLE " + table + " ( "
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_SERIAL + " INTEGER, "
                + COL_PID + " TEXT, "
                + COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
                + COL_ACTIVE + " INTEGER DEFAULT(1), "
                + COL_SYNCHRONISED + " INTEGER DEFAULT(0), "
                + COL_SYNCHRONISED_EXT + " INTEGER DEFAULT(0), "
                + "UNIQUE (" + COL_SERIAL + ", " + COL_PID + ") );";
    }

    /**
     * @return the current pid's rows with the given sync flag at 0, columns _id, serial,
     *         timestamp, active; the caller closes the cursor
     */
    protected static Cursor queryUnSynchronised(String table, String colSynchronised) {
        return getDb().query(table,
                new String[]{COL_ID, COL_SERIAL, COL_TIMESTAMP, COL_ACTIVE},
                COL_PID + " = ? AND " + colSynchronised + " = 0",
                new String[]{Model.getPid()}, null, null, null);
    }

    /**
     * Sets the sync flag of the current pid's rows with the given row ids (not serials).
     */
    protected static void markSynchronised(String table, String colSynchronised, Collection<? extends Number> rowIds) {
        if (rowIds == null || rowIds.isEmpty()) {
            return;
        }
        List<String> args = new ArrayList<>();
        StringBuilder placeholders = new StringBuilder();
        for (Number id : rowIds) {
            if (placeholders.length() > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            args.add(String.valueOf(id.longValue()));
        }
        args.add(Model.getPid());

        ContentValues values = new ContentValues();
        values.put(colSynchronised, 1);
        getDb().update(table, values,
                COL_ID + " IN (" + placeholders + ") AND " + COL_PID + " = ?",
                args.toArray(new String[args.size()]));
    }

    /**
     * @return the active value of the current pid's row for the serial, or null when there is
     *         none
     */
    protected static Integer queryActiveState(String table, long serial) {
        Cursor cursor = getDb().query(table, new String[]{COL_ACTIVE},
                COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                new String[]{Long.toString(serial), Model.getPid()}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds or updates the current pid's row for the serial, with both sync flags set to
     * synchronised (0 for a local change, 1 for a change that came from a sync). An existing row
     * gets the given timestamp, or now.
     *
     * @return true when a new row was inserted
     */
    protected static boolean storeFavorite(String table, long serial, int synchronised, int active, String timestamp) {
        ContentValues values = new ContentValues();
        values.put(COL_SYNCHRONISED, synchronised);
        values.put(COL_SYNCHRONISED_EXT, synchronised);
        values.put(COL_ACTIVE, active);

        if (queryActiveState(table, serial) == null) {
            values.put(COL_SERIAL, serial);
            values.put(COL_PID, Model.getPid());
            if (timestamp != null) {
                values.put(COL_TIMESTAMP, timestamp);
            }
            return getDb().insert(table, null, values) != -1;
        }

        values.put(COL_TIMESTAMP, timestamp == null ? DateUtil.getDatetimeAsUtcIsoString(new Date()) : timestamp);
        getDb().update(table, values, COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                new String[]{Long.toString(serial), Model.getPid()});
        return false;
    }

    /**
     * UserDataBase holds no state of its own, so two instances of the same class are equal here;
     * subclasses with fields compare those on top (FeedbackAnswer).
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }

    /**
     * A query on one user-database table.
     */
    public static class Query {

        private final String mTable;
        private final String[] mProjection;
        private String mWhere;
        private String[] mWhereArgs;

        private Query(String table, String[] projection) {
            mTable = table;
            mProjection = projection;
        }

        public static Query with(String table, String[] projection) {
            return new Query(table, projection);
        }

        public Query where(String where) {
            mWhere = where;
            return this;
        }

        public Query whereArgs(String[] whereArgs) {
            mWhereArgs = whereArgs;
            return this;
        }

        /**
         * The caller closes the cursor.
         */
        public Cursor getCursor() {
            return getDb().query(mTable, mProjection, mWhere, mWhereArgs, null, null, null);
        }
    }
}
