package com.selbero.azimov.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;

/**
 * Gives a screen the event's look: the action bar of its activity takes the themed background
 * (actionbar_bg, which the database's CONFIG_theme may override).
 */
public class Themer {

    private Themer() {
    }

    public static void theme(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(Theme.DrawableBuilder.with(activity)
                        .res(R.color.actionbar_bg).build());
            }
        }
    }
}
