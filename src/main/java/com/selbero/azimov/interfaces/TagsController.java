package com.selbero.azimov.interfaces;

import android.database.Cursor;
import android.support.v4.content.Loader;

import java.util.Collection;

/**
 * The tags of an attendee being edited: the active ones, the ones to pick from, and saving them.
 */
public interface TagsController {

    Collection<Tag> getActiveTags();

    void addTag(Tag tag);

    void removeTag(Tag tag);

    /** Sends the active tags; blocks, so it runs off the UI thread. */
    void saveTags();

    void registerObserver(TagObserver observer);

    void removeObserver(TagObserver observer);

    /** The tags whose name holds the search ("" for all), rows with _id, serial and name. */
    Loader<Cursor> getAllTagsThatMatch(String search);
}
