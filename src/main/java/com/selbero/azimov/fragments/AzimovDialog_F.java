/*
 * Base dialog fragment with a fixed setup order in onActivityCreated: analytics setup, the
 * creation hook, dataset setup, an optional page view and optional event-bus registration. Two
 * overridable flags, both false by default, choose whether the bus registration follows
 * resume/pause or activity-created/view-destroyed. newInstance builds a plain titled AlertDialog
 * from arguments, and any other arguments fall back to the default dialog. The navigation object
 * is rebuilt from the "navigation" Uri argument on every request, and all progress calls share a
 * single stored token.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.controllers.ActionBarProgressControllerImpl;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.Log;

/**
 * Base dialog fragment.
 */
public class AzimovDialog_F extends DialogFragment implements AzimovHelper_F.helper,
        AzimovFragment {

    /**
     * A page view is sent in onActivityCreated only when this is true and mGAPageUri is non-empty,
     * so subclasses set both, typically in initGA.
     */
    protected boolean mGATrackPage = false;

    /** Analytics page URI. */
    protected String mGAPageUri;

    /** Progress bar token. */
    private int mProgressToken;

    /** Mainthread handler. */
    private Handler mHandler = new Handler();

    /**
     * Starts false, becomes true in onPause and returns to false in onResume.
     */
    protected boolean mIsFragmentPaused = false;

    @Override
    public Nav getNav() {
        // Builds a new Nav on each call, or returns null when there is no "navigation" argument.
        return getNavFromArgs();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initGA runs first so a subclass can set mGAPageUri and mGATrackPage before the page-view
        // check below; the hook then runs before initDataset.
        initGA();
        onFragmentCreated(savedInstanceState);
        initDataset(savedInstanceState);

        // track the page
        if (!TextUtils.isEmpty(mGAPageUri) && mGATrackPage) {
            AnalyticsUtils.getInstance().trackPageView(mGAPageUri);
        }
        // This registration is paired with the unregister in onDestroyView, which checks the same
        // flag.
        if (registerBusProviderOnCreateOnDestroy()) {
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsFragmentPaused = false;
        // The same flag is checked in onPause, so a subclass should return a constant value to
        // keep register and unregister calls balanced.
        if (registerBusProviderOnResumeOnPause()) {
            // register on bus
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsFragmentPaused = true;
        if (registerBusProviderOnResumeOnPause()) {
            // unregister from bus
            BusProvider.getInstance().unregister(this);
        }
    }

    /**
     * Called after initGA and before initDataset, with the same saved state.
     */
    public void onFragmentCreated(Bundle savedInstanceState) {
        // THIS IS HOOK BACK METHOD
    }

    /**
     * Override this method to init dataset.
     */
    protected void initDataset(Bundle savedInstanceState) {
    }

    /**
     * Track an analytics event.
     */
    protected void GATrackEvent(String action, String label, int value) {
        // No event is sent until a page URI is set; the URI is passed as the first argument with
        // the given action, label and value.
        if (!TextUtils.isEmpty(mGAPageUri)) {
            AnalyticsUtils.getInstance().trackEvent(
                    mGAPageUri, action, label, value);
        }
    }


    /**
     * Override this method to init GA.
     */
    protected void initGA() {
    }

    /**
     * Check if we are running in a dialog.
     *
     * @return True if we are running in dialog.
     */
    public boolean isDialog() {
        // A DialogFragment that is added as an ordinary embedded fragment has no Dialog, so this
        // is false in that case.
        return getDialog() != null;
    }

    /**
     * A super simple dialog with an invariant message.
     *
     * @param title The Title of the dialog.
     * @param message The Invariant message.
     * @return A dialog fragment.
     */
    public static AzimovDialog_F newInstance(String title, String message) {
        // The keys "title" and "message" are the ones onCreateDialog checks for.
        AzimovDialog_F frag = new AzimovDialog_F();
        Bundle args = new Bundle();

        // sets the title
        args.putString("title", title);
        // set the message
        args.putString("message", message);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog;
        // Both keys must be present; a key stored with a null value still takes this branch and
        // gives a null title or message.
        if (getArguments() != null
                && getArguments().containsKey("title")
                && getArguments().containsKey("message")
                ) {

            String title = getArguments().getString("title");
            String message = getArguments().getString("message");

            dialog = new AlertDialog.Builder(getActivity()).setTitle(title)
                    .setMessage(message)
                    .create();

        } else {
            // Used for subclasses and other instances created without both keys.
            dialog = super.onCreateDialog(savedInstanceState);
        }
        return dialog;
    }

    @Override
    public void showActivityIndicator() {
        // Each start overwrites the stored token, so two starts before a stop leave only the
        // latest token to be stopped.
        mProgressToken = ActionBarProgressControllerImpl.startProgressBarGetToken();
    }

    @Override
    public void showActivityIndicators(int nbIndicators) {
        // Like showActivityIndicator, this starts one progress bar and keeps a single token.
        mProgressToken = ActionBarProgressControllerImpl.startProgressBarGetToken();
    }

    @Override
    public void hideActivityIndicator() {
        // Stops whichever token was stored last; the plural version below does the same.
        ActionBarProgressControllerImpl.stopProgressBar(mProgressToken);
    }

    @Override
    public void hideActivityIndicators() {
        ActionBarProgressControllerImpl.stopProgressBar(mProgressToken);
    }

    @Override
    public void setSupportProgress(long bytesRead, long contentLength) {
    }

    @Override
    public boolean onBackPress() {
        // Returning false leaves the back press unconsumed.
        return false;
    }

    @Nullable
    protected Nav getNavFromArgs() {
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
    public CharSequence getTitle() {
        Nav nav;
        nav = getNavFromArgs();
        return nav.getTitle();
    }

    @Override
    public Context getApplicationContext() {
        // Falls back to the Controller's application context, so this works before attach and
        // after detach.
        return (getActivity() != null)
                ? getActivity().getApplicationContext()
                : Controller.getInstance().getApplicationContext();
    }

    @Override
    public FragmentPlacement getFragmentPlacement() {
        return FragmentPlacement.INDEPENDENT;
    }

    @Override
    public Fragment getRightDrawer() {
        return null;
    }

    /**
     * Invalidate the options menu to refresh its contents (useful in many cases when using the
     * action bar)
     *
     */
    public void invalidateOptionsMenu() {
        // Skipped while detached, because getActivity() is null then.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public boolean registerBusProviderOnCreateOnDestroy() {
        // Subclasses override this to return true, which registers in onActivityCreated and
        // unregisters in onDestroyView.
        return false;
    }

    @Override
    public boolean registerBusProviderOnResumeOnPause() {
        // Subclasses override this to return true, which ties bus registration to onResume and
        // onPause.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (registerBusProviderOnCreateOnDestroy()) {
            try {
                // An IllegalArgumentException from unregistering is logged, so view teardown still
                // completes.
                BusProvider.unregister(this);
            } catch (IllegalArgumentException e) {
                Log.e(this, "onDestroyView", e);
            }
        }
    }

}
