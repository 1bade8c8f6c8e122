package com.selbero.azimov.util;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;

/**
 * Opens a screen: the Nav goes on the bus, and the screen host (DualPanelActivity) shows it.
 * An object opens its own page: its nav path with its type and serial.
 */
public class ReplaceInfoUtil {

    private ReplaceInfoUtil() {
    }

    public static void post(Nav nav) {
        if (nav != null) {
            BusProvider.post(nav);
        }
    }

    public static void post(DataObject obj) {
        if (obj != null) {
            post(navFor(obj));
        }
    }

    /** The nav of an object's page. */
    private static Nav navFor(DataObject obj) {
        return new Nav(obj);
    }
}
