package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.selbero.azimov.adapter.AttendeeCategoryAdapter;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * The venue list (with banners): the venues of getCursorLoader(), all by default; a row opens
 * its venue.
 */
public class VenueList_Fragment extends ListWithAdBanners_F {

    /** The venues' names (the category adapter's name rows). */
    private AttendeeCategoryAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        addMapActionItem(menu);
    }

    /** Adds the venue map's item; this build has no venue map. */
    protected void addMapActionItem(Menu menu) {
    }

    /** Adds the list's header; the plain venue list has none. */
    protected void initHeader() {
    }

    protected SqlCursorLoader getCursorLoader() {
        return Venue.getVenuesBySerials(getApplicationContext(), null);
    }

    protected void onVenueClick(long venueSerial) {
        ReplaceInfoUtil.post(new Venue(venueSerial));
    }

    @Override
    protected void initDataset() {
        super.initDataset();
        mAdapter = new AttendeeCategoryAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVenueClick((Long) v.getTag());
            }
        });
        mMergeAdapter.addAdapter(mAdapter);
        initHeader();
        launchLoader();
    }

    protected void launchLoader() {
        getLoaderManager().restartLoader(LOADER_ADAPTER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        mAdapter.notifyDataSetChanged();
        setListShown(true);
        super.onLoadFinished(cursorLoader, cursor);
    }
}
