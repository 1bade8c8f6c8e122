/*
 * Checks the very first start. With no database file present, settings return the defaults passed
 * to them. Launching the app then opens the bundled database, and the test waits for the bus event
 * posted when initialisation finishes. The live file's name ends in ".sqlite_0", its version is 1,
 * and the event name, product id and home title come from it. A file of plain text written under
 * the database name is then refused by the start-up check, and the live file no longer exists.
 */
package com.selbero.azimov.model;

import android.app.Activity;
import android.content.Context;

import com.pritelor.aan.ProductCustom;
import com.pritelor.core.model.Product;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DbInitTaskedFinished;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * Counts DbInitTaskedFinished events received from the bus.
     */
    private int mFinished;

    @Subscribe
    public void onFinished(DbInitTaskedFinished event) {
        mFinished++;
    }

    @Test
    public void theLauncherOpensTheBundledDatabase() throws Exception {
        Context context = AppRunner.context();
        assertTrue(Product.getInstance() instanceof ProductCustom);
        // Registered before the launch so that the finish event posted during start-up is not
        // missed.
        BusProvider.register(this);
        assertFalse(Database.getDatabasePathFile(context).exists());
        // no database open yet: settings give the code's defaults
        assertEquals("none", Settings.getString("INFO_event_name", "none"));
        assertEquals(7, Settings.getInt("CONFIG_favorite_degree_max", 7));

        Activity activity = AppRunner.start(null).get();
        assertTrue(activity instanceof DualPanelActivity);
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                // Exactly one finish event is expected; a second one would keep this wait from
                // holding.
                return mFinished == 1;
            }
        });

        File live = Database.getDatabasePathFile(context);
        assertTrue(live.getName().endsWith(".sqlite_0"));
        assertTrue(live.exists());
        assertEquals(1, Database.getDatabaseVersion(context));
        assertEquals("Annual Meeting", Settings.getString("INFO_event_name", ""));
        assertEquals(context.getString(R.string.pid), Model.getPid());
        // the home shows, with the home screen's title
        assertEquals("Annual Meeting", activity.getTitle().toString());

        // a bundled file that is not a valid database is refused and removed
        assertTrue(live.delete());
        FileOutputStream out = new FileOutputStream(new File(Database.getDatabaseFolder(context),
                Database.getDatabaseName(context)));
        // These bytes are plain text and not a database, which the start-up check below must
        // reject.
        out.write("not a database".getBytes("UTF-8"));
        out.close();
        assertFalse(Database.checkDatabaseAvailableAppStart(context));
        assertFalse(live.exists());
    }

}
