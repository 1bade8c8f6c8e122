/*
 * An index entry backed by a row of the event_type table. DataObject supplies the serial and
 * column values, while this class names its table and type codes and reads its two reference
 * columns. Favourite status is asked of IndexFavorites by serial.
 */
package com.selbero.azimov.model;

import com.selbero.azimov.model.userData.IndexFavorites;

/**
 * An index entry (exhibitor, sponsor, speaker listing...) of the content database's "event_type"
 * table, with its category (event_category) and top filter.
 */
public class Index extends DataObject {
    public static final String TYPE = "index";
    public static final String TYPE_SHORT = "i";
    public static final String TABLE_NAME = "event_type";

    public static final String COL_CATEGORY_REF = "event_type_category_ref";
    public static final String COL_TOP_FILTER_REF = "top_filter_ref";

    public Index(long serial) {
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

    public long event_type_category_ref() {
        // -1 is the fallback passed to getLongValue, so it stands for no category.
        return getLongValue(COL_CATEGORY_REF, -1);
    }

    public long top_filter_ref() {
        return getLongValue(COL_TOP_FILTER_REF, -1);
    }

    @Override
    public int getFavoriteStatus() {
        // Favourite status is looked up by serial in IndexFavorites rather than read from this
        // row's columns.
        return IndexFavorites.getFavoriteStatus(serial());
    }
}
