/*
 * Removes stored meetings that are not on a keep list. It collects the ids to drop, clears each
 * one's reminder and device calendar entry, then deletes their attendees and the meeting rows in
 * one transaction.
 */
package com.selbero.azimov.controllers;

import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.util.AgendaUtil;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored private meetings as a whole (table meeting of the user database).
 */
public class MeetingController {

    /**
     * Deletes the stored meetings whose id is not in the list, with their attendees, after
     * cancelling their reminder alarms and removing their device calendar entries.
     *
     * @param csvSerials meeting ids to keep, comma separated ("" keeps none)
     */
    public void dropAllNotIn(String csvSerials) {
        // Blank pieces are skipped, so "3, ,5" keeps 3 and 5, and null or "" keeps none.
        List<String> keep = new ArrayList<>();
        if (csvSerials != null) {
            for (String serial : csvSerials.split(",")) {
                if (!TextUtils.isEmpty(serial.trim())) {
                    keep.add(serial.trim());
                }
            }
        }
        String idColumn = Meeting.Column._id.name();
        // With nothing to keep, the where clause is null, which selects and deletes every meeting.
        // For two ids it is "_id NOT IN (?,?)".
        String where = keep.isEmpty() ? null
                : idColumn + " NOT IN (" + TextUtils.join(",", placeholders(keep.size())) + ")";
        String[] args = keep.isEmpty() ? null : keep.toArray(new String[keep.size()]);

        SQLiteDatabase db = Meeting.getDb();

        List<Long> dropped = new ArrayList<>();
        Cursor cursor = db.query(Meeting.TABLE_NAME, new String[]{idColumn}, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                dropped.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }

        // Calendar entries are gathered here and removed in a single call rather than one call per
        // meeting.
        List<AgendaObj> inCalendar = new ArrayList<>();
        for (long id : dropped) {
            AgendaObj agendaObj = new Meeting(id).getAgendaObj();
            if (agendaObj.hasReminder()) {
                agendaObj.removeReminder(false);
            }
            if (agendaObj.isAddedToCalendar()) {
                inCalendar.add(agendaObj);
            }
        }
        if (!inCalendar.isEmpty()) {
            AgendaUtil.removeEventsFromCalendar(Controller.getContext(), null, inCalendar);
        }

        // The reminder and calendar cleanup happens outside the transaction. Only the attendee and
        // meeting rows are deleted together, both through Meeting.getDb().
        db.beginTransaction();
        try {
            for (long id : dropped) {
                new MeetingAttendeeController(Long.toString(id)).deleteAttendees();
            }
            // Uses the same where and args as the query, so the rows removed are the ones
            // collected above.
            db.delete(Meeting.TABLE_NAME, where, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * placeholders(2) gives ["?", "?"], which is joined above into "?,?".
     */
    private static List<String> placeholders(int count) {
        List<String> placeholders = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            placeholders.add("?");
        }
        return placeholders;
    }
}
