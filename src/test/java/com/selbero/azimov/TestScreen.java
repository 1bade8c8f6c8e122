/*
 * Gives the host tests an empty FrameLayout screen whose placement is set by each navigation, so
 * one class can open as master, slave or independent.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.AzimovFragmentImpl;

/**
 * A screen for the host's tests: placed as its nav's "placement" parameter says, and keeping the
 * permission answer it gets.
 */
public class TestScreen extends AzimovFragmentImpl {

    /**
     * Null until a permission result arrives; public so tests can read it.
     */
    public int[] mGrantResults;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty view: the tests only need the fragment to be attached and shown.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public FragmentPlacement getFragmentPlacement() {
        String placement = getNav().getQueryString("placement");
        // No parameter gives INDEPENDENT; any other value must match a FragmentPlacement constant
        // name exactly, or valueOf throws IllegalArgumentException. For example, ?placement=SLAVE
        // gives SLAVE.
        return TextUtils.isEmpty(placement) ? FragmentPlacement.INDEPENDENT : FragmentPlacement.valueOf(placement);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Keeps the array reference; the request code and permissions are ignored.
        mGrantResults = grantResults;
    }
}
