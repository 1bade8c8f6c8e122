/*
 * Checks what a later start does with data already on disk. restart runs
 * Model.step1_initDatabaseAndCache and waits until databaseAvailableLocally reports. With the
 * recorded version code left alone, a marker file in the databases folder and a cached file both
 * survive. Once an older code is stored, the same start removes both, the database file exists
 * again, and the stored code becomes 25.
 */
package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.util.FileCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NextStartTest {

    /**
     * Boxed so that null, meaning not reported yet, differs from a report of false.
     */
    private Boolean mAvailable;

    private void restart(Context context) throws Exception {
        // Reset first, so the answer from the previous restart can't end this wait.
        mAvailable = null;
        Model.step1_initDatabaseAndCache(context, new Database.OnModelInitializeListener() {
            public void onNewDatabaseReady() { }
            public void setDatabaseDownloadProgress(int percentage) { }
            public void onDatabaseDownloadError(String message) { }
            public void promptDownloadDatabase() { }
            public void databaseAvailableLocally(boolean canShowContents) {
                mAvailable = canShowContents;
            }
        });
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                return mAvailable != null;
            }
        });
    }

    @Test
    public void reusesTheDatabaseUntilANewAppVersion() throws Exception {
        Context context = AppRunner.context();
        AppRunner.start(null);
        File folder = new File(Database.getDatabaseFolder(context));
        File kept = new File(folder, "kept");
        assertTrue(kept.createNewFile());
        File cached = FileCache.getInstance().addDatFileToCache("cached.dat",
                new ByteArrayInputStream(new byte[]{1}));
        assertTrue(cached.exists());

        restart(context);
        assertTrue(mAvailable);
        assertTrue(kept.exists());
        assertTrue(cached.exists());
        assertTrue(Database.getDatabasePathFile(context).exists());

        // an older version code was recorded: databases and caches are wiped, the bundled copy comes back
        PrefsGlobal.getInstance().put(Database.PREFS_LAST_VERSION_CODE, 24);
        restart(context);
        assertTrue(mAvailable);
        assertFalse(kept.exists());
        assertFalse(cached.exists());
        assertTrue(Database.getDatabasePathFile(context).exists());
        assertEquals(25, PrefsGlobal.getInstance().get(Database.PREFS_LAST_VERSION_CODE, -1));
    }
}
