/*
 * Checks the started app's home tabs and options menu. Visiting each of the six tabs and returning
 * to the first creates no LceSampleFragment. The Videos item opens a video list whose adapter is
 * set within four seconds. The menu holds the custom items from settings, and once the Sample
 * screen is open, its own item is dropped.
 */
package com.selbero.azimov;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.pritelor.core.fragment.sample.LceSampleFragment;
import com.selbero.azimov.fragments.YoutubeVideoList_F;
import com.selbero.azimov.view.emptyview.EmptyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private DualPanelActivity mActivity;

    /**
     * Waits for pending transactions so the master pane's fragment is current.
     */
    private Fragment master() throws Exception {
        return AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
    }

    /** The activity's menu as the action bar asks for it. */
    private Menu menu() {
        // onCreatePanelMenu fills a fresh RoboMenu the way the action bar would.
        Menu menu = new RoboMenu(mActivity);
        mActivity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** Opens the menu item of that title. */
    private void select(String title) {
        Menu menu = menu();
        for (int i = 0; i < menu.size(); i++) {
            // Items are matched by title text; the first match is selected, and the test fails if
            // none matches.
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                // The activity must report the selection as handled.
                assertTrue(mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i)));
                return;
            }
        }
        fail("no menu item " + title);
    }

    @Test
    public void theHomeShowsTheEventsTabsAndLeavesTheAppsWorkFree() throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        Fragment home = master();
        assertTrue(home instanceof DualPanelActivity.Home_F);
        TabLayout tabs = (TabLayout) home.getView().findViewById(R.id.home_tabs);
        // Six tabs, with "My Profile" at index 0 and "My Agenda" at index 5.
        assertEquals(6, tabs.getTabCount());
        assertEquals("My Profile", tabs.getTabAt(0).getText().toString());
        assertEquals("My Agenda", tabs.getTabAt(5).getText().toString());

        // each tab once, then the first again: the home makes no sample screen
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.home_pager);
        // The loop runs count+1 times; with 6 tabs, i goes 0 to 6 and the last pass uses 6 % 6 =
        // 0, the first tab.
        for (int i = 0; i <= tabs.getTabCount(); i++) {
            pager.setCurrentItem(i % tabs.getTabCount());
            // Lets the pager's fragment transactions run before the home's children are checked.
            master();
            for (Fragment tab : home.getChildFragmentManager().getFragments()) {
                assertFalse(tab instanceof LceSampleFragment);
            }
        }

        // then the videos from the menu: the list shows as soon as the feed has come
        long opened = System.currentTimeMillis();
        select("Videos");
        final YoutubeVideoList_F videos = (YoutubeVideoList_F) master();
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                // The adapter is set once the feed has arrived.
                return videos.getListView().getAdapter() != null;
            }
        });
        // Measured from before the menu selection, so it covers both opening the screen and the
        // feed.
        assertTrue(System.currentTimeMillis() - opened < 4000);
    }

    @Test
    public void everyScreenMenuHasTheCustomItems() throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        Menu menu = menu();
        // With the home showing, the menu has exactly the configured items, and the home adds none
        // of its own.
        int items = Settings.getJSONArray("CONFIG_custom_menu_items", "[]").length();
        assertEquals(items, menu.size());
        assertEquals("Feedback", menu.getItem(0).getTitle().toString());
        assertEquals("My badge code", menu.getItem(1).getTitle().toString());

        // an item opens its screen, the sample: it loads, then shows its event
        MenuItem sample = menu.getItem(2);
        assertEquals("Sample", sample.getTitle().toString());
        assertTrue(mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, sample));
        final EmptyView view = (EmptyView) master().getView();
        // Right after opening, the sample screen is still loading.
        assertEquals(EmptyView.STATE_LOADING, view.getState());
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                // State 4's view holds the loaded event's name.
                return view.getState() == 4;
            }
        });
        assertEquals("Opening Plenary", ((TextView) view.getStateView(4)).getText().toString());

        // the screen adds the items too: they show once, the screen's own item left out
        menu = menu();
        // One fewer item: the open screen's own item is missing, and the remaining items are not
        // duplicated.
        assertEquals(items - 1, menu.size());
        assertNull(menu.findItem(sample.getItemId()));
    }
}
