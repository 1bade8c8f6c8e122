package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.MeetingStatusChange;

/**
 * Lets the user pick the reminder of an agenda item (how long before its start, or none). The
 * item is given by the long argument "reminder_serial": a stored meeting with that id, else the
 * event with that serial.
 */
public class ReminderDialog_F extends DialogFragment {

    public static final String ARG_REMINDER_SERIAL = "reminder_serial";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long serial = getArguments() != null ? getArguments().getLong(ARG_REMINDER_SERIAL, -1) : -1;
        final boolean isMeeting = isStoredMeeting(serial);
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
