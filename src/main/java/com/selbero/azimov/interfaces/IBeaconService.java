package com.selbero.azimov.interfaces;

/**
 * The beacon service that Product gives; started after each database open.
 */
public interface IBeaconService {

    /**
     * Starts listening for beacons when the feature and the user allow it.
     */
    void start();

    /**
     * @return true when beacons can be used here (the event's setting and the device)
     */
    boolean isFeatureEnabled();
}
