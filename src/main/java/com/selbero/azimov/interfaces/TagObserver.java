package com.selbero.azimov.interfaces;

import java.util.Collection;

/**
 * Told when the active tags of a TagsController change.
 */
public interface TagObserver {

    void onTagUpdate(Collection<Tag> tags);
}
