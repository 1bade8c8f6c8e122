package com.selbero.azimov.services;

/**
 * Social networks the app can sign in with or share through.
 */
public enum SocialNetwork {
    NONE,
    FACEBOOK,
    LINKEDIN
}
