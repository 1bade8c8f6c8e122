package com.selbero.azimov.model.userData;

import android.database.Cursor;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Model;

import java.util.List;

/**
 * The user's attendee favorites (table AttendeeFavorites): one row per pid and
 * attendee serial, kept with active 0 when removed so that the removal is synced.
 */
public class AttendeeFavorites extends UserDataBase {

    public static final String TABLE_NAME = "AttendeeFavorites";

    public static final String CREATE_TABLE = favoritesTableSql(TABLE_NAME);

    /**
     * Adds or updates the favorite of the attendee.
     *
     * @param synchronised 0 for a local change (to be synced), 1 for one that came from a sync
     * @param active       0 removed, 1 or more a favorite of that degree
     * @param timestamp    time of the change, null for now
     */
    public static void addAttendee(Attendee attendee, int synchronised, int active, String timestamp) {
        storeFavorite(TABLE_NAME, attendee.serial(), synchronised, active, timestamp);
    }

    /**
     * @return the attendee's favorite value (its degree), 0 when it is not a favorite
     */
    public static int getFavoriteStatus(long serial) {
        Integer active = queryActiveState(TABLE_NAME, serial);
        return active == null ? 0 : active;
    }

    /**
     * @return the rows the favorite sync has not sent yet: _id, serial, timestamp, active
     */
    public static Cursor getUnSynchronised() {
        return queryUnSynchronised(TABLE_NAME, COL_SYNCHRONISED);
    }

    /**
     * @return the rows the external sync has not sent yet: _id, serial, timestamp, active
     */
    public static Cursor getUnSynchronisedExt() {
        return queryUnSynchronised(TABLE_NAME, COL_SYNCHRONISED_EXT);
    }

    /**
     * @param rowIds row _id values, not serials
     */
    public static void setSynchronised(List<Integer> rowIds) {
        markSynchronised(TABLE_NAME, COL_SYNCHRONISED, rowIds);
    }

    /**
     * @return how many attendees are the current pid's favorites
     */
    public int getActiveCount() {
        Cursor cursor = getDb().rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + COL_ACTIVE + " > 0 AND "
                + COL_PID + " = ?", new String[]{Model.getPid()});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
