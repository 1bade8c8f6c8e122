package com.selbero.azimov.model.userData;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.controllers.MeetingAttendeeController;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.Log;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The user database (favorites, reminders, feedback answers, private meetings), one file for all
 * pids, kept apart from the content databases so that content updates leave it alone. It is
 * opened through SQLCipher and brought up to the current tables and columns on every open.
 */
public class UserData {

    private static final String TAG = UserData.class.getSimpleName();

    public static final String DB_NAME = "userdata.db";

    /**
     * Schema version stored in the file (PRAGMA user_version); the highest upgrade given is v22.
     */
    public static final int DB_VERSION = 22;

    private static UserData sInstance;

    private SQLiteDatabase mDb;

    private UserData() {
    }

    public static synchronized UserData getInstance() {
        if (sInstance == null) {
            sInstance = new UserData();
        }
        return sInstance;
    }

    /**
     * @return the open user database; it is opened again when someone closed it
     */
    public synchronized SQLiteDatabase getdb() {
        if (mDb == null || !mDb.isOpen()) {
            mDb = open(Controller.getContext());
        }
        return mDb;
    }

    private static SQLiteDatabase open(Context context) {
        File file = context.getDatabasePath(DB_NAME);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "Could not create " + folder);
        }
        String secret = Product.getInstance() != null ? Product.getInstance().getDbEncryptionSecret() : null;
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, secret == null ? "" : secret, null);
        upgrade(db);
        return db;
    }

    /**
     * Creates the tables that are missing and adds the columns that older tables lack, so a file
     * of any earlier version ends up with the current schema.
     */
    private static void upgrade(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            createOrUpgrade(db, EventFavorites.TABLE_NAME, EventFavorites.CREATE_TABLE,
                    EventFavorites.COL_SYNCHRONISED, EventFavorites.UPDATE_v4,
                    EventFavorites.COL_CALENDAR_EVENT_ID, EventFavorites.UPDATE_v5a,
                    EventFavorites.COL_CALENDAR_ID, EventFavorites.UPDATE_v5b,
                    EventFavorites.COL_SYNCHRONISED_EXT, EventFavorites.UPDATE_v13);
            createOrUpgrade(db, FeedbackAnswers.TABLE_NAME, FeedbackAnswers.CREATE_TABLE,
                    FeedbackAnswers.COL_TIMESTAMP, FeedbackAnswers.UPDATE_v7a,
                    FeedbackAnswers.COL_SYNCHRONISED, FeedbackAnswers.UPDATE_v7b,
                    FeedbackAnswers.COL_TYPE, FeedbackAnswers.UPDATE_v22);
            createOrUpgrade(db, Meeting.TABLE_NAME, Meeting.CREATE_TABLE);
            createOrUpgrade(db, MeetingAttendeeController.TABLE_NAME, MeetingAttendeeController.CREATE_TABLE);
            createOrUpgrade(db, IndexFavorites.TABLE_NAME, IndexFavorites.CREATE_TABLE);
            createOrUpgrade(db, VenueFavorites.TABLE_NAME, VenueFavorites.CREATE_TABLE);
            createOrUpgrade(db, AttendeeFavorites.TABLE_NAME, AttendeeFavorites.CREATE_TABLE);
            createOrUpgrade(db, Lead.TABLE_NAME, Lead.CREATE_TABLE);
            createOrUpgrade(db, NoteFavorites.TABLE_NAME, NoteFavorites.CREATE_TABLE);
            createOrUpgrade(db, FootFallTracking.TABLE_NAME, FootFallTracking.CREATE_TABLE);
            db.execSQL("PRAGMA user_version = " + DB_VERSION);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @param columnUpgrades pairs of a column and the ALTER statement that adds it
     */
    private static void createOrUpgrade(SQLiteDatabase db, String table, String createSql, String... columnUpgrades) {
        if (!tableExists(db, table)) {
            db.execSQL(createSql);
            return;
        }
        for (int i = 0; i + 1 < columnUpgrades.length; i += 2) {
            if (!fieldExists(db, table, columnUpgrades[i])) {
                db.execSQL(columnUpgrades[i + 1]);
            }
        }
    }

    private static boolean tableExists(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * @return true when the table has the column
     */
    public static boolean fieldExists(SQLiteDatabase db, String table, String column) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the serials of the current pid's active favorites (active 1 or more) in the given
     *         table, comma separated ("" when none)
     */
    public static String getActiveSerialCSV(String table, String colSerial, String colPid, String colActive) {
        Cursor cursor = getInstance().getdb().query(table, new String[]{colSerial},
                colPid + " = ? AND " + colActive + " >= 1",
                new String[]{Model.getPid()}, null, null, null);
        List<String> serials = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                serials.add(Long.toString(cursor.getLong(0)));
            }
        } finally {
            cursor.close();
        }
        return TextUtils.join(",", serials);
    }
}
