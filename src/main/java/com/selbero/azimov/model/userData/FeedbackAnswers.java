/*
 * Defines the FeedbackAnswers table of the user database (its schema, upgrade statements, column
 * names and required-feedback constants) and static helpers that read and write its rows. Rows are
 * keyed by pid, object serial, object type, set id and question serial. A row with question serial
 * -1 holds an object's required-feedback status as the text "[0]", "[1]" or "[-1]". saveAnswer
 * upserts rows, getUnSynchronizedItemsCursor lists rows whose synchronised flag is 0, and
 * setItemSynchronized sets that flag to 1 for one row named by a FeedbackAnswerIdentifier. The
 * other helpers look up single answers, required-feedback statuses and serials of objects in a
 * given status.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.DateUtil;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class FeedbackAnswers extends UserDataBase {
    public static final int FEEDBACK_QUESTION_SET_ID_REQUIRED = 1;
    /**
     * The question serial -1 marks the row that holds an object's required-feedback status rather
     * than the answer to a real question. The required-feedback queries below and the cleanup in
     * FeedbackAnswer.saveToDb select on it.
     */
    public static final int FEEDBACK_QUESTION_ID_REQUIRED = -1;

    /**
     * Statuses are matched as exact strings against ANSWER. For example, completed=true selects
     * rows whose ANSWER is "[1]", so a status written with other spacing would not match.
     */
    public static final String FEEDBACK_ANSWER_REQUIRED_PENDING = "[0]";
    public static final String FEEDBACK_ANSWER_REQUIRED_COMPLETED = "[1]";
    public static final String FEEDBACK_ANSWER_REQUIRED_NOT_ATTENDED = "[-1]";

    public static final String TABLE_NAME = "FeedbackAnswers";
    public static final String TAG = "FeedbackAnswers";
    public static final String COL_SERIAL = "event_Serial";
    public static final String COL_PID = "pid";
    public static final String COL_ANSWER = "ANSWER";
    public static final String COL_QST_SERIAL = "question_serial";
    public static final String COL_SET_ID = "set_id";
    public static final String COL_TYPE = "type";
    public static final String COL_TIMESTAMP = "timestamp";
    public static final String COL_SYNCHRONISED = "synchronised";

    /**
     * Only _id is a key, so the schema does not stop two rows from sharing the same five key
     * values. The single-answer readers below return whichever matching row the cursor yields
     * first.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COL_PID + " TEXT, " +
            COL_SERIAL + " TEXT, " +
            COL_TYPE + " TEXT, " +
            COL_SET_ID + " INTEGER, " +
            COL_QST_SERIAL + " INTEGER, " +
            COL_ANSWER + " TEXT, " +
            COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
            COL_SYNCHRONISED + " INTEGER DEFAULT(0) );";

    /**
     * These statements add columns to tables created before those columns existed. A timestamp
     * column added this way defaults to 0 rather than CURRENT_TIMESTAMP. Rows present before
     * UPDATE_v22 have a NULL type, which no "type = ?" filter in this code matches.
     */
    public static final String UPDATE_v7a = "ALTER TABLE "+ TABLE_NAME+ " ADD COLUMN " + COL_TIMESTAMP + " TIMESTAMP DEFAULT(0)";
    public static final String UPDATE_v7b = "ALTER TABLE "+ TABLE_NAME+ " ADD COLUMN " + COL_SYNCHRONISED + " INTEGER DEFAULT(0)";

    public static final String UPDATE_v22 = "ALTER TABLE "+ TABLE_NAME+ " ADD COLUMN " + COL_TYPE + " TEXT";


    /**
     * Returns an open cursor over the current pid's rows with synchronised = 0, and the caller
     * must close it. Rows are ordered by event_Serial, a TEXT column, so the order is textual:
     * "10" sorts before "9".
     */
    public static Cursor getUnSynchronizedItemsCursor() {
        return getDb().query(FeedbackAnswers.TABLE_NAME, new String[]{
                COL_SERIAL,
                COL_SET_ID,
                COL_QST_SERIAL,
                COL_TIMESTAMP,
                COL_ANSWER,
                COL_TYPE},
                FeedbackAnswers.COL_PID+" = ? AND " + FeedbackAnswers.COL_SYNCHRONISED + "=0",
                new String[]{Model.getPid()},
                null,
                null,
                FeedbackAnswers.COL_SERIAL);
    }

    /**
     * Upserts one answer. It first updates the row matching the five key values and inserts a new
     * row only when no row was updated. Unlike FeedbackAnswer.saveToDb, an empty answer is stored
     * as NULL rather than deleting the row.
     */
    public static boolean saveAnswer(String serial,
                                     final String type,
                                     long qst_serial,
                                     long setId,
                                     String answer,
                                     String timestamp,
                                     boolean synced) {

        boolean success = false;

        ContentValues values = new ContentValues();

        // TextUtils.isEmpty is true for both null and "", so either is stored as SQL NULL.
        if (TextUtils.isEmpty(answer)) {
            values.putNull(COL_ANSWER);
        }
        else {
            values.put(COL_ANSWER, answer);
        }

        String val = timestamp;

        // A null timestamp means now. A given timestamp is parsed as ISO 8601 and rewritten as a
        // UTC ISO string, so stored timestamps share one format whatever offset the caller used.
        if (timestamp == null) {
            val = DateUtil.DateBuilder.withDateNow().getUtcIsoString();
        }
        else {
            val = DateUtil.DateBuilder.withDateIso8601(timestamp).getUtcIsoString();
        }

        values.put(COL_TIMESTAMP, val);
        values.put(COL_SYNCHRONISED, synced?1:0);

        // rowsAffected counts every matching row, so duplicate rows are all overwritten together.
        int rowsAffected = getDb().update(TABLE_NAME,
                values,
                COL_PID+" = ? AND " + COL_SERIAL + " = ? AND " +  FeedbackAnswers.COL_TYPE + " = ? AND " + FeedbackAnswers.COL_SET_ID + " = ? AND " + FeedbackAnswers.COL_QST_SERIAL + " = ?",
                new String[]{Model.getPid(), serial, type, String.valueOf(setId), String.valueOf(qst_serial)});

        if (rowsAffected > 0) {
            success = true;
        }

        // The key columns are added to the same values, so the inserted row carries the answer,
        // timestamp and synced flag prepared above. SQLiteDatabase.insert returns -1 on failure,
        // which leaves success false.
        if(!success){
            // the answer doesn't exist. Let's add it
            values.put(COL_PID, Model.getPid());
            values.put(COL_SERIAL, serial);
            values.put(COL_TYPE, type);
            values.put(COL_SET_ID, setId);
            values.put(COL_QST_SERIAL, qst_serial);

            long id = getDb().insert(TABLE_NAME, null, values);
            success  = id > 0;
        }

        return success;
    }

    /**
     * Mark item as synchronized
     *
     * @param feedbackAnswerIdentifier feedback id (type, object id, set id, question id)
     */
    public static void setItemSynchronized(FeedbackAnswerIdentifier feedbackAnswerIdentifier) {
        // On a table that lacks the synchronised column, this method writes nothing.
        SQLiteDatabase db = getDb();

        // check for using old schemae
        if (UserData.fieldExists(db, FeedbackAnswers.TABLE_NAME, FeedbackAnswers.COL_SYNCHRONISED)) {
            // record is updating and marked as synchronized
            ContentValues values = new ContentValues();
            values.put(FeedbackAnswers.COL_SYNCHRONISED, 1);
            final String whereClause =
                            COL_PID + " = ? AND " +
                            COL_SERIAL + " = ? AND " +
                            COL_TYPE + " = ? AND " +
                            COL_SET_ID + " = ? AND " +
                            COL_QST_SERIAL + " = ?";

            // Sets synchronised to 1 on rows matching all five identifier values. The set id and
            // question id are bound as decimal strings.
            db.update(FeedbackAnswers.TABLE_NAME,
                    values,
                    whereClause,
                    new String[]{
                            Model.getPid(),
                            feedbackAnswerIdentifier.objectId,
                            feedbackAnswerIdentifier.objectType,
                            String.valueOf(feedbackAnswerIdentifier.setId),
                            String.valueOf(feedbackAnswerIdentifier.questionId)});
        }
    }

    /**
     * Get a string answer for a given feedback question
     *
     * @param serial            object identifier (event / session)
     * @param type              object type (event / session)
     * @param set_id            feedback set identifier (set)
     * @param question_serial   question unique identifier (serial) inside a feedback set
     * @return String answer
     */
    public static String getAnswer(String serial, String type, long set_id, long question_serial) {
        String answer = null;

        String[] projection = new String[] {COL_ANSWER, COL_SET_ID};

        String selection = COL_PID + " = ? AND " + COL_SERIAL + " = ? AND " +  COL_TYPE + " = ? AND " + COL_SET_ID + " = ? AND " + COL_QST_SERIAL + " = ?";

        String[] selectionArgs = new String[]{Model.getPid(), serial, type, String.valueOf(set_id), String.valueOf(question_serial)};

        // The query is built through the UserDataBase.Query builder rather than directly on the
        // database, using the same five-value selection as the other single-row lookups.
        UserDataBase.Query query = UserDataBase.Query.with(FeedbackAnswers.TABLE_NAME, projection).where(selection).whereArgs(selectionArgs);

        Cursor cursor = query.getCursor();

        // Column 0 is ANSWER because it is first in the projection. The method returns null when
        // no row matches.
        if (cursor.moveToFirst()){
            answer = cursor.getString(0);
        }
        cursor.close();

        return answer;
    }

    /**
     *  Get the serials of events with required feedback in the given state
     *  whose event has already started.
     *
     *  The completed parameter is true for completed feedback,
     *  false for pending feedback. For pending feedback, when favourites are
     *  required for feedback, only favourite events are returned.
     */
    public static Long[] getEventSerialsWithRequiredFeedback(boolean completed) {
        // Matches only rows of type Event.TYPE_SHORT on question serial -1. Each serial is then
        // checked against the event's start and, for pending requests, against favourites.
        ArrayList<Long> results = new ArrayList<Long>();

        SQLiteDatabase db = getDb();

        String[] projection = new String[] {COL_SERIAL};
        String selection =  COL_PID + " = ? AND " +  COL_TYPE + "=? AND " + COL_QST_SERIAL+"=? AND "+ FeedbackAnswers.COL_ANSWER+"=?";
        // Integer.toString(-1) binds "-1" for the question serial. completed=false binds "[0]" and
        // completed=true binds "[1]"; a "[-1]" status is never selected here.
        String[] selectionArgs = new String[] {Model.getPid(), Event.TYPE_SHORT, Integer.toString(FEEDBACK_QUESTION_ID_REQUIRED), (completed) ? FEEDBACK_ANSWER_REQUIRED_COMPLETED : FEEDBACK_ANSWER_REQUIRED_PENDING};

        Cursor cursor = db.query(FeedbackAnswers.TABLE_NAME, projection, selection, selectionArgs, null, null, null);
        if(cursor != null){
            for(int i = 0; cursor.moveToNext(); i++) {
                // event_Serial is stored as text and read here as a long through SQLite's
                // conversion.
                long serial = cursor.getLong(0);
                Event event = new Event(serial);
                boolean add = true;
                // The setting is read once per row. The favourite filter applies only to pending
                // requests, so completed results include non-favourite events.
                if(Settings.getBoolean("CONFIG_add_favorite_to_feedback", false) && !completed) {
                    add = EventFavorites.isEventFavorite(serial);
                }
                // A row is kept only when its event has started and it passed the favourite
                // filter; otherwise it is dropped silently.
                if(event.hasStarted() && add){
                    results.add(serial);
                }
            }
            cursor.close();
        }

        // Returns an empty array, not null, when no rows match or the cursor is null.
        return results.toArray(new Long[results.size()]);
    }

    /**
     * Gets the required feedback answer for the given serial [-1, 0, 1]
     *
     * @param objectSerial  object serial: event or session
     * @param objectType    object type
     * @return              [-1, 0, 1] or null if not found
     */
    public static String getRequiredFeedbackAnswer(String objectSerial, String objectType) {
        // Matches only pid, question serial -1, serial and type, with no set id, so a status row
        // in any set can be returned. The result is null when none exists.
        String answer = null;

        SQLiteDatabase db = getDb();

        String[] projection = new String[] {COL_ANSWER};

        String selection = COL_PID + " = ? AND " +
                COL_QST_SERIAL + "=? AND " +
                COL_SERIAL + "=? AND " +
                COL_TYPE + "=?";

        String selectionArgs[] = new String[] {Model.getPid(),
                                               String.valueOf(FEEDBACK_QUESTION_ID_REQUIRED),
                                               objectSerial,
                                               objectType};

        Cursor cursor = db.query(FeedbackAnswers.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null);

        if( cursor != null ){
            if( cursor.moveToFirst() ) {
                answer = cursor.getString(0);
            }

            cursor.close();
        }

        return answer;
    }

    /**
     * Unlike the Long version, this one has no type filter and no started or favourite checks, so
     * serials of any object type with a matching status row are returned as stored. The result is
     * null only when the query returns no cursor.
     */
    public static String[] getEventSerialsWithRequiredFeedbackAsString(Context c, boolean completed) {
        String[] serialString = null;
        SQLiteDatabase db = getDb();

        String[] projection = new String[] {COL_SERIAL};
        String selection =  COL_PID + " = ? AND " + COL_QST_SERIAL+"=? AND "+ FeedbackAnswers.COL_ANSWER+"=?";
        String[] selectionArgs = new String[] {Model.getPid(), Integer.toString(FEEDBACK_QUESTION_ID_REQUIRED), (completed) ? FEEDBACK_ANSWER_REQUIRED_COMPLETED : FEEDBACK_ANSWER_REQUIRED_PENDING};

        Cursor cursor = db.query(FeedbackAnswers.TABLE_NAME, projection, selection, selectionArgs, null, null, null);
        if(cursor != null){
            // The array is sized from getCount before iterating, so each row fills exactly one
            // slot.
            serialString = new String[cursor.getCount()];
            for(int i = 0; cursor.moveToNext(); i++) {
                serialString[i] = cursor.getString(0);
            }
            cursor.close();
        }

        return serialString;
    }

    /**
     * Get the first feedback set ID from a feedback question ID
     *
     * @param c     application Context
     * @param fqId  feedback question ID
     * @return      feedback set ID of the first linked feedback set, or 1 if none is found
     */
    public static long getFirstFeedbackSetIdFromFeedbackQuestionId(Context c, long fqId) {
        // Reads the feedback_set table through Database.getDB rather than the user database, and
        // falls back to 1 when no set references the question. With no ORDER BY, "first" is
        // whichever row the query yields first.
        long setId = 1;

        Cursor cursor = Database.getDB(c).select(
                            "feedback_set",
                            new String[]{"set_id"},
                            "feedback_question_ref = ?",
            new String[]{String.valueOf(fqId)},
                            null,
                            null,
                            null);

        if(cursor.moveToFirst()){
            setId = cursor.getLong(0);
        }

        cursor.close();

        return setId;
    }

    /**
     * Holds the five values, minus the pid, that setItemSynchronized needs to find one row. The
     * fields are final once constructed.
     */
    public static class FeedbackAnswerIdentifier {
        public final long setId;
        public final long questionId;
        public final String objectId;
        public final String objectType;

        public FeedbackAnswerIdentifier(
                String objectId,
                String objectType,
                long setId,
                long questionId) {
            this.objectId = objectId;
            this.objectType = objectType;
            this.setId = setId;
            this.questionId = questionId;
        }
    }

    public static class OnRequiredFeedbackChanged {

    }

    public static class OnFeedbackChanged {
        /**
         * A single public mutable flag that defaults to false.
         */
        public boolean softRefresh;
    }
}
