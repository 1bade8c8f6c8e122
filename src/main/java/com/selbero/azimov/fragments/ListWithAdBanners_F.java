/*
 * A base list fragment that puts a rotating banner gallery above its list and fills a configurable
 * empty message in its layout. onViewCreated caches the frame, empty message, spinner and list,
 * then fills the empty message from overridable hooks. initDataset fetches the banners for this
 * page. When there are any, it places the gallery in the frame, pads the list with a blank header
 * as tall as the gallery, and slides the banner out or back in as the user scrolls down or up.
 * Each finished load shows the empty message when the cursor is null or empty, and initDataset
 * sets the protected mMergeAdapter on the list.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.AdOld;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AdGallery;

import java.util.ArrayList;

/**
 * A ListFragment containing banner ads.
 */
public class ListWithAdBanners_F extends AzimovList_F
{

    /**
     * Created anew by each initDataset and set as the list's adapter. It is protected, so
     * subclasses can reach it.
     */
    protected MergeAdapter mMergeAdapter;

    /**
     * Frame to add ads to, if exist.
     */
    private FrameLayout mFrame;

    /**
     * Previous scroll positon on the list view.
     */
    private double mLastScrollTopPos;

    /**
     * Empty header view, added for spacing of the list.
     */
    private View mOldHeaderView;

    /**
     * Cached in onViewCreated. Any of these may be null, and the methods that use them then skip
     * the work.
     */
    private View mEmptyMessage;

    private View mProgressView;

    private View mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflated against the container without attaching, leaving the attaching to the host.
        return inflater.inflate(R.layout.fragment_list_with_ad_banners, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mFrame = (FrameLayout) view.findViewById(R.id.banner_ad);
        mEmptyMessage = view.findViewById(R.id.empty_message);
        mProgressView = view.findViewById(R.id.empty_progress);
        mList = view.findViewById(android.R.id.list);
        // Must run after the views are cached, since initEmptyView works through mEmptyMessage.
        initEmptyView(view);
    }

    /**
     * Init static empty view in fragment layout.
     */
    protected void initEmptyView(View view)
    {
        if (mEmptyMessage != null)
        {
            // Hidden at first; toggleEmptyView shows it once a load returns no rows.
            mEmptyMessage.setVisibility(View.GONE);

            //Set empty fragment title
            String emptyTitle = getEmptyTitle();
            TextView emptyTitleTV = (TextView) mEmptyMessage.findViewById(R.id.empty_title);
            ViewUtil.setTvText(emptyTitleTV, emptyTitle);

            //Set empty fragment subtitle
            String emptySubtitle = getEmptySubtitle();
            TextView emptySubtitleTV = (TextView) mEmptyMessage.findViewById(R.id.empty_subtitle);
            ViewUtil.setTvText(emptySubtitleTV, emptySubtitle);

            //Set empty fragment picture
            Drawable emptyPictureDrawable = getEmptyPictureDrawable();
            ImageView emptyPictureIV = (ImageView) mEmptyMessage.findViewById(R.id.empty_picture);
            // When getEmptyPictureDrawable returns null, the picture is removed from the layout.
            if (emptyPictureDrawable != null)
            {
                emptyPictureIV.setImageDrawable(emptyPictureDrawable);
            }
            else
            {
                emptyPictureIV.setVisibility(View.GONE);
            }

            //Set empty fragment button
            Button btnUtility = (Button) mEmptyMessage.findViewById(R.id.btn_utility);
            if (showUtilityButton())
            {
                btnUtility.setText(getButtonTitle());
                btnUtility.setVisibility(View.VISIBLE);
                btnUtility.setOnClickListener(getButtonOnClick());
            }
            else
            {
                btnUtility.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hooks for subclasses. By default the button is hidden; the default title and action are for
     * logging in, and they are used only if showUtilityButton is overridden to return true.
     */
    protected boolean showUtilityButton()
    {
        return false;
    }

    protected String getButtonTitle()
    {
        return getString(R.string.login);
    }

    protected View.OnClickListener getButtonOnClick()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AttendeeApi.getInstance().login(getActivity(), null);
            }
        };
    }

    public String getEmptyTitle()
    {
        return getString(R.string.tba_title);
    }

    public String getEmptySubtitle()
    {
        return getString(R.string.tba_subtitle);
    }

    public Drawable getEmptyPictureDrawable()
    {
        return Theme.DrawableBuilder.with(getApplicationContext()).res(R.drawable.megaphone).build();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor)
    {
        // The empty message is updated before super.onLoadFinished runs.
        toggleEmptyView(cursor);
        super.onLoadFinished(cursorLoader, cursor);
    }

