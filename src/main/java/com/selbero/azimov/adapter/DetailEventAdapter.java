package com.selbero.azimov.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.view.ViewHolder;

import java.util.Date;

/**
 * Event rows for details screens. Rows for events that have already ended use the past-events text
 * colour.
 */
public class DetailEventAdapter extends EventAdapter {


    private boolean mIsGreyedOut;

    public DetailEventAdapter(FragmentActivity activity, View.OnClickListener itemClickListener) {
        super(activity, null, itemClickListener, null);
        mUseDateTimeFormat = true;
        mUseDetailsTheme = true;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view_holder_id);

        // Set for each row before the greyOutTextView calls, because they read this field.
        mIsGreyedOut = isGreyedOut(cursor);

        greyOutTextView((TextView) holder.getView(R.id.name));
        greyOutTextView((TextView) holder.getView(R.id.date));
        greyOutTextView((TextView) holder.getView(R.id.subtitle));
    }

    /**
     * @return true if event should be greyed out
     */
    private boolean isGreyedOut(Cursor cursor) {
        String eventTimeStart = cursor.getString(Event.getProjectionEvents().index("event.time_start"));
        String eventTimeStop = cursor.getString(Event.getProjectionEvents().index("event.time_stop"));

        // use start time if end time doesn't exist.
        if (eventTimeStop == null) {
            // An event without a stop time is greyed once its start time has passed.
            eventTimeStop = eventTimeStart;
        }

        Date date = DateUtil.DateBuilder.withDateUTC(eventTimeStop).getDate();
        // A time that cannot be parsed leaves the row in normal colour.
        return (date != null && date.before(com.pritelor.core.util.DateUtil.currentDateTime()));
    }

    /**
     * Grey out view if event should be greyed out. Otherwise set to normal text
     * color.
     */
    protected void greyOutTextView(TextView textView) {
        // The view's normal colours are kept at its first bind, so a recycled row gets them back.
        if (textView.getTag(R.id.tag_text_color) == null) textView.setTag(R.id.tag_text_color, textView.getTextColors());
        textView.setTextColor(mIsGreyedOut ? ColorStateList.valueOf(mContext.getResources().getColor(R.color.details_past_events_textColor)) : (ColorStateList) textView.getTag(R.id.tag_text_color));
    }

    @Override
    protected void setThumbnail(Context context, ViewHolder holder, String eventPictureUrl) {
        // The thumbnail is hidden for every row, whatever the URL.
        populateVisibleView(holder.getView(R.id.thumbnail_layout), false);
    }

}
