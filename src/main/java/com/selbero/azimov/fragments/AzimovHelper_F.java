package com.selbero.azimov.fragments;

/**
 * Holds the contract of the helpers that the app's base fragments offer their subclasses:
 * the action-bar activity indicator and when to register on the bus.
 */
public final class AzimovHelper_F {

    private AzimovHelper_F() {
    }

    /**
     * Activity indicator and bus registration hooks of a base fragment.
     */
    public interface helper {

        /** Shows the activity indicator once. */
        void showActivityIndicator();

        /** Shows the activity indicator for the given number of running tasks. */
        void showActivityIndicators(int nbIndicators);

        void hideActivityIndicator();

        void hideActivityIndicators();

        /** Progress of a download, in bytes. */
        void setSupportProgress(long bytesRead, long contentLength);

        /** True to be on the bus from onActivityCreated to onDestroyView. */
        boolean registerBusProviderOnCreateOnDestroy();

        /** True to be on the bus from onResume to onPause. */
        boolean registerBusProviderOnResumeOnPause();
    }
}
