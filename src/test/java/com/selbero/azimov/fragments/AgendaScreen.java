/*
 * Opens my agenda by posting a "/favorites" Nav, takes the MyAgenda_F from the master panel and
 * waits for its first list adapter. loaded(old) lets a test wait until a change replaces the
 * adapter. row() builds the view for one position from the current adapter.
 */
package com.selbero.azimov.fragments;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * My agenda as the host shows it, and its rows.
 */
final class AgendaScreen {

    final MyAgenda_F mAgenda;

    AgendaScreen(FragmentActivity activity) throws Exception {
        ReplaceInfoUtil.post(new Nav("/favorites"));
        mAgenda = (MyAgenda_F) AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        loaded(null);
    }

    /** Waits for a list other than the given one. */
    ListAdapter loaded(final ListAdapter old) throws Exception {
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                // The comparison is by identity, so the wait ends only when a new adapter instance
                // is in place, not just a non-null one.
                return mAgenda.getListAdapter() != null && mAgenda.getListAdapter() != old;
            }
        });
        return mAgenda.getListAdapter();
    }

    View row(int position) {
        // A null convertView and a new FrameLayout parent make the adapter inflate a fresh row
        // outside any list.
        return mAgenda.getListAdapter().getView(position, null, new FrameLayout(mAgenda.getActivity()));
    }
}
