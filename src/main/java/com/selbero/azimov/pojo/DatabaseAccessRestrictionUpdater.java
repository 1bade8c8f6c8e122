package com.selbero.azimov.pojo;

import android.database.sqlite.SQLiteDatabase;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Log;

import java.util.List;

/**
 * Keeps the table user_permission(permission) of the open content database equal to the signed-in
 * user's permissions (Sync.getPermissions), so that content queries can test access restrictions
 * in SQL. Run after each database open.
 */
public class DatabaseAccessRestrictionUpdater {

    private static final String TAG = "DatabaseAccessRestrictionUpdater";

    public static final String TABLE = "user_permission";
    public static final String COL_PERMISSION = "permission";

    /**
     * Refills the table (creating it in a database that lacks it).
     *
     * @param isNewDb true when the database file was just replaced; a new file is checked for
     *                the table the same way, so this only shows up in the log
     */
    public void resetTable(boolean isNewDb) {
        if (!Database.isDBOpened()) {
            return;
        }
        SQLiteDatabase db = Database.getDB().getSQLiteDatabase();
        if (db == null) {
            return;
        }
        List<String> permissions = Sync.getPermissions(Controller.getContext());
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COL_PERMISSION + " TEXT PRIMARY KEY)");
            db.execSQL("DELETE FROM " + TABLE);
            for (String permission : permissions) {
                db.execSQL("INSERT OR IGNORE INTO " + TABLE + " (" + COL_PERMISSION + ") VALUES (?)",
                        new Object[]{permission});
            }
            db.setTransactionSuccessful();
            Log.d(TAG, "user permissions set (" + permissions.size() + ")" + (isNewDb ? " in a new database" : ""));
        } catch (Exception e) {
            Log.e(TAG, "resetTable", e);
        } finally {
            db.endTransaction();
        }
    }
}
