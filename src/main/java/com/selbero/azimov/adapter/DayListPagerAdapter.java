/*
 * Shows one schedule list per day in a view pager. The page count comes from setNumberOfDays, and
 * each page layout is either reused from a stack of destroyed pages or inflated. Its list is then
 * bound to the row adapter the schedule controller gives for that position. The first bound page
 * whose day matches the date captured at construction is remembered as today, so
 * setCurrentViewScrollPosition can later scroll that list to the event starting nearest now.
 * Attached lists are kept by position so that onStart and onStop can start and stop their ads.
 */
package com.selbero.azimov.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pritelor.core.util.DateUtil;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.ScheduleController;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DrawerOpenRequest;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.ScheduleListView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

public class DayListPagerAdapter extends PagerAdapter {

    /**
     * Held weakly; once the controller has been collected, pages are still added but left without
     * an adapter.
     */
    private final WeakReference<ScheduleController> mScheduleController;
    /**
     * Captured once in the constructor and never updated, so "today" stays the date on which the
     * adapter was created.
     */
    private final Calendar mToday;
    private int mNumOfDays = 0;
    private Activity mActivity;
    /**
     * Views removed in destroyItem are reused last-in-first-out by instantiateItem instead of
     * being inflated again.
     */
    private Stack<View> mRecycled = new Stack<>();
    /**
     * Stays -1 until a bound page's day matches mToday, and is never reset afterwards;
     * mListForToday is set at the same moment.
     */
    private int mPositionOfToday = -1;
    private WeakReference<ScheduleListView> mListForToday;

    /**
     * Holds only the pages currently attached; destroyItem removes them by position.
     */
    private HashMap<Integer, ScheduleListView> mActiveLists = new HashMap<>();

    public DayListPagerAdapter(Activity activity, ScheduleController scheduleController) {
        this.mActivity = activity;
        this.mScheduleController = new WeakReference<>(scheduleController);
        this.mToday = Calendar.getInstance();
    }

    @Override
    public int getCount() {
        return mNumOfDays;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object is its own root view, as returned from instantiateItem.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View layout;

        // A reused layout still holds its previous list, which initListView rebinds for the new
        // position.
        if (mRecycled.isEmpty()) {
            layout = LayoutInflater.from(mActivity).inflate(R.layout.adapter_day_pager, container, false);
        } else {
            layout = mRecycled.pop();
        }

        initListView(layout, position);

        container.addView(layout);

        return layout;
    }

    private void initListView(View layout, int position) {

        ScheduleListView eventsForDay = (ScheduleListView) layout.findViewById(R.id.list);
        eventsForDay.setTag(position);

        initEmptyView(eventsForDay);

        ScheduleController controller = getScheduleController();

        if (controller != null) {

            RowAdapter adapter = controller.getAdapterFor(position);

            eventsForDay.setAdapter(adapter);
            eventsForDay.showAdsFor("events");
            eventsForDay.showEmptyView(false);

            mActiveLists.put(position, eventsForDay);

            // Today's page is searched for only until it is found. Later binds of that position
            // refresh the weak reference because a recycled layout may carry a different list.
            if (mPositionOfToday < 0) {
                // today not initiated find and record position
                Calendar curTime = Calendar.getInstance();
                // For example, if the controller maps position 5 to a millisecond time on the same
                // year and day of year as mToday, position 5 becomes today's page.
                curTime.setTimeInMillis(controller.getDayMillisFromPosition(position));

                if (isListForToday(curTime)) {
                    mPositionOfToday = position;
                    mListForToday = new WeakReference<>(eventsForDay);
                }
            } else if (mPositionOfToday == position) {
                // Save reference to current list to allow for scrolling to
                // current time.
                mListForToday = new WeakReference<>(eventsForDay);
            }

            // The controller initialises the adapter only after it is attached to the list and the
            // list is registered as active.
            controller.initAdapterForDayPosition(adapter, position);
        }
    }

