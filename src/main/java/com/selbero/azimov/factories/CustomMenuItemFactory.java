package com.selbero.azimov.factories;

/**
 * Product-specific action-bar menu items of a screen; Product.getCustomMenuItemFactory() gives
 * this default, which adds none.
 */
public class CustomMenuItemFactory {

    public CustomMenuItemFactory() {
    }
}
