package com.selbero.azimov.game;

import java.util.ArrayList;

/**
 * Bus event from GameApi: the game's tabs changed.
 */
public class OnGameTabsUpdated {

    private final ArrayList<GameTab> mValue;

    public OnGameTabsUpdated(ArrayList<GameTab> value) {
        mValue = value;
    }

    public ArrayList<GameTab> getGameTabs() {
        return mValue;
    }
}
