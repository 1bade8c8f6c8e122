package com.selbero.azimov.services;

import android.database.Cursor;

import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.model.userData.FeedbackAnswers;
import com.selbero.azimov.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the user's feedback answers to the feedback server. One shared instance; a product names
 * its own subclass with the setting CONFIG_class_feedback_sync_api (read by Product, so this class
 * must not ask Product for it).
 *
 * A sync posts every answer of the user database not yet sent ({"answers": [{object_id, type,
 * set_id, question_id, timestamp, answer}]}) to the platform endpoint feedback_sync, marks them
 * sent, and stores the answers the server holds for the attendee, which it gives back in the same
 * form.
 */
public class FeedbackSyncApi {

    private static final String TAG = "FeedbackSyncApi";

    private static FeedbackSyncApi sInstance;

    protected String mObjectId;
    protected int mFeedbackSet;
    protected ArrayList<FeedbackAnswer> mAnswers;

    protected FeedbackSyncApi() {
    }

    public static synchronized FeedbackSyncApi getInstance() {
        if (sInstance == null) {
            sInstance = new FeedbackSyncApi();
        }
        return sInstance;
    }

    /** A form whose answers were sent shows a thank-you instead. */
    public boolean hideWhenSynchronized() {
        return Settings.getBoolean("CONFIG_feedback_hide_when_synchronized", false);
    }

    /** Each change of an answer is sent at once. */
    public boolean isAutoSyncEnabled() {
        return Settings.getBoolean("CONFIG_feedback_auto_sync", false);
    }

    /** A sent form may be sent again. */
    public boolean allowsRepost() {
        return Settings.getBoolean("CONFIG_feedback_allow_repost", true);
    }

    /** The user confirms a form before it is sent. */
    public boolean shouldShowConfirmation() {
        return Settings.getBoolean("CONFIG_feedback_show_confirmation", false);
    }

    /** The object of the form being sent. */
    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    /** The set of the form being sent. */
    public void setFeedbackSet(int setId) {
        mFeedbackSet = setId;
    }

    /** The answers of the form being sent (already saved in the user database by its questions). */
    public void setAnswers(ArrayList<FeedbackAnswer> answers) {
        mAnswers = answers;
    }

    /** Sends the answers not yet sent; the listener (may be null) hears whether it worked. */
    public void sync(final OnFinishListener<Boolean> listener) {
        final List<FeedbackAnswers.FeedbackAnswerIdentifier> sent = new ArrayList<>();
        JSONArray answers = new JSONArray();
        Cursor c = FeedbackAnswers.getUnSynchronizedItemsCursor();
        try {
            while (c.moveToNext()) {
                String answer = c.getString(4);
                answers.put(new JSONObject().put("object_id", c.getString(0)).put("type", c.getString(5))
                        .put("set_id", c.getLong(1)).put("question_id", c.getLong(2))
                        .put("timestamp", c.getString(3))
                        .put("answer", answer == null ? new JSONArray() : new JSONArray(answer)));
                sent.add(new FeedbackAnswers.FeedbackAnswerIdentifier(c.getString(0), c.getString(5), c.getLong(1),
                        c.getLong(2)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "answers", e);
        } finally {
            c.close();
        }
        JSONObject body = new JSONObject();
        try {
            body.put("answers", answers);
        } catch (JSONException e) {
            Log.e(TAG, "body", e);
        }
        EbApiRequest.with(EbApiEndpoint.feedback_sync).withJSONObject(body)
                .withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject result) {
                        success &= result != null;
                        if (success) {
                            storeAnswers(result.optJSONArray("answers"));
                            for (FeedbackAnswers.FeedbackAnswerIdentifier id : sent) {
                                FeedbackAnswers.setItemSynchronized(id);
                            }
                        }
                        if (listener != null) {
                            listener.onFinish(success);
                        }
                    }
                }).startRequest();
    }

    /** Keeps the server's answers as sent ones. */
    protected void storeAnswers(JSONArray answers) {
        for (int i = 0; answers != null && i < answers.length(); i++) {
            JSONObject a = answers.optJSONObject(i);
            if (a != null) {
                JSONArray answer = a.optJSONArray("answer");
                FeedbackAnswers.saveAnswer(a.optString("object_id"), a.optString("type"), a.optLong("question_id"),
                        a.optLong("set_id"), answer == null || answer.length() == 0 ? null : answer.toString(),
                        a.optString("timestamp", null), true);
            }
        }
    }

    /** Bus event: a feedback form was sent. */
    public static class FeedbackSent {
    }
}
