package com.selbero.azimov.game;

/**
 * The actions of the user that the game gives points for.
 */
public enum GameActionType {
    SHARE_TWITTER,
    SHARE_FACEBOOK,
    SHARE_LINKEDIN,
    SHARE_EMAIL,
    SHARE_SMS
}
