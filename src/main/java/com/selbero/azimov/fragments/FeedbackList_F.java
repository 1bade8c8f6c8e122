/*
 * Shows two lists in one ListView through a MergeAdapter: a pending header and its adapter, then a
 * completed header and its adapter. Each part has its own cursor loader, and the loader's id (0 or
 * 1) is also its index into mAdapters. The id also picks the flag passed to FeedbackAnswers. A
 * required-feedback change on the bus restarts both loaders, and tapping a row posts the session's
 * Event from the serial in the row view's tag.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.FavoritesEventsAdapter;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userData.FeedbackAnswers;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;
import com.squareup.otto.Subscribe;

/**
 * The screen that lists the feedback forms to fill in (Product.getFeedbackList(), Nav
 * "/feedback_list"): the started sessions whose required feedback is pending, then those answered;
 * a row opens the session.
 */
public class FeedbackList_F extends AzimovList_F {

    /**
     * Index i holds the adapter fed by loader id i: 0 for pending, 1 for completed, matching the
     * titles array below.
     */
    private final FavoritesEventsAdapter[] mAdapters = new FavoritesEventsAdapter[2];

    public FeedbackList_F() {
    }

    @Override
    protected void initDataset() {
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplaceInfoUtil.post(new Event((Long) v.getTag()));
            }
        };
        MergeAdapter merge = new MergeAdapter();
        int[] titles = {R.string.feedback_pending, R.string.feedback_completed};
        for (int i = 0; i < 2; i++) {
            mAdapters[i] = new FavoritesEventsAdapter(getActivity(), null, open, null);
            merge.addView(ViewUtil.MakeSectionHeaderItem.with(getActivity(), titles[i]).getView());
            merge.addAdapter(mAdapters[i]);
            // Loader ids 0 and 1 double as the adapter indexes used in onLoadFinished and
            // onLoaderReset.
            getLoaderManager().initLoader(i, null, this);
        }
        setListAdapter(merge);
    }

    @Override
    protected boolean registerBusProviderOnResumeOnPause() {
        return true;
    }

    @Subscribe
    public void onRequiredFeedbackChanged(FeedbackAnswers.OnRequiredFeedbackChanged changed) {
        for (int i = 0; i < 2; i++) {
            // Both parts reload because a change can move a session from one list to the other.
            getLoaderManager().restartLoader(i, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Id 1 asks for the serials with the flag true, shown under the completed header; id 0
        // asks with false, under pending.
        return Event.getEventsFromSerialsOrderByDateCursorLoader(getActivity(),
                FeedbackAnswers.getEventSerialsWithRequiredFeedback(id == 1));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapters[loader.getId()].swapCursor(cursor);
        super.onLoadFinished(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor on reset keeps the adapter from reading a cursor the loader is
        // releasing.
        mAdapters[loader.getId()].swapCursor(null);
    }
}
