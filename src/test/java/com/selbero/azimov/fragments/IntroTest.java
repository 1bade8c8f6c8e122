/*
 * Walks the intro pager page by page in one Robolectric test, checking each page's texts and skip
 * control and that its positive action takes effect before the next page appears. Intro rows are
 * edited first so the first page has a cached picture and the third greets by name. The helpers
 * find the page in front through the pager's child fragment manager; cachePicture also serves
 * InterstitialTest.
 */
package com.selbero.azimov.fragments;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.core.model.Product;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.Login;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    private DualPanelActivity mActivity;

    /** Caches a small picture as the URL's, as a download would. */
    static void cachePicture(String url) {
        // A 4×4 ARGB bitmap written as PNG at quality 100 is stored under the URL, so screens get
        // a small known picture with no download.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        FileCache.getInstance().addUrlToCache(url, new ByteArrayInputStream(png.toByteArray()));
    }

    private static String text(Intro_F page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** The page in front once its title is the given one. */
    private Intro_F page(final String title) throws Exception {
        // A one-element array carries the found page out of the anonymous condition, whose
        // captured locals must be effectively final.
        final Intro_F[] page = new Intro_F[1];
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() throws Exception {
                IntroPager_F pager = (IntroPager_F) AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
                // Pending child transactions run first so a page the pager just added can be
                // found.
                pager.getChildFragmentManager().executePendingTransactions();
                page[0] = (Intro_F) pager.getChildFragmentManager().findFragmentById(R.id.intro_page);
                return page[0] != null && text(page[0], R.id.title).equals(title);
            }
        });
        return page[0];
    }

    private static int skip(Intro_F page) {
        // The negative action serves as the page's skip control.
        return page.getView().findViewById(R.id.action_negative).getVisibility();
    }

    private static void act(Intro_F page) {
        page.getView().findViewById(R.id.action_positive).performClick();
    }

    @Test
    public void eachPageDoesItsActionAndMovesOn() throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        String picture = "https://pictures.invalid/welcome.png";
        Database.getDB().getSQLiteDatabase().execSQL("UPDATE intro SET picture_url = ? WHERE serial = 1",
                new Object[]{picture});
        cachePicture(picture);
        // The placeholder in row 3's name is expected to become the signed-in user's full name.
        Database.getDB().getSQLiteDatabase().execSQL("UPDATE intro SET name = ? WHERE serial = 3",
                new Object[]{"Meet the attendees, {:user_full_name:}"});
        ReplaceInfoUtil.post(new Nav("/intro"));

        // signed out, the first page greets without a name
        Intro_F page = page("Welcome");
        assertEquals("Your guide to the Annual Meeting.", text(page, R.id.desc));
        assertEquals("Next", text(page, R.id.action_positive));
        // INVISIBLE hides the first page's skip control while keeping its space in the layout.
        assertEquals(View.INVISIBLE, skip(page));
        final ImageView image = (ImageView) page.getView().findViewById(R.id.image);
        // The picture comes from the cache after the page shows, so the test waits for a drawable.
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return image.getDrawable() != null;
            }
        });

        act(page);
        page = page("Log in");
        assertEquals(View.VISIBLE, skip(page));
        assertEquals("Later", text(page, R.id.action_negative));
        // its action logs in and moves on; a page after it greets by name
        act(page);
        // Login.type signs in after the action; the next page's title then carries the user's full
        // name.
        Login.type(mActivity, "ravi", "posters");

        page = page("Meet the attendees, Ravi Menon");
        // Setting the opt-out flag first lets its change to false show the page's action cleared
        // it.
        Sync.setHasAttendeeListOptOut(true);
        act(page);
        page = page("Nearby sessions");
        assertFalse(Sync.hasAttendeeListOptOut());

        act(page);
        // Location is granted after the action; the beacon service then reports the user enabled
        // it.
        SettingsTest.grantLocation(mActivity);
        page = page("Your badge");
        assertTrue(Product.getInstance().getBeaconService().isUserEnabled());

        // mandatory: no skip; its action links the badge, and the intro closes after the last page
        assertEquals(View.INVISIBLE, skip(page));
        act(page);
        assertTrue(AppRunner.fragmentIn(mActivity, R.id.dual_panel_master) instanceof BadgeScanner_Fragment);
        // Login.showCamera supplies a scanned badge code; the intro is done once the home screen
        // fills the master pane.
        Login.showCamera("B-502");
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() throws Exception {
                return AppRunner.fragmentIn(mActivity, R.id.dual_panel_master) instanceof DualPanelActivity.Home_F;
            }
        });
    }
}
