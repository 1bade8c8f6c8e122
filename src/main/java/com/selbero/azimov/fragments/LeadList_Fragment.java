/*
 * Shows the saved leads as a cursor-loaded list, with a bottom bar holding a sync button and, when
 * a setting allows, an export-all button. Creating the fragment starts a lead sync. initDataset
 * builds a merge adapter of lead rows plus a hidden empty row, and onStart restarts loader 0; the
 * finished cursor is swapped into the lead adapter and decides whether the empty row shows. While
 * resumed the fragment listens on the event bus, and each BadgeUpdate reloads the list and
 * rebuilds the bottom bar. Leads are deleted or exported singly through a context menu, or in
 * groups through a multi-choice action mode on API 11 and up.
 */
package com.selbero.azimov.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.EmptyViewAdapter;
import com.selbero.azimov.adapter.LeadAdapter;
import com.selbero.azimov.builders.RelativeDateFormatter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.Lead;
import com.selbero.azimov.otto.BadgeUpdate;
import com.selbero.azimov.services.LeadSyncApi;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.view.BottomBarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A list of Leads that have been saved.
 */
public class LeadList_Fragment extends AzimovList_F
{

    /**
     * Adapter for the list to display the saved Leads.
     */
    private LeadAdapter mLeadAdapter;

    /**
     * Adapter for the empty view.
     */
    private EmptyViewAdapter mEmptyViewAdapter;

    /**
     * Found in onCreateView; resetBottomBar and the add methods put their items on it, so they
     * need onCreateView to have run first.
     */
    private BottomBarView mBottomBar;

    /**
     * When the app broadcasts that the list should be updated, relaunch the
     * cursor loader.
     */
    @Subscribe
    public void onLeadSync(BadgeUpdate event)
    {
        // Reached only between onResume and onPause, since those register and unregister the
        // fragment with the bus. Restarting the loader queries the leads again, and rebuilding the
        // bar refreshes the last-synced time in the sync label.
        launchLoader();
        resetBottomBar();
    }

    private void resetBottomBar()
    {
        // Clearing first keeps repeated calls, one per BadgeUpdate, from stacking duplicate items.
        // The sync item always goes first; export-all follows only when its setting is true, and
        // it defaults to false.
        mBottomBar.removeItemViews();
        addLeadSyncToBottomBar();
        if (Settings.getBoolean("CONFIG_leads_show_export_leads_toolbar_button", false))
        {
            addExportAllToBottomBar();
        }
        mBottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // attempt a sync
        LeadSyncApi.getInstance().syncLeads();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the root's layout attributes are not resolved against
        // the container.
        View myView = inflater.inflate(R.layout.fragment_bottom_bar_list, null);
        mBottomBar = BottomBarUtil.getBottomBar(
       myView, R.id.bbv_bottom_bar);
        mBottomBar.style();
        return myView;
    }

