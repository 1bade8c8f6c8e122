/*
 * Wraps the caller's list of match groups and leaves building each row's view to the row factory,
 * which receives the click and long-click listeners. The count follows the list's current size.
 */
package com.selbero.azimov.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.factories.MatchRowFactory;
import com.selbero.azimov.pojo.MatchGroup;

import java.util.List;

/**
 * The matches list: one row of match views per MatchGroup of the given list, which the caller
 * keeps up to date.
 */
public class MatchesAdapter extends BaseAdapter {

    /**
     * Shared with the caller, not copied; after the caller changes it, notifyDataSetChanged is
     * needed for the list to redraw.
     */
    private final List<MatchGroup> mGroups;
    private final View.OnLongClickListener mOnLongClickListener;
    private final View.OnClickListener mOnClickListener;
    private final MatchRowFactory mRowFactory;

    public MatchesAdapter(List<MatchGroup> groups, View.OnLongClickListener onLongClickListener,
                          View.OnClickListener onClickListener, MatchRowFactory rowFactory) {
        mGroups = groups;
        mOnLongClickListener = onLongClickListener;
        mOnClickListener = onClickListener;
        mRowFactory = rowFactory;
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public MatchGroup getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when groups are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so the factory builds a fresh row on every call.
        return mRowFactory.createRow(getItem(position), parent, mOnLongClickListener, mOnClickListener);
    }
}
