/*
 * Walks the photo preview screen from start to end. The screen hosts a child fragment in
 * R.id.layout that switches between a login fragment and a photo grid, and its options menu drives
 * paging and posting. The test denies and then allows the login, pages the grid from 2 to 3
 * photos, and opens the gallery at a clicked photo. Finally it checks which activity Post Image
 * starts, depending on whether the external app's launcher activity is installed.
 */
package com.selbero.azimov;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;

import com.selbero.azimov.fragments.GalleryPreview_Activity_Fragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.instagram.view.InstagramAuth_Fragment;
import com.selbero.instagram.view.InstagramPreview_Activity_Fragment;
import com.selbero.instagram.view.InstagramPreview_F;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstagramTest {

    /**
     * Set once the screen is opened; content reads through its child fragment manager.
     */
    private InstagramPreview_Activity_Fragment mScreen;

    private Fragment content() throws Exception {
        // Runs the queued child transactions first, so a switch caused by a click can be seen at
        // once.
        mScreen.getChildFragmentManager().executePendingTransactions();
        return mScreen.getChildFragmentManager().findFragmentById(R.id.layout);
    }

    /** The grid, once it shows that many photos. */
    private GridView grid(final int photos) throws Exception {
        // The grid is looked up once, and the condition then polls its adapter count, which grows
        // as pages arrive.
        final GridView grid = (GridView) content().getView().findViewById(R.id.instagram_grid);
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return grid.getAdapter().getCount() == photos;
            }
        });
        return grid;
    }

    @Test
    public void showsTheAccountsPhotosAfterTheLogin() throws Exception {
        final DualPanelActivity activity = (DualPanelActivity) AppRunner.start(null).get();
        ReplaceInfoUtil.post(new Nav("/instagram_preview"));
        mScreen = (InstagramPreview_Activity_Fragment) AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        RoboMenu menu = new RoboMenu(activity);
        // The menu is built by hand with RoboMenu so its items can be clicked by title; the
        // inflater argument is null.
        mScreen.onCreateOptionsMenu(menu, null);

        // no login yet: the login shows; denied, the empty grid comes back and stays
        assertTrue(content() instanceof InstagramAuth_Fragment);
        content().getView().findViewById(R.id.instagram_deny).performClick();
        assertTrue(content() instanceof InstagramPreview_F);
        // Waiting for a count of 0 confirms the grid is empty after the denial.
        grid(0);

        // Load More asks again; allowed, the first page shows, and Load More adds the next
        menu.findMenuItem("Load More").click();
        assertTrue(content() instanceof InstagramAuth_Fragment);
        content().getView().findViewById(R.id.instagram_allow).performClick();
        // After allowing, the grid comes back asynchronously, so the switch is polled instead of
        // checked at once.
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() throws Exception {
                return content() instanceof InstagramPreview_F;
            }
        });
        // The first page gives 2 photos, and one more Load More brings it to 3.
        grid(2);
        menu.findMenuItem("Load More").click();
        GridView grid = grid(3);
        assertEquals("Registration opens", grid.getAdapter().getView(2, null, grid).getContentDescription());

        // a photo opens the gallery at its place, with the thumbnails
        grid.performItemClick(null, 1, 1);
        GalleryPreview_Activity_Fragment gallery =
                (GalleryPreview_Activity_Fragment) AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        assertEquals(1, ((ViewPager) gallery.getView().findViewById(R.id.gallery_pager)).getCurrentItem());
        assertEquals(3, ((ViewGroup) gallery.getView().findViewById(R.id.gallery_thumbnails)).getChildCount());

        // Post Image: the store page without the Instagram app, the app with it
        menu.findMenuItem("Post Image").click();
        // Without the app installed, the store page is started from the application context.
        assertEquals("market://details?id=com.instagram.android",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        ComponentName app = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        // Registering an activity with a MAIN/LAUNCHER filter for the package makes the package
        // manager report the app as installed, so the next click launches it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, launcher);
        menu.findMenuItem("Post Image").click();
        // This time the started activity is read from the activity's shadow, not the
        // application's.
        assertEquals("com.instagram.android", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
