package com.selbero.azimov.otto;

/**
 * Bus event: a matches download ended, successfully or not.
 */
public class MatchesDownloaded {

    public final boolean success;

    public MatchesDownloaded(boolean success) {
        this.success = success;
    }
}
