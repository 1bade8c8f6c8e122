package com.selbero.azimov.game;

/**
 * The user's actions that earn points in the game.
 */
public enum GameActionType {
    INTERSTITIAL_CLICK,
    PHOTO_FRAME,
    PICTURE_POST,
    // issue 9: sharing a details page
    SHARE_TWITTER,
    SHARE_FACEBOOK,
    SHARE_LINKEDIN,
    SHARE_EMAIL,
    SHARE_SMS
}
