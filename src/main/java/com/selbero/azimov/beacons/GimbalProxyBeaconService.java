/*
 * Adapts the static BeaconService to the IBeaconService interface: each of its five methods
 * forwards to the BeaconService method of the same name and returns that result unchanged, and it
 * keeps no state of its own.
 */
package com.selbero.azimov.beacons;

import com.selbero.azimov.interfaces.IBeaconService;

/**
 * The beacon service Product gives: BeaconService, with Gimbal as its provider.
 */
public class GimbalProxyBeaconService implements IBeaconService {

    @Override
    public void start() {
        BeaconService.start();
    }

    @Override
    public void enable() {
        BeaconService.enable();
    }

    @Override
    public void disable() {
        BeaconService.disable();
    }

    @Override
    public boolean isUserEnabled() {
        return BeaconService.isUserEnabled();
    }

    @Override
    public boolean isFeatureEnabled() {
        return BeaconService.isFeatureEnabled();
    }
}
