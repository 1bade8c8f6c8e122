/*
 * Reads one cursor row in the constructor, turning seconds into milliseconds, integer flags into
 * booleans and UTC text into dates. After construction only the message can change. isOnTime
 * compares the schedule with the app's current time. Equality and hashing use the action id alone,
 * so a set or map holds at most one action per id.
 */
package com.selbero.azimov.beacons;

import android.database.Cursor;

import com.selbero.azimov.util.DateUtil;

import java.util.Date;

/**
 * What a beacon does for the user (a row of the content table beacon_action): when it fires, on
 * what schedule, the link and message of its alert, and whether it counts for the in-range
 * venues and the footfall. Equal by action id.
 */
public class BeaconAction {

    public enum ActionWhen { ON_ARRIVAL, ON_DEPARTURE, ON_DWELL_TIME }

    private final String mActionId;
    private final ActionWhen mWhen;
    /**
     * Milliseconds, while the row stores seconds; for example, 45 seconds becomes 45000.
     */
    private final long mMinDwellTimeMilli;
    private final Date mTimeStart, mTimeStop;
    private final boolean mInRange, mTrackingFootFall, mSmartMessage;
    private final String mDeeplinkUrl, mFallbackMessage;
    private String mMessage;

    BeaconAction(Cursor c) {
        mActionId = c.getString(c.getColumnIndexOrThrow("action_id"));
        // The text must match a constant name exactly, such as ON_DWELL_TIME; any other text, or
        // null, makes valueOf throw.
        mWhen = ActionWhen.valueOf(c.getString(c.getColumnIndexOrThrow("action_when")));
        mMinDwellTimeMilli = c.getLong(c.getColumnIndexOrThrow("min_dwell_time_sec")) * 1000;
        mTimeStart = date(c, "time_start");
        mTimeStop = date(c, "time_stop");
        // Zero is false and any other number is true, and the same holds for the next two flags.
        mInRange = c.getInt(c.getColumnIndexOrThrow("in_range")) != 0;
        mTrackingFootFall = c.getInt(c.getColumnIndexOrThrow("track_footfall")) != 0;
        mSmartMessage = c.getInt(c.getColumnIndexOrThrow("smart_message")) != 0;
        mDeeplinkUrl = c.getString(c.getColumnIndexOrThrow("deeplink_url"));
        mMessage = c.getString(c.getColumnIndexOrThrow("message"));
        mFallbackMessage = c.getString(c.getColumnIndexOrThrow("fallback_message"));
    }

    private static Date date(Cursor c, String column) {
        String text = c.getString(c.getColumnIndexOrThrow(column));
        // A null column leaves that end of the schedule open.
        return text == null ? null : DateUtil.DateBuilder.withDateUTC(text).getDate();
    }

    public String getActionId() {
        return mActionId;
    }

    public ActionWhen getWhen() {
        return mWhen;
    }

    public long getMinDwellTimeInMilli() {
        return mMinDwellTimeMilli;
    }

    /** True while now (the app's clock) is within the action's schedule; open ends never close it. */
    public boolean isOnTime() {
        Date now = com.pritelor.core.util.DateUtil.currentDateTime();
        // The start is inclusive and the stop exclusive: at exactly the start time the action is
        // on time, and at exactly the stop time it is not.
        return (mTimeStart == null || !now.before(mTimeStart)) && (mTimeStop == null || now.before(mTimeStop));
    }

    public boolean isInRange() {
        return mInRange;
    }

    public boolean isTrackingFootFall() {
        return mTrackingFootFall;
    }

    public boolean isSmartMessage() {
        return mSmartMessage;
    }

    public String getDeeplinkUrl() {
        return mDeeplinkUrl;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * The only mutable field, and it plays no part in equals or hashCode.
     */
    public void setMessage(String message) {
        mMessage = message;
    }

    public String getFallbackMessage() {
        return mFallbackMessage;
    }

    @Override
    public boolean equals(Object o) {
        // Requires a non-null action id; two actions with the same id are equal even if their
        // other fields differ.
        return o instanceof BeaconAction && mActionId.equals(((BeaconAction) o).mActionId);
    }

    @Override
    public int hashCode() {
        return mActionId.hashCode();
    }

    @Override
    public String toString() {
        return "BeaconAction " + mActionId + " " + mWhen;
    }
}
