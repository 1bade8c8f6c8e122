/*
 * Represents one meeting row of the user-data database and adapts it to the agenda through
 * MeetingAgenda. A meeting is built from a serial, from an original_id, or from a cursor whose
 * columns follow the Column declaration order, and getters hydrate the remaining fields from the
 * row with the matching _id. saveToDb inserts the row, or on an insert error updates the row with
 * the same original_id and reads back its _id. It then re-keys the attendee controller by that _id
 * and saves the attendees. MeetingAgenda reads through the hydrating getters and writes reminder
 * and calendar fields directly before calling saveToDb.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.MeetingAttendeeController;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqliteDB;

import java.util.Date;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Row model for the "meeting" table in the user-data database. Fields load lazily: the first
 * getter runs the hydrate query before returning its value.
 */
public class Meeting extends DataObject {
    /**
     * Long type name returned by getType; SHORT_TYPE is the one-letter form returned by
     * getTypeShort and reused as the details display type.
     */
    public static final String TYPE = "meeting";

    private static final String SHORT_TYPE = "m";

    /**
     * Declaration order matters: ordinal() of each constant is used as a cursor column index, and
     * getAllColumns lists columns in this same order, so the hydrate SELECT returns name at 0,
     * start_time at 1 and so on. The table stores its columns in a different order, so a SELECT *
     * cursor would not match these indexes.
     */
    public enum Column {
        name,
        start_time,
        end_time,
        location,
        _id,
        original_id,
        color,
        description,
        top_right_image,
        reminder,
        calendar_id,
        calendar_event_id
    }

    /**
     * Start and end may be null until set or hydrated; hasStarted and setReminder both check for a
     * null start before using it.
     */
    private Date mStartTime;
    private Date mEndTime;
    /**
     * Description and location start as empty strings before any load; a cursor or hydrate
     * replaces them with what the row holds.
     */
    private String mDescription = "";
    private String mLocation = "";
    private String mTopRightImage;

    public static String TABLE_NAME = "meeting";

    /**
     * Reminder and both calendar columns default to 0 in the table, and original_id is UNIQUE,
     * which is what makes a second insert of the same meeting fail and fall through to the update
     * branch in saveToDb.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + Column._id + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + Column.start_time + " datatime, " + Column.end_time + " datatime, "
            + Column.location + " text," + Column.color + " text," + Column.name + " text, "
            + Column.top_right_image + " text," + Column.description + " text,"
            + Column.original_id + " text UNIQUE," + Column.reminder + " INTEGER DEFAULT(0),"
            + Column.calendar_id + " INTEGER DEFAULT(0), "
            + Column.calendar_event_id + " INTEGER DEFAULT(0) )";

    private HYDRATE_QUERY hydrateQuery = new HYDRATE_QUERY();
    private String mColor;
    /**
     * The attendee controller is keyed by serial() as it is when the field initializer runs.
     * The cursor constructor and saveToDb re-key it once the stored _id is known.
     */
    private MeetingAttendeeController mMeetingAttendeeController = new MeetingAttendeeController(
            "" + serial());
    /**
     * Fixed value returned by getFavoriteStatus for every meeting, independent of any stored data.
     */
    private static final int MEETING_FAVORITE_STATUS = -666;
    /**
     * -1 means not set here: saveToDb leaves a column out while its field is -1, so an insert gets
     * the table default of 0 and an update keeps the stored value. Hydrate and the cursor
     * constructor replace -1 with the stored value.
     */
    private int mReminder = -1;
    private int mCalendarId = -1;
    private long mCalendarEventId = -1;

    public Meeting(long serial) {
        super(serial);
    }

    /**
     * The cursor must list columns in Column declaration order, as getAllColumns does; the
     * constructor also re-keys the attendee controller with the row's _id and loads its attendees.
     */
    public Meeting(Cursor c) {
        createMeetingFromCursor(c, this);
    }

