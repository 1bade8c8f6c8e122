package com.selbero.azimov.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateTest {

    private static void sql(String statement) {
        Database.getDB().execSQL(statement);
        Settings.reinitSettingsKVcache();
    }

    private static String eventName() {
        Settings.reinitSettingsKVcache();
        return Settings.getString("INFO_event_name", "");
    }

    /** The local database back at version 1, updated by version only. */
    private static RecordingListener check(Context context) throws Exception {
        sql("UPDATE info SET db_version = 1 WHERE serial = 1");
        sql("INSERT OR REPLACE INTO settings (key, value) VALUES ('CONFIG_database_incremental_update', 'false')");
        final RecordingListener l = new RecordingListener();
        // Clears the stored time of the last check before asking the server again.
        Database.clearDBTimeCheck();
        Database.checkForUpdate(context, l);
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                // Either a prompt or a finished download ends the wait; which one happens depends
                // on the network type set before the call.
                return l.mPrompted || l.mReady;
            }
        });
        return l;
    }

    private static void waitForVersion(final Context context, final int version) throws Exception {
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                return Database.getDatabaseVersion(context) == version;
            }
        });
    }

    @Test
    public void updatesByChangeListOrByVersion() throws Exception {
        final Context context = AppRunner.context();
        ActivityController<Activity> app = AppRunner.start(null);
        assertEquals(1, Database.getDatabaseVersion(context));

        // back in the app, the server's change list from version 1 is applied
        app.pause().resume();
        // The update runs after the resume returns, so the version is polled until it reaches 2.
        waitForVersion(context, 2);
        assertEquals("Annual Meeting 2030", eventName());

        // a script failing part way changes nothing; a full download is offered instead (mobile network)
        RecordingListener l = new RecordingListener();
        // The first statement is valid and the later ones are not. The event name staying at its
        // old value shows that the valid statement was not kept either.
        Database.updateDbIncremental(context,
                "UPDATE settings SET value = 'x' WHERE key = 'INFO_event_name'\n;;;;;\nNOT SQL", l);
        assertEquals("Incremental update skipped", l.mError);
        assertTrue(l.mPrompted);
        assertEquals("Annual Meeting 2030", eventName());

        // by version: 2 on the server; the prompt's Skip holds for the interval, Download downloads
        l = check(context);
        assertTrue(l.mPrompted);
        Database.promptDatabaseDownload(app.get(), l);
        // The negative button is the Skip. Idling the main looper lets its click handler run
        // before the next prompt call.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the shadow's record makes the null check below prove that no new dialog
        // appeared, rather than finding the old one.
        ShadowAlertDialog.reset();
        Database.promptDatabaseDownload(app.get(), l);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A prompt interval of 0 plus a short sleep lets the skip lapse, so the next prompt shows
        // a dialog again.
        sql("INSERT OR REPLACE INTO settings (key, value) VALUES ('CONFIG_db_download_prompt_interval', '0')");
        Thread.sleep(5);
        Database.promptDatabaseDownload(app.get(), l);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final RecordingListener downloading = l;
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                return downloading.mReady;
            }
        });
        // The available database now in use is the downloaded one, so its version reads 2.
        assertTrue(Database.openAvailableDatabase(context));
        assertEquals(2, Database.getDatabaseVersion(context));

        // on Wi-Fi it downloads without asking
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network replaces the mobile one for the next check.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        l = check(context);
        assertFalse(l.mPrompted);
        assertTrue(Database.getNewDbPathFile(context).exists());

        // the new database can't take its place (a folder is in the way): the one in place stays in use
        String path = Database.getDatabasePath(context);
        // The live path ends in an underscore and a number. For a path ending in _3, version is 3,
        // and mkdirs creates a folder named _4 holding "taken", so that name is occupied.
        int version = Integer.parseInt(path.substring(path.lastIndexOf('_') + 1));
        assertTrue(new File(path.substring(0, path.lastIndexOf('_') + 1) + (version + 1), "taken").mkdirs());
        // Opening still succeeds and keeps the same path, while the downloaded file stays in
        // place.
        assertTrue(Database.openAvailableDatabase(context));
        assertEquals(path, Database.getDatabasePath(context));
        assertTrue(Database.getNewDbPathFile(context).exists());
    }
}
