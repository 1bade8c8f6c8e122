/*
 * Splits a details page's sections into tabs and builds one scrolling view per tab. loadSections
 * stores the configured tabs for a details type; indexSections then groups the given sections
 * under those tabs, keeps only the tabs that received sections, and refills any views already
 * built. getTabViewFor builds a tab's view on first request and caches it by position, while
 * getNumberOfTabs, getTabName and getPositionByTabSerial read the same filtered tab list. The tab
 * list, section lists and cached views are shared state, reset together by onDestroy.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsTabController;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a details page from the content database (details_display_tab). A section goes in
 * the tab of its row (the first tab when its row names none); a tab without sections is left out.
 * Each tab is a scrolling view: a spacer as tall as the header, then the sections with their
 * titles. The first tab's view reports its scrolling.
 */
public class DetailsTabControllerImpl implements DetailsTabController {

    /**
     * Replaced by loadSections and only read by indexSections, so sections indexed before
     * loadSections fall into a single default tab.
     */
    private List<DetailsDisplayTab> mConfigured = new ArrayList<>();
    /**
     * Parallel to mSections: entry i of both lists is the same tab, and only tabs with at least
     * one section appear.
     */
    private final List<DetailsDisplayTab> mTabs = new ArrayList<>();
    private final List<List<DetailsSection>> mSections = new ArrayList<>();
    /**
     * Cached views keyed by tab position, not by tab serial.
     */
    private final SparseArray<AzimovScrollView> mViews = new SparseArray<>();

    public DetailsTabControllerImpl() {
    }

    @Override
    public void loadSections(String detailsType) {
        mConfigured = DetailsDisplayTab.getTabs(detailsType);
    }

    @Override
    public synchronized void indexSections(List<DetailsSection> sections) {
        // Works on a copy so that adding the fallback tab never changes mConfigured.
        List<DetailsDisplayTab> tabs = new ArrayList<>(mConfigured);
        if (tabs.isEmpty()) {
            // The fallback has serial 0 and an empty name, and with a single tab every section
            // lands in it.
            tabs.add(new DetailsDisplayTab(0, ""));
        }
        List<List<DetailsSection>> byTab = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) {
            byTab.add(new ArrayList<DetailsSection>());
        }
        for (DetailsSection section : sections) {
            int index = 0;
            // The loop does not stop at a match, so the last tab with the serial wins, and with no
            // match the section stays in tab 0. With tab serials [5, 7], a section for tab 7 goes
            // to position 1 and one for tab 9 goes to position 0.
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).getSerial() == section.getDisplay().getTabSerial()) {
                    index = i;
                }
            }
            byTab.get(index).add(section);
        }
        mTabs.clear();
        mSections.clear();
        // Dropping empty tabs shifts positions: with tabs [5, 7, 9] and no sections for 7,
        // position 0 is tab 5 and position 1 is tab 9.
        for (int i = 0; i < tabs.size(); i++) {
            if (!byTab.get(i).isEmpty()) {
                mTabs.add(tabs.get(i));
                mSections.add(byTab.get(i));
            }
        }
        // Positions can now point at different sections, so each cached view is rebuilt from the
        // new lists.
        for (int i = 0; i < mViews.size(); i++) {
            fill(mViews.valueAt(i), mViews.keyAt(i));
        }
    }

    @Override
    public synchronized int getNumberOfTabs() {
        return mTabs.size();
    }

    @Override
    public synchronized int getPositionByTabSerial(String tabSerial) {
        for (int i = 0; i < mTabs.size(); i++) {
            if (String.valueOf(mTabs.get(i).getSerial()).equals(tabSerial)) {
                return i;
            }
        }
        // Also 0 for a null or unknown serial, so an unmatched serial opens the first tab.
        return 0;
    }

    @Override
    public View getTabViewFromCache(int position) {
        // Null until getTabViewFor has built the view for this position.
        return mViews.get(position);
    }

    @Override
    public View getTabViewFor(int position, int headerSpacerHeight) {
        AzimovScrollView view = mViews.get(position);
        if (view == null) {
            Context context = Controller.getContext();
            view = new AzimovScrollView(context);
            view.setPostScrollEvents(position == 0);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            // The spacer height is fixed when the view is first built, and later calls return the
            // cached view unchanged. fill relies on the spacer being child 0.
            content.addView(new View(context), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, headerSpacerHeight));
            view.addView(content);
            mViews.put(position, view);
            fill(view, position);
        }
        return view;
    }

    /** Shows the tab's sections below the spacer. */
    private synchronized void fill(AzimovScrollView view, int position) {
        LinearLayout content = (LinearLayout) view.getChildAt(0);
        // Removes everything after the spacer, which is zero views on a newly built view.
        content.removeViews(1, content.getChildCount() - 1);
        // A position with no sections keeps only the spacer.
        if (position >= mSections.size()) {
            return;
        }
        for (DetailsSection section : mSections.get(position)) {
            View sectionView = section.createView();
            // A section without a view is skipped together with its title.
            if (sectionView == null) {
                continue;
            }
            String title = section.getDisplay().getTitle();
            if (!TextUtils.isEmpty(title)) {
                content.addView(ViewUtil.MakeSectionHeaderItem.with(content.getContext(), title).getView());
            }
            content.addView(sectionView);
        }
    }

    @Override
    public synchronized CharSequence getTabName(int position) {
        return position < mTabs.size() ? mTabs.get(position).getName() : "";
    }

    @Override
    public void onTabSelected(int position) {
        // the tabs keep their views; nothing changes with the selection
    }

    @Override
    public synchronized void onDestroy() {
        mViews.clear();
        mSections.clear();
        mTabs.clear();
    }
}
