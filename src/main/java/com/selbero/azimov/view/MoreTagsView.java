/*
 * Styles a small label like a tag chip: 12sp text, 6dp padding at the sides and 3dp at top and
 * bottom. Its click posts whichever attendee is current through ReplaceInfoUtil.
 */
package com.selbero.azimov.view;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * "+N": how many of an attendee's tags a layout of tags left out; a tap opens the attendee's
 * page, which shows them all.
 */
public class MoreTagsView extends TextView {

    private Attendee mAttendee;
    /**
     * It starts at -1, so the first setCount with any count of zero or more sets the text.
     */
    private int mCount = -1;

    public MoreTagsView(Attendee attendee, int count, Nav nav) {
        super(Controller.getContext());
        mAttendee = attendee;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);
        setCount(count);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAttendee is read when the click happens, so a later setAttendee changes which
                // attendee is posted.
                ReplaceInfoUtil.post(mAttendee);
            }
        });
    }

    public void setAttendee(Attendee attendee) {
        mAttendee = attendee;
    }

    /** Shows "+count". */
    public void setCount(int count) {
        // An unchanged count skips the string lookup and setText, for example when a row is bound
        // again with the same count.
        if (count != mCount) {
            mCount = count;
            setText(getResources().getString(R.string.more_tags, count));
        }
    }
}
