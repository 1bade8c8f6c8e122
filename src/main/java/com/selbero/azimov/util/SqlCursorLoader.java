package com.selbero.azimov.util;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.selbero.azimov.model.Database;

/**
 * A cursor loader over the content database: runs its SqlQuery in the background and hands the
 * cursor to the LoaderManager (an empty result when no database is open).
 */
public class SqlCursorLoader extends CursorLoader {
    private static final String TAG = "SqlCursorLoader";

    private final SqlQuery mQuery;

    public SqlCursorLoader(Context context, SqlQuery query) {
        super(context);
        mQuery = query;
    }

    /** A loader of no rows. */
    public static SqlCursorLoader emptyLoader(Context context) {
        return new SqlCursorLoader(context, new SqlQuery("SELECT 0 AS _id WHERE 0"));
    }

    public SqlQuery getQuery() {
        return mQuery;
    }

    @Override
    public Cursor loadInBackground() {
        if (mQuery == null || !Database.isDBOpened()) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = Database.getDB().query(mQuery);
            // runs the query here, in the background, rather than on first use
            cursor.getCount();
            return cursor;
        } catch (RuntimeException e) {
            Log.e(TAG, "Query failed: " + mQuery, e);
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }
}
