package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.support.v4.content.Loader;
import android.view.View;

import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * A list of events for the master pane: a row opens its event (beside the list on a dual-pane
 * screen). The subclass puts mAdapter into the merge adapter and starts the loader; the loaded
 * rows go into mAdapter, and its sections, if any, turn the fast scroll index on.
 */
public abstract class DualPaneEventList_F extends ListWithAdBanners_F {

    protected EventAdapter mAdapter;

    /** Gets the event serial from the clicked view's tag. */
    protected View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openEventDetails(v, (Long) v.getTag());
        }
    };

    @Override
    protected boolean registerBusProviderOnResumeOnPause() {
        return true;
    }

    @Override
    public FragmentPlacement getFragmentPlacement() {
        return FragmentPlacement.MASTER;
    }

    protected void openEventDetails(View view, long eventSerial) {
        ReplaceInfoUtil.post(new Event(eventSerial));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        getListView().setFastScrollEnabled(mAdapter.getSections().length > 0);
        setListShown(true);
        super.onLoadFinished(cursorLoader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        mAdapter.swapCursor(null);
    }
}
