package com.selbero.azimov.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;

import com.selbero.azimov.adapter.RowAdapter;

/**
 * The event list of one schedule day: its empty view may show once the day's rows have arrived.
 */
public class ScheduleListView extends AzimovAdListView {

    private RowAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showEmptyView(true);
        }
    };

    public ScheduleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(RowAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        super.setAdapter(adapter);
    }

    /** Shows the row at the position (headers not counted) at the top. */
    public void scrollToItem(int position) {
        setSelection(position + getHeaderViewsCount());
    }
}
