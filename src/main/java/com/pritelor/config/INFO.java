package com.pritelor.config;

import com.selbero.azimov.Settings;

/**
 * The event's information values that the settings give (INFO_ keys).
 */
public class INFO {

    private INFO() {
    }

    /** The URL of the interstitial's picture; "" for none. */
    public static String interstitialPictureUrl() {
        return Settings.getString("INFO_interstitial_picture_url", "");
    }

    /** The name of the app's drawable shown as the interstitial when no other picture is had. */
    public static String interstitialPictureLocal() {
        return Settings.getString("INFO_interstitial_picture_local", "");
    }
}
