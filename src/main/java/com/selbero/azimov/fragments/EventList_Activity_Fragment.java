/*
 * Shows a list of events read from the local database, filtered and ordered by the page's
 * navigation arguments and the app settings. initDataset reads the Nav arguments into the fields,
 * adds an optional header view and an EventAdapter to the merged adapter, then restarts loader 0.
 * onCreateLoader builds the query from those same fields, so they must be set before initLoader
 * runs. Sort order comes from a setting; unless it is exactly "time_start", the alphabetic headers
 * and the scroll indexer default to on. Favorite changes on events redraw the adapter.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

/**
 * Fragment presenting a list of {@link Event}s
 */
public class EventList_Activity_Fragment extends DualPaneEventList_F {

	private final static String TAG = EventList_Activity_Fragment.class
			.toString();

	/**
	 * -1 means no category. The query then has no category filter and the header uses the "all"
	 * string.
	 */
	protected long mEventCategorySerial = -1;

	/**
	 * Stays -1 only when there is no Nav; otherwise it is taken as given and passed to the query
	 * builder.
	 */
	protected int mTopFilter = -1;

	/**
	 * Null unless the section is "now" or "next", in which case the query has no time-frame
	 * restriction chosen here.
	 */
	private Event.TimeFrame mTimeFrame;

	private boolean mIsBottom;

	private boolean mAllLeavesInCategory;

	@Override
	public void initDataset() {
		// Add dataset
		super.initDataset();

		// Set page arguments
		Nav pageNav = getNavFromArgs();
		if (pageNav != null) {
			String categorySerialString = pageNav.getCategory();
			if (!TextUtils.isEmpty(categorySerialString)) {
				// A non-numeric category string makes parseLong throw NumberFormatException.
				mEventCategorySerial = Long.parseLong(categorySerialString);
			}

			mTopFilter = pageNav.getTopFilter();

			mAllLeavesInCategory = pageNav.getAllLeaves();

			String section = pageNav.getSection();
			if (!TextUtils.isEmpty(section)) {
				// Lower-casing lets "Now" or "NOW" match. Any other section leaves the time frame
				// null.
				if (section.toLowerCase().equals("now")) {
					mTimeFrame = Event.TimeFrame.NOW;
				} else if (section.toLowerCase().equals("next")) {
					mTimeFrame = Event.TimeFrame.FUTURE;
				}
			}

			String navLevel = pageNav.getLevel();
			// Only a "bottom" level sets the flag, and nothing here resets it to false.
			if (!TextUtils.isEmpty(navLevel)
					&& navLevel.toLowerCase().equals("bottom")) {
				mIsBottom = true;
			}
		}

		// Init header
		initHeader();

		// The adapter starts without a cursor. Rows only appear once the loader supplies data.
		EventAdapter adapter = EventAdapter.newInstance(getActivity(), null,
				mOnItemClickListener, mGAPageUri);

		// Show time
		adapter.setUseDateTimeFormat(true);

		// Init index layout
		adapter.setShowNameIndexSectionHeader(Settings.getBoolean(
				"CONFIG_event_list_enable_alpha_header",
				!isOrderedByTime()));

		// Enable scroll alpha indexer
		adapter.setShowScrollAlphaIndex(isScrollAlphaIndexEnabled());

		// The adapter is added after the view from initHeader.
		mAdapter = adapter;

		// Add to merged
		mMergeAdapter.addAdapter(mAdapter);

		// Init loader
		initLoader();
	}

	/**
	 * Subclasses can override this. The default reads a setting, which falls back to true unless
	 * the list is ordered by time.
	 */
	protected Boolean isScrollAlphaIndexEnabled() {
		return Settings.getBoolean("CONFIG_event_list_enable_scroll_alpha_indexer", 
				!isOrderedByTime());
	}

	private boolean isOrderedByTime() {
		// This is an exact comparison, so the default order string (which starts with
		// "event.sort_order") counts as not time-ordered.
		return getOrderBy().equals("time_start");
	}

	protected void initLoader() {
		// restartLoader discards any existing loader 0 so the query is rebuilt from the current
		// fields. Subclasses call it again after their data changes.
		getLoaderManager().restartLoader(0, null, this);
	}

	protected void initHeader() {
		String categoryName = null;
		if (mEventCategorySerial != -1) {
			categoryName = EventCategory.getName(mEventCategorySerial);
		} else {
			categoryName = getString(R.string.all);
		}

		if (!TextUtils.isEmpty(categoryName)) {
			// Add list header
			if (Settings.getBoolean("CONFIG_enable_subcategory_list_headers", false)) {
				// Get parent name
				String parentName = null;
				long parentCategorySerial = EventCategory
						.getParentSerial(mEventCategorySerial);
				// A parent serial of 0 is treated as no parent, so the second header line is null.
				if (parentCategorySerial != 0) {
					parentName = EventCategory.getName(parentCategorySerial);
				}

				// Header
				mMergeAdapter.addView(ViewUtil.makeListHeaderItem2Lines(
						getActivity(), categoryName, parentName));
			} else {
				// make header
				mMergeAdapter.addView(ViewUtil.MakeSectionHeaderItem.with(
						getActivity(), categoryName).getView());
			}
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		SqlCursorLoader cursorLoader = null;
		switch (id) {
		// Only id 0 is handled; any other id returns null.
		case 0: {
			EventsQueryBuilder builder = new EventsQueryBuilder()
					.withTimeFrame(mTimeFrame).withTopFilter(mTopFilter)
					.withOrderBy(getOrderBy()).withOnlyBottom(mIsBottom);

			if (mEventCategorySerial != -1) {
				builder.withCategories(String.valueOf(mEventCategorySerial));

				// Subcategories are added only when the Nav asked for all leaves; otherwise only
				// the exact category matches.
				if (mAllLeavesInCategory) {
					builder.withSubCategoriesOf(mEventCategorySerial);
				}
			}
			cursorLoader = builder.getSqlCursorLoader();
			break;
		}
		}
		return cursorLoader;
	}

	private String getOrderBy() {
		return Settings
				.getString(
						"CONFIG_event_list_order_by",
						"event.sort_order, event.name COLLATE NOCASE, event.time_start");
	}
	
	@Subscribe
	public void onFavoriteChanged(FavoriteChange e) {
		// Only favorite changes on Event refresh the list. notifyDataSetChanged redraws the rows
		// without re-running the query.
		if (e.hasClass(Event.class)) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
