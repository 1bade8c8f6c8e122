/*
 * Reads one row of the "event" table through its serial and formats its stored UTC start and stop
 * times for display in the festival time zone, or in a given zone. Static helpers check single
 * rows and build the event-list loaders. All of these loaders select the columns of one shared
 * Projection, which is built lazily and read by index. EventsQueryBuilder also uses this
 * Projection, and clearProjection must run after the database changes so the next list checks the
 * new columns. EventAgenda exposes an event to the agenda and keeps its reminder and calendar
 * state in EventFavorites.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * An event (session) of the content database's "event" table; times are stored as UTC text. Also
 * the event-list queries (the projection every event row adapter reads) and the event's agenda
 * entry (reminder, calendar).
 */
public class Event extends DataObject {
    private static final String TAG = "Event";

    public static final String TYPE = "event";
    public static final String TYPE_SHORT = "e";
    public static final String TABLE_NAME = "event";

    public static final String COL_TIME_START = "time_start";
    public static final String COL_TIME_STOP = "time_stop";
    public static final String COL_VENUE_REF = "venue_ref";
    public static final String COL_CATEGORY_REF = "event_category_ref";
    public static final String COL_TOP_FILTER_REF = "top_filter_ref";
    public static final String COL_SORT_ORDER = "sort_order";
    public static final String COL_SHOW_WHATSON = "show_whatson";
    public static final String COL_TIME_DISPLAY = "time_display";
    /** Who may see or use the event (a JSON object of permissions, see Restrictions), and how others see it. */
    public static final String COL_RESTRICTIONS = "restrictions";
    public static final String COL_ACCESS_EFFECT = "access_effect";

    /** The event-list order. */
    private static final String ORDER_BY_DATE = " ORDER BY event.time_start, event.sort_order, event.name";

    /**
     * Built on first use under the class lock, shared by every event list, and reset to null by
     * clearProjection.
     */
    private static Projection sProjection;

