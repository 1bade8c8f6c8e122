/*
 * Holds one user's answer to one feedback question and mirrors it into the FeedbackAnswers table
 * of the UserData database. A row is identified by five values: the current pid from Model, the
 * object id, the object type, the set id and the question serial, and every query here filters on
 * all five. The answer lives in memory as a JSONArray, set through setAnswer or the three status
 * helpers. saveToDb then inserts, updates or deletes the row, depending on whether a row already
 * exists and whether the array is empty. The table name, column names and status strings are
 * inherited from FeedbackAnswers.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedbackAnswer extends FeedbackAnswers {
    /**
     * Hides the public TAG inherited from FeedbackAnswers, so log lines from this class carry this
     * class's own simple name.
     */
    private static final String TAG = FeedbackAnswer.class.getSimpleName();

    private String mObjectId;
    private String mObjectType;
    private int mSetId;
    private int mQuestionSerial;

    /**
     * Starts as an empty array, and setAnswer turns null into an empty array, so this field is not
     * null after construction; an empty array is what makes saveToDb delete the row.
     */
    private JSONArray mAnswer = new JSONArray();

    public FeedbackAnswer(String objectId,
                          String objectType,
                          int setId,
                          int questionSerial) {
        mObjectId = objectId;
        mObjectType = objectType;
        mSetId = setId;
        mQuestionSerial = questionSerial;
    }

    /**
     * Returns true when at least one row matches all five key values. The cursor is closed before
     * returning, and callers use only the boolean.
     */
    public boolean doesDbHaveAnswer() {
        SQLiteDatabase db = UserData.getInstance().getdb();

        Cursor cursor = db.rawQuery(
                "SELECT " + COL_SERIAL +
                        " FROM " +  TABLE_NAME +
                        " WHERE " + COL_PID +" = ?" +
                        " AND " + COL_SERIAL+"=?" +
                        " AND " + COL_TYPE+"=?" +
                        " AND " + COL_SET_ID+"=?" +
                        " AND " + COL_QST_SERIAL+"=?", new String[]{
                        Model.getPid(),
                        mObjectId,
                        mObjectType,
                        String.valueOf(mSetId),
                        String.valueOf(mQuestionSerial)});

        boolean success = cursor.moveToFirst();

        cursor.close();

        return success;
    }

    /**
     * Chooses between three outcomes. If a row exists and the answer is non-empty, the row is
     * updated. If a row exists and the answer is empty, the row is deleted. If no row exists and
     * the answer is non-empty, a row is inserted. If no row exists and the answer is empty,
     * nothing is written.
     */
    public void saveToDb() {
        SQLiteDatabase db = UserData.getInstance().getdb();

        if (doesDbHaveAnswer()) {
            if (mAnswer.length() > 0) {
                ContentValues values = new ContentValues();

                values.put(COL_ANSWER, mAnswer.toString());

                // The answer's timestamp is refreshed as a UTC ISO string, and synchronised is
                // reset to 0 so that getUnSynchronizedItemsCursor returns the row again.
                String dateString = DateUtil.DateBuilder.withDateNow().getUtcIsoString();

                values.put(COL_TIMESTAMP, dateString);
                values.put(COL_SYNCHRONISED, 0);

                // After updating the matching row, the following delete removes rows for this
                // object id on the required-feedback question (serial -1) whose ANSWER compares
                // equal to 0. That where clause does not filter by pid, type or set id.
                db.update(TABLE_NAME,
                        values,
                        COL_PID +" = ?" +
                                " AND " + COL_SERIAL+"=?" +
                                " AND " + COL_TYPE+"=?" +
                                " AND " + COL_SET_ID+"=?" +
                                " AND " + COL_QST_SERIAL+"=?",
                        new String[]{Model.getPid(),
                                mObjectId,
                                mObjectType,
                                String.valueOf(mSetId),
                                String.valueOf(mQuestionSerial)});
                //Remove all 0's
                db.delete(TABLE_NAME,
                        COL_ANSWER + " = 0" +
                                " AND " + COL_QST_SERIAL + " = " + FEEDBACK_QUESTION_ID_REQUIRED +
                                " AND " + COL_SERIAL + " = ?",
                        new String[]{mObjectId});
            }
            else {

                // If no answers then delete row
                db.delete(TABLE_NAME,
                        COL_PID +" = ?" +
                                " AND " + COL_SERIAL+"=?" +
                                " AND " + COL_TYPE+"=?" +
                                " AND " + COL_SET_ID+"=?" +
                                " AND " + COL_QST_SERIAL+"=?",
                        new String[]{Model.getPid(),
                                mObjectId,
                                mObjectType,
                                String.valueOf(mSetId),
                                String.valueOf(mQuestionSerial)});
            }
        }
        else {
            // no row yet: insert one only when there is an answer
            if (mAnswer.length() > 0) {
                // The insert sets no timestamp or synchronised value, so both take the table's
                // column defaults. On a table built by CREATE_TABLE, that means CURRENT_TIMESTAMP
                // and 0.
                ContentValues values = new ContentValues();

                values.put(COL_PID, Model.getPid());
                values.put(COL_SERIAL, mObjectId);
                values.put(COL_TYPE, mObjectType);
                values.put(COL_SET_ID, mSetId);
                values.put(COL_QST_SERIAL, mQuestionSerial);
                values.put(COL_ANSWER, mAnswer.toString());

                db.insert(TABLE_NAME,
                        null,
                        values);
            }
        }
    }

    /**
     * Returns the stored ANSWER text of the first matching row, for example "[1]", or null when no
     * row matches. It reads the database only and does not change mAnswer.
     */
    public String getAnswerFromDb() {
        String answer = null;

        SQLiteDatabase db = UserData.getInstance().getdb();

        Cursor cursor = db.rawQuery(
                "SELECT " + COL_ANSWER +
                        " FROM " +  TABLE_NAME +
                        " WHERE " + COL_PID +" = ?" +
                        " AND " + COL_SERIAL+"=?" +
                        " AND " + COL_TYPE+"=?" +
                        " AND " + COL_SET_ID+"=?" +
                        " AND " + COL_QST_SERIAL+"=? ",
                        new String[]{
                        Model.getPid(),
                        mObjectId,
                        mObjectType,
                        String.valueOf(mSetId),
                        String.valueOf(mQuestionSerial)});

        if (cursor.moveToFirst()){
            answer = cursor.getString(cursor.getColumnIndexOrThrow(COL_ANSWER));
        }

        cursor.close();

        return answer;
    }

    /**
     * A missing row gives false, the same result as an unsynchronised one. Only a stored
     * synchronised value of exactly 1 gives true.
     */
    public boolean isSynchronized() {
        boolean sync = false;

        SQLiteDatabase db = UserData.getInstance().getdb();

        Cursor cursor = db.rawQuery(
                "SELECT " + COL_SYNCHRONISED +
                        " FROM " +  TABLE_NAME +
                        " WHERE " + COL_PID + " = ?" +
                        " AND " + COL_SERIAL + "=?" +
                        " AND " + COL_TYPE + "=?" +
                        " AND " + COL_SET_ID + "=?" +
                        " AND " + COL_QST_SERIAL + "=? ",
                new String[]{
                        Model.getPid(),
                        mObjectId,
                        mObjectType,
                        String.valueOf(mSetId),
                        String.valueOf(mQuestionSerial)});


        if (cursor.moveToFirst()){
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(COL_SYNCHRONISED));

            if (status==1) {
                sync = true;
            }
            else {
                sync = false;
            }
        }

        cursor.close();

        return sync;
    }

    public JSONArray getAnswer() {
        return mAnswer;
    }

    public void setAnswer(JSONArray answer) {
        // Null is replaced by a fresh empty array, so a null answer followed by saveToDb deletes
        // the row instead of storing null.
        mAnswer = answer == null ? new JSONArray() : answer;
    }

    public void setAnswerPending() {
        try {
            // Parses the inherited "[0]" pending string into a one-element array. If parsing
            // throws, the error is logged and the previous answer stays in place; the same holds
            // for the two helpers below.
            setAnswer(new JSONArray(FEEDBACK_ANSWER_REQUIRED_PENDING));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void setAnswerCompleted() {
        try {
            setAnswer(new JSONArray(FEEDBACK_ANSWER_REQUIRED_COMPLETED));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void setAnswerNotAttended() {
        try {
            setAnswer(new JSONArray(FEEDBACK_ANSWER_REQUIRED_NOT_ATTENDED));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public int getQuestionSerial() {
        return mQuestionSerial;
    }

    @Override
    public String toString() {
        return "FeedbackAnswer{" +
                "mObjectId='" + mObjectId + '\'' +
                ", mObjectType='" + mObjectType + '\'' +
                ", mSetId=" + mSetId +
                ", mQuestionSerial=" + mQuestionSerial +
                ", mAnswer='" + mAnswer + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared instead of using instanceof, so an instance of a subclass never
        // equals a plain FeedbackAnswer.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FeedbackAnswer that = (FeedbackAnswer) o;

        if (mQuestionSerial != that.mQuestionSerial) return false;
        if (mSetId != that.mSetId) return false;
        if (mAnswer != null ? !mAnswer.equals(that.mAnswer) : that.mAnswer != null) return false;
        if (mObjectId != null ? !mObjectId.equals(that.mObjectId) : that.mObjectId != null)
            return false;
        return !(mObjectType != null ? !mObjectType.equals(that.mObjectType) : that.mObjectType != null);

    }

    @Override
    public int hashCode() {
        // The hash includes mAnswer, which setAnswer can replace, so the hash of an object stored
        // in a hash-based collection changes after its answer is set.
        int result = super.hashCode();
        result = 31 * result + (mObjectId != null ? mObjectId.hashCode() : 0);
        result = 31 * result + (mObjectType != null ? mObjectType.hashCode() : 0);
        result = 31 * result + mSetId;
        result = 31 * result + mQuestionSerial;
        result = 31 * result + (mAnswer != null ? mAnswer.hashCode() : 0);
        return result;
    }
}
