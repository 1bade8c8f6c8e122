package com.pritelor.core.util;

import com.pritelor.core.model.Prefs;
import com.selbero.azimov.Controller;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's clock (which a debug date set in core Prefs overrides) and ISO 8601 conversions.
 */
public class DateUtil {

    protected DateUtil() {
    }

    /** Now, or the debug date-time when one is set. */
    public static Date currentDateTime() {
        if (Controller.getContext() != null) {
            Date debug = Prefs.getInstance().getDebugDateTime();
            if (debug != null) {
                return debug;
            }
        }
        return new Date();
    }

    /**
     * Parses ISO 8601 text with a 'T' between date and time ("2017-04-22T09:30:00", optionally
     * with fractional seconds and a zone "Z", "+02:00" or "+0200"). Without a zone the time is
     * local. A date alone ("2017-04-22") is accepted too. Returns null when it can't be read.
     */
    public static Date dateFromISOT(String iso) {
        return parseIso(iso, TimeZone.getDefault());
    }

    /**
     * Parses ISO 8601 date-time text, with 'T' or a space between date and time; text without a
     * zone is read in defaultZone. Null when the text can't be read.
     */
    protected static Date parseIso(String iso, TimeZone defaultZone) {
        if (iso == null) {
            return null;
        }
        String s = iso.trim();
        if (s.isEmpty()) {
            return null;
        }
        TimeZone zone = defaultZone;
        // zone suffix
        if (s.endsWith("Z") || s.endsWith("z")) {
            zone = TimeZone.getTimeZone("UTC");
            s = s.substring(0, s.length() - 1);
        } else {
            int t = s.indexOf('T');
            if (t < 0) t = s.indexOf(' ');
            if (t > 0) {
                int sign = Math.max(s.lastIndexOf('+'), s.lastIndexOf('-'));
                if (sign > t) {
                    String offset = s.substring(sign);
                    s = s.substring(0, sign);
                    String digits = offset.substring(1).replace(":", "");
                    if (digits.length() == 2) digits = digits + "00";
                    if (digits.length() == 4) {
                        zone = TimeZone.getTimeZone("GMT" + offset.charAt(0)
                                + digits.substring(0, 2) + ":" + digits.substring(2));
                    } else {
                        return null;
                    }
                }
            }
        }
        s = s.trim();
        // fractional seconds are cut to milliseconds
        int dot = s.indexOf('.');
        String millis = null;
        if (dot > 0) {
            millis = s.substring(dot + 1);
            s = s.substring(0, dot);
        }
        s = s.replace(' ', 'T');
        String pattern;
        switch (s.length()) {
            case 10: pattern = "yyyy-MM-dd"; break;
            case 16: pattern = "yyyy-MM-dd'T'HH:mm"; break;
            case 19: pattern = "yyyy-MM-dd'T'HH:mm:ss"; break;
            default: return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        format.setTimeZone(zone);
        try {
            Date date = format.parse(s);
            if (millis != null && !millis.isEmpty()) {
                String ms = (millis + "00").substring(0, 3);
                date = new Date(date.getTime() + Integer.parseInt(ms));
            }
            return date;
        } catch (ParseException | NumberFormatException e) {
            return null;
        }
    }

    /** ISO 8601 in UTC: "2017-04-22T09:30:00Z". Null for a null date. */
    public static String dateToISO(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
