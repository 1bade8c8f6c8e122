/*
 * Keeps the current user's favourite events in one SQLite table, keyed by event serial and scoped
 * to the value from Model.getPid, and keeps reminders, device-calendar entries, push tags and
 * required-feedback answers in step with it. The active column is 0 for a deactivated favourite
 * and 1 or more for a favourite level, so most reads filter on active >= 1. Local changes clear
 * the synchronised flags, so getUnSynchronised and getUnSynchronisedExt report them, while sync
 * paths write rows with the flag set. Reminder alarms are cancelled using the title and subtitle
 * that reminderUpdate stores, so removeReminder runs before a row is cleared or deleted.
 */
package com.selbero.azimov.model.userData;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.services.AlarmReceiver;
import com.selbero.azimov.services.PushServiceAdapter;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Notifications;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * All members are static and work through the database handle from getDb, filtering most queries
 * by pid so that rows of other pids in the same table are left alone.
 */
public class EventFavorites extends UserDataBase {

    private static final String TAG = EventFavorites.class.getSimpleName();

    public static final String TABLE_NAME = "EventFavorites";

    public static final String COL_ID = "_id";
    public static final String COL_SERIAL = "serial";
    public static final String COL_PID = "pid";
    public static final String COL_TITLE = "title";
    public static final String COL_SUBTITLE = "subtitle";
    public static final String COL_REMINDER = "reminder";
    public static final String COL_TIMESTAMP = "timestamp";
    public static final String COL_ACTIVE = "active";
    public static final String COL_SYNCHRONISED = "synchronised";
    public static final String COL_SYNCHRONISED_EXT = "synchronised_ext";
    // if event was added to native Device Calendar
    public static final String COL_CALENDAR_ID = "calendar_id";
    public static final String COL_CALENDAR_EVENT_ID = "calendar_event_id";

    /**
     * Serial is UNIQUE, so one row exists per event serial. Inserting a serial that is already
     * present fails, and SQLiteDatabase.insert then returns -1 instead of adding a duplicate.
     * Timestamp defaults to the insert time, and active defaults to 1, so a bare insert is already
     * an active favourite.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( "
                    + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_SERIAL + " INTEGER UNIQUE, "
                    + COL_PID + " TEXT, "
                    + COL_REMINDER + " INTEGER DEFAULT(0), "
                    + COL_TITLE + " TEXT, "
                    + COL_SUBTITLE + " TEXT, "
                    + COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
                    + COL_CALENDAR_EVENT_ID + " INTEGER DEFAULT(0), " + COL_CALENDAR_ID + " INTEGER DEFAULT(0), "
                    + COL_ACTIVE + " INTEGER DEFAULT(1), "
                    + COL_SYNCHRONISED + " INTEGER DEFAULT(0), "
                    + COL_SYNCHRONISED_EXT + " INTEGER DEFAULT(0) "
                    + ");"
            ;
    /**
     * Each ALTER statement adds one column that CREATE_TABLE already declares, with the same
     * default, so an upgraded table ends up with the same columns as a freshly created one.
     */
    public static final String UPDATE_v4 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_SYNCHRONISED + " INTEGER DEFAULT(0)";
    public static final String UPDATE_v5a = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_CALENDAR_EVENT_ID + " INTEGER DEFAULT(0)";
    public static final String UPDATE_v5b = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_CALENDAR_ID + " INTEGER DEFAULT(0)";
    public static final String UPDATE_v13 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_SYNCHRONISED_EXT + " INTEGER DEFAULT(0)";

    public static final long FUDGED_TIME_STOP_INCREMENT = 60 * 60 * 1000; // One hour in MS

    /**
     * @return original serials of the active events
     */
    public static String[] getActiveEventsOriginalSerial() {
        // Reads only serials, then maps each one to its original serial through
        // Event.getOriginalSerial_from_serial.
        String columns[] = new String[]{COL_SERIAL};

        Cursor cursor = getDb().query(TABLE_NAME, columns, COL_PID + " = ? AND " + COL_ACTIVE + ">=1 ",
                new String[]{Model.getPid()},
                null, null, null);

        // The array is sized from the row count and filled at the cursor position, so every slot
        // gets a value. No matches give an empty array.
        String[] result = new String[cursor.getCount()];
        while (cursor.moveToNext()) {
            int serial = cursor.getInt(0);
            result[cursor.getPosition()] = Event.getOriginalSerial_from_serial(serial);
        }
        cursor.close();

        return result;
    }

    /**
     * The cursor is returned open, and the caller must close it. removeAllEvents reads the serial
     * and reminder columns from it by name.
     */
    public static Cursor getAllCursor() {
        String columns[] = new String[]{COL_SERIAL, COL_TIMESTAMP, COL_ACTIVE, COL_SYNCHRONISED, COL_REMINDER};

        return getDb().query(TABLE_NAME, columns, EventFavorites.COL_PID + " = ?",
                new String[]{Model.getPid()},
                null, null, null);
    }

