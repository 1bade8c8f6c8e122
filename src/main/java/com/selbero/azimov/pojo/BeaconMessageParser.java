package com.selbero.azimov.pojo;

/**
 * Turns a triggered beacon action into the message shown to the user
 * (Product.getBeaconMessageParser); the parsing comes with the beacon feature.
 */
public class BeaconMessageParser {

    public BeaconMessageParser() {
    }
}
