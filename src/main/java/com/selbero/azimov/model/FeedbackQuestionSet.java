/*
 * Loads the questions of one feedback set in its constructor by joining the set's feedback_set
 * rows to their feedback_question rows, ordered by the set row's serial. If the query fails, the
 * error is logged and the list stays empty or partly filled, and the cursor is closed either way.
 */
package com.selbero.azimov.model;

import android.database.Cursor;

import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of a feedback set, in their order in the content table feedback_set.
 */
public class FeedbackQuestionSet {

    private static final String TAG = "FeedbackQuestionSet";

    private final int mSetId;
    private final List<FeedbackQuestionObj> mQuestions = new ArrayList<>();

    public FeedbackQuestionSet(int setId) {
        mSetId = setId;
        Cursor c = null;
        try {
            // An inner join, so a set row whose question ref matches no question row is left out.
            c = Database.getDB().query("SELECT " + FeedbackQuestionObj.COLUMNS
                    + " FROM feedback_set s JOIN feedback_question q ON q.serial = s.feedback_question_ref"
                    + " WHERE s.set_id = ? ORDER BY s.serial", new String[]{String.valueOf(setId)});
            while (c.moveToNext()) {
                // FeedbackQuestionObj reads the columns by position, so the order in COLUMNS must
                // match its constructor.
                mQuestions.add(new FeedbackQuestionObj(c));
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "questions of set " + setId, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public int getSetId() {
        return mSetId;
    }

    public List<FeedbackQuestionObj> getAllQuestions() {
        // Returns the field itself, so a caller that changes the list changes this set.
        return mQuestions;
    }

    public boolean hasAtLeastOneDescQuestion() {
        for (FeedbackQuestionObj question : mQuestions) {
            // A question whose stored type is unknown gives null here and never counts.
            if (question.getQstType() == FeedbackQuestionObj.FeedbackQuestionType.DESCRIPTION) {
                return true;
            }
        }
        return false;
    }
}
