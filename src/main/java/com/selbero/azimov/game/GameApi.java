package com.selbero.azimov.game;

import com.selbero.azimov.util.Log;

/**
 * The game-server client. The game server is not part of this build: an action is only logged.
 */
public class GameApi {

    private static final String TAG = "GameApi";

    private static GameApi sInstance;

    private GameApi() {
    }

    public static synchronized GameApi getInstance() {
        if (sInstance == null) {
            sInstance = new GameApi();
        }
        return sInstance;
    }

    /** Reports the user's action to the game server. */
    public void triggerAction(GameActionType type) {
        Log.i(TAG, "action " + type);
    }
}
