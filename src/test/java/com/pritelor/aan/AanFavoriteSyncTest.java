/*
 * Runs AanFavoriteSyncApi through SyncRun on the started app after a saved login: local favorite
 * changes are pushed, then the itinerary is taken in, with the required event and a meeting. A
 * second run, whose itinerary URL points to an unknown path, returns false.
 */
package com.pritelor.aan;

import android.content.Context;

import com.pritelor.core.model.Product;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.services.SyncRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AanFavoriteSyncTest {

    /**
     * Counts the favorite changes still waiting to be pushed.
     */
    private static int unsynced() {
        return SyncRun.count(EventFavorites.getUnSynchronisedExt());
    }

    @Test
    public void pushesTheChangesThenTakesTheItinerary() throws Exception {
        Context context = AppRunner.context();
        AppRunner.start(null);
        // The saved token and attendee serial let the sync calls run as that attendee.
        Sync.saveLoginReply(context, new JSONObject(
                "{\"token\":\"token-A-501\",\"attendee\":{\"serial\":1,\"original_serial\":\"A-501\"}}"));
        // Events 3 and 4 are added, and 4 is then turned off, so the push carries both an add and
        // a removal.
        EventFavorites.addEvent(context, 3, 0, 1, null);
        EventFavorites.addEvent(context, 4, 0, 1, null);
        EventFavorites.deactivateEvent(context, new Event(4)); // the server has S-1004 signed up
        FavoriteSyncApi api = Product.getInstance().getFavoriteSyncApi();
        // The product's wiring must hand out the Aan implementation.
        assertTrue(api instanceof AanFavoriteSyncApi);

        // True only when both the push and the itinerary succeed.
        assertTrue(SyncRun.sync(api));
        assertTrue(EventFavorites.isFavorite(1)); // required
        assertTrue(EventFavorites.isFavorite(3));
        assertFalse(EventFavorites.isFavorite(4));
        assertEquals(0, unsynced());
        // The itinerary's meeting is stored exactly once under its server id and name.
        assertEquals(1, SyncRun.count(Meeting.getDb().rawQuery(
                "SELECT _id FROM meeting WHERE original_id = ? AND name = ?", new String[]{"M-1", "Board lunch"})));

        // the itinerary fails: the pushed change still counts as synced
        System.setProperty("settings.AUTH_external_favorite", StandInServer.start().url("/none/%s"));
        // A new change, so the failing run still has something to push.
        EventFavorites.addEvent(context, 5, 0, 1, null);
        assertFalse(SyncRun.sync(api));
        assertEquals(0, unsynced());
    }
}
