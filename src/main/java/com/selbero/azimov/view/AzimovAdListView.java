package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selbero.azimov.Settings;
import com.selbero.azimov.model.AdOld;
import com.selbero.azimov.model.IBanner;

import java.util.ArrayList;

/**
 * A list with the banner ads of a page as its first row (showAdsFor), rotating while started.
 * Its empty view is put into the list's parent beside it, and shows only while allowed
 * (showEmptyView), so that a list whose rows are still loading does not look empty.
 */
public class AzimovAdListView extends ListView {

    private AdGallery mGallery;
    private View mEmptyView;
    private boolean mShowEmptyView = true;

    public AzimovAdListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showAdsFor(String page) {
        if (mGallery != null) {
            removeHeaderView(mGallery);
            mGallery = null;
        }
        ArrayList<IBanner> banners = AdOld.getBannersForPage(getContext(), page);
        if (!banners.isEmpty()) {
            mGallery = new AdGallery(getContext(), banners,
                    (int) (Settings.getDouble("CONFIG_whatson_banner_duration_sec", 5.0) * 1000), null);
            addHeaderView(mGallery);
        }
    }

    public void startAds() {
        if (mGallery != null) {
            mGallery.startTimer();
        }
    }

    public void stopAds() {
        if (mGallery != null) {
            mGallery.pauseTimer();
        }
    }

    @Override
    public void setEmptyView(View emptyView) {
        ViewGroup parent = (ViewGroup) getParent();
        if (mEmptyView != null && parent != null) {
            parent.removeView(mEmptyView);
        }
        mEmptyView = emptyView;
        if (emptyView != null && emptyView.getParent() == null && parent != null) {
            parent.addView(emptyView);
        }
        showEmptyView(mShowEmptyView);
    }

    /** Whether the empty view may show while the list has no rows. */
    public void showEmptyView(boolean show) {
        mShowEmptyView = show;
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
        super.setEmptyView(show ? mEmptyView : null);
    }
}