    /**
     * Compares only year and day of year and ignores the time of day; both calendars come from
     * Calendar.getInstance and so use the default time zone.
     */
    private boolean isListForToday(Calendar curTime) {
        return curTime.get(Calendar.YEAR) == mToday.get(Calendar.YEAR)
                && curTime.get(Calendar.DAY_OF_YEAR) == mToday.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Inflates a new empty view on every bind, recycled layouts included. Its button posts a
     * request on the bus to open the right-hand drawer.
     */
    private void initEmptyView(AzimovAdListView eventsForDay) {

        LayoutInflater inflater = LayoutInflater.from(Controller.getContext());

        View emptyView = inflater.inflate(R.layout.empty_whatson, null);

        eventsForDay.setEmptyView(emptyView);

        Button btnChangeFilter = (Button) emptyView.findViewById(R.id.change_filter);
        btnChangeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.post(new DrawerOpenRequest(Gravity.RIGHT, DrawerOpenRequest.RequestType.open));
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);

        // Once removed here, the list of a destroyed page is no longer reached by onStart or
        // onStop.
        mActiveLists.remove(position);

        mRecycled.add(view);
    }

    @Nullable
    private ScheduleController getScheduleController() {
        return mScheduleController.get();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is just the page index as text, for example "3" for position 3.
        return "" + position;
    }

    public void setNumberOfDays(int numOfDays) {
        this.mNumOfDays = numOfDays;
        // notifyDataSetChanged makes the pager read getCount again.
        notifyDataSetChanged();
    }

    public void setCurrentViewScrollPosition(int dayPosition, Cursor data) {

        // Acts only for today's page. While today is unknown (-1), no page index can match because
        // positions are never negative.
        if (dayPosition == mPositionOfToday) {
            // Find item closest to current time and scroll to that item.
            int closestPosition = getClosestPositionToTime(data);
            ScheduleListView list = mListForToday.get();
            // Scrolls only when the closest index is above 0. A result of -1 (no cursor or no
            // time_start column) or 0 leaves the list where it is.
            if (list != null && closestPosition > 0) {
                list.scrollToItem(closestPosition);
            }
        }
    }

    /**
     * Finds the index from a cursor of event data that has a starting time that
     * is closest to the current time.
     */
    private int getClosestPositionToTime(Cursor data) {

        // Returned unchanged when the cursor is null or has no time_start column.
        int closestIndex = -1;

        if (data != null) {
            // get the position of the time_start column
            int colIndex = data.getColumnIndex("time_start");

            // if found search through data for the item closest to now
            if (colIndex >= 0) {
                closestIndex = 0;
                long curTimeMilli = DateUtil.currentDateTime().getTime();

                // Starting from Long.MAX_VALUE, the first row always wins at first, and the strict
                // comparison keeps the earlier row on a tie. Example at 12:00 with rows 10:00,
                // 11:30 and 12:30: the gaps are 120, 30 and 30 minutes, so index 1 is kept.
                long difference = Long.MAX_VALUE;
                int index = 0;
                // Moves the caller's cursor and leaves it past the last row.
                for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext()) {
                    String date = data.getString(colIndex);
                    Date eventDate = com.selbero.azimov.util.DateUtil.datetime_from_utc(date);

                    if (difference > Math.abs(eventDate.getTime() - curTimeMilli)) {
                        difference = Math.abs(eventDate.getTime() - curTimeMilli);
                        closestIndex = index;
                    }

                    index++;
                }
            }
        }
        return closestIndex;
    }

    public void onStop() {

        // Passes the stop lifecycle event on to the ads of every attached list.
        for (ScheduleListView listView : mActiveLists.values()) {
            listView.stopAds();
        }
    }

    public void onStart() {

        // Restarts the ads of the lists still attached.
        for (ScheduleListView listView : mActiveLists.values()) {
            listView.startAds();
        }
    }
}
