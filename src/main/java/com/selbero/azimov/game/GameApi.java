package com.selbero.azimov.game;

/**
 * The game server's client. Only what the photo screens call is here; sending the actions to the
 * game server is the game issue's part, so an action is only logged meanwhile.
 */
public class GameApi {

    private static GameApi sInstance;

    public static synchronized GameApi getInstance() {
        if (sInstance == null) {
            sInstance = new GameApi();
        }
        return sInstance;
    }

    public void triggerAction(GameActionType type) {
        com.selbero.azimov.util.Log.d("GameApi", "action " + type);
    }
}
