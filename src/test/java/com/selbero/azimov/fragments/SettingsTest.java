/*
 * Tests the settings screen. It checks which rows appear for a logged-out user and for a logged-in
 * one with given permissions and `settings.*` properties, then what each switch does. `open()`
 * navigates to `/settings` and keeps the row container in `mRows`, so `labels()` and `click()`
 * read whichever screen was opened last. They find rows by their text, which makes them
 * independent of row positions. For the attendee-list opt-out, the `Product` singleton is swapped
 * by reflection for one whose external opt-in service records its call, and the original is put
 * back right after the click.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritelor.aan.ProductCustom;
import com.pritelor.core.model.Product;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.MessagesTest;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.IExternalOptInApi;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Analytics;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set at the start of the test and used by `open()` and `grantLocation`.
     */
    private DualPanelActivity mActivity;
    /**
     * Replaced on every `open()`.
     */
    private LinearLayout mRows;

    /** Gives a setting a value in this test JVM (Settings reads settings.KEY first). */
    static void set(String key, String value) {
        System.setProperty("settings." + key, value);
    }

    /**
     * Removes each key's `settings.` property so later tests in the same JVM see the defaults
     * again.
     */
    static void clear(String... keys) {
        for (String key : keys) {
            System.clearProperty("settings." + key);
        }
    }

    /** Grants the location permission that the screen asked for last. */
    static void grantLocation(Activity activity) {
        // Only the first permission of the latest request is checked, and it must be fine
        // location.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The grant is recorded on the application first, then the callback the system dialog
        // would send is delivered with the request's own code, so the screen can match it to its
        // request.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private void open() throws Exception {
        // Navigation goes through a posted `Nav`; `fragmentIn` then returns the master panel's
        // fragment as the settings screen.
        ReplaceInfoUtil.post(new Nav("/settings"));
        Settings_Fragment screen = (Settings_Fragment) AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
        // The screen's root is a `ScrollView` whose one child holds a row per setting.
        mRows = (LinearLayout) ((ScrollView) screen.getView()).getChildAt(0);
    }

    /**
     * The row texts, in screen order. Every row is a `TextView`; switches are `CompoundButton`s,
     * which are `TextView`s.
     */
    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < mRows.getChildCount(); i++) {
            labels.add(((TextView) mRows.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    /**
     * Resolves the string ids in order so they can be compared with `labels()`.
     */
    private static List<String> strings(int... ids) {
        List<String> strings = new ArrayList<>();
        for (int id : ids) {
            strings.add(AppRunner.context().getString(id));
        }
        return strings;
    }

    /**
     * A label that is not shown gives index -1, which yields no row, so the click fails instead of
     * hitting another row.
     */
    private TextView click(int label) {
        TextView row = (TextView) mRows.getChildAt(labels().indexOf(AppRunner.context().getString(label)));
        row.performClick();
        return row;
    }

    @Test
    public void switchesShowWithTheirSettingsAndSendTheChoices() throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        open();
        // Logged out with no overrides, only these two rows appear.
        assertEquals(strings(R.string.settings_push_opt_in, R.string.settings_analytics_opt_out_user_tracking), labels());
        // Leaves the screen so the next `open()` builds it anew with the settings below.
        mActivity.onBackPressed();

        // A session token plus the attendee-list and both messaging permissions add the attendee
        // rows and logout.
        Sync.setTokens("token-A-501", null);
        Sync.setPermissions(mActivity, Arrays.asList("attendee.list", "attendee.messaging.instant", "attendee.messaging.email"));
        set("CONFIG_settings_show_push_notif_optin", "false");
        set("CONFIG_settings_show_analytics_optout", "true");
        set("CONFIG_beacon_all_enable", "true");
        open();
        // Push opt-in is hidden, the analytics opt-out is shown and beacons are enabled by the
        // properties, giving seven rows in this order.
        assertEquals(strings(R.string.settings_attendee_list_opt_in, R.string.settings_direct_message_opt_in,
                R.string.settings_email_opt_in, R.string.settings_analytics_opt_out,
                R.string.settings_analytics_opt_out_user_tracking, R.string.settings_beacons, R.string.logout), labels());
        // only the logout button stands apart
        assertEquals(0, ((LinearLayout.LayoutParams) mRows.getChildAt(0).getLayoutParams()).topMargin);
        // Positions 1 and 2 follow the label order asserted above.
        final CompoundButton messages = (CompoundButton) mRows.getChildAt(1);
        final CompoundButton emails = (CompoundButton) mRows.getChildAt(2);
        assertTrue(messages.isChecked() && emails.isChecked());

        // opting out of the attendee list goes through the product's outside service first
        final List<Object> asked = new ArrayList<>();
        // `sInstance` is read and restored at the next step, so only this click sees the
        // substitute product.
        Field product = Product.class.getDeclaredField("sInstance");
        product.setAccessible(true);
        Object original = product.get(null);
        // The substitute service records the opt-in flag and the continuation, and calls nothing
        // else.
        product.set(null, new ProductCustom(mActivity) {
            @Override
            public IExternalOptInApi getExternalOptInApi() {
                return new IExternalOptInApi() {
                    @Override
                    public void sync(boolean optIn, Runnable proceed) {
                        asked.addAll(Arrays.asList(optIn, proceed));
                    }
                };
            }
        });
        // The restore right after the click works only because the screen calls `sync` during the
        // click itself.
        click(R.string.settings_attendee_list_opt_in);
        product.set(null, original);
        // The service was asked to opt out (false), and nothing changes locally until its
        // continuation runs.
        assertEquals(false, asked.get(0));
        assertFalse(AttendeeApi.getInstance().hasAttendeeListOptOut());
        ((Runnable) asked.get(1)).run();
        // After the opt-out, both messaging switches end disabled and unchecked.
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return !messages.isEnabled() && !emails.isEnabled() && !messages.isChecked() && !emails.isChecked();
            }
        });
        assertTrue(AttendeeApi.getInstance().hasAttendeeListOptOut());

        // Opting back in re-enables and rechecks direct messages.
        click(R.string.settings_attendee_list_opt_in);
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return messages.isEnabled() && messages.isChecked();
            }
        });
        // Turning direct messages off must reach the stored messaging state.
        click(R.string.settings_direct_message_opt_in);
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return !AttendeeMessagingApi.hasCurrentAttendeeAllowedDirectMessages();
            }
        });
        // That change leaves the list opt-in alone.
        assertFalse(AttendeeApi.getInstance().hasAttendeeListOptOut() || messages.isChecked());

        // the server refuses an unknown attendee: the switch goes back, with the alert
        Sync.setTokens("token-unknown", null);
        // With the unknown token the email switch flips off at once, then waits for the server's
        // refusal.
        click(R.string.settings_email_opt_in);
        assertFalse(emails.isChecked());
        // The generic error shows in the crouton area, after which the switch and the stored
        // choice are back to allowed.
        AppRunner.waitShows(mActivity.findViewById(R.id.crouton_place), mActivity.getString(R.string.generic_error_msg));
        assertTrue(emails.isChecked() && AttendeeMessagingApi.hasCurrentAttendeeAllowedEmailMessages(mActivity));
        // `click` returns the row as a `TextView`; the list row is a switch.
        final CompoundButton list = (CompoundButton) click(R.string.settings_attendee_list_opt_in);
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return list.isChecked();
            }
        });
        // Under the unknown token too, the list opt-in ends checked and not opted out.
        assertFalse(AttendeeApi.getInstance().hasAttendeeListOptOut());

        // The analytics switches act locally, so they are asserted at once without waiting.
        click(R.string.settings_analytics_opt_out);
        click(R.string.settings_analytics_opt_out_user_tracking);
        assertTrue(Analytics.getInstance().isDisabled() && Analytics.getInstance().isUserIdDisabled());

        // beacons ask for the location first, and turn on when it is granted
        CompoundButton beacons = (CompoundButton) click(R.string.settings_beacons);
        // The first click only asks for location and leaves the switch off.
        assertFalse(beacons.isChecked());
        // Delivering the grant turns the switch on and enables the beacon service for the user.
        grantLocation(mActivity);
        assertTrue(beacons.isChecked() && Product.getInstance().getBeaconService().isUserEnabled());

        // logout asks, logs out and goes back
        click(R.string.logout);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued logout and navigation work before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AttendeeApi.getInstance().isLoggedIn());
        // Logging out returns the master panel to the home.
        assertTrue(AppRunner.fragmentIn(mActivity, R.id.dual_panel_master) instanceof DualPanelActivity.Home_F);
        // Reached only when every assertion above passed.
        clear("CONFIG_settings_show_push_notif_optin", "CONFIG_settings_show_analytics_optout", "CONFIG_beacon_all_enable");
    }
}
