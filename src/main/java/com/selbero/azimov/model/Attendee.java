package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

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

    /**
     * The attendees (_id, name, subtitle, company, picture_url, sort_name: the last name, else the
     * name) of a category (-1 for all) and of the top filter unless it is null, by sort_name.
     */
    public static SqlCursorLoader getAttendeesCursorLoader(Context context, long categorySerial, String topFilter) {
        SqlQuery query = new SqlQuery("SELECT attendee.serial AS _id, attendee.name, attendee.subtitle,"
                + " attendee.company, attendee.picture_url, COALESCE(attendee.last_name, attendee.name) AS sort_name"
                + " FROM attendee LEFT JOIN attendee_category"
                + " ON attendee_category.serial = attendee.attendee_category_ref WHERE 1");
        if (categorySerial != -1) {
            query.sqlAppend(" AND attendee.attendee_category_ref = ?").sqlArgsAppend(String.valueOf(categorySerial));
        }
        if (topFilter != null) {
            query.sqlAppend(" AND attendee_category.top_filter_ref = ?").sqlArgsAppend(topFilter);
        }
        return new SqlCursorLoader(context,
                query.sqlAppend(" ORDER BY sort_name COLLATE NOCASE, attendee.first_name COLLATE NOCASE"));
    }
}
