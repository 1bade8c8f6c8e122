/*
 * Drives the tell-a-friend dialog in a Robolectric run. install registers fake apps with the
 * shadow package manager, each accepting a plain-text ACTION_SEND. The test then starts the
 * activity and, for each app, calls choose, which posts the /tell_a_friend navigation, taps that
 * app's row and waits for the intent it starts. The test checks which package each intent targets
 * and which text it carries. The text comes from a settings system property when one is set, else
 * from the tell_a_friend_default string.
 */
package com.selbero.azimov.share;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.Login;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TellAFriendTest {

    /**
     * Must be set by the test before choose runs; choose uses its fragment manager and hands it to
     * the navigation and login helpers.
     */
    private DualPanelActivity mActivity;

    /** Opens the dialog, checks its apps, taps the one of that label; gives what was started. */
    private Intent choose(String label) throws Exception {
        ReplaceInfoUtil.post(new Nav("/tell_a_friend"));
        AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
        // The dialog is looked up by the same tag as the navigation path, and the cast assumes it
        // is a DialogFragment.
        DialogFragment dialog = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("/tell_a_friend");
        ListView list = (ListView) dialog.getDialog().findViewById(R.id.lv_intent_list);
        String rows = ShareMyScheduleTest.rows(list);
        // The labels are asserted in this fixed order on every call, so the index found next is
        // the adapter position; for example "Twitter" gives 3 from Facebook;Mail;Messages;Twitter.
        assertEquals("Facebook;Mail;Messages;Twitter;", rows);
        int position = Arrays.asList(rows.split(";")).indexOf(label);
        // The row's own view is built from the adapter and passed in, with the same number as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        if (label.equals("Facebook")) { // the first share asks for the sign-in of the stand-in provider
            Login.type(mActivity, "dana@example.org", "fb");
        }
        AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
        // After the tap the dialog must be gone from the fragment manager.
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("/tell_a_friend"));
        final Intent[] started = new Intent[1];
        // The started activity can come later, so the condition polls the shadow application;
        // getNextStartedActivity removes the intent it returns, so it is kept in a one-slot array
        // the anonymous class can write to.
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
            }
        });
        return started[0];
    }

    /** Installs an app that takes a shared text. */
    public static void install(String label, String packageName) {
        // Every call registers one more ResolveInfo under the same send intent, so all four
        // installed apps are listed; the label is a plain nonLocalizedLabel, read without a
        // resource.
        ResolveInfo app = new ResolveInfo();
        app.nonLocalizedLabel = label;
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Share";
        shadowOf(AppRunner.context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
    }

    @Test
    public void eachAppGetsItsTextFromTheSettingsOrTheDefault() throws Exception {
        install("Twitter", "com.twitter.android");
        install("Messages", "com.android.mms");
        install("Mail", "org.example.mail");
        install("Facebook", "com.facebook.katana");
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        // The fallback is built from the default format string with the app name and the package
        // name as its two arguments.
        String fallback = mActivity.getString(R.string.tell_a_friend_default, mActivity.getString(R.string.app_name),
                mActivity.getPackageName());

        // Each app has its own settings key; {:INFO_event_name:} in the value is replaced, here by
        // "Annual Meeting".
        System.setProperty("settings.INFO_info_tellafriend_twitter", "Meet me at {:INFO_event_name:}");
        Intent twitter = choose("Twitter");
        assertEquals("com.twitter.android", twitter.getComponent().getPackageName());
        assertEquals("Meet me at Annual Meeting", twitter.getStringExtra(Intent.EXTRA_TEXT));

        // Facebook: a login first, then the share once more
        Intent facebook = choose("Facebook");
        // Facebook's intent is checked by its package field, not by a component as the others are.
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals(fallback, facebook.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(fallback, choose("Messages").getStringExtra(Intent.EXTRA_TEXT));

        // Mail reads two keys, one for the body that goes into EXTRA_TEXT and one for
        // EXTRA_SUBJECT.
        System.setProperty("settings.info_info_tellafriend_body", "Download the {:INFO_event_name:} app");
        System.setProperty("settings.info_info_tellafriend_subject", "Our app");
        Intent mail = choose("Mail");
        assertEquals("org.example.mail", mail.getComponent().getPackageName());
        assertEquals("Download the Annual Meeting app", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Our app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
