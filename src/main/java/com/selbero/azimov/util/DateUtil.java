package com.selbero.azimov.util;

import android.text.TextUtils;

import com.selbero.azimov.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the databases and servers hold them. Stored times are UTC text
 * "yyyy-MM-dd HH:mm:ss" (the form of SQLite's CURRENT_TIMESTAMP); servers get ISO 8601 in UTC.
 * The event's own time zone (the "festival" time zone) comes from the setting CONFIG_timezone.
 */
public class DateUtil extends com.pritelor.core.util.DateUtil {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final String UTC_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static TimeZone sFestivalTimeZone = null;

    private DateUtil() {
    }

    /** Forgets the event's time zone, so the next use reads the (new) database's setting. */
    public static synchronized void refreshTimeZoneCache() {
        sFestivalTimeZone = null;
    }

    /** The event's time zone (CONFIG_timezone, an id such as "America/Toronto"); else the device's. */
    public static synchronized TimeZone getFestivalTimeZone() {
        if (sFestivalTimeZone == null) {
            String id = Settings.getString("CONFIG_timezone", "");
            sFestivalTimeZone = TextUtils.isEmpty(id) ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
        }
        return sFestivalTimeZone;
    }

    /**
     * A date and time format in the given zone: the pattern of CONFIG_datetime_format when set,
     * otherwise the locale's medium date and short time.
     */
    public static DateFormat getCustomDatetimeFormat(TimeZone timeZone) {
        String pattern = Settings.getString("CONFIG_datetime_format", "");
        DateFormat format = null;
        if (!TextUtils.isEmpty(pattern)) {
            try {
                format = new SimpleDateFormat(pattern, Locale.getDefault());
            } catch (IllegalArgumentException e) {
                Log.w("DateUtil", "Bad CONFIG_datetime_format " + pattern);
            }
        }
        if (format == null) {
            format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        }
        format.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
        return format;
    }

    /** "yyyy-MM-dd HH:mm:ss" in UTC; null for a null date. */
    public static String getDatetimeAsUtcIsoString(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(UTC_PATTERN, Locale.US);
        format.setTimeZone(UTC);
        return format.format(date);
    }

    /**
     * Reads a stored time: UTC text "yyyy-MM-dd HH:mm:ss", or ISO 8601 (with 'T', optional
     * fraction and zone; no zone means UTC). Null when the text can't be read.
     */
    public static Date datetime_from_utc(String text) {
        return parseIso(text, UTC);
    }

    /** Reads ISO 8601 text from a server; text without a zone is UTC. */
    public static Date datetimeFromIso8601(String text) {
        return parseIso(text, UTC);
    }

    /** ISO 8601 in UTC, "2017-04-22T09:30:00Z"; null for a null date. */
    public static String iso8601FromDateTime(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(ISO_PATTERN, Locale.US);
        format.setTimeZone(UTC);
        return format.format(date);
    }

    /** Builds a date from one of the app's text forms and gives it back in another. */
    public static class DateBuilder {

        private final Date mDate;

        private DateBuilder(Date date) {
            mDate = date;
        }

        /** Now (the real time, not the debug clock: it stamps stored rows). */
        public static DateBuilder withDateNow() {
            return new DateBuilder(new Date());
        }

        public static DateBuilder withDate(Date date) {
            return new DateBuilder(date);
        }

        /** From ISO 8601 text (no zone means UTC). */
        public static DateBuilder withDateIso8601(String text) {
            return new DateBuilder(datetimeFromIso8601(text));
        }

        /** From stored UTC text. */
        public static DateBuilder withDateUTC(String text) {
            return new DateBuilder(datetime_from_utc(text));
        }

        /** The date, or null when the text could not be read. */
        public Date getDate() {
            return mDate;
        }

        /** As stored UTC text, or null when there is no date. */
        public String getUtcIsoString() {
            return getDatetimeAsUtcIsoString(mDate);
        }
    }
}
