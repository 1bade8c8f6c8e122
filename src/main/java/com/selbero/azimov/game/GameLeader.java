/*
 * Holds one leaderboard row as values fixed in the constructor. The adapter shows the rank, name
 * and points, and uses the attendee serial as the row's item id.
 */
package com.selbero.azimov.game;

/**
 * A row of the leaderboard: the attendee, their name, points and rank.
 */
public class GameLeader {

    private final long mAttendeeSerial;
    private final String mName;
    private final int mPoints;
    /**
     * The rank is stored as given and is not worked out from the points here.
     */
    private final int mRank;

    public GameLeader(long attendeeSerial, String name, int points, int rank) {
        mAttendeeSerial = attendeeSerial;
        mName = name;
        mPoints = points;
        mRank = rank;
    }

    public long getAttendeeSerial() {
        return mAttendeeSerial;
    }

    public String getName() {
        return mName;
    }

    public int getPoints() {
        return mPoints;
    }

    public int getRank() {
        return mRank;
    }
}
