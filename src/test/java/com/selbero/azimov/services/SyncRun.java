package com.selbero.azimov.services;

import android.database.Cursor;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.interfaces.OnFinishListener;

/**
 * Runs a favorite sync and waits for its listener.
 */
public final class SyncRun implements OnFinishListener {

    private volatile Boolean mSuccess;

    private SyncRun() {
    }

    @Override
    public void onFinish(Boolean success) {
        mSuccess = success;
    }

    /** @return what the listener was told */
    public static boolean sync(FavoriteSyncApi api) throws Exception {
        final SyncRun run = new SyncRun();
        api.syncFavorites(run);
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                return run.mSuccess != null;
            }
        });
        return run.mSuccess;
    }

    /** The number of rows of the cursor, which is closed. */
    public static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }
}
