package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model.userData.VenueFavorites;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.Collection;
import java.util.Collections;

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

    // ---- the venue lists

    /** A loader of the venues of these serials (all venues for null), in their sort order. */
    public static SqlCursorLoader getVenuesBySerials(Context context, Collection<Long> serials) {
        SqlQuery query = new SqlQuery("SELECT serial AS _id, name, subtitle, picture_url FROM venue");
        if (serials != null) {
            query.sqlAppend(" WHERE serial IN (" + TextUtils.join(",", Collections.nCopies(serials.size(), "?")) + ")");
            for (Long serial : serials) {
                query.sqlArgsAppend(String.valueOf(serial));
            }
        }
        return new SqlCursorLoader(context, query.sqlAppend(" ORDER BY sort_order, name"));
    }
}
