package com.selbero.azimov.beacons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;

import com.gimbal.android.PlaceManager;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.beacons.gimbal.GimbalBeaconsService;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.pojo.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeaconVisitsTest {

    private static final PlaceManager GIMBAL = PlaceManager.getInstance();

    /** The message of the alert shown since the last call, or null; it is dismissed. */
    private static String alert() throws Exception {
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return true;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        if (dialog == null) {
            return null;
        }
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    /** The alert that comes after an answer of the poll server. */
    private static String serverAlert() throws Exception {
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return alert();
    }

    private static String footfalls() {
        Cursor c = UserDataBase.getDb().rawQuery("SELECT x, y, level, rssi, beacon_id FROM footfall_tracking", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getDouble(0)).append(",").append(c.getDouble(1)).append(" L").append(c.getInt(2))
                    .append(" ").append(c.getInt(3)).append(" ").append(c.getString(4)).append(";");
        }
        c.close();
        return rows.toString();
    }

    private static String opens(PendingIntent intent) {
        return new Nav(shadowOf(intent).getSavedIntent().getData()).getPath();
    }

    @Test
    public void visitsFireTheirActionsOnceAsAlertsOrNotifications() throws Exception {
        System.setProperty("settings.CONFIG_beacon_time_period_allowed_triggers", "3600");
        System.setProperty("settings.CONFIG_beacon_max_number_allowed_triggers", "5");
        System.setProperty("settings.CONFIG_beacon_indoor_footfall_time_interval", "3600");
        ActivityController<Activity> app = AppRunner.start(null);
        Robolectric.buildService(BeaconService.class).create();
        Robolectric.buildService(GimbalBeaconsService.class).create();
        long t = System.currentTimeMillis();

        // an arrival: the venue is in range and its action's alert shows in the app
        GIMBAL.arrive("GMB-HALLA", t);
        assertEquals(new HashSet<>(Arrays.asList(1L)), BeaconService.getInRangeVenues());
        assertEquals("Welcome to Hall A!", alert());

        // dwells record the footfall (the first; then only a stronger signal within the interval);
        // the session's action waits for its dwell time, then counts its live users
        GIMBAL.sight("GMB-HALLA", -70, t + 10000);
        assertNull(alert());
        GIMBAL.sight("GMB-HALLA", -80, t + 61000);
        GIMBAL.sight("GMB-HALLA", -60, t + 62000);
        assertEquals("41.8847,-87.6167 L1 -70 GMB-HALLA;41.8847,-87.6167 L1 -60 GMB-HALLA;", footfalls());
        assertEquals("3 people follow Opening Plenary live.", serverAlert());

        // a second room in range: one message for both, counting the other rooms
        GIMBAL.arrive("GMB-R204", t);
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), BeaconService.getInRangeVenues());
        assertEquals("Room 204 and 1 more rooms are around you.", alert());
        GIMBAL.arrive("GMB-EXPO", t);
        assertNull(alert()); // its arrival action is out of schedule

        // in the background the alert becomes a notification whose buttons open their links
        app.pause();
        GIMBAL.depart("GMB-EXPO", t + 5000);
        NotificationManager notifications = (NotificationManager) AppRunner.context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Thanks for visiting Exhibit Hall.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Sessions", n.actions[0].title);
        assertEquals("/events", opens(n.actions[0].actionIntent));
        assertEquals("Schedule", n.actions[1].title);
        assertEquals("/schedule", opens(n.actions[1].actionIntent));
        assertEquals("/details", opens(n.contentIntent));
        app.resume();

        // a departure takes the room out of range; each action fires once, and no more than five
        // triggers an hour (five so far)
        GIMBAL.depart("GMB-R204", t + 5000);
        assertEquals(new HashSet<>(Arrays.asList(1L)), BeaconService.getInRangeVenues());
        BusProvider.post(new BeaconService.OnDebugClearTriggeredActionIds());
        GIMBAL.arrive("GMB-R204", t + 6000);
        assertNull(alert());
        BusProvider.post(new BeaconService.OnDebugClearTriggerTimes());
        GIMBAL.depart("GMB-R204", t + 7000);
        GIMBAL.arrive("GMB-R204", t + 8000);
        assertEquals("Room 204 and 1 more rooms are around you.", alert());

        // a session the poll server doesn't know: the fallback message
        GIMBAL.sight("GMB-R204", -50, t + 40000);
        assertEquals("Join the others at Hands-on Skills Workshop!", serverAlert());
    }
}
