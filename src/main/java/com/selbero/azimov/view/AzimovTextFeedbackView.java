/*
 * Adds one EditText with the fixed id R.id.feedbackEditText, filled from the stored first string,
 * and saves the answer after every edit.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.selbero.azimov.R;

import org.json.JSONArray;

/**
 * A DESCRIPTION question: a text field (R.id.feedbackEditText); the answer is ["text"].
 */
public class AzimovTextFeedbackView extends AzimovFeedbackView {

    public AzimovTextFeedbackView(Context context) {
        super(context);
    }

    @Override
    protected void build(JSONArray stored) {
        EditText text = new EditText(getContext());
        text.setId(R.id.feedbackEditText);
        // With no stored answer, optString gives an empty string, so the field starts empty.
        text.setText(stored.optString(0));
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed before saving, and text that trims to nothing answers an empty
                // array, so a field of spaces counts as unanswered; every keystroke reaches
                // onAnswer, which writes to the database.
                String value = s.toString().trim();
                onAnswer(TextUtils.isEmpty(value) ? new JSONArray() : one(value));
            }
        });
        addView(text);
    }
}
