package com.selbero.azimov.factories;

/**
 * The app's menu items; Product.getMenuItemFactory() gives this default.
 */
public class MenuItemFactory {

    public MenuItemFactory() {
    }
}
