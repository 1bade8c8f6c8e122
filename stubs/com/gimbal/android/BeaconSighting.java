package com.gimbal.android;

/** Stands in for the Gimbal SDK's sighting: the beacon's signal strength. */
public class BeaconSighting {
    private final Integer mRssi;

    BeaconSighting(Integer rssi) {
        mRssi = rssi;
    }

    public Integer getRSSI() {
        return mRssi;
    }
}
