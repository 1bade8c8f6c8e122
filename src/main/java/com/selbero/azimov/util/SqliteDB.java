package com.selbero.azimov.util;

import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Date;

import net.sqlcipher.database.SQLiteException;

/**
 * The content database (one file per pid, read-write so that incremental updates and ATTACH can
 * run on it). SQL errors come out as net.sqlcipher exceptions, as from the rest of the app's SQL.
 */
public class SqliteDB {
    private static final String TAG = "SqliteDB";

    private SQLiteDatabase mDb;

    public SqliteDB() {
    }

    /**
     * Opens an existing database file; the previous connection of this object is closed.
     *
     * @throws SQLiteException when the file does not exist or can't be opened as a database
     */
    public void open(File file) {
        close();
        if (file == null || !file.isFile()) {
            throw new SQLiteException("No database file " + file, null);
        }
        try {
            // a corrupt file is reported (and refused by the caller), not deleted as Android's default would
            mDb = SQLiteDatabase.openDatabase(file.getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS,
                    new DatabaseErrorHandler() {
                        @Override
                        public void onCorruption(SQLiteDatabase db) {
                            Log.e(TAG, "Corrupt database " + db.getPath());
                        }
                    });
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    /** The open connection, or null before open(). */
    public SQLiteDatabase getSQLiteDatabase() {
        return mDb;
    }

    private SQLiteDatabase db() {
        if (mDb == null) {
            throw new SQLiteException("Database not open", null);
        }
        return mDb;
    }

    public Cursor query(String sql) {
        return query(sql, null);
    }

    public Cursor query(String sql, String[] args) {
        try {
            return db().rawQuery(sql, args);
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage() + " in: " + sql, e);
        }
    }

    public Cursor query(SqlQuery query) {
        return query(query.getSql(), query.getArgs());
    }

    public Cursor select(String table, String[] columns, String where, String[] whereArgs, String groupBy,
                         String having, String orderBy) {
        try {
            return db().query(table, columns, where, whereArgs, groupBy, having, orderBy);
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void execSQL(String sql) {
        try {
            db().execSQL(sql);
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void beginTransaction() {
        db().beginTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public void endTransaction() {
        db().endTransaction();
    }

    public void close() {
        if (mDb != null) {
            try {
                mDb.close();
            } catch (RuntimeException e) {
                Log.w(TAG, "close: " + e);
            }
            mDb = null;
        }
    }

    /** True when the table of the open database has the column. */
    public static boolean fieldExists(SqliteDB db, String table, String field) {
        if (db == null || db.mDb == null) {
            return false;
        }
        Cursor c = null;
        try {
            c = db.query("PRAGMA table_info(" + table + ")");
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                if (field.equalsIgnoreCase(c.getString(nameIndex))) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "fieldExists " + table + "." + field + ": " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /** The stored UTC time of a column ("yyyy-MM-dd HH:mm:ss" or ISO 8601), or null. */
    public static Date datetime(Cursor c, int column) {
        if (c == null || column < 0 || c.isNull(column)) {
            return null;
        }
        return DateUtil.datetime_from_utc(c.getString(column));
    }

    /** "?,?,?" for n placeholders; "" for none. */
    public static String makePlaceholders(int n) {
        if (n <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(n * 2 - 1);
        sb.append('?');
        for (int i = 1; i < n; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }

}
