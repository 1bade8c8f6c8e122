/*
 * Checks the event list screen inside a running activity in one Robolectric test that opens
 * several navigation links in turn. Each link goes through open, which posts it and waits for a
 * cursor, before the rows, header, banner gallery or section index are checked. The steps share
 * one activity and global state set along the way (a debug clock, settings given as system
 * properties, a route to TestScreen), so later checks depend on the earlier ones having run first.
 */
package com.selbero.azimov.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritelor.core.model.Prefs;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.TestScreen;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.view.AdGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {

    private DualPanelActivity mActivity;

    /**
     * Waiting for a non-null cursor keeps the assertions off a list whose data has not loaded; the
     * cast assumes the link opens an EventList_Activity_Fragment in the master pane.
     */
    private EventList_Activity_Fragment open(String link) throws Exception {
        ReplaceInfoUtil.post(new Nav(link));
        final EventList_Activity_Fragment screen =
                (EventList_Activity_Fragment) AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
        AppRunner.waitFor(() -> screen.mAdapter.getCursor() != null);
        return screen;
    }

    /** The list header: the category, and its parent after a "/". */
    private static String header(EventList_Activity_Fragment screen) {
        // Item 0 of the merge adapter is the header view: a layout with detail_item_title gives
        // one title, otherwise title and subtitle are joined, as in "Poster Sessions/Scientific
        // Sessions".
        View header = (View) screen.mMergeAdapter.getItem(0);
        TextView title = (TextView) header.findViewById(R.id.detail_item_title);
        return title != null ? title.getText().toString()
                : ((TextView) header.findViewById(R.id.title)).getText() + "/"
                + ((TextView) header.findViewById(R.id.subtitle)).getText();
    }

    @Test
    public void listsTheEventsOfItsNavUnderItsBanners() throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        EventList_Activity_Fragment screen = open("/events");
        FrameLayout frame = (FrameLayout) screen.getView().findViewById(R.id.banner_ad);
        AdGallery gallery = (AdGallery) frame.getChildAt(0);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(2, gallery.getChildCount());
        // scrolling down stops the rotation, scrolling up starts it again
        ListView list = screen.getListView();
        // AbsListView has no getter for its scroll listener, so the field is read to call the
        // screen's listener directly.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // First visible position 2 here and 1 in the later call give a move down and then back up,
        // with 3 of 9 rows visible both times.
        scroll.onScroll(list, 2, 3, 9);
        int shown = gallery.getDisplayedChild();
        // 8000 ms is longer than one banner period, so an unchanged child shows the rotation
        // stopped.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertEquals(shown, gallery.getDisplayedChild());
        scroll.onScroll(list, 1, 3, 9);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // CONFIG_whatson_banner_duration_sec is 7.5
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(7400));
        assertEquals(shown, gallery.getDisplayedChild());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1 - shown, gallery.getDisplayedChild());
        // the dataset made again on the same view: still one gallery
        screen.initDataset();
        // One child in the frame shows the existing gallery was reused rather than a second one
        // added.
        assertEquals(1, frame.getChildCount());

        screen = open("/events?category=2&allLeaves=1");
        list = screen.getListView();
        assertEquals("Scientific Sessions", header(screen));
        assertEquals(Arrays.asList("Poster Session A", "Advances in Stroke Care", "Hands-on Skills Workshop",
                "Migraine Research Forum"), Rows.names(list));
        // not ordered by time: letter headers and the scroll index
        assertEquals(View.VISIBLE, Rows.row(list, "Poster Session A").findViewById(R.id.alpha_header).getVisibility());
        assertTrue(screen.mMergeAdapter.getSections().length > 0);

        assertEquals(Arrays.asList("Thrombectomy Update", "Imaging After Stroke", "Hands-on Skills Workshop",
                "Migraine Research Forum"), Rows.names(open("/events?category=2&level=bottom").getListView()));
        screen = open("/events?topFilter=2");
        assertEquals("All", header(screen));
        assertEquals(Collections.singletonList("Exhibit Hall Open"), Rows.names(screen.getListView()));

        // The fixed debug time decides which events fall in the NOW and next sections below.
        Prefs.getInstance().setDebugDatetime(DateUtil.datetime_from_utc("2030-04-27 13:30:00"));
        assertEquals(Arrays.asList("Opening Plenary", "Exhibit Hall Open"),
                Rows.names(open("/events?section=NOW").getListView()));
        assertEquals(Arrays.asList("Poster Session A", "Advances in Stroke Care", "Hands-on Skills Workshop",
                "Migraine Research Forum", "Closing Plenary"), Rows.names(open("/events?section=next").getListView()));

        // Both properties stay set for the rest of the test; with subcategory headers on and
        // ordering by start time, no letter headers or section index appear.
        System.setProperty("settings.CONFIG_enable_subcategory_list_headers", "true");
        System.setProperty("settings.CONFIG_event_list_order_by", "time_start");
        screen = open("/events?category=3");
        list = screen.getListView();
        assertEquals("Poster Sessions/Scientific Sessions", header(screen));
        assertNull(Rows.row(list, "Poster Session A").findViewById(R.id.alpha_header));
        assertEquals(0, screen.mMergeAdapter.getSections().length);

        // a row opens its event
        Nav.route("/details", TestScreen.class);
        Rows.row(list, "Poster Session A").findViewById(R.id.content_layout).performClick();
        assertEquals(4, ((TestScreen) AppRunner.fragmentIn(mActivity, R.id.dual_panel_master)).getNav().obj().serial());

        // a page without banners shows none
        ReplaceInfoUtil.post(new Nav("/attendees"));
        View attendees = AppRunner.fragmentIn(mActivity, R.id.dual_panel_master).getView();
        assertEquals(View.GONE, attendees.findViewById(R.id.banner_ad).getVisibility());
    }
}
