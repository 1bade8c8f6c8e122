/*
 * Shows the attendee list only to a logged-in attendee who has list permission and whose local
 * attendee database is present. Rows are either categories or the attendees of one category, and
 * both adapters sit in the parent's mMergeAdapter. mCategorySerial holds the chosen category, with
 * -1 meaning none. It is set from the Nav, from a category tap or from saved state, and
 * launchLoader uses it to pick a loader. When access is missing, the empty view and utility button
 * lead the user through login, settings or badge activation. Bus events for login and database
 * readiness rerun the setup. An optional header shows the favorite count and opens a deep link.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.adapter.AttendeeCategoryAdapter;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.AttendeeCategory;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;

import java.net.URI;

/**
 * The attendee's list fragment
 */
public class AttendeeList_F extends ListWithAdBanners_F {

    /**
     * Bundle key used to keep mCategorySerial across recreation.
     */
    private static final String SAVE_CATEGORY_SERIAL = "SAVE_CATEGORY_SERIAL";
    /**
     * The two loader ids are also the switch keys in onCreateLoader and onLoadFinished.
     */
    private static final int LOADER_ATTENDEES = 1;
    private static final int LOADER_ATTENDEE_CATEGORIES = 0;
    private AttendeeAdapter mAttendeeAdapter;
    private AttendeeCategoryAdapter mAttendeeCategoryAdapter;

    /**
     * -1 means no category is chosen; in that case launchLoader may show the category list
     * instead.
     */
    private long mCategorySerial = -1;
    private TextView mTxtFavoriteCount;

