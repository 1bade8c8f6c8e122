package com.selbero.azimov.model;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Locale;

/**
 * One question of a feedback set, a row of the content table feedback_question: its text, type,
 * whether it must be answered, its choices (a JSON array of texts), and, for a child question,
 * its parent and the parent answer that shows it.
 */
public class FeedbackQuestionObj {

    /** The kinds of question, each with its form (FeedbackViewGroup). */
    public enum FeedbackQuestionType {
        NUMBER, DESCRIPTION, YESNO, SLIDER, SINGLE, MULTI, EVENT_TYPE_LINK, BUTTON, DROPDOWN
    }

    static final String COLUMNS = "q.serial, q.question, q.type, q.required, q.parent_ref, q.parent_answer, q.options";

    private final int mSerial;
    private final String mQuestion;
    private final String mType;
    private final boolean mRequired;
    private final int mParentSerial;
    private final String mParentAnswer;
    private final String mOptions;

    /** From a row of COLUMNS. */
    FeedbackQuestionObj(Cursor c) {
        mSerial = c.getInt(0);
        mQuestion = c.getString(1);
        mType = c.getString(2);
        mRequired = c.getInt(3) == 1;
        mParentSerial = c.getInt(4);
        mParentAnswer = c.getString(5);
        mOptions = c.getString(6);
    }

    public int serial() {
        return mSerial;
    }

    public String getQuestion() {
        return mQuestion;
    }

    /** The type, or null when the row names one this app doesn't know. */
    public FeedbackQuestionType getQstType() {
        try {
            return mType == null ? null : FeedbackQuestionType.valueOf(mType.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isRequired() {
        return mRequired;
    }

    /** The parent question's serial; 0 or less when there is none. */
    public int getParentSerial() {
        return mParentSerial;
    }

    /** The parent's answer value that shows this question; null: any answer shows it. */
    public String getParentAnswer() {
        return mParentAnswer;
    }

    /** The choices' texts (none when the row has no valid list). */
    public String[] getOptions() {
        try {
            JSONArray array = new JSONArray(mOptions);
            String[] options = new String[array.length()];
            for (int i = 0; i < options.length; i++) {
                options[i] = array.getString(i);
            }
            return options;
        } catch (JSONException | NullPointerException e) {
            return new String[0];
        }
    }
}
