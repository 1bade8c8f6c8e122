package com.selbero.azimov.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.MeetingAttendee;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The people invited to one private meeting: those added in memory and those stored with the
 * meeting (table meeting_attendee of the user database, keyed by the meeting's id and the
 * attendee's original serial). A meeting that has no stored id yet keeps them in memory only.
 */
public class MeetingAttendeeController {

    public static final String TABLE_NAME = "meeting_attendee";

    public static final String COL_ID = "_id";
    public static final String COL_MEETING_ID = "meeting_id";
    public static final String COL_ORIGINAL_SERIAL = "original_serial";
    public static final String COL_NAME = "name";
    public static final String COL_STATUS = "status";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_MEETING_ID + " TEXT NOT NULL, "
            + COL_ORIGINAL_SERIAL + " TEXT, "
            + COL_NAME + " TEXT, "
            + COL_STATUS + " TEXT, "
            + "UNIQUE (" + COL_MEETING_ID + ", " + COL_ORIGINAL_SERIAL + ") );";

    private final String mMeetingSerial;
    private final List<MeetingAttendee> mAttendees = new ArrayList<>();
    private boolean mLoaded;

    /**
     * @param meetingSerial the meeting's stored id ("-1" for a meeting not stored yet)
     */
    public MeetingAttendeeController(String meetingSerial) {
        mMeetingSerial = meetingSerial;
    }

    public boolean hasAttendees() {
        return !getAttendees().isEmpty();
    }

    /**
     * @return the attendees added here and those stored with the meeting
     */
    public List<MeetingAttendee> getAttendees() {
        if (!mLoaded && isStored()) {
            mLoaded = true;
            Cursor cursor = getDb().query(TABLE_NAME, new String[]{COL_ORIGINAL_SERIAL, COL_NAME, COL_STATUS},
                    COL_MEETING_ID + " = ?", new String[]{mMeetingSerial}, null, null, COL_ID);
            try {
                while (cursor.moveToNext()) {
                    MeetingAttendee stored = new MeetingAttendee(cursor.getString(0), cursor.getString(1),
                            cursor.getString(2));
                    if (indexOf(stored.getOriginalSerial()) < 0) {
                        mAttendees.add(stored);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<>(mAttendees);
    }

    /**
     * Adds the attendee, or replaces the one with the same original serial.
     */
    public void addAttendee(MeetingAttendee meetingAttendee) {
        if (meetingAttendee == null) {
            return;
        }
        int index = indexOf(meetingAttendee.getOriginalSerial());
        if (index >= 0) {
            mAttendees.set(index, meetingAttendee);
        } else {
            mAttendees.add(meetingAttendee);
        }
    }

    /**
     * Stores the attendees with the meeting (updating those already stored); nothing while the
     * meeting has no stored id.
     */
    public void saveAttendees() {
        if (!isStored() || mAttendees.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getDb();
        db.beginTransaction();
        try {
            for (MeetingAttendee attendee : mAttendees) {
                ContentValues values = new ContentValues();
                values.put(COL_NAME, attendee.getName());
                values.put(COL_STATUS, attendee.getStatus());
                String originalSerial = attendee.getOriginalSerial() == null ? "" : attendee.getOriginalSerial();
                int updated = db.update(TABLE_NAME, values,
                        COL_MEETING_ID + " = ? AND " + COL_ORIGINAL_SERIAL + " = ?",
                        new String[]{mMeetingSerial, originalSerial});
                if (updated == 0) {
                    values.put(COL_MEETING_ID, mMeetingSerial);
                    values.put(COL_ORIGINAL_SERIAL, originalSerial);
                    db.insert(TABLE_NAME, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the meeting's attendees, stored and in memory.
     */
    public void deleteAttendees() {
        mAttendees.clear();
        mLoaded = true;
        if (isStored()) {
            getDb().delete(TABLE_NAME, COL_MEETING_ID + " = ?", new String[]{mMeetingSerial});
        }
    }

    private int indexOf(String originalSerial) {
        for (int i = 0; i < mAttendees.size(); i++) {
            if (TextUtils.equals(mAttendees.get(i).getOriginalSerial(), originalSerial)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when the meeting has a stored id.
     */
    private boolean isStored() {
        try {
            return mMeetingSerial != null && Long.parseLong(mMeetingSerial.trim()) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static SQLiteDatabase getDb() {
        return Meeting.getDb();
    }
}
