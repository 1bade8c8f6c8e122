/*
 * Inflates the profile layout, binds a MyProfileViewHolder to it, and binds the holder again
 * whenever the bus reports an attendee login, a profile update or the attendee database becoming
 * ready.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.viewholders.MyProfileViewHolder;
import com.squareup.otto.Subscribe;

/**
 * The profile screen (Nav /my_profile): the profile header, bound again when the user signs in,
 * the profile changes or the attendee database arrives.
 */
public class MyProfile_F extends AzimovFragmentImpl {

    private MyProfileViewHolder mHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate, before any view exists, while the handlers below all
        // use mHolder, which is set only in onViewCreated.
        registerForBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(MyProfileViewHolder.layoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One holder is made per created view, and each later rebind goes to this instance.
        mHolder = new MyProfileViewHolder(getActivity(), view);
        mHolder.onBind();
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin event) {
        mHolder.onBind();
    }

    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeApi.OnAttendeeProfileUpdated event) {
        mHolder.onBind();
    }

    @Subscribe
    public void onAttendeeDbReady(AttendeeApi.OnAttendeeDbReady event) {
        mHolder.onBind();
    }
}
