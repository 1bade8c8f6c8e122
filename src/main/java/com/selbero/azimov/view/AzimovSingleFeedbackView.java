/*
 * Offers the options as a vertical radio group through addChoices, with each option's value equal
 * to its position, so picking the third option answers [2].
 */
package com.selbero.azimov.view;

import android.content.Context;

import org.json.JSONArray;

/**
 * A SINGLE question: one of its choices; the answer is [index].
 */
public class AzimovSingleFeedbackView extends AzimovFeedbackView {

    public AzimovSingleFeedbackView(Context context) {
        super(context);
    }

    @Override
    protected void build(JSONArray stored) {
        String[] options = mQuestion.getOptions();
        int[] values = new int[options.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = i;
        }
        addChoices(options, values, stored, VERTICAL);
    }
}