    /**
     * @param activeEvents only return active events
     * @return serials of the favorite events
     */
    public static ArrayList<String> getEventsSerial(boolean activeEvents) {
        String columns[] = new String[]{COL_SERIAL};
        // With activeEvents false, inactive rows (active 0) are included as well.
        String sql = EventFavorites.COL_PID + " = ?";

        if (activeEvents) {
            sql += " AND " + EventFavorites.COL_ACTIVE + ">=1 ";
        }

        Cursor cursor = getDb().query(TABLE_NAME, columns, sql, new String[]{Model.getPid()},
                null, null, null);

        ArrayList<String> list = new ArrayList<String>();
        while (cursor.moveToNext()) {
            // Serial is an INTEGER column, but getString hands it back as its decimal text, which
            // is the form removeAllEvents compares against.
            list.add(cursor.getString(0));
        }

        cursor.close();

        return list;
    }

    public static Event[] getAllEvents() {
        String columns[] = new String[]{EventFavorites.COL_SERIAL};

        Cursor cursor = getDb().query(TABLE_NAME, columns, EventFavorites.COL_PID + " = ?",
                new String[]{Model.getPid()},
                null, null, null);

        // Returns every row of this pid, active or not, as Event objects built from the serial.
        Event[] result = new Event[cursor.getCount()];
        int position_fav = 0;
        while (cursor.moveToNext()) {
            Event event = new Event(cursor.getInt(0));
            result[position_fav] = event;
            position_fav++;
        }
        cursor.close();

        return result;
    }

    /**
     * Restore events using their original serial (used in sync)
     */
    public static void addEventsByOriginalSerial(final List<String> originalSerials, final OnFinishListener listener) {
        addEventsByOriginalSerial(originalSerials, false, listener);
    }

