/*
 * Checks the live-polls screen against the server: only sessions the content database knows are
 * listed, in time order, and each opens its details on the live-polls tab. A failing request
 * leaves the list empty. The screen fragment and its list are kept across navigation and read
 * again after going back.
 */
package com.selbero.azimov.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LivePollsTest {

    @Test
    public void theSessionsWithPollsInTimeOrderOpenAtTheirPollsTab() throws Exception {
        DualPanelActivity activity = (DualPanelActivity) AppRunner.start(null).get();
        ReplaceInfoUtil.post(new Nav("/live_polls"));
        final EventsWithPollList_Fragment screen = (EventsWithPollList_Fragment) AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        final ListView list = screen.getListView();
        // the server names S-1004, S-1001 and S-9999, which the content database doesn't have
        AppRunner.waitFor(() -> Rows.names(list).size() == 2);
        assertEquals(Arrays.asList("Opening Plenary", "Poster Session A"), Rows.names(list));

        // The click goes to the row's content layout, which opens the session's details in the
        // master panel.
        Rows.row(list, "Opening Plenary").findViewById(R.id.content_layout).performClick();
        DetailsView_Fragment page = (DetailsView_Fragment) AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        // Waits for the poll and room counts, then checks that the pager opened on the live-polls
        // page.
        AppRunner.waitShows(page.getView(), "2 live polls, 3 people in the room");
        ViewPager pager = (ViewPager) page.getView().findViewById(R.id.detail_pager_sections);
        assertEquals("Live polls", pager.getAdapter().getPageTitle(pager.getCurrentItem()));

        // a poster session too, with its tabs
        activity.onBackPressed();
        AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        AppRunner.waitFor(() -> Rows.names(screen.getListView()).size() == 2);
        Rows.row(screen.getListView(), "Poster Session A").findViewById(R.id.content_layout).performClick();
        page = (DetailsView_Fragment) AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        AppRunner.waitShows(page.getView(), "1 live polls, 2 people in the room");
        pager = (ViewPager) page.getView().findViewById(R.id.detail_pager_sections);
        assertEquals("Live polls", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        // The poster session keeps its tab strip visible.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.detail_tabs).getVisibility());

        // a failure leaves the list empty
        System.setProperty("settings.AUTH_session_live_url", "http://127.0.0.1:1/");
        // The live URL now points at port 1 of the local host, so the next request fails.
        activity.onBackPressed();
        AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        // Calling onCreate again makes the screen load once more with the failing URL, after which
        // the list empties.
        screen.onCreate(null);
        AppRunner.waitFor(() -> Rows.names(list).isEmpty());
    }
}
