package com.selbero.azimov.util;

import android.view.View;

import com.selbero.azimov.view.BottomBarView;

/**
 * Finds a screen's bottom bar.
 */
public class BottomBarUtil {

    private BottomBarUtil() {
    }

    /** The bottom bar of that id in the view, or null. */
    public static BottomBarView getBottomBar(View root, int id) {
        View bar = root == null ? null : root.findViewById(id);
        return bar instanceof BottomBarView ? (BottomBarView) bar : null;
    }
}
