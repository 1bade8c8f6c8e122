package com.selbero.azimov.factories;

import android.text.TextUtils;

import com.selbero.azimov.controllers.MeetingAttendeeController;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.MeetingAttendee;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of a private meeting's details page: the rows of its details type ("m"), whose
 * fields are the meeting's "name", time ("subtitle" and "time"), "location", "description" and
 * "attendees" (their names).
 */
public class MeetingSectionFactory extends DetailsSectionFactory {

    public MeetingSectionFactory(DataObject dataObject, DetailsView view) {
        super(dataObject, view);
    }

    @Override
    public String getFieldValue(String key) {
        Meeting meeting = (Meeting) mDataObject;
        switch (key) {
            case "name":
                return meeting.name();
            case "subtitle":
            case "time":
                return meeting.getAgendaObj().getDateTimeFormatted();
            case "location":
                return meeting.getLocation();
            case "description":
                return meeting.getDescription();
            case "attendees":
                List<String> names = new ArrayList<>();
                for (MeetingAttendee attendee : new MeetingAttendeeController(String.valueOf(meeting.serial())).getAttendees()) {
                    names.add(attendee.getName());
                }
                return TextUtils.join(", ", names);
            default:
                return super.getFieldValue(key);
        }
    }
}
