package com.gimbal.android;

/** Stands in for the Gimbal SDK's place (the beacon's place, by its identifier). */
public class Place {
    private final String mIdentifier;

    Place(String identifier) {
        mIdentifier = identifier;
    }

    public String getIdentifier() {
        return mIdentifier;
    }
}
