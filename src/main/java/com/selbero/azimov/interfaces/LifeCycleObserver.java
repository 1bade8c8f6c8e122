package com.selbero.azimov.interfaces;

/**
 * Something that follows the life cycle of an activity or a screen (Product hands out custom
 * ones per activity).
 */
public interface LifeCycleObserver {
}
