/*
 * Builds a pager of day pages driven by a ScheduleController that is made with each new view. The
 * controller and the DayListPagerAdapter are linked both ways, the pager opens on the page whose
 * date is today, and the adapter is started and stopped with the fragment. The right drawer is a
 * Filter_F listing "All" and the event categories; a tap hands the row id to the controller as the
 * category.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.DayListPagerAdapter;
import com.selbero.azimov.controllers.ScheduleController;
import com.selbero.azimov.model.Database;

import java.util.Calendar;

/**
 * The schedule (Nav "/schedule"): a page of events per day, opening on today's page, whose list
 * scrolls to the session nearest the current time. Its filter drawer shows one category's events.
 */
public class Schedule_F extends AzimovFragmentImpl {

    private ScheduleController mController;
    private DayListPagerAdapter mPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mController = new ScheduleController(this);
        mPagerAdapter = new DayListPagerAdapter(getActivity(), mController);
        // The controller gets the adapter it feeds, so that both can reach each other.
        mController.setPagerAdapter(mPagerAdapter);
        ViewPager pager = (ViewPager) view.findViewById(R.id.schedule_pager);
        pager.setAdapter(mPagerAdapter);
        // Days match on year and day of year in the default time zone, so any hour of today's date
        // counts; with no match the pager stays on page 0, and the loop has no break, so with
        // several matches the last one wins.
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            day.setTimeInMillis(mController.getDayMillisFromPosition(i));
            if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                pager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter starts after the fragment has started and, in onStop, stops before it,
        // mirroring the order.
        mPagerAdapter.onStart();
    }

    @Override
    public void onStop() {
        mPagerAdapter.onStop();
        super.onStop();
    }

    @Override
    public Fragment getRightDrawer() {
        Filter_F filter = new Filter_F();
        // The controller is set straight on the new drawer; a Filter_F made any other way keeps it
        // null, which onListItemClick checks.
        filter.mController = mController;
        return filter;
    }

    /** The filter drawer: "All" and the event categories; a choice filters the schedule. */
    public static class Filter_F extends ListFragment {

        private ScheduleController mController;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ListView list = getListView();
            TextView all = (TextView) LayoutInflater.from(getActivity())
                    .inflate(android.R.layout.simple_list_item_1, list, false);
            all.setText(R.string.all);
            // The "All" header is added before setListAdapter, as older platform list views
            // require.
            list.addHeaderView(all);
            // serial is aliased to _id because cursor adapters need an _id column; categories come
            // in sort_order.
            setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1,
                    Database.getDB().query("SELECT serial AS _id, name FROM event_category ORDER BY sort_order"),
                    new String[]{"name"}, new int[]{android.R.id.text1}, 0));
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // the header "All" has the id -1
            if (mController != null) {
                // For category rows the id is the category serial taken from the _id alias.
                mController.setCategory(id);
            }
        }

        @Override
        public void onDestroyView() {
            ((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
            super.onDestroyView();
        }
    }
}
