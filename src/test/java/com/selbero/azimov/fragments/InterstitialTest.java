/*
 * Tests the interstitial screen in one Robolectric test: which picture it shows, what a tap and
 * the skip control do, and that it leaves at once without a picture. Pictures are chosen by INFO_
 * settings changed through SettingsTest; remote ones are cached beforehand by
 * IntroTest.cachePicture as 4-pixel-wide images, so the shown bitmap's width tells which source
 * was used.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    private DualPanelActivity mActivity;

    /** Opens the interstitial; returns its layout, or null when it left at once. */
    private ViewGroup open() throws Exception {
        // Any other screen in the master pane means the interstitial already left, reported as
        // null.
        ReplaceInfoUtil.post(new Nav("/interstitial"));
        Object screen = AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
        return screen instanceof Interstitial_F ? (ViewGroup) ((Interstitial_F) screen).getView() : null;
    }

    private static Bitmap picture(ViewGroup layout) {
        // The cast assumes the image view holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) layout.findViewById(R.id.interstitial_image)).getDrawable()).getBitmap();
    }

    @Test
    public void showsTheFirstPictureItHasAndSkips() throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(null).get();

        // the bundled drawable of the sample event
        ViewGroup layout = open();
        assertEquals(View.VISIBLE, layout.getVisibility());
        // 320 is the bundled drawable's width, unlike the 4-pixel cached pictures used later.
        assertEquals(320, picture(layout).getWidth());

        // a tap asks, opens the link and sends the game action
        SettingsTest.set("INFO_interstitial_picture_link", "https://sponsor.invalid/");
        layout.findViewById(R.id.interstitial_image).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's work run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("https://sponsor.invalid/", browser.getDataString());

        // skip: back to the home
        layout.getChildAt(1).performClick();
        assertTrue(AppRunner.fragmentIn(mActivity, R.id.dual_panel_master) instanceof DualPanelActivity.Home_F);

        // the tall picture, then the remote one, when cached
        SettingsTest.set("INFO_interstitial_picture_tall", "https://pictures.invalid/tall.png");
        IntroTest.cachePicture("https://pictures.invalid/tall.png");
        assertEquals(4, picture(open()).getWidth());
        // Going back leaves the interstitial so the next open builds a new one that reads the
        // changed settings.
        mActivity.onBackPressed();
        SettingsTest.clear("INFO_interstitial_picture_tall");
        SettingsTest.set("INFO_interstitial_picture_url", "https://pictures.invalid/ad.png");
        // The picture is cached under the URL ImageUtil derives for the screen width, the key the
        // screen looks up.
        IntroTest.cachePicture(ImageUtil.getOptimizedBitmapUrl("https://pictures.invalid/ad.png",
                ImageUtil.getScreenWidth(mActivity)));
        assertEquals(4, picture(open()).getWidth());
        mActivity.onBackPressed();

        // no picture at all: it leaves at once
        SettingsTest.clear("INFO_interstitial_picture_url");
        // With tall and remote settings cleared and the local one empty, no picture source is
        // left.
        SettingsTest.set("INFO_interstitial_picture_local", "");
        assertEquals(null, open());

        // a host that is no skip listener: skip does nothing
        FragmentActivity plain = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Interstitial_F interstitial = new Interstitial_F();
        plain.getSupportFragmentManager().beginTransaction().add(android.R.id.content, interstitial).commitNow();
        ((ViewGroup) interstitial.getView()).getChildAt(1).performClick();
    }
}
