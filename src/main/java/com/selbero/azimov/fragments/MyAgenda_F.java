/*
 * Shows the user's favorite sessions and private meetings as one list ordered by start time. A
 * cursor loader over the favorite events is started in initDataset and restarted whenever the bus,
 * registered only while resumed, reports a favorite or meeting status change. Each finished load
 * wraps the cursor in an event adapter, reads the meetings again, and merges both into an
 * AgendaAdapter. The options menu adds an export item whose dialog lists the configured favorite
 * tabs and e-mails those the user checks.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritelor.core.model.Product;
import com.pritelor.core.service.EmailExporter;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.interfaces.FavoriteListItem;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.json.FavConfig;
import com.selbero.azimov.model.json.TabConfig;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.pojo.MeetingStatusChange;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * "My agenda" (/favorites): the user's favorite sessions (Product.getFavoritesEventsAdapter) and
 * private meetings (Product.getMeetingListItem) in time order. A session row opens the session, a
 * meeting row the meeting. The menu's export action e-mails the favorite tabs the user picks.
 */
public class MyAgenda_F extends AzimovList_F {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, so the export item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    protected void initDataset() {
        getLoaderManager().initLoader(LOADER_ADAPTER, null, this);
    }

    @Override
    protected boolean registerBusProviderOnResumeOnPause() {
        return true;
    }

    @Subscribe
    public void onFavoriteChange(FavoriteChange change) {
        // restartLoader rather than initLoader, so the existing loader queries again instead of
        // handing back its cached cursor.
        getLoaderManager().restartLoader(LOADER_ADAPTER, null, this);
    }

    @Subscribe
    public void onMeetingStatusChange(MeetingStatusChange change) {
        // Meetings are not part of the cursor, but onLoadFinished reads them again, so restarting
        // the event loader refreshes both halves of the list.
        getLoaderManager().restartLoader(LOADER_ADAPTER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return EventFavorites.getEventsOrderByDateCursorLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        EventAdapter events = Product.getInstance().getFavoritesEventsAdapter(getActivity(), cursor,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each session row's tag is expected to carry its event serial as a Long.
                        ReplaceInfoUtil.post(new Event((Long) v.getTag()));
                    }
                }, mGAPageUri);
        List<FavoriteListItem> meetings = new ArrayList<>();
        // The meetings are fetched anew on every load, so their current state shows after each
        // restart.
        for (DataObject meeting : EmailExporter.getMeetings(null)) {
            meetings.add(Product.getInstance().getMeetingListItem((Meeting) meeting, getActivity()));
        }
        // A new adapter is built for each load; it wraps the same cursor the event adapter holds.
        setListAdapter(new AgendaAdapter(events, meetings));
        super.onLoadFinished(cursorLoader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Dropping the adapter stops the list from reading a cursor the loader is about to
        // release.
        setListAdapter(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.agenda_export, Menu.NONE, R.string.export_favorites);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.agenda_export) {
            return super.onOptionsItemSelected(item);
        }
        final List<TabConfig.FavTab> tabs = FavConfig.getInstance().getTabs();
        String[] names = new String[tabs.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = tabs.get(i).getTabName();
        }
        // The array starts all false and is shared by the multi-choice listener and the send
        // button, so the send handler sees the final choices.
        final boolean[] checked = new boolean[names.length];
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.export_favorites)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.export_favorites_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selected tabs keep their configured order; if nothing is checked the
                        // export is still called, with an empty list.
                        ArrayList<TabConfig.FavTab> selected = new ArrayList<>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                selected.add(tabs.get(i));
                            }
                        }
                        EmailExporter.exportFavorites(getActivity(), selected);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Returning true marks the export item as handled.
        return true;
    }

    /**
     * The rows of the event adapter (by cursor position) and the meeting rows, by start time;
     * undated rows last.
     */
    private static class AgendaAdapter extends BaseAdapter {

        private final EventAdapter mEvents;
        /**
         * Each row is either an Integer, a cursor position in mEvents, or a FavoriteListItem for a
         * meeting.
         */
        private final List<Object> mRows = new ArrayList<>();

        AgendaAdapter(EventAdapter events, List<FavoriteListItem> meetings) {
            mEvents = events;
            // rows and dates are parallel lists: index i in both describes the same row.
            final List<Object> rows = new ArrayList<>();
            final List<Date> dates = new ArrayList<>();
            Cursor cursor = events.getCursor();
            int timeStart = Event.getProjectionEvents().index("event.time_start");
            // The loop ends at the first position moveToPosition refuses, so a cursor of 3 rows
            // adds positions 0 to 2; a null cursor adds no session rows.
            for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
                rows.add(i);
                dates.add(DateUtil.datetime_from_utc(cursor.getString(timeStart)));
            }
            for (FavoriteListItem meeting : meetings) {
                rows.add(meeting);
                dates.add(meeting.getStartDate());
            }
            // Indices are sorted rather than rows, because each row's date lives in the separate
            // dates list.
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                order.add(i);
            }
            // Collections.sort is stable, so rows with equal dates keep sessions before meetings
            // and sessions in cursor order.
            Collections.sort(order, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    Date da = dates.get(a);
                    Date db = dates.get(b);
                    // A null date sorts after any real date and two nulls tie; for dates [10:00,
                    // null, 09:00] the order becomes [2, 0, 1].
                    if (da == null || db == null) {
                        return da == db ? 0 : (da == null ? 1 : -1);
                    }
                    return da.compareTo(db);
                }
            });
            for (int i : order) {
                mRows.add(rows.get(i));
            }
        }

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep a recycled session view from being handed to a meeting row and
            // the other way round.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a session row, type 1 a meeting row; this must match the split in getView.
            return mRows.get(position) instanceof Integer ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = mRows.get(position);
            if (row instanceof Integer) {
                // The stored cursor position, not the list position, is passed on, since sorting
                // has mixed sessions and meetings.
                return mEvents.getView((Integer) row, convertView, parent);
            }
            return ((FavoriteListItem) row).buildView(convertView);
        }
    }
}
