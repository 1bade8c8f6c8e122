/*
 * Keeps the last value from each database callback in volatile fields, so a test thread polling
 * them sees writes made on other threads. Progress starts at -1 to tell "no report yet" from 0,
 * and databaseAvailableLocally records nothing.
 */
package com.selbero.azimov.model;

/**
 * Records what the content database code tells its listener.
 */
public class RecordingListener implements Database.OnModelInitializeListener {
    public volatile boolean mReady;
    public volatile boolean mPrompted;
    public volatile int mProgress = -1;
    public volatile String mError;

    public void onNewDatabaseReady() {
        mReady = true;
    }

    public void setDatabaseDownloadProgress(int percentage) {
        mProgress = percentage;
    }

    public void onDatabaseDownloadError(String message) {
        mError = message;
    }

    public void promptDownloadDatabase() {
        mPrompted = true;
    }

    public void databaseAvailableLocally(boolean canShowContents) {
    }
}
