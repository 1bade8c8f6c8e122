/*
 * Drives a paged, day-by-day schedule. setPagerAdapter must run first: it reads the distinct local
 * days from the event table into mDays, whose index is the page position. getAdapterFor creates
 * one EventAdapter per page on demand. initAdapterForDayPosition starts a loader with the page
 * position as its id, so onCreateLoader queries that day's events and onLoadFinished hands the
 * cursor to the page's adapter and to the pager. A category change reloads only the pages that
 * already have an adapter.
 */
package com.selbero.azimov.controllers;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.View;

import com.selbero.azimov.adapter.DayListPagerAdapter;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * The schedule's days and their rows: the days (in the event's time zone) on which top-level
 * events start, each with an event adapter that a loader of the fragment fills with the day's
 * events, of the chosen category or all, by start time. The pager hears when a day's rows arrive.
 */
public class ScheduleController implements LoaderManager.LoaderCallbacks<Cursor> {

    private final Fragment mFragment;
    private DayListPagerAdapter mPagerAdapter;
    private final List<Long> mDays = new ArrayList<>();
    /**
     * Adapters by page position, which is also the loader id.
     */
    private final SparseArray<RowAdapter> mAdapters = new SparseArray<>();
    /**
     * Null stands for all categories.
     */
    private String mCategory;

    /** A row opens its event. */
    private final View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expects the row view's tag to be the event's id as a Long.
            ReplaceInfoUtil.post(new Event((Long) v.getTag()));
        }
    };

    public ScheduleController(Fragment fragment) {
        mFragment = fragment;
    }

    /** Reads the days and gives their number to the pager. */
    public void setPagerAdapter(DayListPagerAdapter pagerAdapter) {
        mPagerAdapter = pagerAdapter;
        TreeSet<Long> days = new TreeSet<>();
        Cursor c = Database.getDB().query("SELECT time_start FROM event WHERE parent_ref IS NULL AND time_start IS NOT NULL");
        try {
            while (c.moveToNext()) {
                Date start = DateUtil.datetime_from_utc(c.getString(0));
                if (start != null) {
                    // Each start is cut to midnight in the event's time zone, and the TreeSet
                    // drops duplicates and sorts. Events at 09:00 and 15:00 on one day give one
                    // page, earlier days come first, and unparseable times are skipped.
                    days.add(dayStart(start.getTime()).getTimeInMillis());
                }
            }
        } finally {
            c.close();
        }
        mDays.clear();
        mDays.addAll(days);
        pagerAdapter.setNumberOfDays(mDays.size());
    }

    /**
     * Returns midnight at the start of the day that holds millis, in the event's time zone rather
     * than the device's.
     */
    private static Calendar dayStart(long millis) {
        Calendar day = Calendar.getInstance(DateUtil.getFestivalTimeZone());
        day.setTimeInMillis(millis);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    public RowAdapter getAdapterFor(int position) {
        RowAdapter adapter = mAdapters.get(position);
        if (adapter == null) {
            EventAdapter eventAdapter = EventAdapter.newInstance(mFragment.getActivity(), null, mOnItemClickListener, null);
            eventAdapter.setUseDateTimeFormat(true);
            adapter = eventAdapter;
            // Cached so that a page keeps its adapter and setCategory knows which pages to reload.
            mAdapters.put(position, adapter);
        }
        return adapter;
    }

    /** The start of the day of the page. */
    public long getDayMillisFromPosition(int position) {
        return mDays.get(position);
    }

    public void initAdapterForDayPosition(RowAdapter adapter, int position) {
        // The loader id is the position, and onLoadFinished finds the adapter again by that id, so
        // getAdapterFor must have run for this position first.
        mFragment.getLoaderManager().restartLoader(position, null, this);
    }

    /** Shows the events of the category (-1: all) on every day. */
    public void setCategory(long categorySerial) {
        mCategory = categorySerial == -1 ? null : String.valueOf(categorySerial);
        // Pages without an adapter yet pick up the new category on their first load, since
        // onCreateLoader reads mCategory.
        for (int i = 0; i < mAdapters.size(); i++) {
            mFragment.getLoaderManager().restartLoader(mAdapters.keyAt(i), null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int position, Bundle args) {
        Calendar day = dayStart(mDays.get(position));
        Date from = day.getTime();
        // Calendar.add moves to the next midnight, so a day with a daylight-saving change spans 23
        // or 25 hours rather than a fixed 24.
        day.add(Calendar.DAY_OF_MONTH, 1);
        return new EventsQueryBuilder().withStartBetween(from, day.getTime()).withCategories(mCategory)
                .withOrderBy("event.time_start, event.sort_order").getSqlCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapters.get(loader.getId()).swapCursor(cursor);
        // Relies on setPagerAdapter having run, since mPagerAdapter is only set there.
        mPagerAdapter.setCurrentViewScrollPosition(loader.getId(), cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's hold on the cursor that the loader is releasing.
        mAdapters.get(loader.getId()).swapCursor(null);
    }
}
