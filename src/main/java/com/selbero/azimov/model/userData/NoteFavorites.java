package com.selbero.azimov.model.userData;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.Model;

/**
 * The user's notes on content objects (table NoteFavorites): per pid, object type and serial, a
 * text and a rating. The e-mail export lists them.
 */
public class NoteFavorites extends UserDataBase {

    public static final String TABLE_NAME = "NoteFavorites";
    public static final String COL_TYPE = "type";
    public static final String COL_RATING = "rating";
    public static final String COL_NOTE = "note";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_TYPE + " TEXT, "
            + COL_SERIAL + " INTEGER, "
            + COL_PID + " TEXT, "
            + COL_RATING + " REAL DEFAULT(0), "
            + COL_NOTE + " TEXT, "
            + COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
            + "UNIQUE (" + COL_TYPE + ", " + COL_SERIAL + ", " + COL_PID + ") );";

    /**
     * @param onlyRated    only the notes with a rating
     * @param onlyWithText only the notes with a text
     * @return the current pid's notes in the order they were written: type, serial, rating,
     *         note; the caller closes the cursor
     */
    public static Cursor getNotesCursor(Context context, boolean onlyRated, boolean onlyWithText) {
        String where = COL_PID + " = ?";
        if (onlyRated) {
            where += " AND " + COL_RATING + " > 0";
        }
        if (onlyWithText) {
            where += " AND " + COL_NOTE + " <> ''";
        }
        return getDb().query(TABLE_NAME, new String[]{COL_TYPE, COL_SERIAL, COL_RATING, COL_NOTE},
                where, new String[]{Model.getPid()}, null, null, COL_ID);
    }

    /** One note, as the export reads it. */
    public static class Note {
        public String type;
        public int serial;
        public float rating;
        public String text;
    }
}
