package com.selbero.azimov.services;

/**
 * Sends the user's feedback answers to the feedback server. One shared instance; a product names
 * its own subclass with the setting CONFIG_class_feedback_sync_api (read by Product, so this class
 * must not ask Product for it).
 */
public class FeedbackSyncApi {

    private static FeedbackSyncApi sInstance;

    protected FeedbackSyncApi() {
    }

    public static synchronized FeedbackSyncApi getInstance() {
        if (sInstance == null) {
            sInstance = new FeedbackSyncApi();
        }
        return sInstance;
    }
}
