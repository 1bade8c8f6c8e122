package com.selbero.azimov.interfaces;

import android.widget.BaseAdapter;
import android.view.ViewGroup;

import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Drives a matches screen: its list, header and empty view, following the screen's life cycle.
 */
public interface MatchesFragmentController extends LifeCycleObserver {

    void onRestart();

    void populateData();

    BaseAdapter getAdapter();

    void createHeaderView(ViewGroup header);

    EmptyView createEmptyView();

    void setScrollState(int scrollState);
}
