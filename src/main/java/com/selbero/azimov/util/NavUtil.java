package com.selbero.azimov.util;

import android.os.Bundle;

import com.selbero.azimov.pojo.Nav;

/**
 * Passes a Nav to a screen through its arguments, as the screens read it back: its Uri under
 * "navigation".
 */
public class NavUtil {

    public static final String ARG_NAVIGATION = "navigation";

    private NavUtil() {
    }

    public static void insertNavToBundle(Nav nav, Bundle bundle) {
        if (nav != null && bundle != null) {
            bundle.putParcelable(ARG_NAVIGATION, nav.toUri());
        }
    }
}