    /**
     * Creates a meeting identified by its original_id.
     * 
     * @param id The original_id
     */
    public Meeting(String id) {
        // Only the original_id is set; the serial keeps the DataObject default, which decides
        // whether saveToDb sends an explicit _id.
        mOriginalSerial = id;
    }

    /**
     * Asks the current attendee controller, which is keyed by the serial it was last built or
     * re-keyed with.
     */
    public boolean hasAttendees() {
        return mMeetingAttendeeController.hasAttendees();
    }

    public void setTopRightImage(String topRightImage) {
        mTopRightImage = topRightImage;
    }

    /**
     * Static so saveToDb and other callers reach the user-data database held by the UserData
     * singleton; HYDRATE_QUERY has its own getDb returning the same handle.
     */
    public static SQLiteDatabase getDb()
    {
        return UserData.getInstance().getdb();
    }


    /**
     * Only delegates to DataObject; every getter that reads stored fields calls it first.
     */
    @Override
    protected void hydrate() {
        super.hydrate();
    }

    public String getTopRightImage() {
        return mTopRightImage;
    }

    /**
     * Copies every column into the given meeting by ordinal, then re-keys this object's attendee
     * controller with the loaded _id and loads its attendees. The re-key must follow the _id read,
     * since the controller built by the field initializer was keyed before the row was known.
     */
    private void createMeetingFromCursor(Cursor c, Meeting meeting) {
        meeting.mName = c.getString(Column.name.ordinal());
        meeting.mStartTime = SqliteDB.datetime(c, Column.start_time.ordinal());
        meeting.mEndTime = SqliteDB.datetime(c, Column.end_time.ordinal());
        meeting.mDescription = c.getString(Column.description.ordinal());
        meeting.mLocation = c.getString(Column.location.ordinal());
        meeting.mSerial = c.getInt(Column._id.ordinal());
        meeting.mOriginalSerial = c.getString(Column.original_id.ordinal());
        meeting.mColor = c.getString(Column.color.ordinal());
        meeting.mTopRightImage = c.getString(Column.top_right_image.ordinal());
        meeting.mReminder = c.getInt(Column.reminder.ordinal());
        meeting.mCalendarId = c.getInt(Column.calendar_id.ordinal());
        meeting.mCalendarEventId = c.getInt(Column.calendar_event_id.ordinal());
        updateMeetingControllerWithSerial(meeting.mSerial);
        mMeetingAttendeeController.getAttendees();
    }

    public String getDescription() {
        hydrate();

        return mDescription;
    }

    public String getLocation() {
        hydrate();
        return mLocation;
    }

    public Date getStartTime() {
        hydrate();

        return mStartTime;
    }

    public Date getEndTime() {
        hydrate();

        return mEndTime;
    }

    /**
     * Joins the Column names with commas in declaration order, for example
     * name,start_time,end_time,... ending with calendar_event_id; the hydrate query depends on
     * this order to read by ordinal.
     */
    private String getAllColumns() {
        StringBuilder columns = new StringBuilder();
        for (Column c : Column.values()) {
            if (columns.length() > 0) {
                columns.append(",");
            }
            columns.append(c);
        }
        return columns.toString();
    }

