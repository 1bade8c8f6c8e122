/*
 * Turns a Meeting into one row of a favorites list. buildView reuses or inflates a row, fills in
 * the favorite toggle, the time range, the name and the location, and wires up two clicks. Tapping
 * the row posts the meeting through ReplaceInfoUtil. Tapping the reminder control opens a reminder
 * dialog keyed by the meeting's serial. Settings decide whether the thumbnail area and the
 * reminder control appear. Subclasses pick the row layout through getLayoutId.
 */
package com.selbero.azimov.pojo;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.ReminderDialog_F;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.interfaces.FavoriteListItem;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.view.FavoriteView;

import java.util.Date;

public class MeetingFavoriteListItem implements FavoriteListItem {

    private final Meeting meeting;
    private final FragmentActivity activity;

    public MeetingFavoriteListItem(Meeting meeting, FragmentActivity activity) {
        this.meeting = meeting;
        this.activity = activity;
    }

    @Override
    public View buildView(View convertView) {
        String time = getTimeString();

        // A recycled row is reused as it is, and a new row is inflated from getLayoutId() only
        // when convertView is null, so every view lookup below must find its id in either layout.
        if (convertView == null)
            convertView = View.inflate(Controller.getContext(), getLayoutId(), null);

        FavoriteView fav = (FavoriteView) convertView.findViewById(R.id.favorite);
        fav.initFavoriteViewWith(meeting, "", activity);
        // The separator color is changed only when the meeting supplies a color string, and
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if (!TextUtils.isEmpty(meeting.getColor()))
            fav.setSeparatorColor(Color.parseColor(meeting.getColor()));


        TextView txtDate = (TextView) convertView.findViewById(R.id.date);
        txtDate.setText(time);

        TextView txtName = (TextView) convertView.findViewById(R.id.name);
        txtName.setText(meeting.name());

        TextView txtSubTitle = (TextView) convertView.findViewById(R.id.subtitle);
        txtSubTitle.setText(meeting.getLocation());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplaceInfoUtil.post(meeting);
            }
        });

        final View thumbLayout = convertView.findViewById(R.id.thumbnail_layout);

        // The thumbnail area is hidden unless this setting is turned on; it defaults to false.
        if (!Settings.getBoolean("CONFIG_show_meeting_row_thumbnail", false))
            thumbLayout.setVisibility(View.GONE);

        final ImageView ivRegistration = (ImageView) convertView.findViewById(R.id.img_registration);
        String imageResName = meeting.getTopRightImage();
        // The registration image is optional. A layout from an overriding getLayoutId() may lack
        // this view, and meetings without a top-right image show none.
        if (ivRegistration != null && !TextUtils.isEmpty(imageResName)) {
            Drawable d = Theme.getDrawable(imageResName, true);
            ivRegistration.setImageDrawable(d);
        } else if (ivRegistration != null) {
            ivRegistration.setImageDrawable(null);
        }

        final View bgView = convertView.findViewById(R.id.content_layout);
        // Every row gets the event_row_highlight color resource as the background of its content
        // area.
        Reflect.setViewBackgroundDrawable(bgView,
                Theme.DrawableBuilder.with(activity)
                        .res(R.color.event_row_highlight)
                        .build());

        final View reminder = convertView.findViewById(R.id.reminder);
        final View reminderSeparator = convertView.findViewById(R.id.reminder_separator);
        final AgendaObj agendaObj = meeting.getAgendaObj();
        // The reminder control appears only when reminders are enabled (default true), the meeting
        // has an agenda object and that agenda item has not started yet.
        if (Settings.getBoolean("CONFIG_enable_reminders", true) && agendaObj != null && !agendaObj.hasStarted()) {
            reminder.setVisibility(View.VISIBLE);
            reminderSeparator.setVisibility(View.VISIBLE);

            reminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReminderClickListener(activity, meeting.serial());
                }
            });

            // The control shows as activated when the agenda item already has a reminder or has
            // been added to the calendar.
            reminder.setActivated(agendaObj.hasReminder() || agendaObj.isAddedToCalendar());
        } else {
            reminder.setVisibility(View.GONE);
            reminderSeparator.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * This is the default row layout. An override must provide the ids looked up in buildView, and
     * only img_registration may be missing without a null check.
     */
    protected int getLayoutId() {
        return R.layout.event_row;
    }

    private String getTimeString() {
        return Event.getTimeFormatted(meeting.getStartTime(), meeting.getEndTime(), null);
    }

    @Override
    public Date getStartDate() {
        return meeting.getStartTime();
    }

    /**
     * This is static so any caller with an activity can open the same dialog. The meeting serial
     * goes into the arguments under ARG_REMINDER_SERIAL, and the dialog is shown on the support
     * fragment manager with the tag "dialog".
     */
    public static void onReminderClickListener(FragmentActivity activity, long meetingSerial) {
        ReminderDialog_F dialog = new ReminderDialog_F();
        Bundle args = new Bundle();
        args.putLong(ReminderDialog_F.ARG_REMINDER_SERIAL, meetingSerial);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }
}
