package com.selbero.azimov;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.pritelor.core.fragment.sample.LceSampleFragment;
import com.selbero.azimov.fragments.FeedbackList_F;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private DualPanelActivity mActivity;

    private Fragment master() throws Exception {
        return AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
    }

    /** The activity's menu as the action bar asks for it. */
    private Menu menu() {
        Menu menu = new RoboMenu(mActivity);
        mActivity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    @Test
    public void theHomeShowsTheNavigationTabs() throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        Fragment home = master();
        assertTrue(home instanceof DualPanelActivity.Home_F);
        TabLayout tabs = (TabLayout) home.getView().findViewById(R.id.home_tabs);
        assertEquals(7, tabs.getTabCount());
        assertEquals("Sample", tabs.getTabAt(0).getText().toString());
        assertEquals("My Agenda", tabs.getTabAt(6).getText().toString());
        assertTrue(home.getChildFragmentManager().getFragments().get(0) instanceof LceSampleFragment);
    }

    @Test
    public void everyScreenMenuHasTheCustomItems() throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        Menu menu = menu();
        int items = Settings.getJSONArray("CONFIG_custom_menu_items", "[]").length();
        assertEquals(items, menu.size());
        assertEquals("Feedback", menu.getItem(0).getTitle().toString());
        assertEquals("My badge code", menu.getItem(1).getTitle().toString());

        // on a screen that adds them itself too, they show once
        ReplaceInfoUtil.post(new Nav("/lce_sample"));
        master();
        assertEquals(items, menu().size());

        // an item opens its screen; the screen's own item is left out of its menu
        MenuItem feedback = menu().getItem(0);
        assertTrue(mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, feedback));
        assertTrue(master() instanceof FeedbackList_F);
        menu = menu();
        assertEquals(items - 1, menu.size());
        assertNull(menu.findItem(feedback.getItemId()));
    }
}
