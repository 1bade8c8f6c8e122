package com.selbero.azimov.beacons;

import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IBeaconService;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.Log;

/**
 * Stand-in for the Gimbal beacon service (the Gimbal SDK is not part of this build): it keeps
 * the user's choice and the event's switch (CONFIG_beacon_all_enable), and no beacon is ever
 * seen.
 */
public class GimbalProxyBeaconService implements IBeaconService {

    private static final String TAG = "GimbalProxyBeaconService";
    private static final String PREF_KEY_ENABLED = "com.selbero.azimov.beacons.PREF_KEY_ENABLED";

    @Override
    public void start() {
        Log.i(TAG, "Beacons are not available in this build");
    }

    @Override
    public void enable() {
        PrefsGlobal.getInstance().put(PREF_KEY_ENABLED, true);
    }

    @Override
    public void disable() {
        PrefsGlobal.getInstance().put(PREF_KEY_ENABLED, false);
    }

    @Override
    public boolean isUserEnabled() {
        return PrefsGlobal.getInstance().get(PREF_KEY_ENABLED, false);
    }

    @Override
    public boolean isFeatureEnabled() {
        return Settings.getBoolean("CONFIG_beacon_all_enable", false);
    }
}
