package com.selbero.azimov.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatabaseDownloadTest {

    private static RecordingListener download(Context context) throws Exception {
        final RecordingListener l = new RecordingListener();
        Database.downloadDb(context, true, l);
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                // Either outcome ends the wait; waiting on ready alone would never hold for the
                // two error cases below.
                return l.mReady || l.mError != null;
            }
        });
        return l;
    }

    @Test
    public void withoutABundledDatabaseTheServersIsDownloaded() throws Exception {
        Context context = AppRunner.context();
        // the databases folder exists, so the bundled copy is not put into it
        assertTrue(new File(Database.getDatabaseFolder(context)).mkdirs());
        // Gives the internal and external storage roots 100000 blocks, all free and available, so
        // any free-space check made during the download finds room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);

        AppRunner.start(null);
        assertEquals(2, Database.getDatabaseVersion(context));
        assertEquals("Annual Meeting 2030", Settings.getString("INFO_event_name", ""));

        RecordingListener l = download(context);
        assertTrue(l.mReady);
        assertEquals(100, l.mProgress);
        assertTrue(Database.getNewDbPathFile(context).exists());

        // a server error
        String url = System.getProperty("settings.AUTH_content_server_url");
        // The old URL is kept and put back afterward, so steps after this one see the original
        // server setting.
        System.setProperty("settings.AUTH_content_server_url", StandInServer.start().url("/none"));
        assertEquals(context.getString(R.string.schedule_update_database_error), download(context).mError);
        System.setProperty("settings.AUTH_content_server_url", url);

        // no network
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(context.getString(R.string.internet_connection_required_schedule), download(context).mError);
    }
}
