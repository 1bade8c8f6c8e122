package com.pritelor.core.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.util.ViewUtil;

/**
 * Debug helpers for activities and their screens.
 */
public class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * A three-finger touch on the screen's view shows which screen it is (its class and nav) in
     * an info crouton of the activity. The touch is not consumed.
     */
    public static void addDebugGestureListener(Activity activity, final Fragment fragment) {
        View view = fragment.getView();
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 3) {
                    String info = fragment.getClass().getSimpleName();
                    if (fragment instanceof AzimovFragment && ((AzimovFragment) fragment).getNav() != null) {
                        info += " " + ((AzimovFragment) fragment).getNav();
                    }
                    ViewUtil.showCroutonInfo(info);
                }
                return false;
            }
        });
    }
}
