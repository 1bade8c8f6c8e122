package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.ReminderDialog_F;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.model.Event;

/**
 * Event rows of the user's favorites list (Product.getFavoritesEventsAdapter). The list spans
 * the whole event, so each row shows its date with the time. With CONFIG_enable_reminders, a row
 * whose event has not started has a reminder button (lit when a reminder or a calendar entry is
 * set) that opens the reminder dialog.
 */
public class FavoritesEventsAdapter extends EventAdapter {

    public FavoritesEventsAdapter(FragmentActivity activity, Cursor c, View.OnClickListener itemClickListener,
                                  String GAPageUri) {
        super(activity, c, itemClickListener, GAPageUri);
        mUseDateTimeFormat = true;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        View reminder = view.findViewById(R.id.reminder);
        View separator = view.findViewById(R.id.reminder_separator);
        if (reminder == null) {
            return;
        }
        final long serial = cursor.getLong(Event.getProjectionEvents().index("event.serial"));
        AgendaObj agendaObj = new Event(serial).getAgendaObj();
        boolean show = Settings.getBoolean("CONFIG_enable_reminders", false) && !agendaObj.hasStarted();
        populateVisibleView(reminder, show);
        populateVisibleView(separator, show);
        reminder.setActivated(show && (agendaObj.hasReminder() || agendaObj.isAddedToCalendar()));
        reminder.setOnClickListener(!show ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putLong(ReminderDialog_F.ARG_REMINDER_SERIAL, serial);
                args.putString(ReminderDialog_F.ARG_REMINDER_TYPE, Event.TYPE);
                ReminderDialog_F dialog = new ReminderDialog_F();
                dialog.setArguments(args);
                dialog.show(mActivity.getSupportFragmentManager(), "dialog");
            }
        });
    }
}
