package com.selbero.azimov.interfaces;

import android.os.IBinder;
import android.support.v4.app.Fragment;

import com.selbero.azimov.view.BottomBarView;

import java.lang.ref.WeakReference;

/**
 * A details page, as given to the section factory that builds its sections and to the
 * controllers that fill it.
 */
public interface DetailsView {

    /** The page's screen. */
    WeakReference<Fragment> getFragment();

    /** The token of the page's window, null without a view. */
    IBinder getWindowToken();

    /** The page's bottom bar, null without a view. */
    BottomBarView getBottomBar();

    void showBottomBar(boolean show);
}
