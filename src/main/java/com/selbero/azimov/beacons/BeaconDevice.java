package com.selbero.azimov.beacons;

import android.database.Cursor;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A beacon of the content database (table beacon) with its actions (table beacon_action).
 */
public class BeaconDevice {

    private final List<BeaconAction> mBeaconActions = new ArrayList<>();

    /** The beacons with their actions, keyed by the identifier their visits carry; empty without a database. */
    public static Map<String, BeaconDevice> getBeaconDevices() {
        Map<String, BeaconDevice> devices = new HashMap<>();
        if (!Database.isDBOpened()) {
            return devices;
        }
        Cursor c = Database.getDB().query(new SqlQuery("SELECT beacon.identifier, beacon_action.* FROM beacon"
                + " JOIN beacon_action ON beacon_action.beacon_ref = beacon.serial ORDER BY beacon_action.serial"));
        try {
            while (c.moveToNext()) {
                String identifier = c.getString(0);
                BeaconDevice device = devices.get(identifier);
                if (device == null) {
                    device = new BeaconDevice();
                    devices.put(identifier, device);
                }
                device.mBeaconActions.add(new BeaconAction(c));
            }
        } finally {
            c.close();
        }
        return devices;
    }

    public List<BeaconAction> getBeaconActions() {
        return mBeaconActions;
    }
}
