package com.selbero.azimov.enums;

/**
 * The state a favorite button shows. A ranking favorite also keeps its degree as the rank of the
 * constant, set each time a stored value is converted.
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
