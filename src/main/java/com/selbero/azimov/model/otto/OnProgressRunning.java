package com.selbero.azimov.model.otto;

/**
 * Bus event: a screen's background work started (true) or ended (false); the screen host shows
 * its activity indicator meanwhile.
 */
public class OnProgressRunning {

    private final boolean mRunning;

    public OnProgressRunning(boolean running) {
        mRunning = running;
    }

    public boolean isRunning() {
        return mRunning;
    }
}
