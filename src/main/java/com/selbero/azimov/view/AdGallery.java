/*
 * Builds one child view per banner, in list order, and the ViewAnimator shows one of them at a
 * time. mShowNext advances to the next child and posts itself again, so one posted runnable keeps
 * the rotation going. Attaching to a window starts that chain and detaching removes it; startTimer
 * and pauseTimer do the same on demand. trackImpression finds the front banner by the displayed
 * child's index.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.selbero.azimov.R;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.ArrayList;

/**
 * Banner ads shown one at a time, the next after each period while the timer runs (from the
 * gallery's attachment on, unless paused). A banner shows its name until its picture arrives; a
 * click opens its link. The load listener hears once, when the gallery first has a height.
 */
public class AdGallery extends ViewAnimator {

    public interface LoadListener {
        void onFirstLoad(View ad);
    }

    private final ArrayList<IBanner> mBanners;
    private final int mPeriodMs;
    private LoadListener mLoadListener;

    private final Runnable mShowNext = new Runnable() {
        @Override
        public void run() {
            showNext();
            // Reposting itself makes the rotation repeat every mPeriodMs until removeCallbacks
            // cancels the pending run.
            postDelayed(this, mPeriodMs);
        }
    };

    public AdGallery(Fragment fragment, ArrayList<IBanner> banners, int periodMs, LoadListener loadListener) {
        this(fragment.getActivity(), banners, periodMs, loadListener);
    }

    public AdGallery(Context context, ArrayList<IBanner> banners, int periodMs, LoadListener loadListener) {
        super(context);
        mBanners = banners;
        mPeriodMs = periodMs;
        mLoadListener = loadListener;
        setInAnimation(context, android.R.anim.fade_in);
        setOutAnimation(context, android.R.anim.fade_out);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final IBanner banner : banners) {
            View view = inflater.inflate(R.layout.ad_banner, this, false);
            ((TextView) view.findViewById(R.id.banner_name)).setText(banner.getName());
            ImageUtil.populateImageView(context, (ImageView) view.findViewById(R.id.banner_picture),
                    banner.getPictureUrl(), null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(banner.getLink())) {
                        ReplaceInfoUtil.post(new Nav(banner.getLink()));
                    }
                }
            });
            addView(view);
        }
    }

    public void startTimer() {
        // Removing any pending run first keeps at most one chain alive, so starting on attach and
        // again by hand does not double the rotation speed.
        removeCallbacks(mShowNext);
        postDelayed(mShowNext, mPeriodMs);
    }

    public void pauseTimer() {
        removeCallbacks(mShowNext);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseTimer();
        super.onDetachedFromWindow();
    }

    /** Counts a view of the banner in front. */
    public void trackImpression() {
        // The child index equals the banner index because the constructor adds exactly one view
        // per banner in list order.
        IBanner banner = mBanners.get(getDisplayedChild());
        AnalyticsUtils.getInstance().trackEvent("Banner", "Impression", banner.getName(), (int) banner.getSerial());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > 0 && mLoadListener != null) {
            LoadListener listener = mLoadListener;
            // The field is cleared before the call, so the listener hears only once even if it
            // causes another size change.
            mLoadListener = null;
            listener.onFirstLoad(this);
        }
    }
}