    /**
     * Restore events using their original serial (used in sync)
     *
     * @param removeEventsNotInList remove events from the DB that are not in the list
     */
    public static void addEventsByOriginalSerial(final List<String> originalSerials, final boolean removeEventsNotInList, final OnFinishListener listener) {
        // A null or empty list finishes at once on the caller's thread and touches nothing.
        // Otherwise the work runs on a new thread, and the listener is called on that thread.
        if (originalSerials == null || originalSerials.size() == 0) {
            if (listener != null) {
                listener.onFinish(true);
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Original serials are resolved to local serials first. An original serial that
                // has no local event cannot appear in ebSerials.
                List<Long> ebSerials = DataObject.getSerialsFromOriginalSerials("event", originalSerials);
                // The deletion runs before the adds and keeps only the resolved serials. If none
                // resolved, the list is empty, and removeAllEventsFromDb then deletes every row of
                // this pid.
                if (removeEventsNotInList) {
                    ArrayList<String> serialsAsString = new ArrayList<>();
                    for (Long serial : ebSerials) {
                        serialsAsString.add(String.valueOf(serial));
                    }
                    EventFavorites.removeAllEvents(serialsAsString);
                }
                // Serials are added with synchronised 1, so no push tag and no device-calendar
                // entry is created for them.
                addEventsFromSync(ebSerials);

                if (listener != null) {
                    listener.onFinish(true);
                }
            }
        }).start();
    }

    /**
     * Get an array of active event serials
     */
    public static Long[] getActiveEventSerials() {
        String columns[] = new String[]{COL_SERIAL};
        // Uses active <> 0 rather than the >= 1 used elsewhere, so any negative active value would
        // count here but not in those queries.
        String selection = COL_PID + " = ? AND " + COL_ACTIVE + " <> 0";
        String selectionArgs[] = new String[]{Model.getPid()};

        Cursor cursor = getDb().query(TABLE_NAME, columns, selection, selectionArgs,
                null, null, null);

        Long[] result = new Long[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            result[i] = cursor.getLong(0);
            i++;
        }
        cursor.close();

        return result;
    }

    public static String getActiveEventsSerialCSV() {
        return UserData.getActiveSerialCSV(TABLE_NAME, COL_SERIAL, COL_PID, COL_ACTIVE);
    }

    /**
     * @param eventSerial
     * @return checks if an event is an active favorite
     */
    public static boolean isFavorite(long eventSerial) {
        String columns[] = new String[]{COL_SERIAL};
        // True when at least one row matches. A row with active 0 counts as not a favourite.
        String selection = COL_SERIAL + " = ? AND " + COL_PID + " = ? AND " + COL_ACTIVE + " >= 1";

        Cursor cursor = getDb().query(TABLE_NAME, columns, selection,
                new String[]{Long.toString(eventSerial), Model.getPid()}, null, null, null);

        boolean result = cursor.moveToFirst();

        cursor.close();

        return result;
    }

    /**
     * @param serial
     * @return favorite status if it is in EventFavorite table
     */
    public static int getFavoriteStatus(long serial) {
        // Returns the stored active value, which is the favourite level set by moveToNextStatus.
        // It returns 0 when there is no row or the row is deactivated.
        int result = 0;
        String columns[] = new String[]{COL_ACTIVE};
        String selection = COL_SERIAL + " = ? AND " + COL_PID + " = ? AND " + COL_ACTIVE + " <> 0";

        Cursor cursor = getDb().query(TABLE_NAME, columns, selection,
                new String[]{Long.toString(serial), Model.getPid()}, null, null, null);

        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * @return inactive events
     */
    public static Event[] getInactiveEvents() {
        Event[] result;
        String columns[] = new String[]{EventFavorites.COL_SERIAL};

        Cursor cursor = getDb().query(TABLE_NAME, columns, EventFavorites.COL_PID + " = ? AND " + EventFavorites.COL_ACTIVE + "=0",
                new String[]{Model.getPid()},
                null, null, null);
        // The null check gives an empty array rather than failing if the query returns no cursor.
        if (cursor == null) {
            result = new Event[0];
        } else {
            result = new Event[cursor.getCount()];
            int position_fav = 0;
            while (cursor.moveToNext()) {
                Event event = new Event(cursor.getInt(0));
                result[position_fav] = event;

                position_fav++;
            }
            cursor.close();
        }

        return result;
    }

    @NonNull
    public static Event[] getActiveEvents() {
        Event[] result;
        String columns[] = new String[]{EventFavorites.COL_SERIAL};

        Cursor cursor = getDb().query(TABLE_NAME, columns, EventFavorites.COL_PID + " = ? AND " + EventFavorites.COL_ACTIVE + ">=1",
                new String[]{Model.getPid()},
                null, null, null);
        // Always returns a non-null array: empty when there is no cursor or no matching row.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = new Event[cursor.getCount()];
                int position_fav = 0;
                while (cursor.moveToNext()) {
                    Event event = new Event(cursor.getLong(0));
                    result[position_fav] = event;

                    position_fav++;
                }
            } else {
                result = new Event[0];
            }
            cursor.close();
        } else {
            result = new Event[0];
        }

        return result;
    }

    public static List<Event.EventAgenda> getActiveEventsAddedToCalendar() {
        List<Event.EventAgenda> eventAgendaList = new ArrayList<>();

        // DISTINCT guards the serial list, and a positive calendar_event_id marks a favourite that
        // was written to the device calendar.
        Cursor cursor = getDb()
                .query(TABLE_NAME,
                        new String[]{"DISTINCT " + COL_SERIAL},
                        COL_PID + " = ? AND " + COL_ACTIVE + ">=1 AND " + COL_CALENDAR_EVENT_ID + " > 0",
                        new String[]{Model.getPid()}, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                eventAgendaList.add(new Event.EventAgenda(new Event(cursor.getLong(0))));
            }
            cursor.close();
        }
        return eventAgendaList;
    }

    /**
     * Same condition as isFavorite: the serial, the current pid, and active >= 1.
     */
    public static boolean isEventFavorite(long eventSerial) {
        Cursor cursor = getDb().query(TABLE_NAME, new String[]{COL_SERIAL},
                COL_SERIAL + " = ? AND " + COL_PID + " = ? AND " + COL_ACTIVE + " >= 1",
                new String[]{Long.toString(eventSerial), Model.getPid()}, null, null, null);
        boolean isFav = cursor.moveToFirst();
        cursor.close();
        return isFav;
    }

    /**
     * Returns null when no row exists for this serial and pid, and the row's active value (which
     * may be 0) otherwise. addEvent relies on the null to choose insert over update. If several
     * rows matched, the last one read wins.
     */
    public static Integer getEventActiveState(long eventSerial) {
        Cursor cursor = getDb().query(TABLE_NAME, new String[]{COL_ACTIVE},
                COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                new String[]{Long.toString(eventSerial), Model.getPid()}, null, null, null);
        Integer state = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                state = cursor.getInt(0);
            }

            cursor.close();
        }
        return state;
    }

    /**
     * The returned cursor holds timestamp and active for one serial and must be closed by the
     * caller.
     */
    public static Cursor getEventTimestampActive(long eventSerial) {
        return getDb().query(TABLE_NAME, new String[]{COL_TIMESTAMP, COL_ACTIVE},
                COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                new String[]{Long.toString(eventSerial), Model.getPid()}, null, null, null);
    }

    /**
     * Plain insert with default columns (active 1, unsynchronised). It does not check for an
     * existing row, so for an already stored serial the UNIQUE constraint rejects the insert, but
     * the feedback answer is still marked pending.
     */
    public static void addEvent(long serial) {
        ContentValues values = new ContentValues();
        values.put(EventFavorites.COL_SERIAL, serial);
        values.put(EventFavorites.COL_PID, Model.getPid());
        getDb().insert(TABLE_NAME, null, values);
        updateFavoriteInFeedback(serial, true);
    }

    /**
     * Replace database values with those from sync
     *
     * @param serial
     * @param active
     * @param timestampIso8601
     */
    public static boolean updateEventFromSyncMerge(long serial, String active, String timestampIso8601) {
        return updateEventFromSyncMerge(serial, active, DateUtil.datetimeFromIso8601(timestampIso8601));
    }

    /**
     * The update matches on serial alone, not on pid, and overwrites pid, timestamp and active
     * with the synced values while marking the row synchronised. Only when no row was updated is a
     * new row inserted. The result is true if either step wrote a row.
     */
    public static boolean updateEventFromSyncMerge(long serial, String active, Date date) {
        boolean result;
        ContentValues values = new ContentValues();
        values.put(EventFavorites.COL_PID, Model.getPid());
        // The date is stored as a UTC ISO string, the same format that local edits write into the
        // timestamp column.
        String iso8601Date = DateUtil.getDatetimeAsUtcIsoString(date);
        values.put(COL_TIMESTAMP, iso8601Date);
        values.put(COL_ACTIVE, active);
        values.put(EventFavorites.COL_SYNCHRONISED, 1);
        int rowsAffected = getDb().update(EventFavorites.TABLE_NAME, values,
                EventFavorites.COL_SERIAL + "=?", new String[]{String.valueOf(serial)});
        result = rowsAffected > 0;
        if (!result) {
            values.put(EventFavorites.COL_SERIAL, serial);
            long id = getDb().insert(EventFavorites.TABLE_NAME, null, values);
            result = id > 0;
        }
        return result;
    }

    public static void addEvent(Event event, int synchronised, Context activityContext) {
        // Adds as active level 1 with no explicit timestamp, so an existing row gets the current
        // time.
        addEvent(activityContext, event.serial(), synchronised, 1, null);
    }

    /**
     * Add/resume an event - can be used as a centralised point when adding Events
     */
    public static void addEvent(final Context activityContext, final long serial, int synchronised, int active,
                                @Nullable String timestamp) {
        // Writes the given flag into the main synchronised column.
        addEvent(activityContext, serial, synchronised, COL_SYNCHRONISED, active, timestamp);
    }

    /**
     * The colSynchronized argument picks which sync column gets the flag. synchronised_ext is
     * always set to the same value as well, so when colSynchronized is synchronised_ext both puts
     * target the same key.
     */
    public static void addEvent(Context activityContext, final long serial, int synchronised, String colSynchronized,
                                int active, @Nullable String timestamp) {
        String str_event_id = String.valueOf(serial);

        Integer activeState = getEventActiveState(serial);

        ContentValues values = new ContentValues();
        values.put(colSynchronized, synchronised);
        values.put(EventFavorites.COL_SYNCHRONISED_EXT, synchronised);
        values.put(EventFavorites.COL_ACTIVE, active);

        // No row yet: insert. The timestamp column falls back to its CURRENT_TIMESTAMP default. A
        // push tag is added only for a local add (synchronised 0), not for rows coming from sync.
        if (activeState == null) {
            if (synchronised == 0) {
                PushServiceAdapter.getInstance().addEventTag(new Event(serial));
            }
            values.put(EventFavorites.COL_SERIAL, str_event_id);
            values.put(EventFavorites.COL_PID, Model.getPid());
            getDb().insert(TABLE_NAME, null, values);
        } else {
            // Existing row (active or deactivated): it is resumed in place with the given
            // timestamp, or now in UTC ISO format when none is given.
            values.put(COL_TIMESTAMP, (timestamp == null) ? DateUtil.getDatetimeAsUtcIsoString(new Date()) : timestamp);
            getDb().update(EventFavorites.TABLE_NAME, values, EventFavorites.COL_SERIAL
                            + " = ? AND " + EventFavorites.COL_PID + " = ?",
                    new String[]{str_event_id, Model.getPid()});
        }

        // add the default reminder if one is set
        int default_reminder = AgendaUtil.getDefaultReminder();
        // setReminder first cancels any earlier alarm, then schedules the default minutes before
        // the start if that moment is still ahead.
        if (default_reminder > 0) {
            setReminder(new Event(serial), default_reminder);
        }

        // Only add to Device calendar if the remote sync is not adding
        if (synchronised == 0) {
            Boolean addToCalendar = AgendaUtil.getDefaultAddToCalendar();
            int defaultCalendarId = AgendaUtil.getDefaultCalendarId();
            // Getting the Boolean from getDefaultAddToCalendar can yield null, so the null check
            // must come before unboxing. A calendar id of 0 or less means no default calendar is
            // set.
            if (addToCalendar != null && addToCalendar && defaultCalendarId > 0) {
                Event event = new Event(serial);
                event.timeStart();

                // doAddToCalendar receives the full list from AgendaUtil.getAgendaItems, not just
                // this event.
                AgendaUtil.doAddToCalendar(activityContext, defaultCalendarId, null,
                        AgendaUtil.getAgendaItems());
            }
        }

        // Only an active value of exactly 1 marks the required feedback as pending. Any other
        // value, including higher levels, clears the answer instead.
        updateFavoriteInFeedback(serial, active == 1);
    }

    public static void addEventsFromSync(List<Long> ebSerials) {
        Context context = Controller.getContext();
        // Uses the application context from Controller because sync calls may come from a
        // background thread without an activity.
        for (long serial : ebSerials) {
            // do not add events that do not exist!
            if (Event.exists(serial)) {
                addEvent(new Event(serial), 1, context);
            }
        }
    }

    @Deprecated
    public static void addEventsFromSync(Context activityContext, Long[] serials) {
        addEventsFromSync(Arrays.asList(serials));
    }

    @RequiresPermission(allOf = {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR})
    public static void deactivateEvent(Context context, int serial) {
        deactivateEvent(context, new Event(serial));
    }

    public static void deactivateEvent(Context context, Event event) {
        // remove the reminder and the event from the calendar
        removeReminder(event, true);

        DangerousPermissionHelper calendarPermission = new DangerousPermissionHelper(Manifest.permission.WRITE_CALENDAR);
        DangerousPermissionHelper readCalendarPermission = new DangerousPermissionHelper(Manifest.permission.READ_CALENDAR);

        // The device-calendar entry is removed only when both read and write calendar permissions
        // are granted. Without them the device entry stays, while the row is still deactivated.
        if (calendarPermission.isPermissionEnabledByUser() && readCalendarPermission.isPermissionEnabledByUser()) {
            List<AgendaObj> removethis = new ArrayList<AgendaObj>();
            removethis.add(new Event.EventAgenda(event));

            //remove the event from cal
            AgendaUtil.removeEventsFromCalendar(context, null, removethis);
        }
        updateFavoriteInFeedback(event.serial(), false);

        // The row is kept rather than deleted: active 0 with both sync flags cleared and a fresh
        // timestamp lets the unsynchronised queries report the deactivation.
        ContentValues values = new ContentValues();
        values.put(EventFavorites.COL_ACTIVE, "0");
        values.put(EventFavorites.COL_SYNCHRONISED, "0");
        values.put(EventFavorites.COL_SYNCHRONISED_EXT, "0");
        String iso8601Date = DateUtil.getDatetimeAsUtcIsoString(new Date());
        values.put(EventFavorites.COL_TIMESTAMP, iso8601Date);
        getDb().update(EventFavorites.TABLE_NAME, values, EventFavorites.COL_SERIAL
                + " = ? AND " + EventFavorites.COL_PID + " = ?",
                new String[]{String.valueOf(event.serial()), Model.getPid()});
    }

    /**
     * Levels cycle modulo the maximum favourite degree. If that maximum is 3, a current level of 0
     * gives 1 (addEvent), 1 gives 2 (updateStatus), and 2 gives 0 (deactivateEvent). The new level
     * is returned to the caller.
     */
    public static int moveToNextStatus(Context activityContext, Event event, int currentStatus) {
        int nbStatus = RankingFavorite.getMaxFavoriteDegree();

        int nextStatus = (currentStatus + 1) % nbStatus;

        if (nextStatus == 0) {
            deactivateEvent(activityContext, event);
        } else if (nextStatus == 1) {
            addEvent(event, 0, activityContext);
        } else {
            updateStatus(event, nextStatus);
        }

        return nextStatus;
    }

    /**
     * Changes only the level and timestamp. The sync flags are left as they are, unlike in
     * deactivateEvent and addEvent.
     */
    public static void updateStatus(Event event, int newStatus) {
        ContentValues values = new ContentValues();
        values.put(EventFavorites.COL_ACTIVE, newStatus);
        String iso8601Date = DateUtil.getDatetimeAsUtcIsoString(new Date());
        values.put(EventFavorites.COL_TIMESTAMP, iso8601Date);
        getDb().update(EventFavorites.TABLE_NAME, values, EventFavorites.COL_SERIAL
                + " = ? AND " + EventFavorites.COL_PID + " = ?",
                new String[]{String.valueOf(event.serial()), Model.getPid()});
    }

    public static void removeAllEvents() {
        removeAllEvents(null);
    }

    /**
     * Deletes the row outright instead of deactivating it, so sync never sees an active 0 row for
     * it. The alarm is cancelled first, because the cancel needs the stored title and subtitle.
     */
    public static void removeEvent(long serial) {
        if (Settings.getBoolean("CONFIG_enable_reminders", false)) {
            //remove the alarm if there is any
            removeReminder(serial, false);
        }

        String selection = EventFavorites.COL_PID + " = ? AND " + EventFavorites.COL_SERIAL + " = ?";
        String[] selectionArgs = {Model.getPid(), String.valueOf(serial)};

        getDb().delete(TABLE_NAME, selection, selectionArgs);
        updateFavoriteInFeedback(serial, false);
    }

    /**
     * doNotDeleteList holds serials as decimal strings. Those rows keep both their row and their
     * alarms. A null list removes every row of this pid.
     */
    public static void removeAllEvents(@Nullable ArrayList<String> doNotDeleteList) {
        if (Settings.getBoolean("CONFIG_enable_reminders", false)) {
            //remove all reminder alarms
            Cursor c = getAllCursor();
            while (c.moveToNext()) {
                long serial = c.getLong(c.getColumnIndex(EventFavorites.COL_SERIAL));
                // Comparison is by string, so the kept serials must use the plain decimal text
                // that String.valueOf produces.
                if (doNotDeleteList != null && doNotDeleteList.contains(String.valueOf(serial))) {
                    continue;
                }
                int reminder = c.getInt(c.getColumnIndex(EventFavorites.COL_REMINDER));
                // Only rows with a reminder set have an alarm to cancel. updateDb is false because
                // the rows are deleted right after.
                if (reminder > 0) {
                    removeReminder(serial, false);
                }
            }

            c.close();
        }
        removeAllEventsFromDb(doNotDeleteList);
    }

    /**
     * An empty or null idList leaves only the pid condition, which deletes every row of this pid.
     */
    private static void removeAllEventsFromDb(@Nullable ArrayList<String> idList) {
        String where = EventFavorites.COL_PID + " = ?";
        String[] whereArgs = {Model.getPid()};
        if (idList != null) {
            final int size = idList.size();
            if (size > 0) {
                where += " AND " + EventFavorites.COL_SERIAL + " NOT IN (" + SqliteDB.makePlaceholders(size) + ")";
                whereArgs = ArrayUtil.combineStringArrays(whereArgs, idList.toArray(new String[idList.size()]));
            }
        }
        getDb().delete(TABLE_NAME, where, whereArgs);
    }

    public static SqlCursorLoader getEventsOrderByDateCursorLoader(Context context) {
        // The active serials are read once here, so the loader keeps that snapshot and does not
        // follow later favourite changes.
        Long[] activeEventSerials = EventFavorites.getActiveEventSerials();
        return Event.getEventsFromSerialsOrderByDateCursorLoader(context, activeEventSerials);
    }

    public static SqlCursorLoader getEventsOrderForTypeByDateCursorLoader(Context context, String[] types) {
        Long[] activeEventSerials = EventFavorites.getActiveEventSerials();
        return Event.getEventsFromSerialsAndTypeOrderByDateCursorLoader(context, activeEventSerials, types);
    }

    public static SqlCursorLoader getEventsOrderByDateCursorLoader(Context context, String eventSerialsCSV, String[] types) {
        return Event.getEventsFromSerialsOrderByDateCursorLoader(context, eventSerialsCSV, types);
    }

    public static int getActiveEventsCount(Context context) {
        String columns[] = new String[]{EventFavorites.COL_SERIAL};

        // Counts rows with active >= 1 for this pid without building Event objects.
        Cursor cursor = getDb().query(TABLE_NAME, columns, EventFavorites.COL_PID + " = ? AND " + EventFavorites.COL_ACTIVE + ">=1 ",
                new String[]{Model.getPid()}, null, null, null);

        int count = cursor.getCount();

        cursor.close();

        return count;
    }

    // updates entry in db thanks to serial
    public static void reminderUpdate(Event event, int reminderTime) {
        ContentValues values = new ContentValues();
        // A reminder time of 0 also blanks title and subtitle. Otherwise it stores the event name
        // and the start formatted in the festival time zone, which removeReminder later reads to
        // cancel the alarm.
        values.put(EventFavorites.COL_REMINDER, String.valueOf(reminderTime));
        values.put(EventFavorites.COL_TITLE, (reminderTime == 0) ? "" : event.name());
        values.put(EventFavorites.COL_SUBTITLE, (reminderTime == 0) ? "" : DateUtil.getCustomDatetimeFormat(DateUtil.getFestivalTimeZone()).format(event.timeStart()));

        getDb().update(EventFavorites.TABLE_NAME, values, EventFavorites.COL_SERIAL
                + " = ? AND " + EventFavorites.COL_PID + " = ?", new String[]{String.valueOf(event.serial()), Model.getPid()});
    }

    public static boolean setReminder(Event event, int reminderTime) {
        if (event == null) {
            return false;
        }

        // Any previous alarm is cancelled and its reminder cleared in the row before the checks.
        // Even a call that then returns false leaves no reminder behind.
        removeReminder(event, true);

        if (reminderTime <= 0 || event.timeStart() == null) {
            return false;
        }

        // Minutes become milliseconds in long arithmetic. For 15 minutes that is 15 * 60 * 1000 =
        // 900000 ms, so an event starting at 10:00 fires at 9:45.
        long millsWhenShouldBeNotified = (long) reminderTime * 60 * 1000;

        //check if time is already over or not
        Date time = event.timeStart();// when should I be notified
        if (time != null) {
            long alarmTime = time.getTime() - millsWhenShouldBeNotified;
            long currentTime = System.currentTimeMillis(); //get the current time in milli second

            // If the alarm moment is already past, nothing is stored or scheduled, yet true is
            // still returned because the event has a start time.
            if (alarmTime > (currentTime)) {
                reminderUpdate(event, reminderTime);

                addAlarm(event, alarmTime);
            }

            return true;
        }

        return false;

    }

    /**
     * Unlike setReminder, this reschedules without cancelling first or rewriting the row, since
     * the reminder is already stored.
     */
    public static boolean addReminderOnFreshStart(Context context, Event event, int reminderTime) {
        if (event == null || reminderTime <= 0 || event.timeStart() == null) {
            return false;
        }

        // The same minutes-to-milliseconds conversion, but computed in int before widening to
        // long.
        long millsWhenShouldBeNotified = 60 * 1000 * reminderTime;

        //check if time is already over or not
        Date time = event.timeStart();// when should I be notified
        if (time != null) {
            long alarmTime = time.getTime() - millsWhenShouldBeNotified;
            long currentTime = System.currentTimeMillis(); //get the current time in milli second
            // A reminder whose moment has passed is cancelled and cleared in the row, so it is not
            // rescheduled on the next start.
            if (alarmTime > (currentTime)) {
                addAlarm(event, alarmTime);

            } else {
                //it should now be removed
                removeReminder(event.serial(), true);
            }
            return true;
        }

        return false;

    }

    public static void addAlarm(Event event, long alarmTime) {
        // Scheduling goes through EventAgenda with the serial, name, formatted date and absolute
        // alarm time in milliseconds.
        new Event.EventAgenda(event)
                .addAlarm(event.serial(),
                        event.name(),
                        event.getDateTimeFormatted(),
                        alarmTime);
    }

    public static void removeReminder(long serial, boolean updateDb) {
        removeReminder(new Event(serial), updateDb);
    }

    /**
     * Looks up the stored title and subtitle for this serial and pid. With no row, nothing is
     * cancelled.
     */
    public static void removeReminder(Event event, boolean updateDb) {
        //get the title, subtitle from the db
        Cursor c = getDb().query(TABLE_NAME, new String[]{COL_TITLE, COL_SUBTITLE},
                EventFavorites.COL_SERIAL + " = ? AND " + EventFavorites.COL_PID + " = ?",
                new String[]{String.valueOf(event.serial()), Model.getPid()}, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                String title = c.getString(0);
                String subtitle = c.getString(1);
                // The cancel uses the serial as request code along with the stored title and
                // subtitle, the values reminderUpdate wrote when the reminder was set.
                removeAlarm(event.serial(), title, subtitle);
                if (updateDb) {
                    reminderUpdate(event, 0);
                }
            }
            c.close();
        }
    }

    /**
     * Returns the stored reminder minutes, or 0 when there is no row or no reminder.
     */
    public static int getReminder(int eventSerial) {
        int reminder = 0;

        Cursor c = getDb().query(TABLE_NAME, new String[]{COL_REMINDER},
                EventFavorites.COL_SERIAL + " = ? AND " + EventFavorites.COL_PID + " = ?",
                new String[]{String.valueOf(eventSerial), Model.getPid()}, null, null, null, "1");

        if (c != null) {
            if (c.moveToNext()) {
                reminder = c.getInt(0);
            }
            c.close();
        }

        return reminder;
    }

    /**
     * Rebuilds the pending intent for AlarmReceiver from the request code, title and subtitle, and
     * hands it to AlarmManager.cancel.
     */
    public static void removeAlarm(int requestCode, String title, String subtitle) {
        AlarmManager am = (AlarmManager) Controller.getContext().getSystemService(Context.ALARM_SERVICE);

        PendingIntent pi = Notifications.preparePendingIntent(requestCode, title, subtitle, AlarmReceiver.class);

        am.cancel(pi);
    }

    public static void addRemindersOnFreshStart(Context context) {
        //get all active events that have a reminder set
        Cursor c = getDb().query(TABLE_NAME, new String[]{COL_SERIAL, COL_REMINDER},
                COL_REMINDER + "!=0 AND " + COL_ACTIVE + ">=1",
                null, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                long serial = c.getLong(0);

                //skip events that no longer exist
                Event event = new Event(serial);
                // Rows whose event no longer exists are skipped, and their alarms are not
                // rescheduled.
                if (Event.exists(serial)) {
                    addReminderOnFreshStart(context, event, c.getInt(1));
                }
            }
            c.close();
        }
        // Closes the handle from getDb once all rows are processed.
        getDb().close();
    }

    public static void updateFavoriteInFeedback(long serial, boolean isFavorited) {
        // Does nothing unless the CONFIG_add_favorite_to_feedback setting is on and the event has
        // a feedback extension.
        if (!Settings.getBoolean("CONFIG_add_favorite_to_feedback", false)) {
            return;
        }

        String eventSerial = Long.toString(serial);
        if (!isEventHaveFeedback(serial)) {
            return;
        }

        String requiredFeedbackAnswer = FeedbackAnswer.getRequiredFeedbackAnswer(eventSerial, Event.TYPE_SHORT);
        // A required answer that is already completed is left untouched, so a later favourite
        // change cannot reset it.
        if (requiredFeedbackAnswer != null && requiredFeedbackAnswer.equals(FeedbackAnswers.FEEDBACK_ANSWER_REQUIRED_COMPLETED)) {
            return;
        }
        FeedbackAnswer feedbackAnswer = new FeedbackAnswer(eventSerial, Event.TYPE_SHORT,
                FeedbackAnswers.FEEDBACK_QUESTION_SET_ID_REQUIRED, FeedbackAnswers.FEEDBACK_QUESTION_ID_REQUIRED);
        // Favouriting marks the required answer pending, and unfavouriting clears it to null. Both
        // are saved before the bus events are posted.
        if (isFavorited) {
            feedbackAnswer.setAnswerPending();
        } else {
            feedbackAnswer.setAnswer(null);
        }
        feedbackAnswer.saveToDb();

        // softRefresh is set on the change event before posting. A separate required-feedback
        // change event follows.
        FeedbackAnswers.OnFeedbackChanged feedbackChanged = new FeedbackAnswers.OnFeedbackChanged();
        feedbackChanged.softRefresh = true;
        BusProvider.getInstance().post(feedbackChanged);
        BusProvider.getInstance().post(new FeedbackAnswers.OnRequiredFeedbackChanged());
    }

    public static boolean isEventHaveFeedback(long serial) {
        boolean result = false;

        // An event has feedback when a data_extensions row points at it through serial_ref, uses
        // the event's details_display_type as its table_name, and has the key feedback.
        SqlQuery query = new SqlQuery("SELECT de.serial FROM data_extensions de")
                .sqlAppend(" JOIN event e ON e.serial=de.serial_ref")
                .sqlAppend(" AND e.details_display_type=de.table_name")
                .sqlAppend(" AND e.serial=?")
                .sqlAppend(" AND de.key=?");
        query.sqlArgsAppend(String.valueOf(serial));
        query.sqlArgsAppend("feedback");
        Cursor cursor = Database.getDB().query(query);
        if (cursor != null) {
            result = cursor.getCount() > 0;
            cursor.close();
        }

        return result;
    }

    /**
     * Get event serial that is in conflict in time with given event
     *
     * @param context       used to create/open db
     * @param event         which to check for time conflict
     * @param onlyRegistred only include registered events
     * @return -1 if no conflict
     */
    public static long checkTimeConflict(Context context, Event event, boolean onlyRegistred) {
        long conlictingEventSerial = -1;

        // The active favourite serials are inlined as a parenthesised list, taken from
        // getActiveEventsSerialCSV at call time.
        final String favouriteEventsCsv = "(" + EventFavorites.getActiveEventsSerialCSV() + ")";

        // The numbered parameter ?1 is bound once and reused for the target's start, its stop, and
        // excluding the target itself.
        final String query = "SELECT e.serial,\n"
                + " (SELECT time_start FROM event WHERE serial = ?1) AS target_time_start,\n"
                + " (SELECT time_stop FROM event WHERE serial = ?1) AS target_time_stop\n"
                + " FROM event AS e WHERE e.serial IS NOT ?1 \n AND e.serial IN "
                + favouriteEventsCsv;
        // Two intervals overlap when a favourite starts at or before the target and ends after the
        // target's start, or when the target starts at or before the favourite and ends after the
        // favourite's start. For a target from 10:00 to 11:00, a favourite from 10:30 to 11:30
        // conflicts, while one from 9:00 to 10:00 does not, because its stop is not after 10:00.
        final String whereClause = query + (onlyRegistred ? " AND e.registration_requirement > 0" : "")
                + " AND ((e.time_start <= target_time_start AND e.time_stop > target_time_start)"
                + " OR (target_time_start <= e.time_start AND target_time_stop > e.time_start))";

        Cursor cursor = Database.getDB(context).query(whereClause, new String[]{String.valueOf(event.serial())});

        // Only the first conflicting serial is returned, and -1 means no conflict.
        if (cursor.moveToNext()) {
            conlictingEventSerial = cursor.getLong(0);
        }
        cursor.close();

        return conlictingEventSerial;
    }

    /**
     * The returned cursor lists rows of this pid not yet sent through the main sync, including
     * deactivated ones. The caller closes it.
     */
    public static Cursor getUnSynchronised() {
        return getDb().query(
                TABLE_NAME,
                new String[]{COL_ID, COL_SERIAL, COL_TIMESTAMP, COL_ACTIVE},
                COL_PID + " = ? AND " + COL_SYNCHRONISED + "=0",
                new String[]{Model.getPid()}, null, null, null
        );
    }

    /**
     * Ids are row _id values joined into the IN list, not serials, and only rows of the current
     * pid are marked.
     */
    public static void setSynchronised(List<Integer> ids) {
        ContentValues values = new ContentValues();
        values.put(COL_SYNCHRONISED, 1);
        getDb().update(
                TABLE_NAME,
                values,
                EventFavorites.COL_ID + " IN (" + TextUtils.join(",", ids) + ") AND " + COL_PID + " = ?",
                new String[]{Model.getPid()}
        );
    }

    /**
     * Same as getUnSynchronised but for the synchronised_ext flag, which is tracked separately.
     */
    public static Cursor getUnSynchronisedExt() {
        return getDb().query(
                TABLE_NAME,
                new String[]{COL_ID, COL_SERIAL, COL_TIMESTAMP, COL_ACTIVE},
                COL_PID + " = ? AND " + COL_SYNCHRONISED_EXT + "=0",
                new String[]{Model.getPid()}, null, null, null
        );
    }

    @Deprecated
    public static void setSynchronisedExt(@Nullable Collection<Integer> ids) {
        if (ids != null) {
            ContentValues values = new ContentValues();
            values.put(COL_SYNCHRONISED_EXT, 1);
            getDb().update(
                    TABLE_NAME,
                    values,
                    COL_ID + " IN (" + TextUtils.join(",", ids) + ") AND " + COL_PID + " = ?",
                    new String[]{Model.getPid()}
            );
        }
    }

    /**
     * Same as the Collection overload, for Long row ids. A null list changes nothing.
     */
    public static void setSynchronisedExt(@Nullable List<Long> ids) {
        if (ids != null) {
            ContentValues values = new ContentValues();
            values.put(COL_SYNCHRONISED_EXT, 1);
            getDb().update(
                    TABLE_NAME,
                    values,
                    COL_ID + " IN (" + TextUtils.join(",", ids) + ") AND " + COL_PID + " = ?",
                    new String[]{Model.getPid()}
            );
        }
    }

    /**
     * Returns 0 when the event has no row or was never added to the device calendar, the column
     * default.
     */
    public static long getCalendarEventId(Event event) {
        long calendarEventId = 0;

        Cursor c = UserDataBase.getDb().query(
                TABLE_NAME,
                new String[]{COL_CALENDAR_EVENT_ID},
                COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                new String[]{String.valueOf(event.serial()), Model.getPid()}, null, null, null, "1");

        if (c != null) {
            if (c.moveToNext()) {
                calendarEventId = c.getLong(0);
            }
            c.close();
        }

        return calendarEventId;
    }

    /**
     * Returns the calendar id stored with the favourite, or 0 when there is none.
     */
    public static int getCalendarId(Event event) {
        int calendarId = 0;
        String limit = "1";

        Cursor c = UserDataBase.getDb().query(
                TABLE_NAME,
                new String[]{COL_CALENDAR_ID},
                COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                new String[]{String.valueOf(event.serial()), Model.getPid()}, null, null, null, limit);

        if (c != null) {
            if (c.moveToNext()) {
                calendarId = c.getInt(0);
            }
            c.close();
        }

        return calendarId;
    }

    /**
     * Writes both ids together on the row for this serial and pid. If no row exists, nothing is
     * stored.
     */
    public static void updateCalendarAndEventId(Event event, int calendarId, long calendarEventId) {
        ContentValues values = new ContentValues();
        values.put(COL_CALENDAR_ID, calendarId);
        values.put(COL_CALENDAR_EVENT_ID, calendarEventId);

        UserDataBase.getDb().update(TABLE_NAME, values,
                COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                new String[]{Integer.toString(event.serial()), Model.getPid()});
    }
}
