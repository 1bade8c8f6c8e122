package com.selbero.azimov.beacons;

/**
 * A visit at a beacon, whatever provider reported it: the beacon's identifier, how long the
 * user has dwelt there, the last signal strength and when the visit began.
 */
public class BeaconVisit {
    private final String mIdentifier;
    private final long mDwellTimeMilli;
    private final int mRssi;
    private final long mArrivalTimeMilli;

    public BeaconVisit(String identifier, long dwellTimeMilli, int rssi, long arrivalTimeMilli) {
        mIdentifier = identifier;
        mDwellTimeMilli = dwellTimeMilli;
        mRssi = rssi;
        mArrivalTimeMilli = arrivalTimeMilli;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public long getDwellTimeInMilli() {
        return mDwellTimeMilli;
    }

    public Integer getRssi() {
        return mRssi;
    }

    public long getTimeInMilli() {
        return mArrivalTimeMilli;
    }

    @Override
    public String toString() {
        return "BeaconVisit " + mIdentifier + " dwell " + mDwellTimeMilli + " rssi " + mRssi;
    }
}
