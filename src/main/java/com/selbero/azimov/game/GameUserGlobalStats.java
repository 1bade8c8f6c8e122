package com.selbero.azimov.game;

/**
 * The signed-in attendee's points and rank among all players; each may be unknown (null).
 */
public class GameUserGlobalStats {

    private final Integer mPoints;
    private final Integer mRank;
    private final Integer mTotalPlayers;

    public GameUserGlobalStats(Integer points, Integer rank, Integer totalPlayers) {
        mPoints = points;
        mRank = rank;
        mTotalPlayers = totalPlayers;
    }

    public Integer getPoints() {
        return mPoints;
    }

    public Integer getRank() {
        return mRank;
    }

    public Integer getTotalPlayers() {
        return mTotalPlayers;
    }
}
