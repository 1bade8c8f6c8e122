package com.selbero.azimov.interfaces;

import android.view.View;

import java.util.List;

/**
 * The tabs of a details page: which tabs a details type has, which sections go in each, and the
 * scrolling view of each tab.
 */
public interface DetailsTabController {

    /** Reads the tabs of the details type; called on a worker thread. */
    void loadSections(String detailsType);

    /** Puts the sections in their tabs; the tab views already made show the new sections. */
    void indexSections(List<DetailsSection> sections);

    int getNumberOfTabs();

    /** The position of the tab with that serial, 0 when there is none. */
    int getPositionByTabSerial(String tabSerial);

    /** The view made for the tab at that position, or null. */
    View getTabViewFromCache(int position);

    /** The view of the tab at that position, its content starting below a spacer of that height. */
    View getTabViewFor(int position, int headerSpacerHeight);

    CharSequence getTabName(int position);

    void onTabSelected(int position);

    void onDestroy();
}
