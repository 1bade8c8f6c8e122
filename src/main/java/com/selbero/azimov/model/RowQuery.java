package com.selbero.azimov.model;

import android.database.Cursor;

import com.selbero.azimov.util.Log;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * A query about one object: its SQL takes the object's serial as ?1, and every row it gives is
 * handed to onRow. It runs on the content database unless getDb() names another one.
 */
public abstract class RowQuery {
    private static final String TAG = "RowQuery";

    private final String mSql;

    public RowQuery(String sql) {
        mSql = sql;
    }

    /** Runs the query for the object. Errors are logged under signature(obj). */
    public void run(DataObject obj) {
        String[] args = new String[]{String.valueOf(obj.serial())};
        Cursor c = null;
        try {
            SQLiteDatabase db = getDb();
            if (db != null) {
                c = db.rawQuery(mSql, args);
            } else if (Database.isDBOpened()) {
                c = Database.getDB().query(mSql, args);
            } else {
                Log.w(TAG, signature(obj) + ": no database open");
                return;
            }
            while (c.moveToNext()) {
                onRow(obj, c);
            }
        } catch (SQLException e) {
            Log.e(TAG, signature(obj), e);
        } catch (android.database.SQLException e) {
            Log.e(TAG, signature(obj), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** A name for the query and object, for the log. */
    protected abstract String signature(DataObject obj);

    /** Reads one row of the result into the object. */
    protected abstract void onRow(DataObject obj, Cursor c) throws SQLException;

    /** The database to query; null (the default) means the content database. */
    protected SQLiteDatabase getDb() {
        return null;
    }
}
