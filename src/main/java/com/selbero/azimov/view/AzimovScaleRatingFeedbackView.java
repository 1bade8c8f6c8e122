package com.selbero.azimov.view;

import android.content.Context;

import org.json.JSONArray;

/**
 * A NUMBER question as a scale of buttons 1 to 5; the answer is [n].
 */
public class AzimovScaleRatingFeedbackView extends AzimovFeedbackView {

    public AzimovScaleRatingFeedbackView(Context context) {
        super(context);
    }

    @Override
    protected void build(JSONArray stored) {
        addChoices(new String[]{"1", "2", "3", "4", "5"}, new int[]{1, 2, 3, 4, 5}, stored, HORIZONTAL);
    }
}
