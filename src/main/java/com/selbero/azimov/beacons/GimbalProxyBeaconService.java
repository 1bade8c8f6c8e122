package com.selbero.azimov.beacons;

import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IBeaconService;
import com.selbero.azimov.util.Log;

/**
 * Stand-in for the Gimbal beacon service (the Gimbal SDK is not part of this build): start()
 * only logs, and no beacon is ever seen.
 */
public class GimbalProxyBeaconService implements IBeaconService {

    private static final String TAG = "GimbalProxyBeaconService";

    @Override
    public void start() {
        Log.i(TAG, "Beacons are not available in this build");
    }

    /** Beacons need the event's setting CONFIG_beacon_all_enable. */
    @Override
    public boolean isFeatureEnabled() {
        return Settings.getBoolean("CONFIG_beacon_all_enable", false);
    }
}
