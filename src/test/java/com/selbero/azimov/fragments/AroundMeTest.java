/*
 * Checks the around-me screen. Settings are set through the SettingsTest helpers, and a
 * "/around_me" Nav opens AroundMe_Fragment on its empty state. The beacon switch is tried before
 * and after location permission is granted, and BeaconService's service starts and stops are read
 * from the application shadow. BeaconService.isFeatureEnabled is checked against each setting and
 * against the Bluetooth LE system feature. Finally a Gimbal arrival puts a venue in range, and its
 * row is tapped to open the details page.
 */
package com.selbero.azimov.fragments;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;

import com.gimbal.android.PlaceManager;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.beacons.BeaconService;
import com.selbero.azimov.beacons.gimbal.GimbalBeaconsService;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.selbero.azimov.fragments.SettingsTest.clear;
import static com.selbero.azimov.fragments.SettingsTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AroundMeTest {

    /**
     * Reduces a started or stopped component to its class name and passes null through unchanged.
     */
    private static String service(ComponentName started) {
        return started == null ? null : started.getClassName();
    }

    @Test
    public void theSwitchTurnsBeaconsOnAndTheVenuesInRangeShow() throws Exception {
        set("CONFIG_beacon_all_enable", "true");
        set("CONFIG_around_me_venue_default_tab", "7");
        DualPanelActivity activity = (DualPanelActivity) AppRunner.start(null).get();
        ReplaceInfoUtil.post(new Nav("/around_me"));
        AroundMe_Fragment screen = (AroundMe_Fragment) AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        AppRunner.waitShows(screen.getView(), activity.getString(R.string.around_me_venue_empty_title));

        // empty, the switch shows; on, it asks for the location first, then turns Bluetooth and
        // the service on
        CompoundButton toggle = (CompoundButton) screen.getView().findViewById(R.id.beacon_switch);
        assertTrue(toggle.isShown() && !toggle.isChecked());
        // The first tap, made before location is granted, leaves both the switch and Bluetooth
        // off.
        toggle.performClick();
        assertFalse(toggle.isChecked() || Util.isBluetoothEnabled());
        SettingsTest.grantLocation(activity);
        // Granting location completes the pending switch-on: the switch is checked, Bluetooth is
        // on, the user flag is set, and BeaconService is started.
        assertTrue(toggle.isChecked() && Util.isBluetoothEnabled() && BeaconService.isUserEnabled());
        assertEquals(BeaconService.class.getName(), service(shadowOf(activity.getApplication()).getNextStartedService().getComponent()));
        toggle.performClick();
        // Tapping again clears the user flag and stops the same service.
        assertFalse(BeaconService.isUserEnabled());
        assertEquals(BeaconService.class.getName(), service(shadowOf(activity.getApplication()).getNextStoppedService().getComponent()));

        // the feature: the event's setting, Bluetooth LE, the OS release and the device models
        assertTrue(BeaconService.isFeatureEnabled());
        set("CONFIG_beacon_android_denied_os_versions", "6.0," + Build.VERSION.RELEASE);
        // The denied list holds this device's own release, so the feature is off even though the
        // other conditions hold.
        assertFalse(BeaconService.isFeatureEnabled());
        clear("CONFIG_beacon_android_denied_os_versions");
        set("CONFIG_beacon_android_devices", "Nexus");
        // Once a device list is set, a model outside it is refused; "Nexus" alone does not match
        // the test device.
        assertFalse(BeaconService.isFeatureEnabled());
        set("CONFIG_beacon_android_devices", "Nexus," + Build.MODEL.substring(0, 2));
        // An entry made of the model's first two characters is enough to match.
        assertTrue(BeaconService.isFeatureEnabled());
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // Without the Bluetooth LE system feature the check fails. The feature is restored before
        // the next condition is tried.
        assertFalse(BeaconService.isFeatureEnabled());
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        set("CONFIG_beacon_all_enable", "false");
        // The event-wide enable setting turns the feature off by itself.
        assertFalse(BeaconService.isFeatureEnabled());

        // a beacon in range: its venue shows, without the switch, and opens at the configured tab
        Robolectric.buildService(BeaconService.class).create();
        Robolectric.buildService(GimbalBeaconsService.class).create();
        PlaceManager.getInstance().arrive("GMB-R204", System.currentTimeMillis());
        AppRunner.waitShows(screen.getView(), "Room 204");
        // Once a venue is listed, the switch is hidden.
        assertEquals(View.GONE, toggle.getVisibility());
        Rows.row(screen.getListView(), "Room 204").performClick();
        Nav opened = ((DetailsView_Fragment) AppRunner.fragmentIn(activity, R.id.dual_panel_master)).getNav();
        // The tapped venue has serial 2, and tab 7 comes from CONFIG_around_me_venue_default_tab
        // set at the start.
        assertEquals("2", opened.getSerial());
        assertEquals("7", opened.getTab());
    }
}
