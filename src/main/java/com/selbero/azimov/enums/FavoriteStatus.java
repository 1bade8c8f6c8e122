package com.selbero.azimov.enums;

/**
 * The state a favorite button shows. A constant is shared by every favorite in that state, so a
 * rank set on it is the last one set.
 */
public enum FavoriteStatus {
    FAVORITED,
    UNFAVORITED,
    UNSET;

    private int mRank;

    public void setRank(int rank) {
        mRank = rank;
    }

    public int getRank() {
        return mRank;
    }
}
