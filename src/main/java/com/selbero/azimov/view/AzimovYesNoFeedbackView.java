/*
 * Shows Yes and No as a horizontal radio group through addChoices, with Yes as 1 and No as 0, so a
 * stored value checks the matching choice.
 */
package com.selbero.azimov.view;

import android.content.Context;

import com.selbero.azimov.R;

import org.json.JSONArray;

/**
 * A YESNO question; the answer is [1] for yes, [0] for no.
 */
public class AzimovYesNoFeedbackView extends AzimovFeedbackView {

    public AzimovYesNoFeedbackView(Context context) {
        super(context);
    }

    @Override
    protected void build(JSONArray stored) {
        addChoices(new String[]{getContext().getString(R.string.yes), getContext().getString(R.string.no)},
                new int[]{1, 0}, stored, HORIZONTAL);
    }
}
