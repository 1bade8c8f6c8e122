package com.selbero.azimov.model;

import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The query of an event list: the event projection (Event.getProjectionEvents) with the event's
 * venue, limited by time frame, start time, top filter, categories (and all the sub-categories of
 * one), serials and level, in the given order. A list holds the top-level events, with their
 * sub-events when asked; the bottom level is the events that have no sub-events.
 */
public class EventsQueryBuilder {

    /** The categories below one, at any depth. */
    private static final String SUB_CATEGORIES = "WITH RECURSIVE sub(serial) AS ("
            + "SELECT serial FROM event_category WHERE parent_ref = ? UNION "
            + "SELECT event_category.serial FROM event_category JOIN sub ON event_category.parent_ref = sub.serial) "
            + "SELECT serial FROM sub";

    private Event.TimeFrame mTimeFrame;
    private int mTopFilter = -1;
    private String mOrderBy = "event.time_start";
    private boolean mOnlyBottom;
    private boolean mIncludeSubEvents;
    private String mCategories;
    private long mSubCategoriesOf = -1;
    private List<Long> mSerials;
    private Date mStartFrom;
    private Date mStartTo;

    /** Events going on now, or still to start; null for all. */
    public EventsQueryBuilder withTimeFrame(Event.TimeFrame timeFrame) {
        mTimeFrame = timeFrame;
        return this;
    }

    /** Events of the top filter; -1 for all. */
    public EventsQueryBuilder withTopFilter(int topFilter) {
        mTopFilter = topFilter;
        return this;
    }

    /** The ORDER BY text. */
    public EventsQueryBuilder withOrderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public EventsQueryBuilder withOnlyBottom(boolean onlyBottom) {
        mOnlyBottom = onlyBottom;
        return this;
    }

    /** Events of the categories (serials, comma-separated). */
    public EventsQueryBuilder withCategories(String csvSerials) {
        mCategories = csvSerials;
        return this;
    }

    /** Events of the sub-categories of the category too. */
    public EventsQueryBuilder withSubCategoriesOf(long categorySerial) {
        mSubCategoriesOf = categorySerial;
        return this;
    }

    public EventsQueryBuilder withEventSerialsIn(ArrayList<Long> serials) {
        mSerials = serials;
        return this;
    }

    public EventsQueryBuilder withIncludeSubEvents(boolean includeSubEvents) {
        mIncludeSubEvents = includeSubEvents;
        return this;
    }

    /** Events starting from the first time, before the second. */
    public EventsQueryBuilder withStartBetween(Date from, Date to) {
        mStartFrom = from;
        mStartTo = to;
        return this;
    }

    public SqlQuery getSqlQuery() {
        SqlQuery query = new SqlQuery("SELECT " + Event.getProjectionEvents().getSql()
                + " FROM event LEFT JOIN venue ON venue.serial = event.venue_ref WHERE 1");
        String now = DateUtil.getDatetimeAsUtcIsoString(com.pritelor.core.util.DateUtil.currentDateTime());
        if (mTimeFrame == Event.TimeFrame.NOW) {
            query.sqlAppend(" AND event.time_start <= ? AND event.time_stop > ?").sqlArgsAppend(now).sqlArgsAppend(now);
        } else if (mTimeFrame == Event.TimeFrame.FUTURE) {
            query.sqlAppend(" AND event.time_start > ?").sqlArgsAppend(now);
        }
        if (mStartFrom != null) {
            query.sqlAppend(" AND event.time_start >= ? AND event.time_start < ?")
                    .sqlArgsAppend(DateUtil.getDatetimeAsUtcIsoString(mStartFrom))
                    .sqlArgsAppend(DateUtil.getDatetimeAsUtcIsoString(mStartTo));
        }
        if (mTopFilter != -1) {
            query.sqlAppend(" AND event.top_filter_ref = ?").sqlArgsAppend(String.valueOf(mTopFilter));
        }
        if (mOnlyBottom) {
            query.sqlAppend(" AND NOT EXISTS (SELECT 1 FROM event AS child WHERE child.parent_ref = event.serial)");
        } else if (!mIncludeSubEvents) {
            query.sqlAppend(" AND event.parent_ref IS NULL");
        }
        if (!TextUtils.isEmpty(mCategories)) {
            String[] categories = mCategories.split(",");
            for (int i = 0; i < categories.length; i++) {
                categories[i] = categories[i].trim();
            }
            query.sqlAppend(" AND (event.event_category_ref IN (" + SqliteDB.makePlaceholders(categories.length) + ")")
                    .sqlArgsAppend(categories);
            if (mSubCategoriesOf != -1) {
                query.sqlAppend(" OR event.event_category_ref IN (" + SUB_CATEGORIES + ")")
                        .sqlArgsAppend(String.valueOf(mSubCategoriesOf));
            }
            query.sqlAppend(")");
        }
        if (mSerials != null) {
            query.sqlAppend(" AND event.serial IN (" + SqliteDB.makePlaceholders(mSerials.size()) + ")");
            for (Long serial : mSerials) {
                query.sqlArgsAppend(String.valueOf(serial));
            }
        }
        return query.sqlAppend(" ORDER BY " + mOrderBy);
    }

    public SqlCursorLoader getSqlCursorLoader() {
        return new SqlCursorLoader(Controller.getContext(), getSqlQuery());
    }
}
