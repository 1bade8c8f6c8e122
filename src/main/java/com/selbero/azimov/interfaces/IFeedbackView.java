package com.selbero.azimov.interfaces;

import org.json.JSONArray;

/**
 * The form of one feedback question (FeedbackViewGroup builds one per question): it keeps its own
 * answer and tells its listeners of each change.
 */
public interface IFeedbackView {

    void addFeedbackChangeListener(FeedbackChangeListener listener);

    /** The listener that makes this form follow its parent question's answer. */
    FeedbackChangeListener getFeedbackChangeListener();

    boolean isRequired();

    boolean isAnswered();

    /** Marks the form as left unanswered (or clears the mark). */
    void indicateProblem(boolean problem);

    /** Told of a form's answer: isValueChanged when the user changed it, false for a stored one. */
    interface FeedbackChangeListener {
        void onFeedbackChanged(boolean isValueChanged, JSONArray answer);
    }
}
