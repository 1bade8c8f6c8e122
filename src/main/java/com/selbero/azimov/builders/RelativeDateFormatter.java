package com.selbero.azimov.builders;

import android.content.res.Resources;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Says how long ago a time was ("just now", "5 minutes ago", "2 days ago"), in units up to the
 * limit interval; a time further back than the limit allows is given in the time stamp format.
 */
public class RelativeDateFormatter {

    /** The units of a relative time, with their length and the most of them said relatively. */
    public enum DateInterval {
        MINUTES(60000L, 59, R.plurals.relative_date_minutes),
        HOURS(3600000L, 23, R.plurals.relative_date_hours),
        DAYS(86400000L, 6, R.plurals.relative_date_days);

        private final long mMillis;
        private final int mMax;
        private final int mPlural;

        DateInterval(long millis, int max, int plural) {
            mMillis = millis;
            mMax = max;
            mPlural = plural;
        }
    }

    private SimpleDateFormat mTimeStampFormat;
    private DateInterval mLimit = DateInterval.DAYS;
    private long mStart;

    private RelativeDateFormatter() {
    }

    /**
     * @return the time from the start of the span to now, relatively or as a time stamp
     */
    public String formatTimeSpan(long now) {
        Resources res = Controller.getContext().getResources();
        long span = now - mStart;
        if (span < DateInterval.MINUTES.mMillis) {
            return res.getString(R.string.relative_date_now);
        }
        DateInterval unit = DateInterval.MINUTES;
        for (DateInterval interval : DateInterval.values()) {
            if (interval.ordinal() <= mLimit.ordinal() && span >= interval.mMillis) {
                unit = interval;
            }
        }
        int count = (int) Math.min(span / unit.mMillis, Integer.MAX_VALUE);
        if (count > unit.mMax && unit == mLimit && mTimeStampFormat != null) {
            return mTimeStampFormat.format(new Date(mStart));
        }
        return res.getQuantityString(unit.mPlural, count, count);
    }

    public static class Builder {
        private final RelativeDateFormatter mFormatter = new RelativeDateFormatter();

        public Builder setTimeStampFormat(SimpleDateFormat format) {
            mFormatter.mTimeStampFormat = format;
            return this;
        }

        public Builder setLimitDateInterval(DateInterval limit) {
            mFormatter.mLimit = limit;
            return this;
        }

        public Builder setStartTimeOfSpan(long start) {
            mFormatter.mStart = start;
            return this;
        }

        public RelativeDateFormatter build() {
            return mFormatter;
        }
    }
}
