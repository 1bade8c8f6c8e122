/*
 * Shows a SeekBar whose range is 0 to 10, or the event's length in whole minutes when setEvent
 * supplied an event with both times; the user's position is reported as [n]. setEvent must precede
 * create for the minute range to apply.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.SeekBar;

import com.selbero.azimov.model.Event;

import org.json.JSONArray;

/**
 * A SLIDER question: 0 to 10, or, for an event, the minutes of it attended; the answer is [n].
 */
public class AzimovSliderFeedbackView extends AzimovFeedbackView {

    public AzimovSliderFeedbackView(Context context) {
        super(context);
    }

    private Event mEvent;

    public void setEvent(Event event) {
        mEvent = event;
    }

    @Override
    protected void build(JSONArray stored) {
        SeekBar slider = new SeekBar(getContext());
        int max = 10;
        if (mEvent != null && mEvent.timeStart() != null && mEvent.timeStop() != null) {
            // Milliseconds divided by 60000 and truncated: a 90-minute event gives 90, and a
            // 30.5-minute one gives 30.
            max = (int) ((mEvent.timeStop().getTime() - mEvent.timeStart().getTime()) / 60000);
        }
        slider.setMax(max);
        // With no stored answer, optInt gives 0.
        slider.setProgress(stored.optInt(0));
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    onAnswer(one(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(slider);
    }
}
