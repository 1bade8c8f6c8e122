package com.selbero.azimov.interfaces;

import com.selbero.azimov.model.DataObject;

import java.util.Collection;

/**
 * An attendee with the serials of the tags that make the match.
 */
public interface Match {

    /** The attendee's serial, a number. */
    String getSerial();

    /** The serials of the tags. */
    Collection<String> getSerials();

    /** The matched object (an attendee, a session), null when unknown. */
    DataObject getDataObject();

    String getTitle();
}
