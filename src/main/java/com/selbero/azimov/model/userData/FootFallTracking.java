/*
 * Holds one beacon dwell reading and stores it as a new row of footfall_tracking in the user
 * database. Build it with the reading, then call save; each call inserts another row, so saving
 * the same object twice stores it twice.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;

import com.selbero.azimov.model.Model;

/**
 * A footfall: where (the beacon's position and level) and when the user dwelt at a beacon, and
 * how strong its signal was; kept in the user database's table footfall_tracking.
 */
public class FootFallTracking extends UserDataBase {

    public static final String TABLE_NAME = "footfall_tracking";
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_PID + " TEXT, x REAL, y REAL,"
            + " level INTEGER, rssi INTEGER, beacon_id TEXT, time INTEGER );";

    private final double mX, mY;
    private final int mLevel;
    /**
     * Kept as an Integer so a missing signal strength can be null, which is stored as a null rssi
     * column.
     */
    private final Integer mRssi;
    private final String mBeaconId;
    private final long mTimeMillis;

    public FootFallTracking(double x, double y, int level, Integer rssi, String beaconId, long timeMillis) {
        mX = x;
        mY = y;
        mLevel = level;
        mRssi = rssi;
        mBeaconId = beaconId;
        mTimeMillis = timeMillis;
    }

    public void save() {
        ContentValues values = new ContentValues();
        // The pid is read when save runs, not when the reading is built, so the row gets whichever
        // pid is current at that moment.
        values.put(COL_PID, Model.getPid());
        values.put("x", mX);
        values.put("y", mY);
        values.put("level", mLevel);
        values.put("rssi", mRssi);
        values.put("beacon_id", mBeaconId);
        values.put("time", mTimeMillis);
        getDb().insert(TABLE_NAME, null, values);
    }

    @Override
    public String toString() {
        return "FootFallTracking " + mBeaconId + " " + mX + "," + mY + " level " + mLevel + " rssi " + mRssi;
    }
}
