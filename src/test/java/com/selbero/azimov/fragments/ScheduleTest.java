/*
 * Checks the schedule's day pager, which day it opens on, where today's list is scrolled, and the
 * filter drawer. It seeds the event table with one session yesterday at 12:00 and twelve hourly
 * sessions today, and pins the app's clock at 12:10 today. It then starts the app a second time
 * and switches the home pager to its Schedule tab. `settle` lets a condition be polled while the
 * app keeps running: it advances the paused main looper 100 ms at a time and draws the window
 * between checks.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.pritelor.core.model.Prefs;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.view.ScheduleListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /** Runs the loaders, the layout and the drawer's animation (which moves as it is drawn) until done. */
    private static void settle(Activity activity, AppRunner.Condition done) throws Exception {
        // The bitmap's size does not matter; the draw pass only needs a target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        AppRunner.waitFor(() -> {
            // Each round moves the main looper's clock 100 ms forward and runs the messages and
            // loader results that fall due in that time.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.getWindow().getDecorView().draw(canvas);
            // `waitFor` repeats this body until `done.holds()` is true, so every check is preceded
            // by at least one idle-and-draw round.
            return done.holds();
        });
    }

    /**
     * Inserts the session in category 1 with the name "Session <serial>". The start is stored as a
     * UTC ISO string of the given local time.
     */
    private static void insertSession(int serial, Calendar start) {
        Database.getDB().getSQLiteDatabase().execSQL("INSERT INTO event (serial, name, time_start, event_category_ref)"
                + " VALUES (?, ?, ?, 1)", new Object[]{serial, "Session " + serial,
                DateUtil.getDatetimeAsUtcIsoString(start.getTime())});
    }

    @Test
    public void aPagePerDayOpensOnTodayNearNowAndTheMenuAndAnEmptyDayOpenTheFilter() throws Exception {
        // The config timezone is made the JVM default, the same zone `Calendar.getInstance()` uses
        // below, so the seeded times and the schedule's days share one zone.
        System.setProperty("settings.CONFIG_timezone", TimeZone.getDefault().getID());
        DualPanelActivity activity = (DualPanelActivity) AppRunner.start(null).get();
        // one session yesterday, today's hourly from 8:00 to 19:00; now is 12:10
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 12);
        time.set(Calendar.MINUTE, 10);
        // `getTime()` takes a snapshot, so the later edits to `time` leave the debug clock at
        // today 12:10.
        Prefs.getInstance().setDebugDatetime(time.getTime());
        // Minute 0, then one day back, gives serial 100 yesterday at 12:00.
        time.set(Calendar.MINUTE, 0);
        time.add(Calendar.DAY_OF_MONTH, -1);
        insertSession(100, time);
        // Back to today at 8:00; the loop writes serials 101 to 112 at 8:00 through 19:00.
        time.add(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, 8);
        for (int i = 1; i <= 12; i++) {
            insertSession(100 + i, time);
            time.add(Calendar.HOUR_OF_DAY, 1);
        }

        // the home's Schedule tab at the next start (the first start's home had made it before the sessions came)
        activity = (DualPanelActivity) AppRunner.start(null).get();
        // The home is the master panel's fragment.
        View home = AppRunner.fragmentIn(activity, R.id.dual_panel_master).getView();
        ViewPager tabs = (ViewPager) home.findViewById(R.id.home_pager);
        // The loop does not break, so if two titles matched, the later page would be the one
        // selected.
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            if ("Schedule".equals(String.valueOf(tabs.getAdapter().getPageTitle(i)))) {
                tabs.setCurrentItem(i);
            }
        }
        // `schedule_pager` exists only once the Schedule page's view has been made.
        settle(activity, () -> home.findViewById(R.id.schedule_pager) != null);
        ViewPager pager = (ViewPager) home.findViewById(R.id.schedule_pager);
        // Day pages are tagged with their index; tag 1 is today, as asserted below. The wait lasts
        // until its cursor has rows.
        settle(activity, () -> pager.findViewWithTag(1) != null && ((ListView) pager.findViewWithTag(1)).getCount() > 0);
        // One more round so the list's scroll to the current time is laid out before it is read.
        settle(activity, () -> true);
        // yesterday, today and the three days of the sample sessions
        assertEquals(5, pager.getAdapter().getCount());
        // Index 0 is yesterday, so 1 means the pager opened on today.
        assertEquals(1, pager.getCurrentItem());
        ScheduleListView today = (ScheduleListView) pager.findViewWithTag(1);
        // the 12:00 session
        assertEquals(4, today.getFirstVisiblePosition());

        // the filter drawer: today has no exhibits
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.dual_panel_drawer_layout);
        // `RoboMenu` stands in for the options panel; `onCreatePanelMenu` fills it from the
        // activity.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.right_drawer));
        settle(activity, () -> drawer.isDrawerOpen(Gravity.RIGHT));
        Schedule_F.Filter_F filter = (Schedule_F.Filter_F) AppRunner.fragmentIn(activity, R.id.dual_panel_drawer);
        // Clicks filter entry 4 (position and id 4). The rest of the test expects this choice to
        // leave today's page empty.
        filter.getListView().performItemClick(null, 4, 4);
        drawer.closeDrawers();
        // `change_filter` belongs to the day page that holds today's list.
        View changeFilter = ((View) today.getParent()).findViewById(R.id.change_filter);
        // Closing animates, so the test waits for the drawer to be fully closed and the button to
        // be visible.
        settle(activity, () -> changeFilter.isShown() && !drawer.isDrawerOpen(Gravity.RIGHT));
        changeFilter.performClick();
        // The empty day's button must reopen the same right drawer.
        settle(activity, () -> drawer.isDrawerOpen(Gravity.RIGHT));
    }
}
