package com.selbero.azimov.util;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.services.AlarmReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The user's agenda outside the app: reminder alarms (AlarmManager, delivered to AlarmReceiver)
 * and entries in the device calendar, with the user's defaults for both (per event, in Prefs).
 */
public class AgendaUtil {

    private static final String TAG = "AgendaUtil";

    public static final String PREF_DEFAULT_REMINDER = "agenda_default_reminder";
    public static final String PREF_DEFAULT_ADD_TO_CALENDAR = "agenda_default_add_to_calendar";
    public static final String PREF_DEFAULT_CALENDAR_ID = "agenda_default_calendar_id";

    private AgendaUtil() {
    }

    // --- reminders

    /**
     * Schedules the reminder alarm of an agenda item; at alarmTime AlarmReceiver gets the name
     * and time text. The alarm is known by its serial (see Notifications).
     */
    public static void addAlarm(int serial, String name, String timeText, long alarmTime) {
        Context context = Controller.getContext();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        PendingIntent pi = Notifications.preparePendingIntent(serial, name, timeText, AlarmReceiver.class);
        am.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
    }

    /**
     * Minutes before the start at which a new favorite is reminded: the user's choice, else the
     * event's CONFIG_default_reminder; 0 means no reminder.
     */
    public static int getDefaultReminder() {
        return Prefs.getInstance().get(PREF_DEFAULT_REMINDER, Settings.getInt("CONFIG_default_reminder", 0));
    }

    /** Whether new favorites go to the device calendar; null while the user hasn't chosen. */
    public static Boolean getDefaultAddToCalendar() {
        Prefs prefs = Prefs.getInstance();
        return prefs.contains(PREF_DEFAULT_ADD_TO_CALENDAR) ? prefs.get(PREF_DEFAULT_ADD_TO_CALENDAR, false) : null;
    }

    /** The device calendar that new favorites go to; -1 while none is chosen. */
    public static int getDefaultCalendarId() {
        return Prefs.getInstance().get(PREF_DEFAULT_CALENDAR_ID, -1);
    }

    /** Every item of the user's agenda: the favorite sessions of the open event. */
    public static List<AgendaObj> getAgendaItems() {
        List<AgendaObj> items = new ArrayList<>();
        for (Event event : EventFavorites.getActiveEvents()) {
            items.add(new Event.EventAgenda(event));
        }
        return items;
    }

    // --- device calendar

    /** Whether the user lets the app read and write the device calendar. */
    public static boolean mayUseCalendar(Context context) {
        return context != null
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The device calendar that agenda items go to: the user's default, else the first calendar
     * the app may write to; -1 when there is none (or no permission).
     */
    public static int getWritableCalendarId(Context context) {
        if (getDefaultCalendarId() > 0 || !mayUseCalendar(context)) {
            return getDefaultCalendarId();
        }
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)},
                CalendarContract.Calendars._ID);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static ContentValues calendarValues(AgendaObj item) {
        ContentValues values = new ContentValues();
        Date start = item.getAgendaTimeStart();
        Date stop = item.getAgendaTimeStop();
        values.put(CalendarContract.Events.DTSTART, start.getTime());
        values.put(CalendarContract.Events.DTEND, (stop != null ? stop : start).getTime());
        values.put(CalendarContract.Events.TITLE, item.getAgendaTitle());
        values.put(CalendarContract.Events.DESCRIPTION, item.getAgendaDescription());
        values.put(CalendarContract.Events.EVENT_LOCATION, item.getAgendaVenueName());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        return values;
    }

    /**
     * Adds the items that aren't in the device calendar yet to that calendar and remembers each
     * entry's id on the item. Needs the calendar permissions; without them nothing is added.
     * The listener (may be null) learns whether every item went in.
     */
    @SuppressWarnings("unchecked")
    public static void doAddToCalendar(Context context, int calendarId, OnFinishListener listener,
                                       List<? extends AgendaObj> items) {
        boolean ok = mayUseCalendar(context);
        if (ok && items != null) {
            ContentResolver resolver = context.getContentResolver();
            for (AgendaObj item : items) {
                if (!item.isAgendaObjExist() || item.isAddedToCalendar() || item.getAgendaTimeStart() == null) {
                    continue;
                }
                try {
                    ContentValues values = calendarValues(item);
                    values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                    Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
                    if (uri != null) {
                        item.updateCalendarAndEventId(calendarId, ContentUris.parseId(uri));
                        item.onCalendarSet();
                    } else {
                        ok = false;
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "doAddToCalendar", e);
                    ok = false;
                }
            }
        }
        if (listener != null) {
            listener.onFinish(ok);
        }
    }

    /**
     * Removes the items' entries from the device calendar and forgets their ids. Needs the
     * calendar permissions; without them nothing is removed.
     */
    @SuppressWarnings("unchecked")
    public static void removeEventsFromCalendar(Context context, OnFinishListener listener,
                                                List<? extends AgendaObj> items) {
        boolean ok = mayUseCalendar(context);
        if (ok && items != null) {
            ContentResolver resolver = context.getContentResolver();
            for (AgendaObj item : items) {
                long eventId = item.getCalendarEventId();
                if (eventId <= 0) {
                    continue;
                }
                try {
                    resolver.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
                    item.updateCalendarAndEventId(0, 0);
                } catch (RuntimeException e) {
                    Log.e(TAG, "removeEventsFromCalendar", e);
                    ok = false;
                }
            }
        }
        if (listener != null) {
            listener.onFinish(ok);
        }
    }

    /**
     * After a database update: re-arms each reminder at the item's (possibly moved) time, and
     * brings the items' device calendar entries up to date. Runs on the calling thread.
     */
    public static void refreshRemindersAndCalendarItems(Context context) {
        List<AgendaObj> items;
        try {
            items = getAgendaItems();
        } catch (RuntimeException e) {
            Log.e(TAG, "refreshRemindersAndCalendarItems", e);
            return;
        }
        boolean calendar = mayUseCalendar(context);
        for (AgendaObj item : items) {
            try {
                if (!item.isAgendaObjExist()) {
                    continue;
                }
                if (item.hasReminder()) {
                    item.setReminder(item.getReminderValue());
                }
                if (calendar && item.isAddedToCalendar() && item.getAgendaTimeStart() != null) {
                    Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, item.getCalendarEventId());
                    context.getContentResolver().update(uri, calendarValues(item), null, null);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "refreshRemindersAndCalendarItems " + item.getAgendaSerial(), e);
            }
        }
    }
}