    /**
     * Toggle empty view, based on if a cursor has items or not.
     */
    protected void toggleEmptyView(Cursor data)
    {
        // A null cursor, a zero count and a negative count all count as empty.
        boolean hasItems = data != null && data.getCount() > 0;
        // If there are items, don't show the Empty view. Otherwise show it.
        if (mEmptyMessage != null)
        {
            mEmptyMessage.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Show empty view. Don't wait for children to load.
     */
    protected void showEmptyView()
    {
        // Passing null takes the empty branch without needing a cursor.
        toggleEmptyView(null);
    }

    @Override
    public void setListShown(boolean shown)
    {
        if (mProgressView != null && mList != null) {
            if (!shown) {
                mList.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
            } else {
                mProgressView.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setListShownNoAnimation(boolean shown)
    {
        // Both variants share one path; neither animates.
        setListShown(shown);
    }

    @Override
    protected void initDataset()
    {
        mMergeAdapter = new MergeAdapter();

        // With no banners, no gallery or header is added, and only the adapter is set.
        ArrayList<IBanner> banners = AdOld.getBannersForPage(getApplicationContext(), this);

        // load ads
        if (banners.size() > 0)
        {
            // The duration setting is in seconds and is turned into milliseconds, then truncated
            // to int: the default 5.0 gives 5000, and 2.5 gives 2500.
            final AdGallery myGallery = new AdGallery(this, banners, (int) (Settings.getDouble(
                    "CONFIG_whatson_banner_duration_sec", 5.0) * 1000), new AdGallery.LoadListener()
            {
                @Override
                public void onFirstLoad(View ad)
                {
                    // add new dummy header view to move list items under the ad
                    addGalleryDummySpace(ad);
                }
            });

            // The blank header is added once per view, and always before setAdapter below.
            // onDestroyView clears the field, so a new view gets its own header.
            if (mOldHeaderView == null)
            {
                // add invisible header for spacing
                mOldHeaderView = new View(getActivity());
                getListView().addHeaderView(mOldHeaderView);
            }

            // Sized now and again on the gallery's first ad load, because its height may still be
            // 0 at this point.
            addGalleryDummySpace(myGallery);
            myGallery.setVisibility(View.VISIBLE);
            // A gallery of an earlier run goes; detached, it stops its rotation timer.
            mFrame.removeAllViews();
            mFrame.addView(myGallery);
            mFrame.setVisibility(View.VISIBLE);

            // The frame is set INVISIBLE when the slide-out ends, so it stays hidden after the
            // animation instead of reappearing.
            final Animation hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.ad_slide_out_top);
            hideAnimation.setAnimationListener(new Animation.AnimationListener()
            {

                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    mFrame.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
            getListView().setOnScrollListener(new AbsListView.OnScrollListener()
            {

                // Begin off assuming onscreen at start of fragment
                boolean isUp = true;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount)
                {
                    // Compares the first visible row with the last one seen. Lower means scrolling
                    // toward the top, higher means down, and equal does nothing. Going from 4 to 3
                    // slides the banner in if it is hidden; going from 3 to 4 slides it out if it
                    // is shown. isUp keeps either animation from repeating on consecutive
                    // callbacks.
                    if ((firstVisibleItem - mLastScrollTopPos) < 0)
                    {
                        // moving up
                        if (!isUp)
                        {
                            mFrame.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                    R.anim.ad_slide_in_top));

                            // bring in and make visible
                            mFrame.setVisibility(View.VISIBLE);
                            // Each time the banner returns, its rotation timer resumes and an
                            // impression is recorded.
                            myGallery.startTimer();
                            myGallery.trackImpression();
                            isUp = true;
                        }
                    }
                    else if ((firstVisibleItem - mLastScrollTopPos) > 0)
                    {
                        if (isUp)
                        {
                            isUp = false;
                            mFrame.startAnimation(hideAnimation);
                            // Rotation stays paused while the banner is hidden.
                            myGallery.pauseTimer();
                        }
                    }

                    // Stored on every callback, so the next callback compares against this row.
                    mLastScrollTopPos = firstVisibleItem;
                }
            });
        }

        getListView().setAdapter(mMergeAdapter);
    }

    @Override
    public void onDestroyView()
    {
        // The adapter is detached before the view goes. mOldHeaderView is cleared afterwards, so
        // the next initDataset adds a fresh header to the new list.
        getListView().setAdapter(null);
        super.onDestroyView();
        mOldHeaderView = null;
    }

    private void addGalleryDummySpace(final View myGallery)
    {
        // wait until gallery is ready, then add dummy (blank) header view,
        // move list under the gallery
        myGallery.post(new Runnable()
        {

            @Override
            public void run()
            {
                // Runs on a later pass of the UI thread, when the gallery may have been laid out.
                // A header cleared by onDestroyView is skipped, and a height of 0 leaves the
                // header as it was.
                if (mOldHeaderView != null)
                {
                    int galleryHeight = myGallery.getHeight();
                    if (galleryHeight > 0)
                    {
                        mOldHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT, galleryHeight));
                    }
                }
            }
        });
    }
}
