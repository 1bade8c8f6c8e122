package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;

/**
 * A screen that holds one content fragment, getFragment(), in its child container R.id.layout
 * (screens pushed above it there come back with the back stack), and adds its own items to the
 * options menu.
 */
public abstract class Navigation_Activity_Fragment extends Azimov_F {

    /** The content fragment, made once per screen. */
    protected abstract Fragment getFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.layout) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.layout, getFragment()).commit();
        }
    }
}
