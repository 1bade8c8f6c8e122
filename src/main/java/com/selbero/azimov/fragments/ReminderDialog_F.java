package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.MeetingStatusChange;
import com.selbero.azimov.util.AgendaUtil;

import java.util.Collections;

/**
 * Lets the user pick the reminder of an agenda item (how long before its start, or none), or
 * add the item to the device calendar. The item is given by the long argument "reminder_serial":
 * the event with that serial when the argument "reminder_type" is "event", else a stored meeting
 * with that id, else the event.
 */
public class ReminderDialog_F extends DialogFragment {

    public static final String ARG_REMINDER_SERIAL = "reminder_serial";
    public static final String ARG_REMINDER_TYPE = "reminder_type";
    private static final int REQUEST_CALENDAR = 11;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        long serial = args.getLong(ARG_REMINDER_SERIAL, -1);
        final boolean isMeeting = !Event.TYPE.equals(args.getString(ARG_REMINDER_TYPE)) && isStoredMeeting(serial);
        final AgendaObj agendaObj = isMeeting ? new Meeting(serial).getAgendaObj()
                : (Event.exists(serial) ? new Event(serial).getAgendaObj() : null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (agendaObj == null) {
            return builder.setTitle(R.string.reminder_title).setPositiveButton(R.string.ok, null).create();
        }

        final int[] values = getResources().getIntArray(R.array.reminder_values);
        int current = agendaObj.hasReminder() ? agendaObj.getReminderValue() : 0;
        int checked = -1;
        for (int i = 0; i < values.length; i++) {
            if (values[i] == current) {
                checked = i;
            }
        }

        if (!agendaObj.isAddedToCalendar()) {
            builder.setNeutralButton(agendaObj.getAddThisItemToCalendarMessage(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    addToCalendar(agendaObj);
                }
            });
        }
        return builder.setTitle(agendaObj.getReminderListHeaderTitle())
                .setSingleChoiceItems(R.array.reminder_labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applyReminder(agendaObj, values[which]);
                        if (isMeeting) {
                            BusProvider.post(new MeetingStatusChange());
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Sets the reminder, or removes it for 0; tells the user when the chosen time has already
     * passed (then no reminder is kept).
     */
    private void applyReminder(AgendaObj agendaObj, int minutes) {
        if (minutes <= 0) {
            agendaObj.removeReminder(true);
            return;
        }
        boolean startKnown = agendaObj.setReminder(minutes);
        if (startKnown && agendaObj.hasReminder()) {
            agendaObj.onReminderSet();
        } else if (startKnown && getActivity() != null) {
            Toast.makeText(getActivity(), R.string.reminder_in_the_past, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the item into the device calendar (when it has one); without the calendar
     * permissions it asks for them and leaves the calendar alone.
     */
    private void addToCalendar(AgendaObj agendaObj) {
        if (!AgendaUtil.mayUseCalendar(getActivity())) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_CALENDAR,
                    Manifest.permission.READ_CALENDAR}, REQUEST_CALENDAR);
            return;
        }
        int calendarId = AgendaUtil.getWritableCalendarId(getActivity());
        if (calendarId > 0) {
            AgendaUtil.doAddToCalendar(getActivity(), calendarId, null, Collections.singletonList(agendaObj));
        }
    }

    private static boolean isStoredMeeting(long id) {
        Cursor cursor = Meeting.getDb().query(Meeting.TABLE_NAME, new String[]{Meeting.Column._id.name()},
                Meeting.Column._id.name() + " = ?", new String[]{Long.toString(id)}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
