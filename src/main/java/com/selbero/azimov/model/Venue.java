package com.selbero.azimov.model;

import com.selbero.azimov.model.userData.VenueFavorites;

/**
 * A venue (room, stage, booth area) of the content database's "venue" table.
 */
public class Venue extends DataObject {
    public static final String TYPE = "venue";
    public static final String TYPE_SHORT = "v";
    public static final String TABLE_NAME = "venue";

    public Venue(long serial) {
        super(serial);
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
    public int getFavoriteStatus() {
        return VenueFavorites.getFavoriteStatus(serial());
    }
}
