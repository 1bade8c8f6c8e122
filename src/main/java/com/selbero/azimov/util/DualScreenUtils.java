package com.selbero.azimov.util;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

/**
 * Moves between the screens of the screen host (DualPanelActivity).
 */
public class DualScreenUtils {

    private DualScreenUtils() {
    }

    /** Leaves the screen in front for the one shown before it. */
    public static void goToPreviousScreen(Activity activity) {
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
        }
    }
}
