package com.selbero.azimov.interfaces;

/**
 * A tag (an interest or a topic) given to attendees.
 */
public interface Tag {

    String getSerial();

    String getName();

    /** Marks the tag as one of the user's (picked) or not. */
    void setActive(boolean active);
}
