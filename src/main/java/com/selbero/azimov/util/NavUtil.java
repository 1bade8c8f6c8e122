package com.selbero.azimov.util;

import android.net.Uri;
import android.os.Bundle;

import com.selbero.azimov.pojo.Nav;

/**
 * Passes a Nav to a screen through its arguments, and reads it back: its Uri under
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

    /** The Nav in the bundle's "navigation" Uri, or null when there is none. */
    public static Nav getNavFromBundle(Bundle bundle) {
        Uri uri = (bundle == null) ? null : (Uri) bundle.getParcelable(ARG_NAVIGATION);
        return (uri == null) ? null : new Nav(uri);
    }
}