    /**
     * Switch between the progress spinner and the list.
     */
    @Override
    public void setListShown(boolean shown)
    {
        // The spinner and list are looked up in the fragment's view on every call, and if either
        // id is missing the call does nothing. initDataset hides the list, and onLoadFinished
        // shows it again.
        View progressView = getView().findViewById(R.id.empty_progress);
        View list = getView().findViewById(android.R.id.list);
        if (progressView != null && list != null)
        {
            if (!shown)
            {
                list.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
            }
            else
            {
                progressView.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initDataset()
    {

        // Stable ids are what let the list report getCheckedItemIds, which the multi-choice delete
        // and export actions read.
        MergeAdapter mergeAdapter = new MergeAdapter()
        {
            @Override
            public boolean hasStableIds()
            {
                return true;
            }
        };

        // Lead rows come first, then the empty-message row, which stays hidden until
        // toggleEmptyView finds no leads.
        mLeadAdapter = new LeadAdapter(this);
        mergeAdapter.addAdapter(mLeadAdapter);

        mEmptyViewAdapter = new EmptyViewAdapter(getString(R.string.lead_gen_no_leads));
        mEmptyViewAdapter.hide();
        mergeAdapter.addAdapter(mEmptyViewAdapter);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only positive row ids open a lead, so a click on a row whose id is zero or below
                // does nothing. The lead is handed on through ReplaceInfoUtil rather than shown
                // here.
                if (id > 0)
                {
                    Lead l = new Lead(id);
                    ReplaceInfoUtil.post(l);
                }
            }
        });

        // Context menu
        if (Reflect.isApiLevelAtLeast(11))
        {
            // Multi-choice modal mode needs API 11. Older platforms fall back to a long-press
            // context menu that acts on one row.
            setMultiSelection();
        }
        else
        {
            registerForContextMenu(getListView());
        }

        setListAdapter(mergeAdapter);

        // The spinner stays up until the first load finishes.
        setListShown(false);
        resetBottomBar();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Restarting rather than initializing the loader makes every start query the leads again.
        launchLoader();
    }