    @Override
    protected void do_hydrate() {
        // Runs the _id lookup built in HYDRATE_QUERY; its onRow fills this meeting's fields.
        hydrateQuery.run(this);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Inserts first and falls back to updating by original_id, so the same meeting can be saved
     * repeatedly. Start and end times are stored as UTC ISO strings through DateUtil.
     */
    public boolean saveToDb() {
        ContentValues content = new ContentValues();
        String start_time_String = DateUtil.getDatetimeAsUtcIsoString(mStartTime);
        String end_time_String = DateUtil.getDatetimeAsUtcIsoString(mEndTime);
        content.put(Column.start_time.name(), start_time_String);
        content.put(Column.end_time.name(), end_time_String);
        content.put(Column.name.name(), mName);
        content.put(Column.location.name(), mDescription);
        content.put(Column.original_id.name(), mOriginalSerial);
        content.put(Column.color.name(), mColor);
        content.put(Column.description.name(), mDescription);
        content.put(Column.location.name(), mLocation);
        content.put(Column.top_right_image.name(), mTopRightImage);
        // Optional columns are written only when their field is above -1; see mReminder.
        if (mReminder > -1) {
            content.put(Column.reminder.name(), mReminder);
        }
        if (mCalendarId > -1) {
            content.put(Column.calendar_id.name(), mCalendarId);
        }
        if (mCalendarEventId > -1) {
            content.put(Column.calendar_event_id.name(), mCalendarEventId);
        }

        // A known serial is sent as the explicit _id; with -1 the table assigns one through
        // AUTOINCREMENT.
        if (mSerial > -1) {
            content.put(Column._id.name(), mSerial);
        }
        long id = -1;
        try {
            id = getDb().insertOrThrow(TABLE_NAME, null, content);
            // insertOrThrow returns the new rowid, which for an INTEGER PRIMARY KEY is the _id
            // itself, narrowed here to int.
            mSerial = (int) id;
        } catch (SQLException ex) {
            // row already exists: update it and look up its serial
            getDb().updateWithOnConflict(
                    TABLE_NAME,
                    content,
                    Column.original_id + "=?",
                    new String[] {
                        mOriginalSerial
                    }, SQLiteDatabase.CONFLICT_REPLACE);

            // The update returns no id, so the _id is read back by original_id; if no row matches,
            // mSerial keeps its previous value.
            Cursor c = getDb().query(TABLE_NAME, new String[] {
                Column._id.toString()
            }, Column.original_id + "=?", new String[] {
                mOriginalSerial
            }, null, null, null);
            if (c.moveToFirst()) {
                mSerial = c.getInt(0);
            }
            c.close();
        }
        // Re-key before saving attendees so they are stored under the row's _id rather than the
        // serial the controller was built with.
        if (id > -1 || mSerial > -1) {
            updateMeetingControllerWithSerial(mSerial);
            mMeetingAttendeeController.saveAttendees();
        }
        // Example: a first save returns the new rowid, say 7, so id is 7 and the result is true; a
        // repeat save hits the insert error, id stays -1, and the result rests on the _id read
        // back.
        return id >= 0 || mSerial >= 0;
    }

    /**
     * Rebuilds the controller under a new key and copies the old controller's attendees into it,
     * so attendees added before the meeting had an _id are carried over.
     */
    private void updateMeetingControllerWithSerial(long id) {
        List<MeetingAttendee> meetingAttendees = mMeetingAttendeeController.getAttendees();
        mMeetingAttendeeController = new MeetingAttendeeController("" + id);
        for (MeetingAttendee meetingAttendee : meetingAttendees) {
            mMeetingAttendeeController.addAttendee(meetingAttendee);
        }
    }

    @Override
    public String getNavPath() {
        return "/agenda_item";
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * String setters parse the value as a UTC datetime through DateUtil; the Date setters store
     * the value as given.
     */
    public void setEndTime(String endTime) {
        mEndTime = DateUtil.datetime_from_utc(endTime);
    }

    public void setEndTime(Date endTime) {
        mEndTime = endTime;
    }

    public void setStartTime(String startTime) {
        mStartTime = DateUtil.datetime_from_utc(startTime);
    }

    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    @Override
    public String getTypeShort() {
        return SHORT_TYPE;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public void addAttendee(MeetingAttendee meetingAttendee) {
        mMeetingAttendeeController.addAttendee(meetingAttendee);
    }

    public String getColor() {
        hydrate();
        return mColor;
    }

    public void setColor(String color) {
        mColor = color;
    }

    @Override
    public int getFavoriteStatus() {
        return MEETING_FAVORITE_STATUS;
    }

    @Override
    public String getDetailsDisplayType() {
        return getTypeShort();
    }

    @Override
    public AgendaObj getAgendaObj() {
        // Each call returns a new adapter wrapping this same meeting, so every adapter reads and
        // writes the meeting's own fields.
        return new MeetingAgenda(this);
    }

    /**
     * Private getters hydrate before reading, so MeetingAgenda sees stored reminder and calendar
     * values rather than the -1 defaults.
     */
    private int getReminderValue() {
        hydrate();
        return mReminder;
    }

    private int getCalendarId() {
        hydrate();
        return mCalendarId;
    }

    private long getCalendarEventId() {
        hydrate();
        return mCalendarEventId;
    }

    /**
     * Lets agenda code treat a meeting like other agenda items; it keeps no state besides the
     * wrapped meeting, and the changes it makes are persisted through Meeting.saveToDb.
     */
    public static class MeetingAgenda implements AgendaObj {

        Meeting mMeeting;

        public MeetingAgenda(Meeting meeting) {
            mMeeting = meeting;
        }

        @Override
        public long getAgendaSerial() {
            return mMeeting.serial();
        }

        @Override
        public String getReminderListHeaderTitle() {
            return Controller.getContext().getString(R.string.meeting_reminder);
        }

        @Override
        public String getApplyReminderToAllMessage() {
            return Controller.getContext()
                    .getString(R.string.reminder_apply_to_all_meetings_message);
        }

        @Override
        public boolean hasReminder() {
            // Only a positive stored value counts; 0, the table default and the value written by
            // removeReminder, does not.
            return mMeeting.getReminderValue() > 0;
        }

        @Override
        public boolean hasStarted() {
            Date startTime = mMeeting.getStartTime();
            // A meeting without a start time never counts as started.
            return startTime != null
                    && startTime.before(com.pritelor.core.util.DateUtil.currentDateTime());
        }

        @Override
        public int getReminderValue() {
            return mMeeting.getReminderValue();
        }

        @Override
        public boolean setReminder(int reminderValue) {
            // Clears any existing alarm and stored reminder first, so a new value replaces the old
            // one rather than adding to it.
            removeReminder(true);
            if (reminderValue > 0) {
                Date startTime = mMeeting.getStartTime();
                if (startTime != null) {
                    // reminderValue is in minutes. Example: start 10:00 and reminderValue 15 give
                    // 15 * 60000 = 900000 ms, so the alarm time is 09:45, and only if 09:45 is
                    // still ahead is the reminder stored and the alarm added.
                    long reminderTime = reminderValue * 60000L;
                    long alarmTime = startTime.getTime() - reminderTime;
                    if (alarmTime > System.currentTimeMillis()) {
                        mMeeting.mReminder = reminderValue;
                        mMeeting.saveToDb();

                        String dateTimeText = getDateTimeFormatted();
                        addAlarm(mMeeting.serial(), mMeeting.mName, dateTimeText, alarmTime);
                    }
                    // Returns true whenever a start time exists, even when the alarm time had
                    // already passed and nothing was stored; returns false for a value of 0 or
                    // below, or when there is no start time.
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getDateTimeFormatted() {
            return Event.getDateTimeFormatted(mMeeting.getStartTime(), mMeeting.getEndTime(), null);
        }

        @Override
        public void removeReminder(boolean updateDb) {
            // The alarm is removed by the same serial, name and formatted time that setReminder
            // passes when adding it. With updateDb false the stored value is kept and only the
            // alarm is removed.
            if (hasReminder()) {
                EventFavorites.removeAlarm(mMeeting.serial(), mMeeting.mName,
                        getDateTimeFormatted());
                if (updateDb) {
                    mMeeting.mReminder = 0;
                    mMeeting.saveToDb();
                }
            }
        }

        @Override
        public void addAlarm(int serial, String name, String timeText, long alarmTime) {
            AgendaUtil.addAlarm(serial, name, timeText, alarmTime);
        }

        @Override
        public void onReminderSet() {
            // Do nothing
        }

        @Override
        public String getRemovingAllFromCalendarMessage() {
            return Controller.getContext().getString(R.string.removing_all_meetings_from_calendar);
        }

        @Override
        public String getAddThisItemToCalendarMessage() {
            return Controller.getContext().getString(R.string.add_this_meeting_to_calendar);
        }

        @Override
        public String getAllItemsToCalendarMessage() {
            return Controller.getContext().getString(R.string.add_all_meetings_to_calendar);
        }

        @Override
        public String getRemoveAllItemsFromCalendarMessage() {
            return Controller.getContext()
                    .getString(R.string.remove_all_meetings_from_calendar);
        }

        @Override
        public String getAllItemsInAgendaMessage() {
            return Controller.getContext().getString(R.string.all_meetings);
        }

        @Override
        public String getOnlyThisItemInAgendaMessage() {
            return Controller.getContext().getString(R.string.only_this_meeting);
        }

        @Override
        public void onCalendarSet() {
            // Do nothing
        }

        @Override
        public boolean isAddedToCalendar() {
            // Only a positive calendar event id counts; both the table default 0 and the unset -1
            // mean not added.
            return getCalendarEventId() > 0;
        }

        @Override
        public boolean isAgendaObjExist() {
            // A serial of -1 is treated as no stored meeting.
            return getAgendaSerial() != -1;
        }

        @Override
        public String getAgendaTitle() {
            return mMeeting.name();
        }

        @Override
        public String getAgendaDescription() {
            return mMeeting.getDescription();
        }

        @Override
        public Date getAgendaTimeStart() {
            return mMeeting.getStartTime();
        }

        @Override
        public Date getAgendaTimeStop() {
            return mMeeting.getEndTime();
        }

        @Override
        public String getAgendaVenueName() {
            return mMeeting.getLocation();
        }

        @Override
        public void updateCalendarAndEventId(int calendarId, long calendarEventId) {
            // Both ids are written in one saveToDb call.
            mMeeting.mCalendarId = calendarId;
            mMeeting.mCalendarEventId = calendarEventId;
            mMeeting.saveToDb();
        }

        @Override
        public long getCalendarEventId() {
            return mMeeting.getCalendarEventId();
        }

        @Override
        public int getCalendarId() {
            return mMeeting.getCalendarId();
        }

    }

    /**
     * Selects every Column in declaration order for the row whose _id equals the bound parameter.
     */
    private class HYDRATE_QUERY extends RowQuery {
        HYDRATE_QUERY() {
            super("SELECT " + getAllColumns() + " FROM " + TABLE_NAME
                    + " WHERE " + Column._id + " = ?1");
        }

        @Override
        protected String signature(DataObject obj) {
            return "hydrate( " + obj.serial() + " )";
        }

        /**
         * Reads each column by its Column ordinal, which matches the SELECT list built by
         * getAllColumns, then loads the attendees of the enclosing meeting's controller.
         */
        @Override
        protected void onRow(DataObject p_obj, Cursor c) throws SQLException {
            Meeting p = (Meeting)p_obj;
            p.mName = c.getString(Column.name.ordinal());
            p.mStartTime = SqliteDB.datetime(c, Column.start_time.ordinal());
            p.mEndTime = SqliteDB.datetime(c, Column.end_time.ordinal());
            p.mLocation = c.getString(Column.location.ordinal());
            p.mSerial = c.getInt(Column._id.ordinal());
            p.mOriginalSerial = c.getString(Column.original_id.ordinal());
            p.mColor = c.getString(Column.color.ordinal());
            p.mTopRightImage = c.getString(Column.top_right_image.ordinal());
            p.mDescription = c.getString(Column.description.ordinal());
            p.mReminder = c.getInt(Column.reminder.ordinal());
            p.mCalendarId = c.getInt(Column.calendar_id.ordinal());
            p.mCalendarEventId = c.getInt(Column.calendar_event_id.ordinal());
            mMeetingAttendeeController.getAttendees();
        }

        @Override
        protected SQLiteDatabase getDb()
        {
            return UserData.getInstance().getdb();
        }

    }
}
