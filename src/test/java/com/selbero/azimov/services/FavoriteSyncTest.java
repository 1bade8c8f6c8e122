/*
 * Checks that favourite sync merges local changes with the server's by time. sync() runs one
 * FavoriteSyncApi pass, waits for the OnFavoriteSyncFinished bus event and asserts that the
 * event's success matches the returned value. Locally, 3 is added, 1 is added then removed while
 * the server's add of it is later, and 2 is added then removed while the server's add is older.
 * Signed out, the sync fails; signed in, 1 and 3 end as favourites and 2 does not. After
 * everything is cleared locally, the next sync brings back the same set.
 */
package com.selbero.azimov.services;

import android.content.Context;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoriteSyncTest {

    private Boolean mPosted;

    @Subscribe
    public void onSynced(FavoriteSyncApi.OnFavoriteSyncFinished event) {
        mPosted = event.isSuccess();
    }

    private boolean sync() throws Exception {
        // Reset first, so an event from the previous sync can't end this wait.
        mPosted = null;
        boolean success = SyncRun.sync(new FavoriteSyncApi());
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                return mPosted != null;
            }
        });
        assertEquals(success, mPosted);
        return success;
    }

    private static int unsynced() {
        return SyncRun.count(EventFavorites.getUnSynchronised());
    }

    @Test
    public void localChangesMergeWithTheServersByTime() throws Exception {
        Context context = AppRunner.context();
        AppRunner.start(null);
        BusProvider.register(this);
        EventFavorites.addEvent(context, 3, 0, 1, null);
        EventFavorites.addEvent(context, 1, 0, 1, null);
        EventFavorites.deactivateEvent(context, new Event(1)); // the server's add of 1 is later
        EventFavorites.addEvent(context, 2, 0, 1, null);
        EventFavorites.deactivateEvent(context, new Event(2)); // the server's add of 2 is older

        // not signed in: refused, nothing marked
        assertFalse(sync());
        // The three changed events leave three unsynchronised entries, showing that a refused sync
        // marks nothing.
        assertEquals(3, unsynced());

        Sync.setTokens("token-A-501", null);
        assertTrue(sync());
        assertEquals(0, unsynced());
        assertTrue(EventFavorites.isFavorite(1));
        assertFalse(EventFavorites.isFavorite(2));
        assertTrue(EventFavorites.isFavorite(3));

        // the server keeps what it merged
        EventFavorites.removeAllEvents();
        assertTrue(sync());
        assertTrue(EventFavorites.isFavorite(1));
        assertFalse(EventFavorites.isFavorite(2));
        assertTrue(EventFavorites.isFavorite(3));
    }
}
