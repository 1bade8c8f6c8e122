/*
 * Feeds a fragment pager with tabs from a list of Nav items. Each page's fragment and title come
 * from the Nav at that position. swapList replaces the whole list and notifies the pager.
 */
package com.selbero.azimov.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selbero.azimov.pojo.Nav;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic tabs adapter
 */
public class GenericTabsAdapter extends FragmentPagerAdapter {

    private List<Nav> mNavList = new ArrayList<>();

    public GenericTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Nullable
    public Nav getNav(int position) {
        return mNavList.get(position);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        Nav nav = mNavList.get(position);

        // A null entry yields a null fragment for that page.
        if (nav != null) {
            fragment = nav.fragment();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return mNavList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        CharSequence title = "";
        Nav nav = mNavList.get(position);

        // A null entry yields an empty title.
        if (nav != null) {
            title = nav.getTitle();
        }

        return title;
    }

    public void swapList(@Nullable List<Nav> navList) {

        // A null list is ignored and the current tabs are kept. Otherwise the given list itself is
        // stored and the pager is notified.
        if (navList != null) {
            mNavList = navList;
            notifyDataSetChanged();
        }
    }

}
