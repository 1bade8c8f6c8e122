package com.selbero.azimov.controllers;

import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.view.FeedbackViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates the feedback forms of one page together (CONFIG_feedback_multi_set_validation_enabled):
 * a submit checks every registered form and sends the answers of all of them.
 */
public class FeedbackValidationController {

    private final List<FeedbackViewGroup> mFeedbacks = new ArrayList<>();

    public void addFeedback(FeedbackViewGroup feedback) {
        mFeedbacks.add(feedback);
    }

    /** Checks every form (marking each unanswered required question) and submits from the asking one. */
    public void onValidateFeedback(FeedbackViewGroup asking) {
        boolean valid = true;
        for (FeedbackViewGroup feedback : mFeedbacks) {
            valid &= feedback.validateFeedback();
        }
        asking.submitFeedback(valid);
    }

    public ArrayList<FeedbackAnswer> getAllAnswers() {
        ArrayList<FeedbackAnswer> answers = new ArrayList<>();
        for (FeedbackViewGroup feedback : mFeedbacks) {
            answers.addAll(feedback.getAnswers());
        }
        return answers;
    }
}
