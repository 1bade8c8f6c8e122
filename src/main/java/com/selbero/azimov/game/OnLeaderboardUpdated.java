package com.selbero.azimov.game;

import java.util.ArrayList;

/**
 * Bus event from GameApi: the leaderboard changed.
 */
public class OnLeaderboardUpdated {

    private final ArrayList<GameLeader> mValue;

    public OnLeaderboardUpdated(ArrayList<GameLeader> value) {
        mValue = value;
    }

    public ArrayList<GameLeader> getLeaders() {
        return mValue;
    }
}
