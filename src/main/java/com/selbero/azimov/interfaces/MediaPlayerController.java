package com.selbero.azimov.interfaces;

/**
 * Keeps the media playing on a screen in step with the screen's life cycle.
 */
public interface MediaPlayerController extends LifeCycleObserver {
}
