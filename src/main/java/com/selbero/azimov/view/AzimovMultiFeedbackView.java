/*
 * Shows the question's options as check boxes, checks those whose indexes are stored, and on any
 * change sends the full list of checked indexes, in box order, to onAnswer.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import org.json.JSONArray;

/**
 * A MULTI question: any of its choices; the answer is the chosen indexes.
 */
public class AzimovMultiFeedbackView extends AzimovFeedbackView {

    public AzimovMultiFeedbackView(Context context) {
        super(context);
    }

    @Override
    protected void build(JSONArray stored) {
        final String[] options = mQuestion.getOptions();
        final CheckBox[] boxes = new CheckBox[options.length];
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // The answer is rebuilt from every box, not just the one that changed; boxes 0 and
                // 2 checked gives [0,2], and nothing checked gives an empty array, which
                // isAnswered treats as unanswered.
                JSONArray chosen = new JSONArray();
                for (int i = 0; i < boxes.length; i++) {
                    if (boxes[i].isChecked()) {
                        chosen.put(i);
                    }
                }
                onAnswer(chosen);
            }
        };
        for (int i = 0; i < options.length; i++) {
            boxes[i] = new CheckBox(getContext());
            boxes[i].setText(options[i]);
            addView(boxes[i]);
        }
        for (int i = 0; i < stored.length(); i++) {
            // Stored entries that are not numbers, or fall outside 0 to length-1, are skipped
            // rather than used as indexes into the array.
            if (stored.optInt(i, -1) >= 0 && stored.optInt(i) < boxes.length) {
                boxes[stored.optInt(i)].setChecked(true);
            }
        }
        // Listeners are attached only after restoring, so checking the stored boxes does not save
        // the answer again.
        for (CheckBox box : boxes) {
            box.setOnCheckedChangeListener(listener);
        }
    }
}
