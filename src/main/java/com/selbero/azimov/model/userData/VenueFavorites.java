package com.selbero.azimov.model.userData;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.PushServiceAdapter;

import java.util.List;

/**
 * The user's venue favorites (table VenueFavorites): one row per pid and
 * venue serial, kept with active 0 when removed so that the removal is synced.
 */
public class VenueFavorites extends UserDataBase {

    public static final String TABLE_NAME = "VenueFavorites";

    public static final String CREATE_TABLE = favoritesTableSql(TABLE_NAME);

    /**
     * Adds or updates the favorite of the venue.
     *
     * @param synchronised 0 for a local change (to be synced), 1 for one that came from a sync
     * @param context      not used, may be null
     * @param active       0 removed, 1 or more a favorite of that degree
     * @param timestamp    time of the change, null for now
     */
    public static void addVenue(Venue venue, int synchronised, Context context, int active, String timestamp) {
        boolean inserted = storeFavorite(TABLE_NAME, venue.serial(), synchronised, active, timestamp);
        // A favorite added here (not from a sync) registers its push tags.
        if (inserted && synchronised == 0 && active > 0) {
            PushServiceAdapter.getInstance().addVenueTag(venue);
        }
    }

    /**
     * @return the venue's favorite value (its degree), 0 when it is not a favorite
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
}
