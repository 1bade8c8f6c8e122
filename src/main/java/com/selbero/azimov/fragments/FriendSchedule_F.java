/*
 * Lists the sessions a friend shares, looked up in ShareMyScheduleStore by the Nav's serial. They
 * load by date through one cursor loader into a FavoritesEventsAdapter. The title is the friend's
 * name from the same store, and the empty text shows when the list has no rows.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.FavoritesEventsAdapter;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * A friend's screen (Nav "/friend", its serial the friend's network id): the sessions the friend
 * shares, by date; a row opens the session.
 */
public class FriendSchedule_F extends AzimovList_F {

    private FavoritesEventsAdapter mAdapter;

    @Override
    protected void initDataset() {
        // Row clicks read the session serial from the view's tag and post its Event to open it.
        mAdapter = new FavoritesEventsAdapter(getActivity(), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplaceInfoUtil.post(new Event((Long) v.getTag()));
            }
        }, null);
        setListAdapter(mAdapter);
        setEmptyText(getString(R.string.share_my_sched_friend_no_sessions));
        // Loading starts only after mAdapter exists, since onLoadFinished swaps the cursor into
        // it.
        getLoaderManager().initLoader(LOADER_ADAPTER, null, this);
    }

    @Override
    public CharSequence getTitle() {
        // Looked up from the store on each call, keyed by the same Nav serial that selects the
        // sessions.
        return ShareMyScheduleStore.getInstance().getFriendName(getNav().getSerial());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The shared serials are read from the store whenever a loader is created, so a restart
        // picks up what the store then holds.
        return Event.getEventsFromSerialsOrderByDateCursorLoader(getActivity(),
                ShareMyScheduleStore.getInstance().getFriendSessions(getNav().getSerial()));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        super.onLoadFinished(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
