package com.selbero.azimov.interfaces;

import java.util.Collection;

/**
 * An attendee with the serials of the tags that make the match.
 */
public interface Match {

    /** The attendee's serial, a number. */
    String getSerial();

    /** The serials of the tags. */
    Collection<String> getSerials();
}
