package com.selbero.azimov.model;

import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * An attendee (speaker, participant) of the content database's "attendee" table.
 */
public class Attendee extends DataObject {
    public static final String TYPE = "attendee";
    public static final String TYPE_SHORT = "a";
    public static final String TABLE_NAME = "attendee";

    public Attendee(long serial) {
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
        return AttendeeFavorites.getFavoriteStatus(serial());
    }

    /** Opens the page of the attendee of that serial. */
    public static void launchDetailsPageFromAttendeeSerial(long serial) {
        ReplaceInfoUtil.post(new Attendee(serial));
    }
}
