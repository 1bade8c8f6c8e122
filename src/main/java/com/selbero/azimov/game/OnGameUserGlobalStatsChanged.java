package com.selbero.azimov.game;

/**
 * Bus event from GameApi: the signed-in attendee's points or rank changed.
 */
public class OnGameUserGlobalStatsChanged {

    private final GameUserGlobalStats mValue;

    public OnGameUserGlobalStatsChanged(GameUserGlobalStats value) {
        mValue = value;
    }

    public GameUserGlobalStats getGameUserGlobalStats() {
        return mValue;
    }
}
