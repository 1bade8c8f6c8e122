package com.selbero.azimov.game;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.Log;

/**
 * The game's client: the user's actions that earn points. The game server is a plain stand-in:
 * an action is recorded in the log ("GameApi") until the game is connected to a server.
 */
public class GameApi {

    private static final String TAG = "GameApi";

    private static GameApi sInstance;

    public static synchronized GameApi getInstance() {
        if (sInstance == null) {
            sInstance = new GameApi();
        }
        return sInstance;
    }

    /** The user did the action on the object. */
    public void triggerActionWithDataObject(GameActionType action, DataObject dataObject) {
        Log.i(TAG, action + " " + dataObject);
    }
}
