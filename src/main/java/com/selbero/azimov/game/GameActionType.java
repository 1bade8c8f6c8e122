package com.selbero.azimov.game;

/**
 * The user's actions that earn points in the game.
 */
public enum GameActionType {
    INTERSTITIAL_CLICK,
    PHOTO_FRAME,
    PICTURE_POST
}
