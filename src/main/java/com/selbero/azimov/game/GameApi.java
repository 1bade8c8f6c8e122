package com.selbero.azimov.game;

import com.selbero.azimov.model.DataObject;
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

    // ---- issue 9: sharing a details page

    /** Reports the user's action on the object (type and serial) to the game server. */
    public void triggerActionWithDataObject(GameActionType type, DataObject dataObject) {
        Log.i(TAG, "action " + type + " " + dataObject);
    }
}
