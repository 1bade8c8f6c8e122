package com.selbero.azimov.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.pritelor.core.model.Prefs;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.ActivityUtil;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Themer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Generic fragment. Used for Bus registering.
 */
public abstract class AzimovFragmentImpl extends Fragment implements AzimovFragment {

    // lifecycle observers, held weakly
    private List<WeakReference<LifeCycleObserver>> viewObservers
            = new CopyOnWriteArrayList<>();

    // store the nav object
    private Nav mNav = null;

    // whether this fragment was registered for the bus or not.
    private boolean mRegisteredForBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu below runs and the custom menu item factory can add its
        // items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        Product.getInstance()
                .getCustomMenuItemFactory()
                .onCreateOptionsMenu(getNav(), menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If the menu item is a custom menu item
        boolean customMenu = Product.getInstance()
                .getCustomMenuItemFactory()
                .onOptionsItemSelected(getNav(), item);
        // return true
        return customMenu || super.onOptionsItemSelected(item);
    }

    protected void registerForBus() {
        // Only sets the flag. Registration happens on the next onStart and unregistration in
        // onStop, so a call made after onStart takes effect only from the following start.
        mRegisteredForBus = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subclasses opt out through hasTheme().
        if (hasTheme()) {
            Themer.theme(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (Prefs.getInstance().getDebugModeOrBuild()) {
            // Add debug gesture when in debug mode or build.
            ActivityUtil.addDebugGestureListener(getActivity(), this);
        }
    }

    /**
     * Returns true if Themer.theme should be called from onActivityCreated().
     * Override this method to change to return false.
     */
    protected boolean hasTheme() {
        return true;
    }

    /**
     * @param states The state change.
     */
    protected void notifyStateObservers(Bundle savedInstanceState,
            LifeCycleObserver.ViewStates states) {
        // The CopyOnWriteArrayList iterator walks a snapshot, so observers added or removed during
        // a callback do not break this loop. Collected references are pruned afterwards in one
        // removeAll.
        Iterator<WeakReference<LifeCycleObserver>> iterator = viewObservers.iterator();
        List<WeakReference<LifeCycleObserver>> ref2Remove = new ArrayList<>();
        // iterate
        while (iterator.hasNext()) {
            WeakReference<LifeCycleObserver> ref = iterator.next();
            LifeCycleObserver observer = ref.get();
            if (observer != null) {
                // call observer state change
                switch (states) {
                    // There is no default branch; a state not listed here notifies nobody.
                    case create:
                        observer.onCreate(savedInstanceState);
                        break;
                    case resume:
                        observer.onResume();
                        break;
                    case pause:
                        observer.onPause();
                        break;
                    case save:
                        observer.onSave(savedInstanceState);
                        break;
                    case destroy:
                        observer.onDestroy();
                        break;
                    case start:
                        observer.onStart();
                        break;
                    case restore:
                        observer.onRestore(savedInstanceState);
                        break;
                    case stop:
                        observer.onStop();
                        break;
                }

            } else {
                // add to list to remove
                ref2Remove.add(ref);
            }
        }

        // remove all by reference
        viewObservers.removeAll(ref2Remove);
    }

    /**
     * Get the view observer from a weak reference.
     *
     * @param ref The weak reference.
     * @return Returns the observer, or null if it was collected.
     */
    private LifeCycleObserver getViewObserver(WeakReference<LifeCycleObserver> ref) {
        LifeCycleObserver observer = ref.get();
        if (observer == null) {
            // remove from list
            viewObservers.remove(ref);
        }

        return observer;
    }

    /**
     * Add a lifecycle observer to this Fragment. The observer is held weakly.
     *
     * @param observer The observer.
     * @param savedInstanceState The saved instance state of the fragment.
     */
    public void addLifeCycleObserver(LifeCycleObserver observer, Bundle savedInstanceState) {
        // The observer gets onCreate at once, whatever stage the fragment is in. Because only a
        // weak reference is kept, the caller must hold the observer strongly or it silently stops
        // receiving events.
        viewObservers.add(new WeakReference<>(observer));
        observer.onCreate(savedInstanceState);
    }

    /**
     * Add a lifecycle observer to this Fragment. The observer is held weakly.
     *
     * @param observer The observer.
     */
    public void addLifeCycleObserver(LifeCycleObserver observer) {
        // Observers added this way receive a null saved state in onCreate.
        addLifeCycleObserver(observer, null);
    }

    /**
     * Remove a view observer.
     *
     * @param observer The observer.
     */
    public void removeViewObserver(LifeCycleObserver observer) {
        // the list holds weak references, so match on the referenced observer
        for (WeakReference<LifeCycleObserver> ref : viewObservers) {
            // Matches by identity. Removing inside the for-each is allowed because the iterator is
            // a snapshot, and every entry for an observer added twice is removed.
            if (ref.get() == observer) {
                viewObservers.remove(ref);
            }
        }
    }

    @Override
    public boolean onBackPress() {
        // list of view observers
        boolean isBackConsumed = false;
        Iterator<WeakReference<LifeCycleObserver>> iterator = viewObservers.iterator();
        // Observers are asked in the order they were added; the first to return true stops the
        // walk, and later ones are not asked.
        while (iterator.hasNext()) {
            WeakReference<LifeCycleObserver> observerWeakReference = iterator.next();
            LifeCycleObserver observer = observerWeakReference.get();
            if (observer != null) {
                // back is consumed if at least one observer said it did
                if (observer.onBackPress()) {
                    isBackConsumed = true;
                    break;
                }
            }
        }

        // getNav() is null for a fragment created without a "navigation" argument.
        Log.d("TEST", "Going back " + getNav());
        return isBackConsumed;
    }

    @Override
    @Nullable
    public CharSequence getTitle() {
        final Nav nav = getNav();
        // Needs a "navigation" argument; getNav() returns null without one.
        return nav.getTitle();
    }

    @Override
    public Context getApplicationContext() {
        // Unlike the dialog and list bases, this has no fallback and needs an attached activity.
        return getActivity().getApplicationContext();
    }

    @Override
    public FragmentPlacement getFragmentPlacement() {
        return FragmentPlacement.INDEPENDENT;
    }

    @Override
    public Fragment getRightDrawer() {
        return null;
    }

    @Override
    public void onStop() {
        // Bus registration spans onStart to onStop and applies only after registerForBus().
        if (mRegisteredForBus) {
            // unregister from bus provider
            BusProvider.unregister(this);
        }
        // notify on activity stopped
        notifyStateObservers(null, LifeCycleObserver.ViewStates.stop);
        super.onStop();

    }

    @Override
    public void onStart() {
        // check to register behavior
        if (mRegisteredForBus) {
            // register on bus provider
            BusProvider.register(this);
        }

        super.onStart();
        notifyStateObservers(null, LifeCycleObserver.ViewStates.start);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // notify observers
        notifyStateObservers(outState, LifeCycleObserver.ViewStates.save);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // notify observers
        notifyStateObservers(savedInstanceState, LifeCycleObserver.ViewStates.restore);

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onPause() {
        notifyStateObservers(null, LifeCycleObserver.ViewStates.pause);
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        notifyStateObservers(null, LifeCycleObserver.ViewStates.resume);
    }

    @Override
    public void onDestroy() {
        notifyStateObservers(null, LifeCycleObserver.ViewStates.destroy);
        // After the final destroy notification no observer is kept; observers added later receive
        // only the onCreate called when they are added.
        viewObservers.clear();

        super.onDestroy();
    }

    @Override
    public Nav getNav() {
        // Only a non-null Nav is cached, so a missing "navigation" argument is looked up again on
        // each call.
        if (mNav == null) {
            Bundle args = getArguments();
            if (args != null) {
                Uri uri = args.getParcelable("navigation");
                if (uri != null) {
                    mNav = new Nav(uri);
                }
            }
        }
        return mNav;
    }

    /**
     * Get the activity as a dual panel.
     *
     * @return Returns the dpa.
     */
    protected DualPanelActivity getDualPanelActivity() {
        // Throws ClassCastException if the host activity is not a DualPanelActivity.
        return (DualPanelActivity) getActivity();
    }

    /**
     * Get the action bar for the associated activity.
     *
     * @return The support action bar.
     */
    protected ActionBar getActionBar() {
        // Throws ClassCastException if the host activity is not an ActionBarActivity.
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Return whether this fragment is in the slave side of the dual pane
     * activity.
     */
    final protected boolean isSlave() {
        boolean isSlave = false;

        Bundle bundle = getArguments();
        if (bundle != null) {
            String side = bundle.getString("side");
            // True only for the exact value "slave"; missing arguments, a missing key or an empty
            // value give false.
            if (!TextUtils.isEmpty(side)) {
                isSlave = side.equals("slave");
            }
        }

        return isSlave;
    }

}
