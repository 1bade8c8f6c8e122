/*
 * Abstract base list fragment that runs its setup in onActivityCreated: it styles the list, calls
 * the analytics hook and the creation hook, then calls the abstract initDataset and optionally
 * tracks a page view. The Cursor loader callbacks are defaults: no loader is created, and a
 * finished load restores any saved ListView scroll state. Bus registration follows resume/pause
 * only when a subclass opts in, and the list adapter is detached when the view is destroyed.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.ViewUtil;

/**
 * Base list fragment.
 */
public abstract class AzimovList_F extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AzimovFragment {

    /**
     * Loader id zero, exposed to subclasses for the adapter's cursor loader.
     */
    protected static final int LOADER_ADAPTER = 0x00;

    protected boolean mGATrackPage = false;

    /**
     * Set true on the first pause and not reset by any code here.
     */
    protected boolean hasPaused = false;

    @Deprecated
    protected Cursor mCursor;

    /** Analytics page URI. */
    protected String mGAPageUri;

    /** Saved ListView state, restored when loading finishes. */
    private Parcelable mListViewState;

    @Override
    public Nav getNav() {
        // Returns a fresh Nav on each call, or null without a "navigation" argument.
        return getNavFromArgs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Balanced with onPause, which checks the same flag.
        if (registerBusProviderOnResumeOnPause()) {
            // register on bus
            BusProvider.register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before the bus check, so it records every pause.
        hasPaused = true;
        if (registerBusProviderOnResumeOnPause()) {
            // unregister from bus
            BusProvider.unregister(this);
        }
    }

    /**
     * Defaults to false; subclasses return true to receive bus events only while resumed.
     */
    protected boolean registerBusProviderOnResumeOnPause() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here because the list view already exists after onViewCreated; initGA comes before
        // the page-view check so subclasses can set mGAPageUri and mGATrackPage.
        initListView();
        initGA();
        onFragmentCreated(savedInstanceState);
        initDataset();

        // track the page
        if (!TextUtils.isEmpty(mGAPageUri) && mGATrackPage) {
            AnalyticsUtils.getInstance().trackPageView(mGAPageUri);
        }
    }

    /**
     * Override this method to init GA.
     */
    protected void initGA() {
    }

    /**
     * Called once per onActivityCreated, after onFragmentCreated.
     */
    protected abstract void initDataset();

    @Nullable
    public Nav getNavFromArgs() {
        Nav nav = null;
        Bundle args = getArguments();
        if (args != null) {
            Uri uri = args.getParcelable("navigation");
            if (uri != null) {
                nav = new Nav(uri);
            }
        }
        return nav;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclass hook that runs after the view is created and before onActivityCreated.
        initView();
    }

    /**
     * Hook called between initGA and initDataset.
     */
    public void onFragmentCreated(Bundle savedInstanceState) {
        // THIS IS HOOK BACK METHOD
    }

    /**
     * Track an analytics event.
     *
     * @param action  Event action
     * @param label   Event label
     * @param value   Event value
     */
    protected void GATrackEvent(String action, String label, int value) {
        // No event is sent until mGAPageUri is set.
        if (!TextUtils.isEmpty(mGAPageUri)) {
            AnalyticsUtils.getInstance().trackEvent(
                    mGAPageUri, action, label, value);
        }
    }

    protected void initListView() {
        // Applies the shared list styling to this fragment's ListView.
        ViewUtil.applyListStyle(getActivity(), getListView(), true);
    }

    @Override
    public Fragment getRightDrawer() {
        return null;
    }

    protected void initView() {
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    @Override
    public CharSequence getTitle() {
        Nav nav;
        nav = getNavFromArgs();
        return nav.getTitle();
    }

    @Override
    public Context getApplicationContext() {
        return (getActivity() != null)
                ? getActivity().getApplicationContext()
                : Controller.getInstance().getApplicationContext();
    }

    @Override
    public FragmentPlacement getFragmentPlacement() {
        return FragmentPlacement.INDEPENDENT;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // With a null loader nothing loads until a subclass overrides this method.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Restores the list view state if there was one.
        restoreListViewState();
    }

    /**
     * Restores the ListView state. Subclasses may call this from their own
     * onLoadFinished() handling.
     */
    protected void restoreListViewState() {
        // Restores the list view state if there was one.
        if (mListViewState != null && getView() != null && getListView() != null) {
            // Runs only when a state was saved and the view still exists; getView() is checked
            // first so getListView() is not reached after the view is gone.
            getListView().onRestoreInstanceState(mListViewState);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    public void onDestroyView() {
        // memory cleanup
        setListAdapter(null);
        // The adapter is cleared before the view is torn down so the list no longer holds it.
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
