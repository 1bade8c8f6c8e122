package com.selbero.azimov.util;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.userData.Lead;

/**
 * Makes the content object of a type name (long "event" or short "e", and the table name) and
 * serial.
 */
public class DataObjectUtil {

    private DataObjectUtil() {
    }

    /** The object, or null for a type this app doesn't know. */
    public static DataObject getObject(String type, long serial) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case Event.TYPE:
            case Event.TYPE_SHORT:
                return new Event(serial);
            case Venue.TYPE:
            case Venue.TYPE_SHORT:
                return new Venue(serial);
            case Attendee.TYPE:
            case Attendee.TYPE_SHORT:
                return new Attendee(serial);
            case Index.TYPE:
            case Index.TYPE_SHORT:
            case Index.TABLE_NAME:
                return new Index(serial);
            case Meeting.TYPE:
            case "m":
                return new Meeting(serial);
            case Lead.TYPE:
            case Lead.TYPE_SHORT:
                return new Lead(serial);
            default:
                Log.w("DataObjectUtil", "Unknown type " + type);
                return null;
        }
    }

    /** The content table of a type, or null for an unknown type. */
    public static String getTableName(String type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case Event.TYPE:
            case Event.TYPE_SHORT:
                return Event.TABLE_NAME;
            case Venue.TYPE:
            case Venue.TYPE_SHORT:
                return Venue.TABLE_NAME;
            case Attendee.TYPE:
            case Attendee.TYPE_SHORT:
                return Attendee.TABLE_NAME;
            case Index.TYPE:
            case Index.TYPE_SHORT:
            case Index.TABLE_NAME:
                return Index.TABLE_NAME;
            default:
                return null;
        }
    }
}
