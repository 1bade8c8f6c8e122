package com.selbero.azimov.game;

/**
 * What the user did that the game server may score; its name is sent as the action.
 */
public enum GameActionType {
    CODE,
    ENABLE_BLUETOOTH,
    BEACON_TRIGGERED,
    PICTURE_POST,
    PHOTO_FRAME,
    INTERSTITIAL_CLICK,
    SHARE_TWITTER,
    SHARE_FACEBOOK,
    SHARE_LINKEDIN,
    SHARE_EMAIL,
    SHARE_SMS
}
