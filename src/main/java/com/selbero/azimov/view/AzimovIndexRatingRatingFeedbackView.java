/*
 * Lists each cursor row as a name with a five-star, whole-star RatingBar, restores stored ratings
 * by matching the serial, and on each user change rebuilds the whole answer from all bars and
 * passes it to onAnswer. setCursor must be called before create, because build reads the cursor
 * and then closes it.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.database.Cursor;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * An EVENT_TYPE_LINK question: five stars for each index entry of the event (the cursor: _id, serial, name); the answer is [[serial, stars], ...] of those rated.
 */
public class AzimovIndexRatingRatingFeedbackView extends AzimovFeedbackView {

    public AzimovIndexRatingRatingFeedbackView(Context context) {
        super(context);
    }

    private Cursor mCursor;

    public void setCursor(Cursor cursor) {
        mCursor = cursor;
    }

    @Override
    protected void build(JSONArray stored) {
        // The listener closes over both arrays, so it sees every bar once the loop below has
        // filled them.
        final int count = mCursor.getCount();
        final long[] serials = new long[count];
        final RatingBar[] bars = new RatingBar[count];
        RatingBar.OnRatingBarChangeListener listener = new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Ratings set by code are not saved as answers; only the user's changes are.
                if (fromUser) {
                    JSONArray value = new JSONArray();
                    for (int i = 0; i < count; i++) {
                        if (bars[i].getRating() > 0) {
                            // Bars left at zero are omitted, so an unrated entry is absent from
                            // the answer; for example, serial 42 rated 3 stars adds [42,3].
                            value.put(new JSONArray().put(serials[i]).put((int) bars[i].getRating()));
                        }
                    }
                    onAnswer(value);
                }
            }
        };
        // moveToPosition returns false past the last row, which ends the loop; column 1 is read as
        // the serial and column 2 as the name.
        for (int i = 0; mCursor.moveToPosition(i); i++) {
            serials[i] = mCursor.getLong(1);
            TextView name = new TextView(getContext());
            name.setText(mCursor.getString(2));
            addView(name);
            bars[i] = new RatingBar(getContext());
            bars[i].setNumStars(5);
            bars[i].setStepSize(1);
            // Every stored pair is checked, so if two pairs share a serial, the later one sets the
            // bar.
            for (int j = 0; j < stored.length(); j++) {
                JSONArray pair = stored.optJSONArray(j);
                if (pair != null && pair.optLong(0) == serials[i]) {
                    bars[i].setRating(pair.optInt(1));
                }
            }
            bars[i].setOnRatingBarChangeListener(listener);
            addView(bars[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        mCursor.close();
    }
}
