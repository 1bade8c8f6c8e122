package com.gimbal.android;

/** Stands in for the Gimbal SDK's visit: a place, its arrival and how long it has lasted. */
public class Visit {
    private final Place mPlace;
    private final long mArrival;
    long mLastSeen;

    Visit(Place place, long arrival) {
        mPlace = place;
        mArrival = arrival;
        mLastSeen = arrival;
    }

    public Place getPlace() {
        return mPlace;
    }

    public long getArrivalTimeInMillis() {
        return mArrival;
    }

    public long getDwellTimeInMillis() {
        return mLastSeen - mArrival;
    }
}
