package com.selbero.azimov.model;

/**
 * Ad banners, old style. Ads are a stand-in here: the provider keeps no ads and init() only resets
 * it when a new database opens.
 */
public class AdOld {

    public static final Provider PROVIDER = new Provider();

    private AdOld() {
    }

    /** Holds the loaded ads (none in this stand-in). */
    public static class Provider {
        private boolean mInitialized;

        /** Forgets what was loaded from the previous database. */
        public synchronized void init() {
            mInitialized = true;
        }

        public synchronized boolean isInitialized() {
            return mInitialized;
        }
    }
}
