/*
 * Builds the matches screen as a frame holding one list, then hands the list's content to a
 * MatchesFragmentControllerImpl once the activity exists. The controller fills a header, supplies
 * the adapter and the empty view, and is told each change of scroll state. It is registered as a
 * life-cycle observer before populateData runs, so it is attached to the screen's life cycle
 * before any data is loaded.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.selbero.azimov.controllers.MatchesFragmentControllerImpl;
import com.selbero.azimov.interfaces.MatchesFragmentController;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * The matches screen (/matches, "types" = detail display types to keep): the list, header and
 * empty view of a MatchesFragmentControllerImpl, which follows the screen's life cycle.
 */
public class Matches_F extends AzimovFragmentImpl {

    private MatchesFragmentController mController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        ListView list = new ListView(inflater.getContext());
        // The list gets android.R.id.list so that onActivityCreated can find it again through
        // getView().
        list.setId(android.R.id.list);
        frame.addView(list);
        return frame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mController = new MatchesFragmentControllerImpl(this);
        ListView list = (ListView) getView().findViewById(android.R.id.list);
        FrameLayout header = new FrameLayout(getActivity());
        mController.createHeaderView(header);
        // The header is added before setAdapter, which older platform list views require; passing
        // false keeps the header from being selected or clicked.
        list.addHeaderView(header, null, false);
        list.setAdapter(mController.getAdapter());
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only changes of scroll state (idle, touch scroll, fling) go to the controller;
                // the per-frame positions in onScroll are ignored.
                mController.setScrollState(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        EmptyView empty = mController.createEmptyView();
        ((ViewGroup) getView()).addView(empty);
        list.setEmptyView(empty);
        addLifeCycleObserver(mController, savedInstanceState);
        // Data is requested last, after the header, adapter, scroll listener and empty view are
        // all in place.
        mController.populateData();
    }
}
