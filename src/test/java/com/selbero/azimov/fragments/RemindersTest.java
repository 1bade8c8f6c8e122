/*
 * Tests reminders and calendar entries for agenda favorites. Helpers open the reminder dialog from
 * a row or from a meeting's listener and find it by its fragment tag after flushing pending
 * transactions and the main looper. Alarms are read through Robolectric's AlarmManager shadow. The
 * first test follows an alarm from choice to notification, its removal with the favorite, meetings
 * too close to remind, and re-arming after a reboot. The second checks calendar inserts and
 * deletes with and without the calendar permissions.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.MeetingController;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.pojo.MeetingFavoriteListItem;
import com.selbero.azimov.services.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Both calendar permissions, denied or granted together; its length is the count expected in a
     * permission request.
     */
    private static final String[] CALENDAR = {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};

    private DualPanelActivity mActivity;

    /** Starts the app without the other test's favorites and meetings. */
    private void start() throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        // Stored favorites and meetings outlive a test, so each test starts with none.
        EventFavorites.removeAllEvents();
        new MeetingController().dropAllNotIn("");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE));
    }

    /** The reminder dialog that the reminder button of the agenda's row opened. */
    private AlertDialog dialogOfRow(AgendaScreen agenda, int position) {
        agenda.row(position).findViewById(R.id.reminder).performClick();
        return shown();
    }

    private AlertDialog shown() {
        // The dialog is a fragment: pending transactions and the main looper must run before it
        // can be found by tag and its Dialog shown.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        ReminderDialog_F dialog = (ReminderDialog_F) mActivity.getSupportFragmentManager().findFragmentByTag("dialog");
        return (AlertDialog) dialog.getDialog();
    }

    /** Taps the dialog's calendar button. */
    private static void addToCalendar(AlertDialog dialog) {
        // The neutral button is the add-to-calendar action.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Meeting meeting(String id, long start) {
        Meeting meeting = new Meeting(id);
        meeting.setName("Meeting " + id);
        meeting.setStartTime(new Date(start));
        meeting.setEndTime(new Date(start + 3600000));
        assertTrue(meeting.saveToDb());
        // Returns a new Meeting built from the serial that saveToDb assigned, not the object that
        // was saved.
        return new Meeting(meeting.serial());
    }

    @Test
    public void remindersRingAndGoWithTheirItemsAndComeBackAfterAReboot() throws Exception {
        start();
        EventFavorites.addEvent(mActivity, 2, 0, 1, null);
        AgendaScreen agenda = new AgendaScreen(mActivity);

        shadowOf(dialogOfRow(agenda, 0)).clickOnItem(2); // 15 minutes before
        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Option 2 is 15 minutes, so the alarm triggers 15 × 60000 = 900000 ms before the
        // session's start.
        assertEquals(new Event(2).timeStart().getTime() - 15 * 60000, alarm.triggerAtTime);
        // Firing the alarm's PendingIntent and idling the looper posts a notification titled with
        // the session.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Advances in Stroke Care", shadowOf(shown).getContentTitle().toString());

        agenda.row(0).findViewById(R.id.favorite).performClick(); // no longer a favorite
        // Removing the favorite also cancels its alarm.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // a meeting: too late for the reminder, then one in time, then none
        Meeting soon = meeting("T-1", System.currentTimeMillis() + 10 * 60000);
        // The meeting starts in 10 minutes, so a 15-minute reminder would fall 5 minutes in the
        // past and no alarm is set.
        MeetingFavoriteListItem.onReminderClickListener(mActivity, soon.serial());
        shadowOf(shown()).clickOnItem(2);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        Meeting later = meeting("T-2", new Event(1).timeStart().getTime());
        MeetingFavoriteListItem.onReminderClickListener(mActivity, later.serial());
        shadowOf(shown()).clickOnItem(4); // 1 hour before
        // One hour is 3600000 ms before the meeting's start.
        assertEquals(later.getStartTime().getTime() - 3600000, alarms().getNextScheduledAlarm().triggerAtTime);
        MeetingFavoriteListItem.onReminderClickListener(mActivity, later.serial());
        // Option 0 clears the meeting's reminder and its alarm.
        shadowOf(shown()).clickOnItem(0);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // a reboot drops the alarms; the next open of the database arms the stored ones again
        EventFavorites.addEvent(mActivity, 1, 0, 1, null);
        // A 30-minute reminder is stored with the favorite and armed.
        EventFavorites.setReminder(new Event(1), 30);
        ((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE)).cancel(alarms().getNextScheduledAlarm().operation);
        // Cancelling the alarm and then sending BOOT_COMPLETED to the receiver leaves what a
        // reboot leaves: a stored reminder and no alarm.
        mActivity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(mActivity, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // The re-arming is not immediate, so the test waits until an alarm appears.
        Model.postOpenDatabase(mActivity, false);
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                return !alarms().getScheduledAlarms().isEmpty();
            }
        });
        // 30 × 60000 = 1800000 ms before event 1's start.
        assertEquals(new Event(1).timeStart().getTime() - 30 * 60000, alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void aSessionInTheCalendarLeavesItWithTheFavorite() throws Exception {
        start();
        Application app = (Application) AppRunner.context();
        EventFavorites.addEvent(mActivity, 4, 0, 1, null);
        EventFavorites.addEvent(mActivity, 5, 0, 1, null);
        AgendaScreen agenda = new AgendaScreen(mActivity); // rows: 5 (starts first), 4

        // without the permissions it asks for them and leaves the calendar alone
        shadowOf(app).denyPermissions(CALENDAR);
        // Row 1 is event 4.
        addToCalendar(dialogOfRow(agenda, 1));
        // Both permissions are requested at once, and no calendar row is inserted.
        assertEquals(CALENDAR.length, shadowOf(mActivity).getLastRequestedPermission().requestedPermissions.length);
        assertTrue(shadowOf(mActivity.getContentResolver()).getInsertStatements().isEmpty());

        shadowOf(app).grantPermissions(CALENDAR);
        RoboCursor calendars = new RoboCursor();
        calendars.setColumnNames(Collections.singletonList(CalendarContract.Calendars._ID));
        // One calendar with id 7 answers the Calendars query, and that id is then expected to be
        // stored with the favorite.
        calendars.setResults(new Object[][]{{7}});
        ShadowContentResolver resolver = shadowOf(mActivity.getContentResolver());
        resolver.setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
        addToCalendar(dialogOfRow(agenda, 1));
        // Rows 1 and 0 are added in that order, so the first recorded insert carries row 1's
        // session title.
        addToCalendar(dialogOfRow(agenda, 0));
        assertEquals(2, resolver.getInsertStatements().size());
        assertEquals("Poster Session A", resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(CalendarContract.Events.TITLE));
        assertEquals(7, EventFavorites.getCalendarId(new Event(4)));

        // The calendar event id stored for event 4 must be the last path segment of the URI
        // deleted when its favorite goes.
        long entry = EventFavorites.getCalendarEventId(new Event(4));
        agenda.row(1).findViewById(R.id.favorite).performClick();
        assertEquals(entry, Long.parseLong(resolver.getDeletedUris().get(0).getLastPathSegment()));

        // without the permissions the entry stays
        shadowOf(app).denyPermissions(CALENDAR);
        // The list is refreshed after event 4 left it, so row 0 is event 5.
        agenda.loaded(null);
        agenda.row(0).findViewById(R.id.favorite).performClick();
        // Without the permissions, event 5's calendar entry is not deleted, and the earlier
        // deletion stays the only one.
        assertEquals(1, resolver.getDeletedUris().size());
    }
}
