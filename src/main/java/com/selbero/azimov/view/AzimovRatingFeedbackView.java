/*
 * Shows one five-star bar with whole-star steps, preset from the stored first value, and reports
 * the user's rating as [n].
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.RatingBar;

import org.json.JSONArray;

/**
 * A NUMBER question as five stars; the answer is [n].
 */
public class AzimovRatingFeedbackView extends AzimovFeedbackView {

    public AzimovRatingFeedbackView(Context context) {
        super(context);
    }

    @Override
    protected void build(JSONArray stored) {
        RatingBar stars = new RatingBar(getContext());
        stars.setNumStars(5);
        stars.setStepSize(1);
        // optInt gives 0 when nothing is stored, so no stars show.
        stars.setRating(stored.optInt(0));
        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    // Clearing to zero stars sends an empty array, which counts as unanswered,
                    // instead of [0].
                    onAnswer(rating > 0 ? one((int) rating) : new JSONArray());
                }
            }
        });
        addView(stars, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
