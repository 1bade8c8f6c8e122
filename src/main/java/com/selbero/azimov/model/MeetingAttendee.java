package com.selbero.azimov.model;

/**
 * A person invited to a private meeting: the attendee's original (server) serial, name and reply
 * status, kept with the meeting by MeetingAttendeeController.
 */
public class MeetingAttendee {

    private String mOriginalSerial;
    private String mName;
    private String mStatus;

    public MeetingAttendee(String originalSerial, String name, String status) {
        mOriginalSerial = originalSerial;
        mName = name;
        mStatus = status;
    }

    public String getOriginalSerial() {
        return mOriginalSerial;
    }

    public String getName() {
        return mName;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }
}