    /**
     * Prevents the header from being added twice. It is reset in onDestroyView because the next
     * view has a new ListView.
     */
    private boolean mHeaderSet = false;

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin onAttendeeLogin) {

        // refresh the empty view
        refresh();
    }

    @Subscribe
    public void onAttendeeDbReady(AttendeeApi.OnAttendeeDbReady onAttendeeDbReady) {

        // refresh the empty view
        refresh();
    }

    /**
     * Call when we have new data on the dataset
     */
    private void refresh() {

        // The empty view is rebuilt only while a view exists, but initDataset always reruns.
        View view = getView();
        if (view != null) {
            initEmptyView(view);
        }

        initDataset();
    }

    @Override
    protected boolean registerBusProviderOnResumeOnPause() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Read before super.onViewCreated, so any setup the superclass triggers already sees the
        // restored category.
        if (savedInstanceState != null) {
            mCategorySerial = savedInstanceState.getLong(SAVE_CATEGORY_SERIAL, -1);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putLong(SAVE_CATEGORY_SERIAL, mCategorySerial);
    }

    @Override
    public void onDestroyView() {
        // Clearing the count view stops updateFavoriteCount from writing into the destroyed
        // header.
        mHeaderSet = false;
        mTxtFavoriteCount = null;

        super.onDestroyView();
    }

    @Override
    protected void initDataset() {

        // call super
        super.initDataset();

        AttendeeApi attendeeApi = AttendeeApi.getInstance();

        // if we are logged in and have access to the lists
        if (attendeeApi.isLoggedIn() && attendeeApi.hasAttendeeListPermission() && attendeeApi.isDBPresent(getApplicationContext())) {

            // get the category serial from the nav object
            long categorySerial = getCategoryFromNav();
            // A Nav category overrides the stored one on every run. For example, with Nav category
            // 7, tapping category 9 sets 9, but the next initDataset sets it back to 7.
            if (categorySerial != -1) {
                mCategorySerial = categorySerial;
            }

            initAttendeeListAdapter();
            initCategoryAdapter();

            launchLoader();
            initHeaders();

        } else {
            showEmptyView();
            setListShown(true);
        }
    }

    /**
     * Get the category serial from the Nav object
     *
     * @return -1 if not provided
     */
    private long getCategoryFromNav() {
        long categorySerial = -1;

        Nav nav = getNavFromArgs();
        if (nav != null) {
            // A null or non-numeric category parses to null and leaves -1; for example, "12" gives
            // 12.
            Long tempSerial = MathUtil.parseLong(nav.getCategory(), null);
            if (tempSerial != null) {
                categorySerial = tempSerial;
            }
        }
        return categorySerial;
    }

    /**
     * Init the header
     */
    private void initHeaders() {

        // get the deep link
        String deepLink = Settings.getString("CONFIG_favorites_attendees_deep_link", "");

        /** init the favorite header view if exists */
        if (!mHeaderSet && !TextUtils.isEmpty(deepLink)) {

            // on ensure we only do this once
            mHeaderSet = true;

            // inflate the view
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            // Inflated without a parent, so the ListView header supplies its layout params.
            View headerView = inflater.inflate(R.layout.header_attendee_deep_link, null);

            // set the title header
            TextView txtTitle = (TextView) headerView.findViewById(R.id.txt_title);
            txtTitle.setText(Settings.getString("SEMANTICS_attendee_deep_link_title",
                    R.string.SEMANTICS_attendee_deep_link_title));

            // show the favorite attendee count
            mTxtFavoriteCount = (TextView) headerView.findViewById(R.id.txt_count);
            updateFavoriteCount();

            // add the header
            getListView().addHeaderView(headerView);

            // launch on click
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // URI.create throws IllegalArgumentException if the configured link is not a
                    // valid URI.
                    Nav nav = new Nav(URI.create(deepLink));
                    ReplaceInfoUtil.post(nav);
                }
            });
        }
    }

    /**
     * On a favorite change just update the count
     *
     * @param change the change of attendee
     */
    @Subscribe
    public void onFavoriteChange(FavoriteChange change) {

        updateFavoriteCount();
    }

    /**
     * Update the favorite change
     */
    private void updateFavoriteCount() {

        if (mTxtFavoriteCount != null) {
            // The "" + turns the count into a string; setText with a bare int would treat it as a
            // resource id.
            mTxtFavoriteCount.setText("" + new AttendeeFavorites().getActiveCount());
        }
    }

    /**
     * Init the attendee adapter
     */
    private void initAttendeeListAdapter() {

        // init the attendee list adapter
        mAttendeeAdapter = new AttendeeAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row tag must be a Long serial set by the adapter; serials of 0 or less are
                // ignored.
                long attendeeSerial = (Long) v.getTag();
                if (attendeeSerial > 0L) {
                    Attendee attendee = new Attendee(attendeeSerial);
                    ReplaceInfoUtil.post(attendee);
                }
            }
        });

        // Fast scroll is turned off when the chosen category's name has 0 or 1 characters, such as
        // "A". It stays on for a null name or when no category is chosen.
        if (mCategorySerial != -1) {
            AttendeeCategory category = new AttendeeCategory(mCategorySerial);
            String name = category.name();
            if (name != null && name.length() <= 1) {
                getListView().setFastScrollEnabled(false);
            } else {
                getListView().setFastScrollEnabled(true);
            }
        } else {
            getListView().setFastScrollEnabled(true);
        }

        mMergeAdapter.addAdapter(mAttendeeAdapter);
    }

    /**
     * Init attendee category adapter
     */
    private void initCategoryAdapter() {

        // init the attendee list adapter
        mAttendeeCategoryAdapter = new AttendeeCategoryAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the tapped category and reruns initDataset; because mCategorySerial is no
                // longer -1, launchLoader then starts the attendee loader.
                long catSerial = (Long) v.getTag();
                if (catSerial > 0L) {
                    mCategorySerial = catSerial;
                    initDataset();
                }
            }
        });

        mMergeAdapter.addAdapter(mAttendeeCategoryAdapter);
    }

    protected void launchLoader() {
        // if no category serial is set - and their is no auto category to load up
        if (mCategorySerial == -1 && AttendeeCategory.atLeastTwoCategory(getApplicationContext())) {
            getLoaderManager().restartLoader(LOADER_ATTENDEE_CATEGORIES, null, this);
        } else {
            getLoaderManager().restartLoader(LOADER_ATTENDEES, null, this);
        }
    }

    // ====================================================================================================================
    // Start: Loader Callbacks

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        SqlCursorLoader loader = null;

        Nav nav = getNavFromArgs();
        String topFilters = null;
        if (nav != null) {
            // A top filter above -1 is passed as text, for example 3 becomes "3". Otherwise null
            // is passed.
            int topFilter = nav.getTopFilter();

            if (topFilter > -1) {
                topFilters = Integer.toString(topFilter);
            }
        }

        // choose the correct loader
        switch (id) {

            // An unknown id leaves the loader null.
            case LOADER_ATTENDEE_CATEGORIES:
                loader = AttendeeCategory.getCategoriesCursorLoader(getActivity(), topFilters);
                break;

            case LOADER_ATTENDEES:
                loader = Attendee.getAttendeesCursorLoader(getActivity(), mCategorySerial, topFilters);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        // choose the correct loader
        switch (cursorLoader.getId()) {

            // Each branch clears the other adapter, so only one kind of row shows in the merge
            // adapter.
            case LOADER_ATTENDEE_CATEGORIES:
                mAttendeeCategoryAdapter.swapCursor(cursor);
                mAttendeeCategoryAdapter.notifyDataSetChanged();
                mAttendeeAdapter.swapCursor(null);
                mAttendeeAdapter.notifyDataSetChanged();
                break;

            case LOADER_ATTENDEES:
                mAttendeeAdapter.swapCursor(cursor);
                mAttendeeAdapter.notifyDataSetChanged();
                mAttendeeCategoryAdapter.swapCursor(null);
                mAttendeeCategoryAdapter.notifyDataSetChanged();
                break;
        }

        // The list is shown before super.onLoadFinished runs its own handling.
        setListShown(true);
        super.onLoadFinished(cursorLoader, cursor);
    }

    // End: Loader Callbacks
    // ====================================================================================================================

    // ====================================================================================================================
    // Start: Empty view

    @Override
    public String getEmptyTitle() {

        AttendeeApi attendeeApi = AttendeeApi.getInstance();

        // The first failing check picks the title. Unlike the button methods, this chain also
        // checks the Restrictions permission.
        if (!attendeeApi.isLoggedIn()) {
            return Settings.getString("SEMANTICS_attendee_login_button_title", R.string.attendee_list_login);
        } else if (!Restrictions.getInstance().isAllowed(Restrictions.Permission.attendee_list)) {
            return Settings.getString("SEMANTICS_no_permission_attendee_list", R.string.no_permission_attendee_list);
        } else if (!attendeeApi.hasAttendeeListPermission()) {
            return Settings.getString("SEMANTICS_attendees_permission_view_subtitle",
                    R.string.no_permission_attendee_list);
        } else if (attendeeApi.needsBadgeActivation(Controller.getContext())) {
            return Settings.getString("SEMANTICS_attendee_list_no_badge", R.string.attendee_list_no_badge);
        } else if (!attendeeApi.isDBPresent(getApplicationContext())) {
            return getString(R.string.loading_dots);
        }

        // Reached only when every access check passes and there are still no rows; the text
        // depends on whether a category is chosen.
        return getString(mCategorySerial == -1 ? R.string.no_attendees : R.string.no_attendees_for_category);
    }

    @Override
    public String getEmptySubtitle() {
        return null;
    }

    @Override
    public Drawable getEmptyPictureDrawable() {

        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // The login picture shows only when the user is logged out or lacks list permission;
        // otherwise there is no picture.
        return !attendeeApi.isLoggedIn() || !attendeeApi.hasAttendeeListPermission() ? getResources()
                .getDrawable(R.drawable.attendee_list_login) : null;
    }

    @Override
    protected boolean showUtilityButton() {

        AttendeeApi attendeeApi = AttendeeApi.getInstance();

        // True exactly in the three states that getButtonTitle and getButtonOnClick handle with
        // their own branches.
        return !attendeeApi.isLoggedIn() || !attendeeApi.hasAttendeeListPermission()
                || attendeeApi.needsBadgeActivation(Controller.getContext());
    }

    @Override
    protected String getButtonTitle() {

        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        String buttonTitle = null;

        if (!attendeeApi.isLoggedIn()) {
            buttonTitle = getString(R.string.login);
        } else if (!attendeeApi.hasAttendeeListPermission()) {
            buttonTitle = getString(R.string.attendee_my_profile_settings);
        } else if (attendeeApi.needsBadgeActivation(Controller.getContext())) {
            buttonTitle = getString(R.string.btn_link_badge);
        } else { // show logged in
            buttonTitle = super.getButtonTitle();
        }

        return buttonTitle;
    }

    @Override
    protected View.OnClickListener getButtonOnClick() {

        AttendeeApi attendeeApi = AttendeeApi.getInstance();

        View.OnClickListener buttonClick = null;

        if (!attendeeApi.isLoggedIn()) {
            buttonClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AttendeeApi.getInstance().login(getActivity(), null);
                }
            };
        } else if (!attendeeApi.hasAttendeeListPermission()) {
            buttonClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReplaceInfoUtil.post(new Nav("/settings"));
                }
            };

        } else if (attendeeApi.needsBadgeActivation(Controller.getContext())) {
            buttonClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AttendeeApi.getInstance().activateBadge(getActivity(), new OnFinishListener<Boolean>() {
                        @Override
                        public void onFinish(Boolean success) {

                            // just try getting the attendee list again
                            if (success != null && success) {
                                initDataset();
                            }
                        }
                    });
                }
            };
        } else {
            buttonClick = super.getButtonOnClick();
        }

        return buttonClick;
    }

    @Override
    public boolean onBackPress() {

        boolean backPressed = false;

        // if the category serial is set and the layout was just set without the category serial
        // just reset the category serial and change pages
        if (mCategorySerial > -1 && getCategoryFromNav() == -1) {
            mCategorySerial = -1;
            launchLoader();
            backPressed = true;
        } else {
            backPressed = super.onBackPress();
        }

        return backPressed;
    }

    // End: Empty view
    // ====================================================================================================================
}
