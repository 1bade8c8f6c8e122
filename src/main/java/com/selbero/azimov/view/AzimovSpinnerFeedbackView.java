/*
 * Shows the options in a spinner behind a blank first item, so position p stands for option p-1;
 * choosing an option answers [p-1], and choosing the blank answers an empty array.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import org.json.JSONArray;

/**
 * A DROPDOWN question: its choices after an empty first entry; the answer is [index].
 */
public class AzimovSpinnerFeedbackView extends AzimovFeedbackView {

    public AzimovSpinnerFeedbackView(Context context) {
        super(context);
    }

    @Override
    protected void build(final JSONArray stored) {
        String[] options = mQuestion.getOptions();
        String[] items = new String[options.length + 1];
        items[0] = "";
        System.arraycopy(options, 0, items, 1, options.length);
        Spinner spinner = new Spinner(getContext());
        spinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, items));
        // A stored [2] selects position 3; with no stored answer, the blank at position 0 is
        // selected.
        final int selected = stored.length() > 0 ? stored.optInt(0) + 1 : 0;
        spinner.setSelection(selected);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A selection equal to the last one seen, including the one set above, is ignored, so
            // onAnswer is called only when the shown item actually changes.
            private int mSelected = selected;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != mSelected) {
                    mSelected = position;
                    onAnswer(position > 0 ? one(position - 1) : new JSONArray());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        addView(spinner);
    }
}
