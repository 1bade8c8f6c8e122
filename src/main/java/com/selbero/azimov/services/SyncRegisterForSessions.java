package com.selbero.azimov.services;

/**
 * Registers the attendee for the sessions they favorite, as part of the favorite sync
 * (Product.getRegistrationApi; a product names its own subclass with the setting
 * CONFIG_favorite_sync_registerforsessions_class).
 */
public class SyncRegisterForSessions {

    public SyncRegisterForSessions() {
    }
}
