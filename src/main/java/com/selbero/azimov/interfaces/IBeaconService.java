package com.selbero.azimov.interfaces;

/**
 * The beacon service that Product gives; started after each database open.
 */
public interface IBeaconService {

    /**
     * Starts listening for beacons when the feature and the user allow it.
     */
    void start();
}
