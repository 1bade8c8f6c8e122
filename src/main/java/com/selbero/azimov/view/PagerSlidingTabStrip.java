package com.selbero.azimov.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The tab strip over a ViewPager: a tab per page, titled by the adapter.
 */
public class PagerSlidingTabStrip extends TabLayout {

    private ViewPager mPager;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        setupWithViewPager(pager);
    }

    /** Makes the tabs again from the adapter's titles, leaving the pager's page as it is. */
    public void notifyDataSetChanged() {
        removeAllTabs();
        PagerAdapter adapter = mPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(newTab().setText(adapter.getPageTitle(i)), false);
        }
    }
}
