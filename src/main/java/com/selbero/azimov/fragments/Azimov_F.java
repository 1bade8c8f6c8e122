/*
 * Base support Fragment for the app's screens. It reads its Nav from the arguments. In
 * onActivityCreated it optionally sets the themed background, then runs the subclass hooks initGA,
 * onFragmentCreated and initDataset in that order, then page-view tracking and bus registration.
 * Two overridable flags, both false by default, choose whether bus registration spans
 * activity-created to view-destroyed or resume to pause. The activity indicator calls go to
 * ActionBarProgressControllerImpl through the token kept in mProgressToken.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.ActionBarProgressControllerImpl;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.NavUtil;

/**
 * Base of the plain screens: the dialog base's hooks (analytics, dataset, bus registration,
 * activity indicator) on a support Fragment, and the themed background when the screen asks.
 */
public abstract class Azimov_F extends Fragment implements AzimovHelper_F.helper, AzimovFragment {

    /** Page views are tracked only when this is true and mGAPageUri is non-empty. */
    protected boolean mGATrackPage = false;

    /** Analytics page URI. */
    protected String mGAPageUri;

    /** Progress bar token. */
    private int mProgressToken;

    @Override
    public Nav getNav() {
        return getNavFromArgs();
    }

    /** The Nav of the "navigation" argument, or null without one. */
    @Nullable
    protected Nav getNavFromArgs() {
        return NavUtil.getNavFromBundle(getArguments());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is null when onCreateView gave no view, so the background is only set when a
        // view exists.
        if (useThemeBackground() && getView() != null) {
            Reflect.setViewBackgroundDrawable(getView(),
                    Theme.DrawableBuilder.with(getActivity()).res(R.color.default_main_bg).build());
        }
        // initGA runs before the tracking check below, so a subclass can set mGAPageUri and
        // mGATrackPage there and have this same call track the page.
        initGA();
        onFragmentCreated(savedInstanceState);
        initDataset(savedInstanceState);
        if (!TextUtils.isEmpty(mGAPageUri) && mGATrackPage) {
            AnalyticsUtils.getInstance().trackPageView(mGAPageUri);
        }
        // Paired with the unregister in onDestroyView, so a screen whose view is rebuilt from the
        // back stack registers again in its next onActivityCreated.
        if (registerBusProviderOnCreateOnDestroy()) {
            BusProvider.register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the screen only receives bus events while it
        // is resumed.
        if (registerBusProviderOnResumeOnPause()) {
            BusProvider.register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (registerBusProviderOnResumeOnPause()) {
            BusProvider.unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (registerBusProviderOnCreateOnDestroy()) {
            BusProvider.unregister(this);
        }
    }

    /** True to give the screen's view the themed main background. */
    protected boolean useThemeBackground() {
        return false;
    }

    public void onFragmentCreated(Bundle savedInstanceState) {
    }

    /** Override this method to init GA. */
    protected void initGA() {
    }

    /** Override this method to init the dataset. */
    protected void initDataset(Bundle savedInstanceState) {
    }

    @Override
    public void showActivityIndicator() {
        // The token returned here is what hideActivityIndicator hands back to stop the bar.
        // Calling show again before a hide replaces the stored token.
        mProgressToken = ActionBarProgressControllerImpl.startProgressBarGetToken();
    }

    @Override
    public void showActivityIndicators(int nbIndicators) {
        mProgressToken = ActionBarProgressControllerImpl.startProgressBarGetToken();
    }

    @Override
    public void hideActivityIndicator() {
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
    public boolean registerBusProviderOnCreateOnDestroy() {
        return false;
    }

    @Override
    public boolean registerBusProviderOnResumeOnPause() {
        return false;
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    @Override
    public CharSequence getTitle() {
        return getNavFromArgs().getTitle();
    }

    @Override
    public Context getApplicationContext() {
        // Falls back to the Controller's application context when the fragment is not attached to
        // an activity.
        return (getActivity() != null)
                ? getActivity().getApplicationContext()
                : Controller.getInstance().getApplicationContext();
    }

    @Override
    public FragmentPlacement getFragmentPlacement() {
        // Subclasses may return another placement.
        return FragmentPlacement.INDEPENDENT;
    }

    @Override
    public Fragment getRightDrawer() {
        return null;
    }
}