    @Override
    public void onResume()
    {
        BusProvider.register(this);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        BusProvider.unregister(this);
        super.onPause();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.lead_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = true;
        // The menu info carries the adapter id of the long-pressed row, which is used as the lead
        // id.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int id = item.getItemId();
        if (id == R.id.menu_item_delete)
        {
            // delete
            new AlertDialog.Builder(getActivity()).setTitle(R.string.lead_gen_menu_delete)
                    .setMessage(
                            getResources().getQuantityString(R.plurals.lead_gen_delete_confirm, 1,
                                    1))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Runs only when the user confirms. The message was formatted with the
                            // plural form for a count of 1.
                            deleteLeads(new long[] { info.id });
                        }
                    }).setNegativeButton(android.R.string.no, null).create().show();
        }
        else if (id == R.id.menu_item_export)
        {
            // export
            Lead.exportLeads(getActivity(), new long[] { info.id });
        }
        else
        {
            // Items other than delete and export go to the superclass, and its result is returned.
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setMultiSelection()
    {
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        getListView().setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener()
        {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
            {
                // The mode title tracks the current count: with 3 rows checked, the plural
                // resource is picked and formatted with 3.
                int checkedItemCount = getListView().getCheckedItemCount();
                String title = getResources().getQuantityString(R.plurals.lead_gen_list_selected, checkedItemCount, checkedItemCount);
                mode.setTitle(title);
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item)
            {
                boolean handled = true;
                final int id = item.getItemId();
                if (id == R.id.menu_item_delete)
                {
                    // The ids are read before the dialog opens, so the count in the message and
                    // the set that gets deleted come from the same snapshot.
                    final long[] checkedItemIds = getListView().getCheckedItemIds();
                    // delete
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.lead_gen_menu_delete)
                            .setMessage(
                                    getResources().getQuantityString(
                                            R.plurals.lead_gen_delete_confirm, checkedItemIds.length,
                                            checkedItemIds.length))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    deleteLeads(checkedItemIds);
                                    // The action mode closes only after a confirmed delete.
                                    // Choosing no keeps the selection.
                                    mode.finish();
                                }
                            }).setNegativeButton(android.R.string.no, null).create().show();
                }
                else if (item.getItemId() == R.id.menu_item_export)
                {
                    // export
                    Lead.exportLeads(getActivity(), getListView().getCheckedItemIds());
                    // Export has no confirmation step and ends the action mode at once.
                    mode.finish();
                }
                else
                {
                    // Returning false marks unknown items as not handled here.
                    handled = false;
                }
                return handled;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                MenuInflater inflater = mode.getMenuInflater();
                if (inflater != null)
                {
                    inflater.inflate(R.menu.lead_menu, menu);
                }
                // Returns true even without an inflater, so the mode still starts, with an empty
                // menu.
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode)
            {

            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                // False reports that the menu was not changed.
                return false;
            }
        });
    }

    private void deleteLeads(long[] ids)
    {
        // Deletes the leads, starts a sync, then restarts the loader so the removed rows leave the
        // list without waiting for a BadgeUpdate.
        Lead.deleteLeads(getApplicationContext(), ids);
        LeadSyncApi.getInstance().syncLeads();
        launchLoader();
    }

    private void launchLoader()
    {
        // Uses loader id 0 with this fragment as the callbacks. restartLoader discards any earlier
        // load for that id and starts a new one.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Its cursor arrives in onLoadFinished.
        return Lead.getAllActiveLeads(getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor)
    {
        super.onLoadFinished(cursorLoader, cursor);
        // The new cursor replaces the adapter's. A null or empty cursor shows the empty row, and
        // the spinner gives way to the list in either case.
        mLeadAdapter.swapCursor(cursor);
        toggleEmptyView(cursor);
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader)
    {

    }

    private void addLeadSyncToBottomBar()
    {
        String syncString = Settings.getString("SEMANTICS_leads_sync_button_title", R.string.sync);
        SpannableStringBuilder label = new SpannableStringBuilder(syncString);

        // A null time means no sync has been recorded, and the label is then the title alone.
        Date lastSyncTime = LeadSyncApi.getInstance().lastSyncTime();
        if (lastSyncTime != null)
        {
            RelativeDateFormatter relativeDateFormatter = new RelativeDateFormatter.Builder()
                    .setTimeStampFormat(new SimpleDateFormat("MMMM dd 'at' h:mm a", Locale.getDefault()))
                    .setLimitDateInterval(RelativeDateFormatter.DateInterval.DAYS)
                    .setStartTimeOfSpan(lastSyncTime.getTime())
                    .build();
            // formatTimeSpan measures from the last sync time to now. The builder was given days
            // as its interval limit and a "month day at time" pattern for timestamps.
            String lastSyncRelative = relativeDateFormatter.formatTimeSpan(System.currentTimeMillis());
            label.append("\n");
            label.append(getString(R.string.favorites_last_synced, lastSyncRelative));
            // The span starts one past the title to skip the "\n", so only the last-synced line
            // shrinks to 75%. For example, with "Sync" (length 4) it covers index 5 to the end.
            label.setSpan(new RelativeSizeSpan(0.75F), syncString.length() + 1, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A tap starts a sync only when internetConnectedOrCrouton returns true.
        BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(label, null).onClickListener(new Runnable()
        {
            @Override
            public void run()
            {
                //check to see if internet is connected
                if (NetworkUtil.internetConnectedOrCrouton(getActivity()))
                {
                    //if so, sync the leads
                    LeadSyncApi.getInstance().syncLeads();
                }
            }
        }).addToBar(mBottomBar);

        builder.build();
    }


    private void addExportAllToBottomBar()
    {
        // The title comes from a setting and falls back to a string resource. A tap calls
        // exportAllLeads with no confirmation dialog.
        new BarItem.BarItemBuilder(
                Settings.getString("SEMANTICS_leads_export_button_title", R.string.lead_gen_export_all),
                null)
                .onClickListener(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Lead.exportAllLeads(getActivity());
                    }
                })
                .addToBar(mBottomBar)
                .build();
    }

    private void toggleEmptyView(Cursor data)
    {
        // A null cursor, a zero count or a negative count all show the empty row. The adapter
        // check guards calls made before initDataset has created it.
        if (data == null || data.getCount() <= 0)
        {
            if (mEmptyViewAdapter != null)
            {
                mEmptyViewAdapter.show();
            }
        }
        else
        {
            if (mEmptyViewAdapter != null)
            {
                mEmptyViewAdapter.hide();
            }
        }
    }

    @Override
    public FragmentPlacement getFragmentPlacement()
    {
        return FragmentPlacement.MASTER;
    }
}
