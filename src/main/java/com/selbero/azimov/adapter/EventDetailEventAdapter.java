/*
 * Adapts event rows for an event's own schedule. Each row shows the formatted date and time in the
 * name view and hides the date and subtitle views. When showVenueRow is enabled and the
 * configuration does not force time only, a separate layout is used with a venue sub-row. That
 * sub-row shows the venue name and thumbnail and carries the venue serial for the shared click
 * listener. The main time row is made not clickable, so only the venue sub-row reacts to taps.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.DetailsUtil;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.ViewHolder;

public class EventDetailEventAdapter extends DetailEventAdapter {

    private boolean mShowVenueRow;

    public EventDetailEventAdapter(FragmentActivity activity, View.OnClickListener itemClickListener) {
        super(activity, itemClickListener);

        // Hide the friends count for events.
        mShowFriendsCount = false;
    }

    public void showVenueRow(boolean showVenueRow) {
        // The configuration flag, false by default, overrides the caller's request, so a true
        // value keeps rows time only.
        this.mShowVenueRow = showVenueRow && !Settings
                .getBoolean("CONFIG_event_details_schedule_event_show_time_only", false);
    }

    public boolean isShowVenueRow() {
        return mShowVenueRow;
    }

    @Override
    protected int getLayoutResId(Cursor cursor) {
        // The layout is chosen from the flag's value at the time each view is created.
        return mShowVenueRow ? R.layout.time_and_place_row : super.getLayoutResId(cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        View timeRow = view.findViewById(R.id.content_layout);

        // After the inherited binding, click handling on the time row is cleared.
        timeRow.setOnClickListener(null);
        timeRow.setClickable(false);

        if (mShowVenueRow) {
            View venueRow = view.findViewById(R.id.venue_content_layout);
            DetailsUtil.setTitleColor((TextView) view.findViewById(R.id.venue_title));

            // sets background drawable
            Drawable drawable = getBackgroundDrawable(context);
            // With no drawable, the venue row keeps the background it already has.
            if (drawable != null) {
                Reflect.setViewBackgroundDrawable(venueRow, drawable);
            }

            long eventVenueSerial = cursor
                    .getLong(Event.getProjectionEvents().index("venue.serial"));

            // The serial is stored as the tag so the shared mItemClickListener can tell which
            // venue was tapped.
            venueRow.setTag(eventVenueSerial);
            venueRow.setOnClickListener(mItemClickListener);
            venueRow.setClickable(true);
        }
    }

    @Override
    protected void setDatetime(Context context, String eventTimeStart, String eventTimeStop, boolean eventShowWhatson, String eventTimeDisplay, ViewHolder holder) {

        String timeFormatted = Event.getDateTimeFormatted(
                context,
                eventTimeStart,
                eventTimeStop,
                eventShowWhatson,
                eventTimeDisplay);

        // The formatted time goes into the name view, so the row's main text is the time and not
        // the event name.
        TextView view = (TextView) holder.getView(R.id.name);
        populateTextView(view, timeFormatted);
    }

    @Override
    protected void setEventName(ViewHolder holder, String eventName) {
        // The event name is not shown, and the date view is hidden because the time already
        // appears in the name view.
        populateVisibleView(holder.getView(R.id.date), false);
    }

    @Override
    protected void setSubtitle(Restrictions.EventRestrictionStatus restrictionStatus, ViewHolder holder, Context context, String eventSubtitle, String eventVenueName, String venuePictureUrl) {
        // The subtitle view is always hidden in these rows.
        populateVisibleView(holder.getView(R.id.subtitle), false);

        if (mShowVenueRow) {

            // A venue without a name hides the whole venue sub-row, as handled in the else branch.
            if (!TextUtils.isEmpty(eventVenueName)) {

                // shown again in a recycled row that a venue without a name hid
                populateVisibleView(holder.getView(R.id.venue_content_layout), true);
                TextView venueTV = (TextView) holder.getView(R.id.venue_title);
                populateTextView(venueTV, eventVenueName);
                // Thumbnails are on unless the config turns them off, and are only loaded when a
                // venue picture URL exists; without one, a recycled row's picture is cleared.
                if (Settings.getBoolean("CONFIG_show_venue_row_thumbnail", true)) {

                    AzimovImageView thumb = (AzimovImageView) holder.getView(R.id.venue_thumbnail);
                    if (!TextUtils.isEmpty(venuePictureUrl)) {
                        populateImageView(thumb,
                                venuePictureUrl,
                                ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.VENUE));
                    } else {
                        // With no URL, the image is populated with nulls, so a recycled row does
                        // not keep the previous venue's picture.
                        ImageUtil.populateImageView(context, thumb, null, null);
                    }
                }

                // The venue title takes the same grey or normal colour as the row's other texts,
                // using the flag held in mIsGreyedOut.
                greyOutTextView(venueTV);

            } else {
                populateVisibleView(holder.getView(R.id.venue_content_layout), false);
            }
        }
    }
}
