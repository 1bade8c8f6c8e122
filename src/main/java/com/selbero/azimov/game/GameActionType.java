package com.selbero.azimov.game;

/**
 * The actions of the app that count in the game (the game issue adds the others).
 */
public enum GameActionType {
    PHOTO_FRAME,
    PICTURE_POST
}