    public Event(long serial) {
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

    public Date timeStart() {
        // Callers such as hasStarted treat a null result as having no start time.
        return DateUtil.datetime_from_utc(getValue(COL_TIME_START));
    }

    public Date timeStop() {
        return DateUtil.datetime_from_utc(getValue(COL_TIME_STOP));
    }

    /** True once the start time has passed (on the app's clock). */
    public boolean hasStarted() {
        Date start = timeStart();
        // Uses !after, so a start time equal to the current time already counts as started.
        return start != null && !start.after(com.pritelor.core.util.DateUtil.currentDateTime());
    }

    public long categorySerial() {
        // -1 is passed as the fallback when the row has no category.
        return getLongValue(COL_CATEGORY_REF, -1);
    }

    public long top_filter_ref() {
        return getLongValue(COL_TOP_FILTER_REF, -1);
    }

    public long venueSerial() {
        return getLongValue(COL_VENUE_REF, -1);
    }

    /** The venue's name, or null. */
    public String venueName() {
        long venue = venueSerial();
        // Only negative serials give null, so serial 0 is still looked up as a venue.
        return venue < 0 ? null : new Venue(venue).name();
    }

    @Override
    public int getFavoriteStatus() {
        return EventFavorites.getFavoriteStatus(serial());
    }

    @Override
    public AgendaObj getAgendaObj() {
        return new EventAgenda(this);
    }

    /** Date and time range in the event's time zone. */
    public String getDateTimeFormatted() {
        return getDateTimeFormatted(timeStart(), timeStop(), null);
    }

    /** As getDateTimeFormatted, or the event's own time text when it has one. */
    public String getDateTimeString(Context context) {
        String display = getValue(COL_TIME_DISPLAY);
        // The context is not used; a non-empty time_display text replaces the computed range.
        return TextUtils.isEmpty(display) ? getDateTimeFormatted() : display;
    }

    // ---- formatting

    private static DateFormat format(String pattern, TimeZone timeZone) {
        // Builds a new SimpleDateFormat on each call, because that class is not thread-safe and a
        // shared instance could not be used from several threads.
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
        f.setTimeZone(timeZone == null ? DateUtil.getFestivalTimeZone() : timeZone);
        return f;
    }

    private static boolean sameDay(Date a, Date b, TimeZone timeZone) {
        // Compares year and day of year in the given zone, so 23:30 and 00:30 of the next day
        // count as different days even though they are one hour apart.
        Calendar ca = Calendar.getInstance(timeZone);
        ca.setTime(a);
        Calendar cb = Calendar.getInstance(timeZone);
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * "Sat, Apr 22, 9:30 AM - 10:30 AM" (the end with its date when on another day); just the start
     * without an end; "" without a start. A null time zone is the event's.
     */
    public static String getDateTimeFormatted(Date start, Date end, TimeZone timeZone) {
        if (start == null) {
            return "";
        }
        TimeZone tz = timeZone == null ? DateUtil.getFestivalTimeZone() : timeZone;
        String dateTime = format("EEE, MMM d", tz).format(start) + ", " + time(start, tz);
        // An end equal to the start is treated as no end.
        if (end == null || end.equals(start)) {
            return dateTime;
        }
        if (sameDay(start, end, tz)) {
            return dateTime + " - " + time(end, tz);
        }
        // For an end on another day, Sat 23:00 to Sun 01:00 gives "Sat, Apr 22, 11:00 PM - Sun,
        // Apr 23, 1:00 AM" with a US English locale. Other default locales change the wording.
        return dateTime + " - " + format("EEE, MMM d", tz).format(end) + ", " + time(end, tz);
    }

    /** "9:30 AM - 10:30 AM"; the start alone without an end; "" without a start. */
    public static String getTimeFormatted(Date start, Date end, TimeZone timeZone) {
        if (start == null) {
            return "";
        }
        TimeZone tz = timeZone == null ? DateUtil.getFestivalTimeZone() : timeZone;
        if (end == null || end.equals(start)) {
            return time(start, tz);
        }
        return time(start, tz) + " - " + time(end, tz);
    }

    private static String time(Date date, TimeZone tz) {
        // The SHORT style follows the default locale, giving for example "9:30 AM" in US English
        // and "09:30" in many other locales.
        DateFormat f = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        f.setTimeZone(tz);
        return f.format(date);
    }

    /**
     * The time text of an event row from its stored columns: the row's own time text when set;
     * "Now - <end>" for a what's-on event that is running; else the date and time range.
     */
    public static String getDateTimeFormatted(Context context, String timeStart, String timeStop,
                                              boolean showWhatson, String timeDisplay) {
        if (!TextUtils.isEmpty(timeDisplay)) {
            return timeDisplay;
        }
        Date start = DateUtil.datetime_from_utc(timeStart);
        Date stop = DateUtil.datetime_from_utc(timeStop);
        if (showWhatson && start != null && stop != null) {
            Date now = com.pritelor.core.util.DateUtil.currentDateTime();
            // The event counts as running while start <= now < stop. For an event from 10:00 to
            // 11:00 checked at 10:30 this returns "Now - 11:00 AM", and at 11:00 it falls through
            // to the date range.
            if (!now.before(start) && now.before(stop)) {
                // A null context falls back to the literal "Now".
                String label = context != null ? context.getString(R.string.event_now) : "Now";
                return label + " - " + time(stop, DateUtil.getFestivalTimeZone());
            }
        }
        return getDateTimeFormatted(start, stop, null);
    }

    // ---- single-event look-ups

    public static boolean exists(long serial) {
        // Returns false both for a missing row and when no database is open or the query throws.
        if (!Database.isDBOpened()) {
            return false;
        }
        Cursor c = null;
        try {
            c = Database.getDB().query("SELECT 1 FROM " + TABLE_NAME + " WHERE serial = ?",
                    new String[]{String.valueOf(serial)});
            return c.moveToFirst();
        } catch (RuntimeException e) {
            Log.e(TAG, "exists " + serial, e);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The event's original (server) serial, or null. */
    public static String getOriginalSerial_from_serial(int serial) {
        if (!Database.isDBOpened()) {
            return null;
        }
        Cursor c = null;
        try {
            c = Database.getDB().query("SELECT original_serial FROM " + TABLE_NAME + " WHERE serial = ?",
                    new String[]{String.valueOf(serial)});
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            Log.e(TAG, "getOriginalSerial_from_serial " + serial, e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    // ---- event lists

    /**
     * The columns of an event-list row, "table.column" (event and its venue), "_id" first. Columns
     * the open database lacks are selected as NULL. Built once per database (clearProjection).
     */
    public static class Projection {
        private final List<String> mColumns = new ArrayList<>();
        private final Map<String, Integer> mIndexes = new HashMap<>();
        private final String mSql;

        /**
         * Each column must contain a dot, since the table and field are split at it and substring
         * throws without one.
         */
        Projection(String[] columns) {
            StringBuilder sql = new StringBuilder("event.serial AS _id");
            mIndexes.put("_id", 0);
            mColumns.add("_id");
            // Without an open database no column is checked, so every column is selected as named.
            SqliteDB db = Database.isDBOpened() ? Database.getDB() : null;
            for (String column : columns) {
                int dot = column.indexOf('.');
                String table = column.substring(0, dot);
                String field = column.substring(dot + 1);
                sql.append(", ");
                if (db == null || SqliteDB.fieldExists(db, table, field)) {
                    sql.append(column);
                } else {
                    // Selecting NULL in place of a missing column keeps every later column at the
                    // same cursor index.
                    sql.append("NULL");
                }
                // The index is the position in the select list after _id. For getProjectionEvents,
                // "event.serial" is 1, "event.name" is 3 and "venue.picture_url" is 19.
                mIndexes.put(column, mColumns.size());
                mColumns.add(column);
            }
            mSql = sql.toString();
        }

        /** The cursor index of a column ("event.name", "venue.serial"...); -1 when not projected. */
        public int index(String column) {
            Integer index = mIndexes.get(column);
            return index == null ? -1 : index;
        }

        public List<String> getColumns() {
            // A read-only view of the list.
            return Collections.unmodifiableList(mColumns);
        }

        /** The select list. */
        public String getSql() {
            return mSql;
        }
    }

    /**
     * The column check runs against whichever database is open on the first call, and that result
     * is kept until clearProjection.
     */
    public static synchronized Projection getProjectionEvents() {
        if (sProjection == null) {
            sProjection = new Projection(new String[]{
                    "event.serial",
                    "event.original_serial",
                    "event.name",
                    "event.subtitle",
                    "event.time_start",
                    "event.time_stop",
                    "event.details_display_type",
                    "event.registration_requirement",
                    "event.picture_url",
                    "event.show_whatson",
                    "event.time_display",
                    "event.sort_order",
                    "event.event_category_ref",
                    "event.top_filter_ref",
                    "event.restrictions",
                    "event.access_effect",
                    "venue.serial",
                    "venue.name",
                    "venue.picture_url"
            });
        }
        return sProjection;
    }

    /** Forgets the projection, so the next list reads the (new) database's columns. */
    public static synchronized void clearProjection() {
        sProjection = null;
    }

    /** The event-list query: projection, venue join, the given condition, date order. */
    private static SqlQuery eventsQuery(String where, String[] args) {
        // The LEFT JOIN keeps events without a venue, with their venue columns read as NULL.
        SqlQuery query = new SqlQuery("SELECT " + getProjectionEvents().getSql())
                .sqlAppend(" FROM event LEFT JOIN venue ON venue.serial = event.venue_ref");
        // An empty condition selects every event, and any arguments passed with it are then
        // ignored.
        if (!TextUtils.isEmpty(where)) {
            query.sqlAppend(" WHERE ").sqlAppend(where).sqlArgsAppend(args);
        }
        return query.sqlAppend(ORDER_BY_DATE);
    }

    /** "event.serial IN (?,?)" with the serials as args. */
    private static String serialsCondition(List<String> serials, List<String> args) {
        // Appends the serials to args first, so their placeholders come before those of
        // typesCondition.
        args.addAll(serials);
        return "event.serial IN (" + SqliteDB.makePlaceholders(serials.size()) + ")";
    }

    private static String typesCondition(String[] types, List<String> args) {
        // Null or no types means no type condition at all.
        if (types == null || types.length == 0) {
            return null;
        }
        Collections.addAll(args, types);
        return "event.details_display_type IN (" + SqliteDB.makePlaceholders(types.length) + ")";
    }

    private static SqlCursorLoader loader(Context context, List<String> serials, String[] types) {
        List<String> args = new ArrayList<>();
        String where = serialsCondition(serials, args);
        String typeWhere = typesCondition(types, args);
        // Types are ANDed after the serial condition, matching the order the arguments were added.
        if (typeWhere != null) {
            where += " AND " + typeWhere;
        }
        return new SqlCursorLoader(context, eventsQuery(where, args.toArray(new String[args.size()])));
    }

    private static List<String> toStrings(Long[] serials) {
        List<String> list = new ArrayList<>();
        if (serials != null) {
            for (Long serial : serials) {
                // Null entries are dropped rather than bound.
                if (serial != null) {
                    list.add(String.valueOf(serial));
                }
            }
        }
        return list;
    }

    /** The events of the serials, by date. */
    public static SqlCursorLoader getEventsFromSerialsOrderByDateCursorLoader(Context context, Long[] serials) {
        return loader(context, toStrings(serials), null);
    }

    /** The events of the serials (comma-separated) of the given display types (all when null), by date. */
    public static SqlCursorLoader getEventsFromSerialsOrderByDateCursorLoader(Context context, String serialsCsv,
                                                                              String[] types) {
        List<String> serials = new ArrayList<>();
        if (serialsCsv != null) {
            for (String s : serialsCsv.split(",")) {
                s = s.trim();
                // Only whole numbers, optionally negative, are kept, so "12, 7,x" yields "12" and
                // "7". The values are bound as arguments, not spliced into the SQL.
                if (s.matches("-?\\d+")) {
                    serials.add(s);
                }
            }
        }
        return loader(context, serials, types);
    }

    /** The events of the serials of the given display types (all when null), by date. */
    public static SqlCursorLoader getEventsFromSerialsAndTypeOrderByDateCursorLoader(Context context, Long[] serials,
                                                                                     String[] types) {
        return loader(context, toStrings(serials), types);
    }

    // ---- agenda

    /**
     * An event as an agenda entry: its reminder and calendar entry live in the user table
     * EventFavorites.
     */
    public static class EventAgenda implements AgendaObj {

        /**
         * Every getter reads through this Event, so the entry holds no copy of its values.
         */
        private final Event mEvent;

        public EventAgenda(Event event) {
            mEvent = event;
        }

        private static String string(int res) {
            Context context = Controller.getContext();
            // Gives "" when no context is available instead of failing.
            return context == null ? "" : context.getString(res);
        }

        @Override
        public long getAgendaSerial() {
            return mEvent.serial();
        }

        @Override
        public String getAgendaTitle() {
            return mEvent.name();
        }

        @Override
        public String getAgendaDescription() {
            // Reads the "description" column, which is not among the event-list projection
            // columns.
            return mEvent.getValue("description");
        }

        @Override
        public Date getAgendaTimeStart() {
            return mEvent.timeStart();
        }

        @Override
        public Date getAgendaTimeStop() {
            return mEvent.timeStop();
        }

        @Override
        public String getAgendaVenueName() {
            return mEvent.venueName();
        }

        @Override
        public boolean hasStarted() {
            return mEvent.hasStarted();
        }

        @Override
        public String getDateTimeFormatted() {
            return mEvent.getDateTimeFormatted();
        }

        @Override
        public boolean isAgendaObjExist() {
            // Lets the agenda notice an event that has left the database.
            return Event.exists(mEvent.serial());
        }

        @Override
        public boolean hasReminder() {
            // Any value of 0 or below means no reminder.
            return getReminderValue() > 0;
        }

        @Override
        public int getReminderValue() {
            return EventFavorites.getReminder(mEvent.serial());
        }

        @Override
        public boolean setReminder(int reminderValue) {
            return EventFavorites.setReminder(mEvent, reminderValue);
        }

        @Override
        public void removeReminder(boolean updateDb) {
            EventFavorites.removeReminder(mEvent, updateDb);
        }

        @Override
        public void addAlarm(int serial, String name, String timeText, long alarmTime) {
            // Uses only the given arguments, not this event.
            AgendaUtil.addAlarm(serial, name, timeText, alarmTime);
        }

        @Override
        public void onReminderSet() {
            // nothing to do: EventFavorites stored it
        }

        @Override
        public void onCalendarSet() {
            // nothing to do: updateCalendarAndEventId stored it
        }

        @Override
        public boolean isAddedToCalendar() {
            // A stored calendar event id of 0 or below means the event is not in the calendar.
            return getCalendarEventId() > 0;
        }

        @Override
        public void updateCalendarAndEventId(int calendarId, long calendarEventId) {
            EventFavorites.updateCalendarAndEventId(mEvent, calendarId, calendarEventId);
        }

        @Override
        public long getCalendarEventId() {
            return EventFavorites.getCalendarEventId(mEvent);
        }

        @Override
        public int getCalendarId() {
            return EventFavorites.getCalendarId(mEvent);
        }

        @Override
        public String getReminderListHeaderTitle() {
            return string(R.string.event_reminder);
        }

        @Override
        public String getApplyReminderToAllMessage() {
            return string(R.string.reminder_apply_to_all_events_message);
        }

        @Override
        public String getRemovingAllFromCalendarMessage() {
            return string(R.string.removing_all_events_from_calendar);
        }

        @Override
        public String getAddThisItemToCalendarMessage() {
            return string(R.string.add_this_event_to_calendar);
        }

        @Override
        public String getAllItemsToCalendarMessage() {
            return string(R.string.add_all_events_to_calendar);
        }

        @Override
        public String getRemoveAllItemsFromCalendarMessage() {
            return string(R.string.remove_all_events_from_calendar);
        }

        @Override
        public String getAllItemsInAgendaMessage() {
            return string(R.string.all_events);
        }

        @Override
        public String getOnlyThisItemInAgendaMessage() {
            return string(R.string.only_this_event);
        }
    }

    /** The index entries (event_type) linked to the event (table event_event_type), by name. */
    public SqlCursorLoader eventTypesCursorLoader(Context context) {
        // Goes from event to event_type through the link table, with the event's serial bound as
        // the only argument.
        return new SqlCursorLoader(context, new SqlQuery("SELECT t.serial AS _id, t.serial, t.name FROM event_type t"
                + " JOIN event_event_type l ON l.event_type_ref = t.serial WHERE l.event_ref = ?"
                + " ORDER BY t.sort_order, t.name").sqlArgsAppend(String.valueOf(serial())));
    }

    /** Which events of a list: those going on now, or those still to start. */
    public enum TimeFrame {
        /**
         * EventsQueryBuilder maps NOW to time_start <= now < time_stop and FUTURE to time_start >
         * now.
         */
        NOW,
        FUTURE
    }
}
