/*
 * Builds the question's inputs as one plain Button per option, with the stored choice shown
 * selected; a press selects only that button and reports [index] through onAnswer, which saves the
 * answer and tells the listeners.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import org.json.JSONArray;

/**
 * A BUTTON question: a button per choice, the pressed one selected; the answer is [index].
 */
public class AzimovButtonFeedbackView extends AzimovFeedbackView {

    public AzimovButtonFeedbackView(Context context) {
        super(context);
    }

    @Override
    protected void build(JSONArray stored) {
        String[] options = mQuestion.getOptions();
        final Button[] buttons = new Button[options.length];
        for (int i = 0; i < options.length; i++) {
            final int index = i;
            buttons[i] = new Button(getContext());
            buttons[i].setText(options[i]);
            // A button is selected only when the stored answer is non-empty and its first element
            // equals the button's position.
            buttons[i].setSelected(stored.length() > 0 && stored.optInt(0) == i);
            buttons[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The array is full before any press can happen; the loop clears every other
                    // button so only one stays selected.
                    for (Button button : buttons) {
                        button.setSelected(button == v);
                    }
                    onAnswer(one(index));
                }
            });
            addView(buttons[i]);
        }
    }
}
