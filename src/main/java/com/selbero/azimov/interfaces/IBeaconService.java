package com.selbero.azimov.interfaces;

/**
 * The beacon service that Product gives; started after each database open.
 */
public interface IBeaconService {

    /**
     * Starts listening for beacons when the feature and the user allow it.
     */
    void start();

    /** The user turns beacons on. */
    void enable();

    /** The user turns beacons off. */
    void disable();

    /** True when the user has turned beacons on. */
    boolean isUserEnabled();

    /** True when the event offers beacons. */
    boolean isFeatureEnabled();
}
