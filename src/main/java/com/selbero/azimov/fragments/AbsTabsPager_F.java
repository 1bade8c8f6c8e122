package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * A screen of pages under a tab strip: its layout holds the ViewPager tabs_pager and the
 * PagerSlidingTabStrip tabs_strip; the subclass gives the pages' adapter. The strip shows only
 * with more than one page.
 */
public abstract class AbsTabsPager_F extends Azimov_F {

    protected PagerSlidingTabStrip mSlidingTabs;

    protected abstract PagerAdapter getNewPagerAdapter();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTabs(view);
    }

    /** Makes the pages and the tabs again from a new adapter. */
    protected void initTabs(View view) {
        ViewPager pager = (ViewPager) view.findViewById(R.id.tabs_pager);
        PagerAdapter adapter = getNewPagerAdapter();
        pager.setAdapter(adapter);
        mSlidingTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs_strip);
        mSlidingTabs.setViewPager(pager);
        mSlidingTabs.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
    }
}
