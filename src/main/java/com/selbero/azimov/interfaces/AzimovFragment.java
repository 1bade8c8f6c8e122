package com.selbero.azimov.interfaces;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.pojo.Nav;

/**
 * A screen of the app as its host sees it: the Nav it was opened with, its title and placement,
 * and the first say on back presses.
 */
public interface AzimovFragment {

    FragmentActivity getActivity();

    /** The Nav from the "navigation" argument, or null without one. */
    Nav getNav();

    /** True when the screen consumed the back press. */
    boolean onBackPress();

    CharSequence getTitle();

    Context getApplicationContext();

    FragmentPlacement getFragmentPlacement();

    /** The fragment for the right drawer, or null for none. */
    Fragment getRightDrawer();
}
